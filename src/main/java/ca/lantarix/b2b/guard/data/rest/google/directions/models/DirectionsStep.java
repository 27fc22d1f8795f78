/*
 * Gson model of a single route step that carries only its polyline; the getter returns null when
 * the JSON has no polyline.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DirectionsStep implements Serializable {
    @SerializedName("polyline")
    @Expose
    private PolyLine polyline;

    public PolyLine getPolyline() {
        return polyline;
    }
}
