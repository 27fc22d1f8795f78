/*
 * Gson model for replies that carry only status and msg. It has no setters, and each getter
 * returns its field through StringUtils.nullToEmpty.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusMessageResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
