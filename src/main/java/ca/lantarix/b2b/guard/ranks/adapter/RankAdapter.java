/*
 * Shows a list of ranks in a RecyclerView, inflating one row per rank and binding the rank at each
 * position.
 */
package ca.lantarix.b2b.guard.ranks.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.profile.model.Rank;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
    /**
     * Kept by reference, so changes made by the owner show up after it notifies the adapter.
     */
    private final List<Rank> ranks;

    public RankAdapter(List<Rank> ranks) {
        this.ranks = ranks;
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        holder.bind(ranks.get(position));
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.holder_guard_rank, parent, false));
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }
}
