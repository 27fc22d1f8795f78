/*
 * Wraps GuardApi for the guard's uploads and the control-room lookup, running each request
 * asynchronously through Retrofit's enqueue. Each method turns strings and files into multipart
 * parts, obtains a Call from ApiClient.service(GuardApi.class), and maps the outcome onto the
 * ResponseCallback. A result goes to onSuccess, and a transport failure or rejected body goes to
 * onResult. Upload calls are not kept after they are enqueued. The control-room fetch stores its
 * Call in controlRoomCall so that a later fetch, or cancelControlRoomInfo, can cancel it.
 */
package ca.lantarix.b2b.guard.api2;

import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.api.response.ControlRoomInfoResponse;
import ca.lantarix.b2b.guard.network.api.location.model.GuardContact;
import ca.lantarix.b2b.guard.base.ApiHelper;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GuardRepository extends ApiHelper {

    /**
     * Holds the most recent control-room request, and stays null until the first fetch. Each fetch
     * cancels the call held here before replacing it.
     */
    private Call<ControlRoomInfoResponse> controlRoomCall = null;

    /**
     * Shared by both uploads. When no response arrives, the callback gets the call's cancelled
     * state and the throwable's message. When a body arrives, isSuccess decides between
     * onSuccess(null), since an upload returns no payload, and onResult with getErrorMessage of
     * that body.
     */
    private void enqueueAttachmentUpload(Call<ApiResponse> call,
                                         ResponseCallback<Void> responseCallback) {
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                responseCallback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (isSuccess(response.body())) {
                    responseCallback.onSuccess(null);
                } else {
                    responseCallback.onResult(false, true, getErrorMessage(response.body()));
                }
            }
        });
    }

    public void uploadAttachmentToClient(
            String guardId,
            String clientId,
            File attachment,
            ResponseCallback<Void> responseCallback
    ) {
        final RequestBody guardIdRequestBody = createTextPart(guardId);
        final RequestBody clientIdRequestBody = createTextPart(clientId);
        // The guard and client ids travel as text parts, and the file travels under the part name
        // "attachment".
        final MultipartBody.Part attachmentMultipartPart = createImagePart(attachment, "attachment");

        final Call<ApiResponse> call = ApiClient
                .service(GuardApi.class).sendAttachmentToClient(
                        guardIdRequestBody, clientIdRequestBody, attachmentMultipartPart);

        enqueueAttachmentUpload(call, responseCallback);
    }

    /**
     * The clientId argument is sent as the control_room_user_id part, so callers pass the
     * control-room user's id here.
     */
    public void uploadAttachmentToControlRoom(
            String guardId,
            String clientId,
            File attachment,
            ResponseCallback<Void> responseCallback
    ) {
        final RequestBody guardIdRequestBody = createTextPart(guardId);
        final RequestBody clientIdRequestBody = createTextPart(clientId);
        final MultipartBody.Part attachmentMultipartPart = createImagePart(attachment, "attachment");

        final Call<ApiResponse> call = ApiClient
                .service(GuardApi.class).sendAttachmentToControlRoom(
                        guardIdRequestBody, clientIdRequestBody, attachmentMultipartPart);

        enqueueAttachmentUpload(call, responseCallback);
    }

    public void cancelControlRoomInfo() {
        cancelCall(controlRoomCall);
    }

    public void fetchControlRoomInfo(final ResponseCallback<GuardContact> responseCallback) {
        // Cancels any earlier fetch so that only the newest request delivers data. Retrofit
        // reports a cancelled call through onFailure with isCanceled() true, and that flag is the
        // first onResult argument.
        cancelControlRoomInfo();

        controlRoomCall = ApiClient.service(GuardApi.class).getControlRoomInfo();

        controlRoomCall.enqueue(new Callback<ControlRoomInfoResponse>() {
            @Override
            public void onFailure(Call<ControlRoomInfoResponse> call, Throwable t) {
                responseCallback.onResult(
                        call.isCanceled(),
                        true,
                        t.getMessage());
            }

            @Override
            public void onResponse(
                    Call<ControlRoomInfoResponse> call,
                    Response<ControlRoomInfoResponse> response) {
                if (isSuccess(response.body())) {
                    // The contact is passed on as it stands, so it may be null if the server sent
                    // no control_room_info.
                    final GuardContact contact = response.body().getControlRoomInfo();
                    responseCallback.onSuccess(contact);
                } else {
                    responseCallback.onResult(
                            false,
                            true,
                            getErrorMessage(response.body()));
                }
            }
        });
    }

}
