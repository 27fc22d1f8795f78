/*
 * Holds the views of one panic alert row and fills them from an alert with its creation time,
 * first name, a formatted distance and the panic type image.
 */
package ca.lantarix.b2b.guard.ui.panics.pending.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.ValueCallback;

class RequestViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvCreatedAt;
    private final ImageView ivPanicIcon;
    private final TextView tvUserName;
    private final TextView tvPanicDistance;

    /**
     * The views are looked up once here and reused across binds.
     */
    RequestViewHolder(View itemView) {
        super(itemView);

        tvCreatedAt = itemView.findViewById(ViewIds.tvCreatedAt);
        ivPanicIcon = itemView.findViewById(ViewIds.ivPanic);
        tvUserName = itemView.findViewById(ViewIds.tvUserName);
        tvPanicDistance = itemView.findViewById(ViewIds.tvDistance);
    }

    void bind(PanicAlert alert, ValueCallback<PanicAlert> onItemSelected) {
        tvCreatedAt.setText(alert.getCreatedAt());
        tvUserName.setText(alert.getFirstName());
        // The distance is inserted into a formatted string resource rather than shown as a raw
        // value.
        ViewUtils.setFormattedResourceText(tvPanicDistance, StringResources.dynamic_label_panic_distance, alert.getDistance());
        ImageLoader.loadUrlImage(ivPanicIcon, alert.getPanicTypeImage(), DrawableIds.baseline_warning_white_24);

        // The click listener is replaced on every bind, so a recycled holder reports the alert it
        // now shows rather than an earlier one.
        itemView.setOnClickListener(v -> onItemSelected.accept(alert));
    }
}
