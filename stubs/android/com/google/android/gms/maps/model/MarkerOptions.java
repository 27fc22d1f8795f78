package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps MarkerOptions (see MapView). */
public final class MarkerOptions {
    BitmapDescriptor icon;
    String title;
    LatLng position;
    boolean visible = true;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
