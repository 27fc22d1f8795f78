/*
 * Lists the checkpoints of the current user's route and lets the guard open directions to them or
 * submit information for each one. Loads run on an io thread and deliver to the main thread; the
 * route filter is kept as a "route_id" string in the fragment arguments and is rewritten when a
 * route is selected. Tapping a checkpoint checks the network, GPS and the order of completion,
 * then fetches incident types behind a blocking progress dialog and opens the submit screen. A
 * result of OK marks the checkpoint as done in place. Both requests keep a Disposable so that a
 * new request replaces the old one, and so that onStop can cancel them.
 */
package ca.lantarix.b2b.guard.checkpoints.list;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.remote.GuardRepository;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.checkpoints.RouteSelectionListener;
import ca.lantarix.b2b.guard.widgets.ProgressDialogHelper;
import ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation.SubmitCheckpointInfoActivity;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CheckpointsFragment extends BaseFragment implements RouteSelectionListener, CheckpointAdapter.Listener
{
    private static final String  TAG           = CheckpointsFragment.class.getSimpleName();
    private final GuardRepository repository = new GuardRepository();
    /**
     * Shared by reference with the adapter below, so each clear or addAll here must be followed by
     * notifyDataSetChanged.
     */
    private final List<Checkpoint> checkpoints = new ArrayList<>();
    private final CheckpointAdapter adapter    = new CheckpointAdapter(checkpoints, this);

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ContentLoadingProgressBar progressBar;

    /**
     * Non-null while a load is running; set to null on success or error, but left in place and
     * disposed by onStop, which is how onStart tells that a load was cut short.
     */
    private Disposable loadSubscription;
    private Disposable submitSubscription;
    /**
     * Created on the first call to showSubmitProgress and reused after that.
     */
    private ProgressDialogHelper progressDialog;

    private void findViews(View root) {
        recyclerView = root.findViewById(ViewIds.rvCheckpoints);
        emptyView = root.findViewById(ViewIds.tvNoDataFound);
        progressBar = root.findViewById(ViewIds.progressBar);
    }

    /**
     * The id is stored as a string, and only when it is positive; for example 42 gives "42", while
     * 0 or -1 gives an empty bundle, so the load then asks for a null route.
     */
    public static Bundle argsForRoute(long routeId) {
        final Bundle args = new Bundle();
        if (routeId > 0) {
            args.putString("route_id", String.valueOf(routeId));
        }
        return args;
    }

    private void hideSubmitProgress()
    {
        AppHelper.runSafely(TAG, () -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    private void loadCheckpoints()
    {
        // Cancels any earlier load, so only the latest request can fill the list.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        if (isOffline()) {
            showInternetError();
        }
        else {
            // The route id is null when no positive id has been stored.
            repository.loadCheckpoints(getUserId(), getArgs().getString("route_id", null))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<Checkpoint>>() {
                            @Override
                            public void onError(Throwable e) {
                                // Clearing the marker stops onStart from retrying a load that
                                // failed; the spinner is hidden and the message is shown, or an
                                // empty string if the message is null.
                                loadSubscription = null;
                                onPrepare();
                                showToast(StringUtils.nullToEmpty(e.getMessage()));
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                // Shows the spinner, replaces any other running load with this
                                // one, and empties the list so stale rows vanish while the request
                                // is running.
                                showLoading();
                                if (loadSubscription != null) {
                                    loadSubscription.dispose();
                                }
                                loadSubscription = d;
                                checkpoints.clear();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(List<Checkpoint> checkpoints) {
                                loadSubscription = null;
                                CheckpointsFragment.this.checkpoints.clear();
                                CheckpointsFragment.this.checkpoints.addAll(checkpoints);
                                adapter.notifyDataSetChanged();
                                // An empty result, 0 items, shows the empty-state text; 1 or more
                                // items hide it.
                                emptyView.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
                                onPrepare();
                            }
                        });
        }
    }

    /**
     * Starts the submit screen through activityResultHandler. On RESULT_OK it sets the same
     * Checkpoint object in the list to "1", so its row redraws as checked and later checkpoints
     * pass the order check. If the redraw throws IndexOutOfBoundsException, a full reload is done
     * instead.
     */
    private void openSubmitInfo(final Checkpoint checkpoint, final List<IncidentType> incidentTypes) {
        if (isOffline()) {
            showInternetError();
        }
        else {
            activityResultHandler.startForResult(SubmitCheckpointInfoActivity.newIntent(requireContext(), checkpoint, incidentTypes), (resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkpoint.incidentCreated = "1";
                    try {
                        CheckpointsFragment.this.adapter.notifyDataSetChanged();
                    }
                    catch (IndexOutOfBoundsException e) {
                        loadCheckpoints();
                    }
                }
            }, this);
        }
    }

    public static CheckpointsFragment newInstance(Bundle args) {
        final CheckpointsFragment fragment = new CheckpointsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the fragment has no context. The dialog cannot be cancelled, so the guard
     * waits until the incident-type request ends.
     */
    private void showSubmitProgress()
    {
        AppHelper.runSafely(TAG, () -> {
            if (getContext() != null) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialogHelper(requireContext());
                    progressDialog.setMessage(getString(StringResources.msg_please_wait));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_checkpoints;
    }

    @Override
    protected void onPrepare()
    {
        // Posted to the progress bar's own queue, so the hide runs on the UI thread after any
        // pending show.
        AppHelper.runSafely(TAG, () -> progressBar.post(progressBar::hide));
    }

    /**
     * Asks for directions from the last stored location to the checkpoint's coordinates; any
     * exception is only logged.
     */
    @Override
    public void onNavigateClick(int position, Checkpoint checkpoint)
    {
        try {
            final LatLng currentLocation = getPrefs().getCurrentLatLng();
            final LatLng latLng = new LatLng(checkpoint.cpLat, checkpoint.cpLng);
            AppHelper.openDirections(requireContext(), currentLocation, latLng);
        }
        catch (Exception e) {
            Log.e(TAG, "onNavigateClick: ", e);
        }
    }

    protected void showLoading() {
        AppHelper.runSafely(TAG, () -> progressBar.post(progressBar::show));
    }

    @Override
    public void onRouteCleared() {
    }

    /**
     * The checks run in order: network, then GPS, which asks to open location settings with
     * request code 101, then completion order, and only then the incident-type request.
     */
    @Override
    public void onCheckpointClick(int position, Checkpoint checkpoint)
    {
        if (isOffline()) {
            showInternetError();
        }
        else {
            final LocationManager manager = ContextCompat.getSystemService(requireContext(), LocationManager.class);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AppHelper.requestLocationSettings(requireActivity(), 101);
            }
            else {
                // checkpoints have to be completed in order
                final List<Checkpoint> previous = checkpoints.subList(0, position);
                // For position 2, items 0 and 1 are checked, and one whose flag is not "1" blocks
                // the tap; position 0 gives an empty sublist, so the first checkpoint is never
                // blocked.
                for (int i = 0, size = previous.size(); i < size; i++) {
                    if (!"1".equals(previous.get(i).incidentCreated)) {
                        showMessage(StringResources.please_complete_previous_checkpoints);
                        return;
                    }
                }

                // Cancels any earlier incident-type request, so only the latest tap can open the
                // submit screen.
                if (submitSubscription != null) {
                    submitSubscription.dispose();
                }

                repository.loadIncidentTypes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<IncidentType>>() {
                    @Override
                    public void onError(Throwable e) {
                        hideSubmitProgress();
                        showToast(StringUtils.nullToEmpty(e.getMessage()));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is stored before the dialog is shown, so that onStop
                        // can cancel the request and dismiss the dialog.
                        submitSubscription = d;
                        showSubmitProgress();
                    }

                    @Override
                    public void onSuccess(List<IncidentType> types) {
                        hideSubmitProgress();
                        // openSubmitInfo checks the network once more before it starts the
                        // activity.
                        openSubmitInfo(checkpoint, types);
                    }
                });
            }
        }
    }

    @Override
    public void onRouteSelected(long routeId)
    {
        // Rows are cleared at once. Like argsForRoute, a non-positive id leaves no "route_id" in
        // the arguments.
        checkpoints.clear();
        adapter.notifyDataSetChanged();
        getArgs().remove("route_id");
        if (routeId > 0) {
            getArgs().putString("route_id", String.valueOf(routeId));
        }
        loadCheckpoints();
    }

    @Override
    public void onStart() {
        super.onStart();
        // a load cut short by onStop runs again
        if (loadSubscription != null && loadSubscription.isDisposed()) {
            loadCheckpoints();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is kept non-null after dispose so that onStart can detect the interrupted
        // load.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        if (submitSubscription != null) {
            // A disposed request delivers no callback, so the dialog that onSuccess or onError
            // would have dismissed is dismissed here.
            submitSubscription.dispose();
            hideSubmitProgress();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found before the load starts, because the load callbacks use
        // progressBar and emptyView.
        findViews(view);
        recyclerView.setAdapter(adapter);
        loadCheckpoints();
    }
}
