/*
 * Gson model of one leg of a directions route, mapping the snake_case JSON keys onto fields.
 * Getters turn a missing distance or duration into an empty TextValue and missing addresses into
 * empty strings, so callers can chain getText() without null checks. Only getSteps returns the raw
 * list, which stays null when the JSON has no steps.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DirectionsLeg implements Serializable {
    @SerializedName("start_address")
    @Expose
    private String startAddress;
    @SerializedName("end_address")
    @Expose
    private String endAddress;
    @SerializedName("distance")
    @Expose
    private TextValue distance;
    @SerializedName("duration")
    @Expose
    private TextValue duration;
    @SerializedName("steps")
    @Expose
    private List<DirectionsStep> steps = null;


    public TextValue getDistance() {
        return (distance == null) ? new TextValue() : distance;
    }

    public TextValue getDuration() {
        return (duration == null) ? new TextValue() : duration;
    }

    public String getEndAddress() {
        return StringUtils.nullToEmpty(endAddress);
    }

    public String getStartAddress() {
        return StringUtils.nullToEmpty(startAddress);
    }

    public List<DirectionsStep> getSteps() {
        return steps;
    }
}
