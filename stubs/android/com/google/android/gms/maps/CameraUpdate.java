package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for the Google Maps CameraUpdate (see MapView): a change of the camera position. */
public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(position.target, Float.isNaN(position.zoom) ? current.zoom : position.zoom);
    }
}
