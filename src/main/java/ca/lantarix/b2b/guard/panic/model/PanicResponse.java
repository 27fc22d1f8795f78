/*
 * Wraps a panic API reply parsed by Gson: a status, a message read from the "msg" key, and a list
 * of alerts under "data". Each getter substitutes an empty string or an empty list for a missing
 * value, so callers can check status and loop over alerts without null checks.
 */
package ca.lantarix.b2b.guard.panic.model;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PanicResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("data")
    private List<PanicAlert> data;

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public List<PanicAlert> getData() {
        return ListUtils.emptyIfNull(data);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
