/*
 * Splits alerts from a Gson-parsed reply into accepted and pending lists; both getters return an
 * empty list instead of null when the key is missing.
 */
package ca.lantarix.b2b.guard.panic.model;

import ca.lantarix.b2b.guard.helper.ListUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PanicGroups implements Serializable {

    @Expose
    @SerializedName("accepted")
    private List<PanicAlert> accepted;

    @Expose
    @SerializedName("pending")
    private List<PanicAlert> pending;

    public List<PanicAlert> getAccepted() {
        return ListUtils.emptyIfNull(accepted);
    }

    public List<PanicAlert> getPending() {
        return ListUtils.emptyIfNull(pending);
    }
}
