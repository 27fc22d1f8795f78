/*
 * Wraps three private SharedPreferences files. b2b-async holds the guard's identity, the key and
 * the display flags. b2b-sync holds the last position, country, address and a saved location-sync
 * JSON response. fcm_prefs holds only the push token. Every write goes through commit, so it
 * reaches disk before the method returns. clearAll wipes the first two files but not fcm_prefs, so
 * the token survives. The location-sync JSON is parsed with Gson on read and rewritten whole when
 * the control-room contact changes.
 */
package ca.lantarix.b2b.guard.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import ca.lantarix.b2b.guard.network.api.location.model.GuardContact;
import ca.lantarix.b2b.guard.network.api.location.model.StatusResponse;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

/**
 * Preferences store
 */
public class PreferencesStore {

    private final SharedPreferences asyncPrefs;
    private final SharedPreferences syncPrefs;
    /**
     * Kept apart from the other two files, so clearAll leaves the stored token in place.
     */
    private final SharedPreferences fcmPrefs;
    private final Gson gson = new Gson();
    private static final String TAG = PreferencesStore.class.getSimpleName();

    public PreferencesStore(Application app) {
        this.asyncPrefs = app.getSharedPreferences("b2b-async", Context.MODE_PRIVATE);
        this.syncPrefs = app.getSharedPreferences("b2b-sync", Context.MODE_PRIVATE);
        this.fcmPrefs = app.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE);
    }

    public void setSatelliteMode(boolean isSatellite) {
        // The boolean that commit returns is ignored, so a failed write goes unnoticed here.
        asyncPrefs.edit().putBoolean("is_satellite_mode", isSatellite).commit();
    }

    public void setSiteManagementEnabled(String status) {
        // Only the exact string "1" enables the flag. Null, "0" or " 1" store false.
        asyncPrefs.edit().putBoolean("is_site_management_enabled", "1".equals(status)).commit();
    }

    public void setGuardAvailable(boolean isAvailable) {
        asyncPrefs.edit().putBoolean("is_guard_available", isAvailable).commit();
    }

    public String getAvatar() {
        return StringUtils.nullToEmpty(asyncPrefs.getString("avatar", ""));
    }

    public String getCurrentAddress() {
        return StringUtils.nullToEmpty(syncPrefs.getString("current_address", ""));
    }

    public String getCurrentCountry() {
        return StringUtils.nullToEmpty(syncPrefs.getString("current_country", ""));
    }

    public LatLng getCurrentLatLng() {
        // Both parts are 0.0 until saveCurrentPosition has run once.
        return new LatLng(getCurrentLat(), getCurrentLng());
    }

    public double getCurrentLat() {
        // Positions are stored as raw IEEE bits in a long, so they read back exactly. For example,
        // 45.5 stored with doubleToLongBits returns 45.5. The default of 0 bits decodes to 0.0.
        return Double.longBitsToDouble(syncPrefs.getLong("current_pos_lat", 0));
    }

    public double getCurrentLng() {
        return Double.longBitsToDouble(syncPrefs.getLong("current_pos_lng", 0));
    }

    public String getFcmToken() {
        return StringUtils.nullToEmpty(fcmPrefs.getString("fcm_token", ""));
    }

    public String getFullName() {
        return StringUtils.nullToEmpty(asyncPrefs.getString("full_name", ""));
    }

    /**
     * Reads the same keys that saveGuard writes. A key that saveGuard removed, or that was never
     * set, comes back as "", and availability defaults to false.
     */
    public GuardProfile getGuard() {
        GuardProfile guard = new GuardProfile();
        guard.setGuardId(asyncPrefs.getString("guard_id", ""));
        guard.setFname(asyncPrefs.getString("full_name", ""));
        guard.setCovPicture(asyncPrefs.getString("avatar", ""));
        guard.setEmail(asyncPrefs.getString("email_address", ""));
        guard.setMobile(asyncPrefs.getString("mobile_number", ""));
        guard.setMobileCode(asyncPrefs.getString("dial_code", ""));
        guard.setAvailable(asyncPrefs.getBoolean("is_guard_available", false));
        return guard;
    }

    public String getGuardId() {
        return StringUtils.nullToEmpty(asyncPrefs.getString("guard_id", ""));
    }

    public String getKey() {
        return StringUtils.nullToEmpty(asyncPrefs.getString("key", ""));
    }

    public String getMobileNumber() {
        return StringUtils.nullToEmpty(asyncPrefs.getString("mobile_number", ""));
    }

    public boolean isGuardAvailable() {
        return asyncPrefs.getBoolean("is_guard_available", false);
    }

    /**
     * Only an empty id counts as missing, so an id of spaces counts as present here. ApiClient's
     * isNotBlank check would skip sending it.
     */
    public boolean hasGuardId() {
        return !getGuardId().isEmpty();
    }

    public boolean isSatelliteMode() {
        return asyncPrefs.getBoolean("is_satellite_mode", false);
    }

    public boolean isSiteManagementEnabled() {
        return asyncPrefs.getBoolean("is_site_management_enabled", false);
    }

    /**
     * Leaves fcm_prefs untouched, so getFcmToken still returns the token afterwards.
     */
    public void clearAll() {
        asyncPrefs.edit().clear().commit();
        syncPrefs.edit().clear().commit();
    }

    /**
     * Performs a read-modify-write. It loads the saved response, or a new one, sets only its
     * contact and rewrites the whole JSON, so the response's other fields are kept.
     */
    public void setControlRoomContact(GuardContact contact) {
        AppHelper.runSafely(TAG, () -> {
            StatusResponse response = loadLocationSync();
            response.setContact(contact);
            saveLocationSync(gson.toJson(response));
        });
    }

    public void saveCurrentPosition(double lat, double lng,
                                           String country, String address) {
        // One editor commits all four values together. A null country or address is stored as "".
        syncPrefs.edit()
                .putLong("current_pos_lat", Double.doubleToLongBits(lat))
                .putLong("current_pos_lng", Double.doubleToLongBits(lng))
                .putString("current_country", StringUtils.nullToEmpty(country))
                .putString("current_address", StringUtils.nullToEmpty(address))
                .commit();
    }

    public void setFcmToken(String token) {
        fcmPrefs.edit().putString("fcm_token", StringUtils.nullToEmpty(token)).commit();
    }

    /**
     * Android treats putString with a null value as removing the key, so a null getter result here
     * makes getGuard return "" for that field.
     */
    public void saveGuard(GuardProfile guard) {
        SharedPreferences.Editor editor = asyncPrefs.edit();
        editor.putString("guard_id", guard.getGuardId());
        editor.putString("full_name", guard.getFname());
        editor.putString("avatar", guard.getCovPicture());
        editor.putString("email_address", guard.getEmail());
        editor.putString("mobile_number", guard.getMobile());
        editor.putString("dial_code", guard.getMobileCode());
        editor.putBoolean("is_guard_available", guard.isAvailable());
        editor.commit();
    }

    public void setKey(String key) {
        asyncPrefs.edit().putString("key", key).commit();
    }

    /**
     * Returns the saved location sync response, or a new instance when none can be read.
     */
    private StatusResponse loadLocationSync() {
        // A missing key yields "". Gson returns null for empty input, so the method then falls
        // back to a new StatusResponse.
        String json = syncPrefs.getString("location_sync_response", "");
        // A single-element array lets the lambdas assign the result, since a captured local
        // variable must be effectively final.
        final StatusResponse[] response = {null};
        AppHelper.runSafelyOrElse(TAG, () -> response[0] = gson.fromJson(json, StatusResponse.class),
                () -> response[0] = null);
        return response[0] != null ? response[0] : new StatusResponse();
    }

    /**
     * Stores the string as given, without parsing it. A malformed value is only met later, in
     * loadLocationSync.
     */
    public void saveLocationSync(String json) {
        syncPrefs.edit().putString("location_sync_response", json).commit();
    }
}
