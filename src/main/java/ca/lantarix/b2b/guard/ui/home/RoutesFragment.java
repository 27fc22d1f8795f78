/*
 * Shows a collapsible route filter above a child container holding either a checkpoint list or a
 * RouteListFragment for the selected route. Routes are fetched with RxJava on an io thread and
 * delivered on the main thread; an "All" entry with id 0 is put first and selected by default.
 * Choosing a route passes its id to the current child or, when the child does not listen for
 * routes, builds one. A route id in the arguments opens that checkpoint's detail screen once. Both
 * subscriptions are disposed in onStop, and an interrupted first route load is retried in onStart.
 */
package ca.lantarix.b2b.guard.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.Group;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.guard.ColorRes;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.checkpoints.RouteSelectionListener;
import ca.lantarix.b2b.guard.checkpoints.list.CheckpointsFragment;
import ca.lantarix.b2b.guard.features.checkpoints.routes.RouteListFragment;
import ca.lantarix.b2b.guard.widgets.ProgressDialogHelper;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.remote.GuardRepository;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;
import ca.lantarix.b2b.guard.checkpoint.model.Route;
import ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation.SubmitCheckpointInfoActivity;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class RoutesFragment extends BaseFragment {
    private static final String TAG = RoutesFragment.class.getSimpleName();

    /**
     * Supplies both the route list and the checkpoint detail used by openCheckpointInfo.
     */
    private final GuardRepository routeRepository = new GuardRepository();
    private ContentLoadingProgressBar progressBar;
    /**
     * Disposed before each new route load and in onStop; onStart reads it being disposed, with the
     * filter still hidden, as a first load that was cut short.
     */
    private Disposable routesSubscription;
    /**
     * Tracks the checkpoint detail request so a newer request or onStop can dispose it.
     */
    private Disposable checkpointSubscription;
    private LinearLayout routeListContainer;
    private ExpandableLayout routesLayout;
    private Button expandButton;
    private ProgressDialogHelper loadingDialog;
    private ToggleButton mapListToggle;
    /**
     * Id of the last selected route, 0 for the "All" entry; passed to whichever child fragment is
     * built.
     */
    private long selectedRouteId;
    /**
     * Hidden until a route load succeeds, so its visibility also marks whether routes have been
     * loaded.
     */
    private Group routeFilterGroup;

    private void bindViews(View view) {
        expandButton = view.findViewById(ViewIds.btExpandCollapseRoutes);
        mapListToggle = view.findViewById(ViewIds.tbMapToListToggle);


        routesLayout = view.findViewById(ViewIds.elRoutes);
        routeListContainer = view.findViewById(ViewIds.llRoutes);
        routeFilterGroup = view.findViewById(ViewIds.routeFilterGroup);
        progressBar = view.findViewById(ViewIds.progressBar);
    }

    /**
     * Leaves the bundle empty for a blank or null id, so onViewCreated finds no "rs_id" and opens
     * nothing.
     */
    public static Bundle buildArguments(String routeId) {
        Bundle bundle = new Bundle();
        if (StringUtils.isNotBlank(routeId))
            bundle.putString("rs_id", routeId);
        return bundle;
    }

    /**
     * Pending transactions run first so the container's current fragment is settled before it is
     * replaced; the new checkpoint list is scoped to selectedRouteId and fades in.
     */
    private void showCheckpointsFragment() {
        getChildFragmentManager().executePendingTransactions();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(ViewIds.flContainer,
                CheckpointsFragment.newInstance(CheckpointsFragment.argsForRoute(selectedRouteId)));
        fragmentTransaction.commit();
    }


    /**
     * Same as showCheckpointsFragment, but puts a RouteListFragment for selectedRouteId in the
     * container.
     */
    private void showMapFragment() {
        getChildFragmentManager().executePendingTransactions();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(ViewIds.flContainer,
                RouteListFragment.newInstance(RouteListFragment.argsForRoute(selectedRouteId)));
        fragmentTransaction.commit();
    }

    /**
     * Loads a checkpoint and its incident types, then opens the submission screen with both; when
     * offline it shows the internet error and makes no request.
     */
    private void openCheckpointInfo(String rsId) {
        if (isOffline()) {
            showInternetError();
            return;
        }

        // A request still in flight is disposed so only the latest one opens a screen.
        if (checkpointSubscription != null)
            checkpointSubscription.dispose();

        routeRepository.loadRouteDetails(getUserId(),
                rsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Pair<Checkpoint, List<IncidentType>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A null error message becomes an empty toast text.
                        showToast(StringUtils.nullToEmpty(e.getMessage()));
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        checkpointSubscription = d;
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Pair<Checkpoint, List<IncidentType>> checkpointListPair) {
                        hideLoadingDialog();
                        Intent intent = SubmitCheckpointInfoActivity.newIntent(requireContext(),
                                checkpointListPair.first, checkpointListPair.second);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Rebuilds the route buttons from scratch: one full-width, single-line button per route, with
     * 20dp side padding converted to pixels for this display.
     */
    private void populateRoutes(List<Route> list, boolean expanded, boolean autoSelectFirst) {
        routeListContainer.removeAllViews();
        Context context = requireContext();
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20, context.getResources().getDisplayMetrics()
        );
        int routeTextColor = androidx.core.content.ContextCompat.getColor(requireContext(), ColorRes.routeListItemTextColor);
        for (final Route route : list) {
            Button button = new Button(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setPadding(padding, 0, padding, 0);
            button.setSingleLine(true);
            button.setAllCaps(false);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(routeTextColor);
            button.setTypeface(typeface);
            button.setText(route.routeName);
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // Each button's click selects its own route, captured by the final loop variable.
            button.setOnClickListener(view -> selectRoute(route));
            routeListContainer.addView(button);
        }

        routesLayout.setExpanded(expanded);

        // With autoSelectFirst the first entry, which after loadRoutes is the "All" route, is
        // selected; an empty list selects nothing.
        if (autoSelectFirst && list.size() > 0)
            selectRoute(list.get(0));
    }

    private void hideLoadingDialog() {
        AppHelper.runSafely(TAG, () -> {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        });
    }

    /**
     * expanded sets whether the route panel opens after loading and autoSelectFirst whether the
     * first entry is chosen; the first load passes false and true, the expand button true and
     * false.
     */
    private void loadRoutes(boolean expanded, boolean autoSelectFirst) {
        if (isOffline()) {
            showInternetError();
            return;
        }

        if (routesSubscription != null)
            routesSubscription.dispose();

        routeRepository
                .loadRoutes(getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Route>>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        onPrepare();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Any earlier subscription still stored is disposed before the new one
                        // replaces it.
                        if (routesSubscription != null)
                            routesSubscription.dispose();
                        routesSubscription = d;
                        showProgress();
                    }

                    @Override
                    public void onSuccess(List<Route> routes) {
                        // The "All" route with id 0 is inserted at index 0 of the returned list,
                        // so it heads the buttons and is the one auto-selected; this mutates the
                        // repository's list, which therefore has to accept add.
                        onPrepare();
                        Route allRoute = new Route();
                        allRoute.routeName = getString(StringResources.label_all);
                        allRoute.routeId = 0;

                        routes.add(0, allRoute);
                        populateRoutes(routes, expanded, autoSelectFirst);
                        // The filter group becomes visible only here, which onStart relies on.
                        routeFilterGroup.setVisibility(View.VISIBLE);
                    }
                });
    }

    public static RoutesFragment newInstance(Bundle bundle) {
        RoutesFragment fragment = new RoutesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Any child listening for routes is told the selection was cleared before the panel toggles;
     * an open panel just collapses, while a closed one reloads routes and opens expanded without
     * selecting one.
     */
    private void onExpandToggleClicked() {
        Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.flContainer);
        if (fragment instanceof RouteSelectionListener)
            // inform the list that route selection has been cleared
            ((RouteSelectionListener) fragment).onRouteCleared();

        if (routesLayout.isExpanded())
            routesLayout.setExpanded(false);
        else
            loadRoutes(true, false);
    }

    /**
     * Checked shows the checkpoint list and unchecked shows RouteListFragment, both for
     * selectedRouteId.
     */
    private void onViewToggleClicked() {
        if (mapListToggle.isChecked())
            showCheckpointsFragment();
        else
            showMapFragment();
    }

    /**
     * The expand button shows a bold label followed by the route name. A child implementing
     * RouteSelectionListener receives the id in place; otherwise a child matching the toggle is
     * created, which is how the first selection fills the empty container. The panel collapses
     * afterwards.
     */
    private void selectRoute(Route route) {
        selectedRouteId = route.routeId;
        String routeTitle = "<b>" + getString(StringResources.label_selected_route) + " : </b>" + route.routeName;

        expandButton.setText(HtmlCompat.fromHtml(routeTitle, HtmlCompat.FROM_HTML_MODE_COMPACT));

        Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.flContainer);
        if (fragment instanceof RouteSelectionListener)
            ((RouteSelectionListener) fragment).onRouteSelected(route.routeId);
        else
            onViewToggleClicked();

        routesLayout.setExpanded(false);
    }

    /**
     * The dialog is created once, non-cancelable with a please-wait message, and reused on later
     * calls.
     */
    private void showLoadingDialog() {
        AppHelper.runSafely(TAG, () -> {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(requireContext());

                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(StringResources.msg_please_wait));
            }
            loadingDialog.show();
        });
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_shifts;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, () -> progressBar.post(progressBar::hide));
    }

    /**
     * Not a pure query: if the container holds no RouteListFragment it switches to one, unchecks
     * the toggle to match, and returns false.
     */
    public boolean isMapShown() {
        if (getChildFragmentManager().findFragmentById(ViewIds.flContainer) instanceof RouteListFragment)
            return true;
        else {
            showMapFragment();
            mapListToggle.setChecked(false);
            return false;
        }
    }

    /**
     * Posted like onPrepare; shown when a route load subscribes.
     */
    protected void showProgress() {
        AppHelper.runSafely(TAG, () -> progressBar.post(progressBar::show));
    }

    @Override
    public void onStart() {
        super.onStart();
        // routes whose first load was cut short by onStop load again
        if (routesSubscription != null && routesSubscription.isDisposed() && routeFilterGroup.getVisibility() != View.VISIBLE)
            loadRoutes(false, true);
    }

    /**
     * Disposed requests no longer call their observers, so the progress bar and loading dialog are
     * hidden here directly.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (routesSubscription != null)
            routesSubscription.dispose();
        onPrepare();

        if (checkpointSubscription != null)
            checkpointSubscription.dispose();
        hideLoadingDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        expandButton.setOnClickListener(v -> onExpandToggleClicked());
        mapListToggle.setOnClickListener(v -> onViewToggleClicked());

        routeListContainer.removeAllViews();
        routeFilterGroup.setVisibility(View.GONE);
        // Collapsing drops the route buttons, which populateRoutes recreates on the next load; the
        // right-hand icon is expand-more when collapsed and expand-less otherwise.
        routesLayout.setOnExpansionUpdateListener((float expansionFraction, int state) -> {
            if (state == ExpandableLayout.State.COLLAPSED)
                routeListContainer.removeAllViews();

            int rightIcon = state == ExpandableLayout.State.COLLAPSED
                    ? DrawableIds.ic_expand_more_white_24dp
                    : DrawableIds.ic_expand_less_white_24dp;
            expandButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rightIcon, 0);
        });

        // The first load keeps the panel closed and auto-selects the "All" route.
        loadRoutes(false, true);
        String checkpointId = getArgs().getString("rs_id");
        if (StringUtils.isNotBlank(checkpointId)) {
            // The id is removed from the arguments so the detail screen opens only once, not again
            // on a later view creation.
            getArgs().remove("rs_id");
            openCheckpointInfo(checkpointId);
        }
    }
}
