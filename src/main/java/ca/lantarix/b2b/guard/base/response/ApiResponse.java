/*
 * Gson model for the common msg/status reply. Both getters turn a missing field into an empty
 * string, so callers can use equals or length on the result without null checks.
 */
package ca.lantarix.b2b.guard.base.response;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("status")
    private String status;

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
