/*
 * Wraps the guard endpoints of GuardService in asynchronous requests that report back through a
 * ResponseCallback. Each request method first hands its previous Call of the same kind to
 * cancelCall, then stores the new Call in a field and enqueues it, so each field tracks only the
 * latest request of its kind. A transport failure goes to onResult with the call's canceled flag
 * and the exception message. A received body is sorted by isSuccess into onSuccess or
 * onResult(false, true, message). The cancel methods let a caller drop a pending request of five
 * of these kinds.
 */
package ca.lantarix.b2b.guard.api;

import ca.lantarix.b2b.guard.base.ApiHelper;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.model.Country;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.profile.model.GuardVehicleProfile;
import ca.lantarix.b2b.guard.profile.model.Rank;
import ca.lantarix.b2b.guard.profile.model.RankListResponse;
import ca.lantarix.b2b.guard.profile.model.StatusMessageResponse;
import ca.lantarix.b2b.guard.profile.model.SuccessResponse;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuardRepository extends ApiHelper {
    /**
     * Built once in the constructor through ApiClient and shared by every request method.
     */
    private final GuardService service;
    /**
     * Shared by registerGuard and registerGuardWithVehicle, so starting either one replaces and
     * cancels a pending request of the other.
     */
    private Call<GuardProfile> registerCall;
    /**
     * Login, logout and rank list calls have no public cancel method; they are only cancelled when
     * the same request is started again.
     */
    private Call<GuardProfile> loginCall;
    private Call<SuccessResponse> forgotCall;
    private Call<SuccessResponse> changePasswordCall;
    private Call<StatusMessageResponse> logoutCall;
    private Call<GuardVehicleProfile> profileCall;
    private Call<ApiResponse> editProfileCall;
    private Call<ApiResponse> editVehicleCall;
    private Call<RankListResponse> rankListCall;

    public GuardRepository() {
        service = ApiClient.service(GuardService.class);
    }

    /**
     * The field is still null if the request was never started, so cancelCall may receive null
     * here.
     */
    public void cancelChangePassword() {
        cancelCall(changePasswordCall);
    }

    public void cancelProfile() {
        cancelCall(profileCall);
    }

    public void cancelForgot() {
        cancelCall(forgotCall);
    }

    public void cancelEditProfile() {
        cancelCall(editProfileCall);
    }

    public void cancelEditVehicle() {
        cancelCall(editVehicleCall);
    }

    public void checkForgotExist(String mobileCode, String mobile, final ResponseCallback<String> callback) {
        // Handing the earlier request to cancelCall before overwriting the field keeps a second
        // tap from leaving two forgot requests in flight.
        cancelCall(forgotCall);
        forgotCall = service.checkForgotExist(mobileCode, mobile);
        forgotCall.enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                // The first flag is true when the failure came from cancellation, so the caller
                // can ignore it; the second flag is false here and true in onResponse, which
                // separates transport failures from responses the server rejected.
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                // The server message is read before the check and sent to onSuccess as well, so
                // the caller gets the message text on both outcomes.
                String message = getErrorMessage(response.body());
                if (isSuccess(response.body()))
                    callback.onSuccess(message);
                else
                    callback.onResult(false, true, message);
            }
        });
    }

    // Same registration fields as registerGuard, sent with reg_type=verify
    public void registerGuardWithVehicle(String fname, String email, String password, String mobile, Country country, String fcmToken, final ResponseCallback<GuardProfile> callback) {
        cancelCall(registerCall);
        // Country supplies both mobile_code through getPhoneCode and the country field through
        // getName; a null country throws here before any request is made.
        registerCall = service.addGuardVerify(fname, email, password, mobile, country.getPhoneCode(), country.getName(), fcmToken);
        registerCall.enqueue(new Callback<GuardProfile>() {
            @Override
            public void onFailure(Call<GuardProfile> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<GuardProfile> call, Response<GuardProfile> response) {
                // On success the whole GuardProfile body is handed on, not just a message.
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void changePassword(String mobileCode, String mobile, String password, final ResponseCallback<String> callback) {
        cancelCall(changePasswordCall);
        // Mobile code plus mobile number name the account, the same pair checkForgotExist sends,
        // so a caller can check the number first and then set the new password.
        changePasswordCall = service.changePassword(mobileCode, mobile, password);
        changePasswordCall.enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                // The message is passed on for both outcomes, as in checkForgotExist.
                String message = getErrorMessage(response.body());
                if (isSuccess(response.body()))
                    callback.onSuccess(message);
                else
                    callback.onResult(false, true, message);
            }
        });
    }

    public void fetchRankList(String userId, final ResponseCallback<List<Rank>> callback) {
        cancelCall(rankListCall);
        // Any earlier rank list request was handed to cancelCall just before, so only this one can
        // deliver a list.
        rankListCall = service.getRankList(userId);
        rankListCall.enqueue(new Callback<RankListResponse>() {
            @Override
            public void onFailure(Call<RankListResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<RankListResponse> call, Response<RankListResponse> response) {
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body().getData());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void login(String email, String password, String fcmToken, Country country, final ResponseCallback<GuardProfile> callback) {
        cancelCall(loginCall);
        // Only the country's phone code is used here; its name is not sent, unlike in
        // registration.
        loginCall = service.login(country.getPhoneCode(), email, password, fcmToken);
        loginCall.enqueue(new Callback<GuardProfile>() {
            @Override
            public void onFailure(Call<GuardProfile> call, Throwable t) {
                // A cancelled login reports true as the first flag, letting the caller tell it
                // apart from a network error.
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<GuardProfile> call, Response<GuardProfile> response) {
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void logout(String userId, String fcmToken, final ResponseCallback<String> callback) {
        cancelCall(logoutCall);
        // The FCM token goes with the guard id, alongside the id of the guard being logged out.
        logoutCall = service.logout(userId, fcmToken);
        logoutCall.enqueue(new Callback<StatusMessageResponse>() {
            @Override
            public void onFailure(Call<StatusMessageResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<StatusMessageResponse> call, Response<StatusMessageResponse> response) {
                // On success the caller still receives the server's message rather than a body
                // object.
                final String message = getErrorMessage(response.body());
                if (isSuccess(response.body()))
                    callback.onSuccess(message);
                else
                    callback.onResult(false, true, message);
            }
        });
    }

    public void registerGuard(String fname, String email, String password, String mobile, Country country, String fcmToken, final ResponseCallback<GuardProfile> callback) {
        cancelCall(registerCall);
        // Fields match registerGuardWithVehicle except the endpoint; both write to registerCall,
        // so the later call wins.
        registerCall = service.addGuard(fname, email, password, mobile, country.getPhoneCode(), country.getName(), fcmToken);
        registerCall.enqueue(new Callback<GuardProfile>() {
            @Override
            public void onFailure(Call<GuardProfile> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<GuardProfile> call, Response<GuardProfile> response) {
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void fetchProfile(String userId, final ResponseCallback<GuardVehicleProfile> callback) {
        cancelCall(profileCall);
        // Reads the combined guard and vehicle profile; the same profileCall field is cleared by
        // cancelProfile.
        profileCall = service.viewProfile(userId);
        profileCall.enqueue(new Callback<GuardVehicleProfile>() {
            @Override
            public void onFailure(Call<GuardVehicleProfile> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<GuardVehicleProfile> call, Response<GuardVehicleProfile> response) {
                // The full GuardVehicleProfile is passed on when isSuccess accepts the body.
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void updateProfile(String guardId, String idNumber, String fname, String gender, String mobileCode, String mobile, String address, String country, File covPicture, final ResponseCallback<String> callback) {
        cancelCall(editProfileCall);
        // Values are wrapped as text parts through createTextPart and passed positionally, so
        // their order must match the parameters of GuardService.updateProfile; the picture is sent
        // as a file part under cov_picture.
        editProfileCall = service.updateProfile(
                createTextPart(guardId),
                createTextPart(idNumber),
                createTextPart(fname),
                createTextPart(gender),
                createTextPart(mobileCode),
                createTextPart(mobile),
                createTextPart(address),
                createTextPart(country),
                createImagePart(covPicture, "cov_picture")
        );
        editProfileCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Success passes the body's getMsg, while failure passes getErrorMessage;
                // updateVehicle uses getErrorMessage for both.
                if (isSuccess(response.body()))
                    callback.onSuccess(response.body().getMsg());
                else
                    callback.onResult(false, true, getErrorMessage(response.body()));
            }
        });
    }

    public void updateVehicle(String guardId, String vehicleMake, String vehicleModel, String vehicleRegNo, File vehiclePic, final ResponseCallback<String> callback) {
        cancelCall(editVehicleCall);
        // Four text parts in the order GuardService.updateVehicle declares, then the picture as a
        // file part named vehicle_pic.
        editVehicleCall = service.updateVehicle(
                createTextPart(guardId),
                createTextPart(vehicleMake),
                createTextPart(vehicleModel),
                createTextPart(vehicleRegNo),
                createImagePart(vehiclePic, "vehicle_pic")
        );
        editVehicleCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The message comes from getErrorMessage even on success, unlike updateProfile,
                // which reads getMsg.
                final String message = getErrorMessage(response.body());
                if (isSuccess(response.body()))
                    callback.onSuccess(message);
                else
                    callback.onResult(false, true, message);
            }
        });
    }
}
