/*
 * Declares the Retrofit endpoints for guard registration, login, logout, password recovery,
 * profile and vehicle edits, and the rank list; ApiClient.service builds the working client from
 * it. Paths are relative and resolve against the client's base URL. Form-encoded methods send
 * their @Field values as an application/x-www-form-urlencoded body. Multipart methods send text
 * RequestBody parts plus one file part. GET methods send guard_id as a query parameter.
 */
package ca.lantarix.b2b.guard.api;

import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.profile.model.GuardVehicleProfile;
import ca.lantarix.b2b.guard.profile.model.RankListResponse;
import ca.lantarix.b2b.guard.profile.model.StatusMessageResponse;
import ca.lantarix.b2b.guard.profile.model.SuccessResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package, such as GuardRepository, can build calls from it.
 */
interface GuardService {
    /**
     * The query string stays fixed in the path; the fields below travel in the form body.
     */
    @FormUrlEncoded
    @POST("guards/add?submit=1")
    Call<GuardProfile> addGuard(@Field("fname") String fname,
                                @Field("email") String email,
                                @Field("password") String password,
                                @Field("mobile") String mobile,
                                @Field("mobile_code") String mobileCode,
                                @Field("country") String country,
                                @Field("fcm_token") String fcmToken);

    @FormUrlEncoded
    @POST("guards/logout?")
    Call<StatusMessageResponse> logout(@Field("guard_id") String guardId,
                                       @Field("fcm_token") String fcmToken);

    @Multipart
    @POST("guards/edit_guard_vehicle?submit=1")
    Call<ApiResponse> updateVehicle(@Part("guard_id") RequestBody userId,
                                    @Part("vehicle_make") RequestBody vehicleMake,
                                    @Part("vehicle_model") RequestBody vehicleModel,
                                    @Part("vehicle_reg_no") RequestBody vehicleRegNo,
                                    @Part MultipartBody.Part vehiclePic);

    /**
     * Text part names come from the annotations; callers must pass RequestBody values in this
     * exact order, since every parameter has the same type.
     */
    @Multipart
    @POST("guards/edit?submit=1")
    Call<ApiResponse> updateProfile(@Part("guard_id") RequestBody userId,
                                    @Part("id_number") RequestBody idNumber,
                                    @Part("fname") RequestBody fname,
                                    @Part("gender") RequestBody gender,
                                    @Part("mobile_code") RequestBody mobileCode,
                                    @Part("mobile") RequestBody mobile,
                                    @Part("address") RequestBody address,
                                    @Part("country") RequestBody country,
                                    @Part MultipartBody.Part picture);

    @GET("guards/viewGuardProfile?")
    Call<GuardVehicleProfile> viewProfile(@Query("guard_id") String userId);


    /**
     * The only difference from addGuard is reg_type=verify in the query string.
     */
    @FormUrlEncoded
    @POST("guards/add?submit=1&reg_type=verify")
    Call<GuardProfile> addGuardVerify(@Field("fname") String fname,
                                      @Field("email") String email,
                                      @Field("password") String password,
                                      @Field("mobile") String mobile,
                                      @Field("mobile_code") String mobileCode,
                                      @Field("country") String country,
                                      @Field("fcm_token") String fcmToken);

    /**
     * Sends email with mobile_code and no mobile field.
     */
    @FormUrlEncoded
    @POST("guardlogin/?login=1")
    Call<GuardProfile> login(@Field("mobile_code") String mobileCode,
                             @Field("email") String email,
                             @Field("password") String password,
                             @Field("fcm_token") String fcmToken);


    /**
     * Retrofit leaves a null guard_id out of the query.
     */
    @GET("guards/getranklist?")
    Call<RankListResponse> getRankList(@Query("guard_id") String userId);

    @FormUrlEncoded
    @POST("guardlogin/checkforgot_exist?")
    Call<SuccessResponse> checkForgotExist(@Field("mobile_code") String mobileCode,
                                           @Field("mobile") String mobile);

    /**
     * Names the account by mobile_code and mobile rather than guard_id, the same pair
     * checkForgotExist sends.
     */
    @FormUrlEncoded
    @POST("guardlogin/changepassword?")
    Call<SuccessResponse> changePassword(@Field("mobile_code") String mobileCode,
                                         @Field("mobile") String mobile,
                                         @Field("password") String password);
}
