/*
 * Declares the Retrofit call for a driving-route lookup, which sends origin and destination as
 * text and the key as the key query parameter.
 */
package ca.lantarix.b2b.guard.network.api.google.directions;

import ca.lantarix.b2b.guard.data.rest.google.directions.models.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DirectionsApi {
    @GET("maps/api/directions/json?sensor=true&mode=driving")
    Call<DirectionsResponse> getDirections(
            @Query("origin") String origin, @Query("destination") String dest, @Query("key") String key
    );
}
