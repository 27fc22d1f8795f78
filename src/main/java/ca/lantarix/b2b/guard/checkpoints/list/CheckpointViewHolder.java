/*
 * Holds the views of one checkpoint row, looked up once when the row is created, and fills them
 * again each time the row is bound to a checkpoint. Binding sets the four texts, connects both
 * click targets to the adapter's Listener, and picks the timeline thumb drawable from the
 * checkpoint's incident flag.
 */
package ca.lantarix.b2b.guard.checkpoints.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;

class CheckpointViewHolder extends RecyclerView.ViewHolder
{
    private final TextView             timeText;
    private final TextView             checkpointName;
    private final TextView             siteName;
    private final TextView             addressText;
    private final View timelineThumb;
    private final ImageButton          navigateButton;

    CheckpointViewHolder(View itemView) {
        super(itemView);
        timeText        = itemView.findViewById(ViewIds.tvTime);
        timelineThumb   = itemView.findViewById(ViewIds.timelineThumb);
        checkpointName  = itemView.findViewById(ViewIds.tvCheckpointName);
        navigateButton  = itemView.findViewById(ViewIds.ibtNavigate);
        siteName        = itemView.findViewById(ViewIds.tvSiteName);
        addressText     = itemView.findViewById(ViewIds.tvAddress);
    }

    void bind(Checkpoint checkpoint, CheckpointAdapter.Listener listener, int position) {
        checkpointName  .setText(checkpoint.cpName);
        siteName        .setText(checkpoint.siteName);
        addressText     .setText(checkpoint.cpAddress);
        timeText        .setText(checkpoint.rsTime);

        // Listeners are set again on every bind, so a recycled row reports the checkpoint and
        // position it was last bound to, not those of an earlier item.
        itemView.setOnClickListener(v -> listener.onCheckpointClick(position, checkpoint));

        navigateButton.setOnClickListener(v -> listener.onNavigateClick(position, checkpoint));
        // Only the exact string "1" gives the checked thumb; any other value, null included, gives
        // the plain thumb, and calling equals on the literal means a null flag does not throw.
        timelineThumb.setBackgroundResource("1".equals(checkpoint.incidentCreated) ? DrawableIds.timeline_thumb_checked : DrawableIds.timeline_thumb);
    }
}
