/*
 * Holds one route's id and name as Gson maps them from "route_id" and "route_name".
 */
package ca.lantarix.b2b.guard.checkpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Route implements Serializable {
    @Expose
    @SerializedName("route_id")
    public  long   routeId;

    @Expose
    @SerializedName("route_name")
    public String routeName;
}
