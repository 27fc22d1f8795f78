/*
 * Gson model of a guard's profile, including the reply's status and msg. Every getter passes its
 * field through StringUtils.nullToEmpty, and some also trim the result. Availability is kept as
 * the server's string form, and setAvailable and isAvailable convert it to and from a boolean.
 * copyFrom moves profile data between instances through these getters and setters.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuardProfile implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("guard_id")
    private String guardId;
    @Expose
    @SerializedName("fname")
    private String fname;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("cov_picture")
    private String covPicture;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("mobile_code")
    private String mobileCode;

    /**
     * Held as text, as in the is_available field. setAvailable writes "1" or "0", and isAvailable
     * parses this value back as an integer.
     */
    @Expose
    @SerializedName("is_available")
    private String available;

    @Expose
    @SerializedName("google_api_key")
    private String googleApiKey;
    
    /**
     * Public and without accessors, unlike the other fields. copyFrom assigns it directly, without
     * null-to-empty handling.
     */
    @Expose
    @SerializedName("site_management")
    public String siteManagement;

    public String getAddress() {
        return StringUtils.nullToEmpty(address);
    }

    /**
     * Trimmed getters are getCovPicture, getEmail, getFname, getGuardId, getMobile and getMsg. The
     * other getters return their values without trimming.
     */
    public String getCovPicture() {
        return StringUtils.nullToEmpty(covPicture).trim();
    }

    public String getCountry() {
        return StringUtils.nullToEmpty(country);
    }

    public String getMobileCode() {
        return StringUtils.nullToEmpty(mobileCode);
    }

    public String getEmail() {
        return StringUtils.nullToEmpty(email).trim();
    }

    public String getFname() {
        return StringUtils.nullToEmpty(fname).trim();
    }

    public String getGender() {
        return StringUtils.nullToEmpty(gender);
    }

    public String getGuardId() {
        return StringUtils.nullToEmpty(guardId).trim();
    }

    public String getGoogleApiKey() {
        return StringUtils.nullToEmpty(googleApiKey);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile).trim();
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg).trim();
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public void setAvailable(boolean isAvailable) {
        this.available = isAvailable ? "1" : "0";
    }

    /**
     * Any integer other than 0 counts as available. For example, "1" and "2" give true and "0"
     * gives false. Text that parseIntOrDefault cannot read takes the default 0 and gives false.
     */
    public boolean isAvailable() {
        return StringUtils.parseIntOrDefault(available, 0) != 0;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCovPicture(String covPicture) {
        this.covPicture = covPicture;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGuardId(String guardId) {
        this.guardId = guardId;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Reads g through its getters, so the copied values are already null-normalized and trimmed
     * where those getters trim. Availability passes through a boolean, so a source value of "2" is
     * stored as "1". status and msg are not copied. siteManagement is assigned by reference as it
     * stands.
     */
    public void copyFrom(GuardProfile g) {
        setGuardId(g.getGuardId());
        setFname(g.getFname());
        setGender(g.getGender());
        setCovPicture(g.getCovPicture());
        setEmail(g.getEmail());
        setMobile(g.getMobile());
        setMobileCode(g.getMobileCode());
        setAvailable(g.isAvailable());
        setCountry(g.getCountry());
        setAddress(g.getAddress());
        setGoogleApiKey(g.getGoogleApiKey());
        siteManagement = g.siteManagement;
    }
}
