package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps Polyline (see MapView): the line's points and visibility. */
public final class Polyline {
    private List<LatLng> points;
    private boolean visible;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only the field changes here; Google Maps also redraws the line.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
