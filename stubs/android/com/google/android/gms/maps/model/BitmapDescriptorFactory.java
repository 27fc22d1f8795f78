package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps BitmapDescriptorFactory (see MapView). */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
