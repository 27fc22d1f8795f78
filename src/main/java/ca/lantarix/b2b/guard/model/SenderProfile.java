/*
 * Sender details that Gson fills from the JSON keys sender_id, fname, cov_picture and mobile. No
 * constructor or setter is shown, so the fields get their values only through deserialization.
 * Each getter returns an empty string in place of null but does not trim.
 */
package ca.lantarix.b2b.guard.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SenderProfile implements Serializable {

    @SerializedName("sender_id")
    @Expose
    private String senderId;

    @SerializedName(value = "fname")
    @Expose
    private String firstName;

    @SerializedName(value = "cov_picture")
    @Expose
    private String coverPicture;

    @SerializedName(value = "mobile")
    @Expose
    private String mobile;

    public String getCoverPicture() {
        return StringUtils.nullToEmpty(coverPicture);
    }

    public String getFirstName() {
        return StringUtils.nullToEmpty(firstName);
    }

    public String getSenderId() {
        return StringUtils.nullToEmpty(senderId);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }
}
