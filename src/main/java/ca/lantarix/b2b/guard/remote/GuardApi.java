/*
 * Declares the Retrofit endpoints the guard client calls: four GET lookups, for a guard's routes,
 * a route's checkpoints, incident types and route details, plus one multipart POST that files an
 * incident. Each call returns the raw body as a String, and the repository parses the JSON itself
 * with Gson, so these declarations fix only paths, query names and part names.
 */
package ca.lantarix.b2b.guard.remote;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface GuardApi {

    @GET("sites/routes_of_guard?")
    Call<String> getRoutesOfGuard(@Query("guard_id") String guardId);

    @GET("sites/sites_checkpoints_tmp?")
    Call<String> getCheckpoints(@Query("guard_id") String guardId,
                                @Query("route_id") String routeId);

    @GET("sites/incident_type_list?")
    Call<String> getIncidentTypes();

    @GET("sites/guard_route_details")
    Call<String> getRouteDetails(@Query("guard_id") String guardId,
                                 @Query("rs_id") String rsId);

    /**
     * Ids and the comma-joined incident type ids travel in the query string. The location text,
     * coordinates and note are sent as named text parts. The files list carries already-named
     * media parts, so each part brings its own field name.
     */
    @Multipart
    @POST("sites/add_incident?")
    Call<String> submitIncident(@Query("guard_id") String guardId,
                                @Query("route_id") long routeId,
                                @Query("site_id") long siteId,
                                @Query("checkpoint_id") long cpId,
                                @Query("rs_id") long rsId,
                                @Part("location") RequestBody address,
                                @Part("location_lat") RequestBody lat,
                                @Part("location_lng") RequestBody lng,
                                @Part("note") RequestBody note,
                                @Query("incident_type") String incidentTypes,
                                @Part List<MultipartBody.Part> files);
}
