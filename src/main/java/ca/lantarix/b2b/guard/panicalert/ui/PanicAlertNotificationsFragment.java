/*
 * Shows a dialog listing panic alerts taken from the "alerts" list in its arguments Bundle. show
 * first looks for an already added dialog under TAG and, through updateExisting, hands it the new
 * arguments and refreshes it; only when none exists does it create and show a new one. View fields
 * are looked up in onViewCreated and then wired and filled in onActivityCreated. Picking a row
 * dismisses the dialog and posts a PanicAlertClickEvent carrying that alert on the default
 * EventBus.
 */
package ca.lantarix.b2b.guard.panicalert.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.StyleIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.model.PanicAlertClickEvent;
import ca.lantarix.b2b.guard.panicalert.ui.adapter.AlertAdapter;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ListUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PanicAlertNotificationsFragment extends BaseDialog {
    public static final String TAG = PanicAlertNotificationsFragment.class.getSimpleName();


    /**
     * Holds the one Bundle that buildArguments hands out; it is created lazily on the first call.
     */
    private static Bundle cachedArguments;
    private final List<PanicAlert> alerts = new ArrayList<>();
    /**
     * The adapter keeps this same list instance, so refreshAlerts changes its contents in place
     * and then notifies the adapter.
     */
    private final AlertAdapter adapter = new AlertAdapter(alerts, this::onAlertSelected);
    private ImageButton backButton;
    private RecyclerView alertsList;
    private TextView noDataText;
    private ContentLoadingProgressBar progressBar;

    public static Bundle buildArguments(ArrayList<PanicAlert> alerts) {
        // The same Bundle instance is reused for every call
        if (cachedArguments == null) {
            cachedArguments = new Bundle();
        }

        // Clearing first drops any other key stored in the shared Bundle, leaving only the new
        // "alerts" entry.
        cachedArguments.clear();
        cachedArguments.putParcelableArrayList("alerts", alerts);

        return cachedArguments;
    }

    /**
     * Passing the same TAG to show lets a later call to updateExisting find this dialog again.
     */
    public static void show(FragmentManager fragmentManager, Bundle arguments) {
        if (!updateExisting(fragmentManager, arguments)) {
            PanicAlertNotificationsFragment fragment = new PanicAlertNotificationsFragment();
            fragment.setArguments(arguments);
            fragment.show(fragmentManager, TAG);
        }
    }

    /**
     * Needs noDataText to be set, which happens in onViewCreated. The empty-state text shows only
     * when the adapter has no items: 0 items gives VISIBLE, and 3 items give GONE.
     */
    private void refreshAlerts() {
        ListUtils.replaceAll(alerts, getArgs().getParcelableArrayList("alerts"));
        adapter.notifyDataSetChanged();
        noDataText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog is dismissed before the event is posted with the chosen alert.
     */
    private void onAlertSelected(PanicAlert alert) {
        onBackRequested();
        EventBus.getDefault().post(new PanicAlertClickEvent(alert));
    }

    private void setupViews() {
        alertsList.setAdapter(adapter);
        backButton.setOnClickListener(view -> onBackRequested());
        onPrepare();
    }

    /**
     * Returns true when the caller should not create a new dialog.
     */
    public static boolean updateExisting(FragmentManager fragmentManager, Bundle arguments) {
        // An already added dialog gets the new arguments and refreshes its list
        Fragment existingFragment = fragmentManager.findFragmentByTag(TAG);
        if (existingFragment != null && existingFragment instanceof PanicAlertNotificationsFragment) {
            // arguments can't be replaced once the state is saved; the list then keeps the arguments it has
            if (!fragmentManager.isStateSaved())
                existingFragment.setArguments(arguments);
            ((PanicAlertNotificationsFragment) existingFragment).refreshAlerts();
            return true;
        }

        return false;
    }

    @Override
    protected int getAnimationRes() {
        return StyleIds.dialog_zoom_animation;
    }

    @Override
    protected int getStyleRes() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_panic_alert_notifications;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    @Override
    protected void onBackRequested() {
        dismiss();
    }

    /**
     * onActivityCreated runs after onViewCreated, so all view fields are already set when
     * setupViews and refreshAlerts use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViews();
        refreshAlerts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(ViewIds.ibtBack);
        alertsList = view.findViewById(ViewIds.rvPanicAlertNotifications);
        noDataText = view.findViewById(ViewIds.tvNoDataFound);
        progressBar = view.findViewById(ViewIds.progressBar);

        // Tapping the root layout closes the dialog, the same as the back button does.
        view.findViewById(ViewIds.clRoot).setOnClickListener(v -> onBackRequested());
    }

}
