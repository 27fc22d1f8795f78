/*
 * Holds one panic-alert row. The constructor looks up the row views once and resolves both status
 * colours. bind then fills the row from an alert: its date, first name, formatted distance and
 * type icon loaded from a URL. It sets the accepted or pending label and colour, and makes a tap
 * on the row pass that alert to the callback.
 */
package ca.lantarix.b2b.guard.panicalert.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.ColorRes;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.ValueCallback;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ViewUtils;

class AlertViewHolder extends RecyclerView.ViewHolder {

    private final TextView dateText;
    private final ImageView panicIcon;
    private final TextView userNameText;
    private final TextView distanceText;
    private final TextView statusText;
    /**
     * Both colours are resolved once per holder, so bind does not look them up again on every
     * rebind.
     */
    private final int acceptedColor;
    private final int pendingColor;

    AlertViewHolder(View itemView) {
        super(itemView);

        dateText = itemView.findViewById(ViewIds.tvCreatedAt);
        panicIcon = itemView.findViewById(ViewIds.ivPanic);
        userNameText = itemView.findViewById(ViewIds.tvUserName);
        distanceText = itemView.findViewById(ViewIds.tvDistance);
        statusText = itemView.findViewById(ViewIds.tvStatus);
        acceptedColor = ContextCompat.getColor(itemView.getContext(), ColorRes.cyan300);
        pendingColor = ContextCompat.getColor(itemView.getContext(), ColorRes.colorAccent_80);
    }

    void bind(PanicAlert alert, ValueCallback<PanicAlert> listener) {
        dateText.setText(alert.getCreatedAt());
        userNameText.setText(alert.getFirstName());
        ViewUtils.setFormattedResourceText(distanceText, StringResources.dynamic_label_panic_distance, alert.getDistance());
        ImageLoader.loadUrlImage(panicIcon, alert.getPanicTypeImage(), DrawableIds.baseline_warning_white_24);

        int color;

        // Both branches set the text and the colour. Holders are recycled, so a row reused for a
        // pending alert must not keep the accepted state of the alert it showed before.
        if (alert.accepted) {
            color = acceptedColor;
            statusText.setText(StringResources.label_request_accepted);
        } else {
            color = pendingColor;
            statusText.setText(StringResources.label_request_pending);
        }
        statusText.setTextColor(color);

        // The click listener is replaced on every bind, so a recycled row reports the alert it
        // currently shows rather than an earlier one.
        itemView.setOnClickListener(view -> listener.accept(alert));
    }
}
