/*
 * Retrofit declarations for two chat attachment uploads and a control-room lookup. GuardRepository
 * builds the multipart parts, gets an implementation through ApiClient.service, and enqueues the
 * returned Calls.
 */
package ca.lantarix.b2b.guard.api2;

import ca.lantarix.b2b.guard.api.response.ControlRoomInfoResponse;
import ca.lantarix.b2b.guard.base.response.ApiResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface GuardApi {

    /**
     * The unnamed MultipartBody.Part carries its own part name and file body. GuardRepository
     * builds it with createImagePart under the name "attachment".
     */
    @Multipart
    @POST("chat/send_attachment_by_guard?")
    Call<ApiResponse> sendAttachmentToClient(
            @Part("guard_id") RequestBody guardId,
            @Part("client_id") RequestBody clientId,
            @Part MultipartBody.Part attachment
    );

    /**
     * Posts to the same path as sendAttachmentToClient. The only difference is that the second
     * text part is named control_room_user_id instead of client_id.
     */
    @Multipart
    @POST("chat/send_attachment_by_guard?")
    Call<ApiResponse> sendAttachmentToControlRoom(
            @Part("guard_id") RequestBody guardId,
            @Part("control_room_user_id") RequestBody controlRoomUserId,
            @Part MultipartBody.Part attachment
    );

    @GET("common/get_controlroom_info?")
    Call<ControlRoomInfoResponse> getControlRoomInfo();
}
