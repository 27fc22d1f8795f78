/*
 * Declares the guard-facing panic endpoints: setting availability as a 0/1 flag, fetching all
 * alerts grouped by state, accepting or rejecting one alert, paging alerts of one status in
 * ascending order, and raising an SOS.
 */
package ca.lantarix.b2b.guard.network.api.panic;

import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.panic.model.PanicGroups;
import ca.lantarix.b2b.guard.panic.model.PanicResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PanicApi {
    @FormUrlEncoded
    @POST("guards/update_available?")
    Call<ApiResponse> updateAvailability(
            @Field("guard_id") String guardId, @Field("is_available") int flag
    );

    @GET("panicalerts/getGuardallPanicAlerts?")
    Call<PanicGroups> getAllPanicAlerts(@Query("guard_id") String guardId);

    /**
     * The status field carries the guard's answer to the alert named by panic_id.
     */
    @FormUrlEncoded
    @POST("panicalerts/updateAcceptRejectPanicAlerts?submit=1")
    Call<ApiResponse> respondToPanicAlert(
            @Field("guard_id") String guardId,
            @Field("panic_id") String panicId,
            @Field("status") String status
    );

    /**
     * Page number and status are query parameters, while the ascending sort is fixed in the path.
     */
    @GET("panicalerts/getGuardPanicAlerts?sortorder=asc")
    Call<PanicResponse> getPanicAlertsPage(
            @Query("guard_id") String guardId,
            @Query("status") String status,
            @Query("page") int page
    );

    @FormUrlEncoded
    @POST("guards/create_sos")
    Call<ApiResponse> createSos(@Field("guard_id") String guardId);
}
