/*
 * Gives network-calling subclasses shared helpers for Retrofit calls: cancelling a call, reading a
 * message or a success flag from each response model, and building multipart parts for uploads.
 * Each response type has its own overload of getErrorMessage and isSuccess, so the static type at
 * the call site picks which accessor is read. A null response counts as a failed request: it
 * yields the fixed text "Api Failure!" and a false success flag. Every isSuccess overload treats
 * success as its status-like field equal to the string "1".
 */
package ca.lantarix.b2b.guard.base;

import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.api.response.ControlRoomInfoResponse;
import ca.lantarix.b2b.guard.panic.model.PanicResponse;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.profile.model.RankListResponse;
import ca.lantarix.b2b.guard.profile.model.StatusMessageResponse;
import ca.lantarix.b2b.guard.profile.model.SuccessResponse;
import ca.lantarix.b2b.guard.network.api.location.model.StatusResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

import retrofit2.Call;

public abstract class ApiHelper {

    /**
     * Accepts null so a subclass can pass a call field that was never assigned without checking it
     * first.
     */
    protected final void cancelCall(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    protected final String getErrorMessage(ApiResponse response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    protected final String getErrorMessage(RankListResponse response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    protected final String getErrorMessage(GuardProfile response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    protected final String getErrorMessage(StatusMessageResponse response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    protected final String getErrorMessage(SuccessResponse response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    protected final String getErrorMessage(ControlRoomInfoResponse response) {
        return response == null ? "Api Failure!" : response.getMsg();
    }

    /**
     * StatusResponse and PanicResponse expose their text through getMessage rather than getMsg, so
     * these two overloads read a different accessor from the ones above.
     */
    protected final String getErrorMessage(StatusResponse response) {
        return response == null ? "Api Failure!" : response.getMessage();
    }

    protected final String getErrorMessage(PanicResponse response) {
        return response == null ? "Api Failure!" : response.getMessage();
    }

    protected final MultipartBody.Part createImagePart(File file, String paramName) {
        if (file == null) {
            return null;
        }

        return MultipartBody.Part.createFormData(paramName,
                file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    /**
     * Wraps a string as a text/plain body for a multipart field. A null value gives a null body,
     * the same optional-input rule as createImagePart.
     */
    protected final RequestBody createTextPart(String value) {
        if (value == null) {
            return null;
        }

        return RequestBody.create(MediaType.parse("text/plain"),value);
    }

    /**
     * The null check comes first, so a missing response counts as failure instead of throwing.
     * ApiResponse.getStatus turns a missing status into an empty string, so a reply with no status
     * is simply false.
     */
    protected final boolean isSuccess(ApiResponse response) {
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isSuccess(RankListResponse response){
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isSuccess(GuardProfile response){
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isSuccess(StatusMessageResponse response){
        return response != null && response.getStatus().equals("1");
    }

    /**
     * SuccessResponse carries its flag in a success field rather than status, but the same "1"
     * rule applies.
     */
    protected final boolean isSuccess(SuccessResponse response){
        return response != null && response.getSuccess().equals("1");
    }

    protected final boolean isSuccess(ControlRoomInfoResponse response){
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isSuccess(StatusResponse response){
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isSuccess(PanicResponse response){
        return response != null && response.getStatus().equals("1");
    }
}
