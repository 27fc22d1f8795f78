/*
 * Gson fills the field from the JSON key "points"; @Expose keeps it when Gson reads only exposed
 * fields.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolyLine implements Serializable {
    @SerializedName("points")
    @Expose
    private String points;

    public String getPoints() {
        return points;
    }
}
