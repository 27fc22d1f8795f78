/*
 * Shows one rank as a checkbox whose label is the rank name and whose tick is the rank's flag.
 */
package ca.lantarix.b2b.guard.ranks.adapter;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.profile.model.Rank;

class RankViewHolder extends RecyclerView.ViewHolder {
    private final CheckBox checkBox;

    public RankViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(ViewIds.cbRank);
    }

    void bind(Rank rank) {
        checkBox.setText(rank.getRankName());
        checkBox.setChecked(rank.isRank());
        // Made non-clickable and non-focusable so that tapping cannot toggle it; the tick changes
        // only through bind.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
    }
}
