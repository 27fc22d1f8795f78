/*
 * Displays a paged list of panic alerts for one status inside a dialog fragment, with the status
 * chosen by the launch type that showPending or showAccepted puts in the arguments.
 * onActivityCreated reads that type, then sets the title and wires the RecyclerView, adapter and
 * pagination listener; onStart then schedules a refresh one second later. Pages are fetched from
 * the repository into the shared panicRequests list that the adapter renders. Tapping a pending
 * item opens the options dialog, whose accept and reject actions call updateRequestStatus; in the
 * accepted list a tap opens the profile directly. onStop and onDismiss both stop the timer and
 * cancel the alerts request.
 */
package ca.lantarix.b2b.guard.ui.panics.pending;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.network.api.panic.PanicRepository;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.PaginationScrollListener;
import ca.lantarix.b2b.guard.ui.Schedulers;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileFragment;
import ca.lantarix.b2b.guard.ui.panics.pending.adapter.RequestAdapter;

import java.util.ArrayList;
import java.util.List;

// Launch types / request statuses: "2" = pending, "3" = accepted, "1" = rejected
public class PendingRequestsFragment extends BaseDialog {
    public static final String TAG = PendingRequestsFragment.class.getSimpleName();
    private static final String ARGUMENT_LAUNCH_TYPE = "launch_type";

    /**
     * Fallback until the arguments are read, and again in onActivityCreated when the argument is
     * absent.
     */
    private String launchType = "3";

    private final PanicRepository repository = new PanicRepository();
    /**
     * Backing list shared by reference with the adapter; it is changed here and the adapter is
     * notified afterwards.
     */
    private final List<PanicAlert> panicRequests = new ArrayList<>();

    private TextView toolbarTitle;
    private ContentLoadingProgressBar progressBar;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private TextView noDataView;

    private final Schedulers.Scheduler timer = Schedulers.createMainScheduler();

    private final RequestAdapter adapter = new RequestAdapter(panicRequests, this::onItemSelected);

    private PaginationScrollListener scrollListener;

    public static void showPending(FragmentManager fManager) {
        showWithArgs(fManager, createArgs("2"));
    }

    public static void showAccepted(FragmentManager fManager) {
        showWithArgs(fManager, createArgs("3"));
    }

