/*
 * Keeps a marker's title, position, visibility and tag in fields; remove() only drops it from the
 * owning list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Google Maps Marker (see MapView): kept by the map that added it. */
public final class Marker {
    private final List<Marker> owner;
    private final String title;
    private LatLng position;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.title = options.title;
        this.position = options.position;
        this.visible = options.visible;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
