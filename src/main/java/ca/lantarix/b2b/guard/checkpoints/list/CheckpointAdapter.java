/*
 * Shows a list of checkpoints in a RecyclerView, one inflated row per item, and passes each row's
 * taps to a Listener together with the row position.
 */
package ca.lantarix.b2b.guard.checkpoints.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;

import java.util.List;

class CheckpointAdapter extends RecyclerView.Adapter<CheckpointViewHolder>
{
    /**
     * Kept by reference, not copied, so the owner fills or empties this same list and must then
     * call a notify method for the rows to change.
     */
    private final List<Checkpoint> checkpoints;
    private final Listener         listener;

    CheckpointAdapter(List<Checkpoint> checkpoints, Listener listener) {
        this.checkpoints = checkpoints;
        this.listener    = listener;
    }

    @Override
    public void onBindViewHolder(CheckpointViewHolder holder, int position) {
        // The position is handed to the holder so that the listener can tell which index was
        // tapped.
        holder.bind(checkpoints.get(position), listener, position);
    }

    @Override
    public CheckpointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CheckpointViewHolder(inflater.inflate(LayoutIds.holder_checkpoint, parent, false));
    }

    @Override
    public int getItemCount() {
        return checkpoints.size();
    }

    public interface Listener {
        void onCheckpointClick(int position, Checkpoint checkpoint);
        void onNavigateClick(int position, Checkpoint checkpoint);
    }
}