    private static Bundle createArgs(String launchType) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_LAUNCH_TYPE, launchType);
        return bundle;
    }

    private static void showWithArgs(FragmentManager fManager, Bundle args) {
        PendingRequestsFragment dialog = new PendingRequestsFragment();
        dialog.setArguments(args);
        dialog.show(fManager, TAG);
    }

    /**
     * Resets pagination before loading page 0, whose success clears the list. scrollListener must
     * already exist, which holds because onActivityCreated creates it before onStart schedules
     * this call.
     */
    private void refresh() {
        scrollListener.reset();
        loadPage(0);
    }

    private void loadPage(int pageNumber) {
        if (isOffline()) {
            showInternetError();
            return;
        }

        showProgress();

        // The repository receives the page number plus one, so page 0 sends 1 and page 2 sends 3.
        final int requestAmount = pageNumber + 1;

        repository.fetchPanicAlerts(getUserId(), launchType, requestAmount, new ResponseCallback<List<PanicAlert>>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                PendingRequestsFragment.this.handleResult(success, hasMsg, message);

                // The empty-state label is recomputed after every result callback, so it also
                // reflects a list that did not change.
                noDataView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSuccess(List<PanicAlert> response) {
                AppHelper.runSafely(TAG, () -> {
                    // Only the first page replaces the list; later pages are appended after the
                    // existing items.
                    if (pageNumber == 0)
                        panicRequests.clear();

                    panicRequests.addAll(response);
                    adapter.notifyDataSetChanged();

                    onPrepare();

                    noDataView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                });
            }
        });
    }

    /**
     * Launch type "2" shows the options dialog with this fragment's handlers for profile, accept
     * and reject, "3" opens the profile directly, and any other value does nothing.
     */
    private void onItemSelected(PanicAlert item) {
        switch (launchType) {
            case "2":
                PendingRequestOptionsDialog
                        .create(getContext(), item, this::openProfile, this::acceptRequest, this::rejectRequest)
                        .run();
                break;
            case "3":
                openProfile(item);
                break;
        }
    }

    private void acceptRequest(PanicAlert item) {
        updateRequestStatus(item.getPanicId(), true);
    }

    private void rejectRequest(PanicAlert item) {
        updateRequestStatus(item.getPanicId(), false);
    }

    private void setupRecyclerView() {
        switch (launchType) {
            case "2":
                toolbarTitle.setText(StringResources.label_pending_panic_requests);
                break;
            case "3":
                toolbarTitle.setText(StringResources.label_panic_alerts);
                break;
        }

        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The listener calls loadPage with the page number it computes as the user scrolls;
        // refresh calls its reset before reloading page 0.
        scrollListener = new PaginationScrollListener(layoutManager, pageNumber -> loadPage(pageNumber));

        recyclerView.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(v -> onBackRequested());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArgs();
        // This must run before setupRecyclerView, which picks the title from launchType; a missing
        // argument keeps "3".
        launchType = args.getString(ARGUMENT_LAUNCH_TYPE, "3");
        setupRecyclerView();
    }

    private void updateRequestStatus(String requestID, boolean isAccepted) {
        if (isOffline()) {
            showInternetError();
            return;
        }

        showProgress();

        // Only accept or reject can be sent from here; the pending code is never sent back.
        String status = isAccepted ? "3" : "1";

        repository.respondToPanicAlert(getUserId(), requestID, status, new ResponseCallback<String>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                PendingRequestsFragment.this.handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(String response) {
                onPrepare();

                AppHelper.runSafelyOrElse(TAG, () -> {
                    // Only the first alert with a matching id is removed. The break is required
                    // because size is cached, so continuing after a removal would read past the
                    // end of the shortened list.
                    for (int i = 0, size = panicRequests.size(); i < size; i++) {
                        PanicAlert alert = panicRequests.get(i);

                        if (alert.getPanicId().equals(requestID)) {
                            panicRequests.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }

                    noDataView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }, PendingRequestsFragment.this::refresh);

                // The message depends only on which action was sent, not on the server's response
                // string.
                showMessage(isAccepted ? StringResources.label_request_accepted : StringResources.label_request_rejected);
            }
        });
    }

    private void openProfile(PanicAlert panicAlert) {
        // Starts the profile screen with arguments built from the alert and request code 0.
        PanicProfileActivity.start(this, PanicProfileFragment.buildArguments(panicAlert), 0);
    }

    // ---------------------------------------------------------------------------------------------
    // DialogFragment Base methods
    // ---------------------------------------------------------------------------------------------
    @Override
    protected int getAnimationRes() {
        // Zero is returned for both the animation and the style resource.
        return 0;
    }

    @Override
    protected int getStyleRes() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_panic_requests;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.toolbarTitle = rootView.findViewById(ViewIds.tvCustomToolbar);
        this.progressBar = rootView.findViewById(ViewIds.progressBar);
        this.backButton = rootView.findViewById(ViewIds.ibtBack);
        this.recyclerView = rootView.findViewById(ViewIds.rvPendingRequests);
        this.noDataView = rootView.findViewById(ViewIds.tvNoDataFound);
    }

    @Override
    protected void onPrepare() {
        // Hiding the progress bar here marks a load or a status update as finished.
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    protected void showProgress() {
        AppHelper.runSafely(TAG, progressBar::show);
    }

    @Override
    protected void onBackRequested() {
        // The keyboard is hidden before dismiss, while getDialog can still supply the dialog.
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first load waits one second on the main scheduler rather than starting at once, and
        // it is scheduled again each time the fragment starts.
        timer.scheduleDelayed(this::refresh, 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.timer.stop();
        this.repository.cancelAlertsRequest();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.timer.stop();
        this.repository.cancelAlertsRequest();
    }
}
