/*
 * Describes two form POSTs of a guard's position and address to the same endpoint. They differ
 * only in how the reply is read: postLocation returns the raw text and postLocationDetailed
 * returns a parsed StatusResponse.
 */
package ca.lantarix.b2b.guard.network.api.location;

import ca.lantarix.b2b.guard.network.api.location.model.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GuardLocationApi {
    @FormUrlEncoded
    @POST("guards/addGuardLatLng?submit=1")
    Call<String> postLocation(
            @Field("guard_id") String guardId,
            @Field("guard_lat") double lat,
            @Field("guard_lng") double lng,
            @Field("guard_address") String address
    );

    @FormUrlEncoded
    @POST("guards/addGuardLatLng?submit=1")
    Call<StatusResponse> postLocationDetailed(
            @Field("guard_id") String guardId,
            @Field("guard_lat") double lat,
            @Field("guard_lng") double lng,
            @Field("guard_address") String address
    );
}
