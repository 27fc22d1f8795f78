/*
 * Holds a guard's control-room id, mobile number and picture field, which Gson maps from the JSON
 * keys named below; each getter passes its field through StringUtils.nullToEmpty.
 */
package ca.lantarix.b2b.guard.network.api.location.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuardContact implements Serializable {
    @Expose
    @SerializedName("control_room_id")
    private String controlRoomId;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("cov_picture")
    private String covPicture;

    public String getControlRoomId() {
        return StringUtils.nullToEmpty(controlRoomId);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public String getCovPicture() {
        return StringUtils.nullToEmpty(covPicture);
    }
}
