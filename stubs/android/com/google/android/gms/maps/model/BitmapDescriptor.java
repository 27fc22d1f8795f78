package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps BitmapDescriptor (see MapView): the marker image's resource. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
