/*
 * Gson model of one directions route holding its legs; getLegs passes the parsed list through
 * ListUtils.emptyIfNull rather than returning the raw field.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import ca.lantarix.b2b.guard.helper.ListUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DirectionsRoute implements Serializable {
    @SerializedName("legs")
    @Expose
    private List<DirectionsLeg> legs = null;

    public List<DirectionsLeg> getLegs() {
        return ListUtils.emptyIfNull(legs);
    }
}
