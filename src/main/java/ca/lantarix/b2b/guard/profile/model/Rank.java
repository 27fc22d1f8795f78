/*
 * Gson model of one rank entry: its display name and an is_rank flag sent as text, which isRank
 * turns into a boolean.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rank implements Serializable {

    @Expose
    @SerializedName("rank_name")
    private String rankName;
    @Expose
    @SerializedName("is_rank")
    private String isRankFlag;

    public String getRankName() {
        return StringUtils.nullToEmpty(rankName);
    }

    public String getIsRank() {
        return StringUtils.nullToEmpty(isRankFlag);
    }

    /**
     * Only the text "1", ignoring surrounding whitespace, counts as a rank. For example, " 1 "
     * gives true, while "2" or "true" give false.
     */
    public boolean isRank() {
        return getIsRank().trim().equals("1");
    }
}
