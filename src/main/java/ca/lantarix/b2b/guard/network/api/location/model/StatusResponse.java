/*
 * Maps the reply to a location post: a status, a message and the control room's unread-message
 * count as text.
 */
package ca.lantarix.b2b.guard.network.api.location.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResponse implements Serializable {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("controlroom_unread_msg")
    private String controlRoomUnreadMsg;

    public void setContact(GuardContact guardContact) {

    }

    /**
     * Converts the unread text through StringUtils.parseIntOrDefault with 0 as the default;
     * sendLocation hands this number to its callback.
     */
    public int getUnreadCount() {
        return StringUtils.parseIntOrDefault(getControlRoomUnreadMsg(), 0);
    }

    public String getControlRoomUnreadMsg() {
        return StringUtils.nullToEmpty(controlRoomUnreadMsg);
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
