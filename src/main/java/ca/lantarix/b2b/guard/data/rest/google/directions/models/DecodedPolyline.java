package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class DecodedPolyline {
    public final ArrayList<LatLng> points;
    public final String summary;
    public final String label;

    public DecodedPolyline(ArrayList<LatLng> points, String warnings, String summary, String copyrights, String label) {
        this.points = ListUtils.nullToEmptyArrayList(points);
        StringUtils.nullToEmpty(warnings);
        this.summary = StringUtils.nullToEmpty(summary);
        StringUtils.nullToEmpty(copyrights);
        this.label = StringUtils.nullToEmpty(label);
    }
}
