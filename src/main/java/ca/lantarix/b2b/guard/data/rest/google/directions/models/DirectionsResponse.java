/*
 * Gson model for the top level of a directions reply: the list of routes and the status string.
 * Both getters return the parsed values as they are, so either may be null.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DirectionsResponse implements Serializable {
    @SerializedName("routes")
    @Expose
    private List<DirectionsRoute> routes = null;
    @SerializedName("status")
    @Expose
    private String status;

    public List<DirectionsRoute> getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }
}
