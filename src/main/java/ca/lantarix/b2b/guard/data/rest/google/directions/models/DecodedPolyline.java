/*
 * Immutable holder for a route drawn on a map: its LatLng points, end address and distance text,
 * each normalised in the constructor so that null inputs become an empty list or an empty string.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class DecodedPolyline {
    public final ArrayList<LatLng> points;
    public final String endAddress;
    public final String distance;

    public DecodedPolyline(ArrayList<LatLng> points, String startAddress, String endAddress, String duration, String distance) {
        this.points = ListUtils.nullToEmptyArrayList(points);
        this.endAddress = StringUtils.nullToEmpty(endAddress);
        this.distance = StringUtils.nullToEmpty(distance);
    }
}
