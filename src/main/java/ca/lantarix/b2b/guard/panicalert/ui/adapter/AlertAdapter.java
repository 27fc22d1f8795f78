/*
 * Binds a list of panic alerts to rows in a RecyclerView. It reads the size and items straight
 * from the list it was given, so changes the owner makes show up after a notify call. Every bound
 * row also gets the selection callback.
 */
package ca.lantarix.b2b.guard.panicalert.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.ValueCallback;

import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {

    private final List<PanicAlert> alerts;
    private final ValueCallback<PanicAlert> listener;

    /**
     * The list is stored by reference, not copied, so the caller's later edits are what this
     * adapter shows.
     */
    public AlertAdapter(List<PanicAlert> alerts, ValueCallback<PanicAlert> listener) {
        this.alerts = alerts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        holder.bind(alerts.get(position),listener);
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new AlertViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.holder_panic_alert_notification, parent, false));
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }
}
