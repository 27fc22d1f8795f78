/*
 * Adapts the shared list of panic alerts to RecyclerView rows. Each holder gets one inflated row
 * layout, and each position's alert is bound together with the single selection callback. The list
 * is kept as given, so the count and items follow whatever its owner has changed, as long as the
 * owner notifies the adapter.
 */
package ca.lantarix.b2b.guard.ui.panics.pending.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.ValueCallback;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestViewHolder> {
    private final List<PanicAlert> requests;
    private final ValueCallback<PanicAlert> listener;

    public RequestAdapter(List<PanicAlert> requests, ValueCallback<PanicAlert> listener) {
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder holder,
                                 int position) {
        PanicAlert item = requests.get(position);
        holder.bind(item, listener);
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new RequestViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.holder_panic_request, parent, false));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
