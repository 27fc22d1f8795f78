/*
 * Gson model for replies keyed by success instead of status, plus msg. Both fields are read only
 * through nullToEmpty getters. The class is final, so unlike GuardProfile it cannot be extended.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SuccessResponse implements Serializable {


    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("msg")
    private String msg;

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getSuccess() {
        return StringUtils.nullToEmpty(success);
    }
}
