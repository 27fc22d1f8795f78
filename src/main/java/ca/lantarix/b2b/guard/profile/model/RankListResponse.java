/*
 * Gson body of the rank list request: status, msg and the list of Rank entries under data. The
 * getters return null-normalized values and there are no setters.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankListResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("data")
    private List<Rank> data;

    /**
     * Passes data through ListUtils.emptyIfNull, so a reply without a data array goes through the
     * same path as an empty list. The list is otherwise returned as the stored reference.
     */
    public List<Rank> getData() {
        return ListUtils.emptyIfNull(this.data);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
