package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps CameraUpdate (see MapView): a change of the camera position, or
 * the bounds that the camera fits into the map's view.
 */
public final class CameraUpdate {
    private static final float MAX_ZOOM = 21f;
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, View view) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), zoomToFit(view));
        }
        return new CameraPosition(position.target, Float.isNaN(position.zoom) ? current.zoom : position.zoom);
    }

    /** The highest zoom at which the bounds fit the view, on Mercator tiles of 256 dp. */
    private float zoomToFit(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - 2 * padding) / density;
        double height = (view.getHeight() - 2 * padding) / density;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Map size can't be 0 after padding");
        }
        // Bounds crossing the antimeridian make this negative and the zoom NaN; Google Maps fits
        // such bounds.
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / 256 / lngFraction), log2(height / 256 / latFraction));
        return (float) Math.min(zoom, MAX_ZOOM);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
