/*
 * Gson model for the body of the control-room info request: a status, a message and a GuardContact
 * read from control_room_info. It has no setters, and its getters return the fields as they are.
 */
package ca.lantarix.b2b.guard.api.response;

import ca.lantarix.b2b.guard.network.api.location.model.GuardContact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ControlRoomInfoResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("control_room_info")
    private GuardContact controlRoomInfo;

    /**
     * Returns null when the payload has no control_room_info. GuardRepository.fetchControlRoomInfo
     * hands this value to onSuccess without checking it.
     */
    public GuardContact getControlRoomInfo() {
        return this.controlRoomInfo;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }
}
