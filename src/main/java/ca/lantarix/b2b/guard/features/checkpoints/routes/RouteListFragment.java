/*
 * Loads checkpoints through GuardRepository on an IO thread and draws them on the map on the main
 * thread, with a marker per checkpoint and the camera fitted to all of them. The selected route is
 * kept as a string "route_id" in the fragment arguments. When that key is absent, null is passed
 * to the repository. onRouteSelected rewrites that argument and reloads. loadSubscription tracks
 * the load in flight: onStop disposes it, and onStart restarts a load that was disposed that way.
 * The first load waits for the map to become ready.
 */
package ca.lantarix.b2b.guard.features.checkpoints.routes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoints.RouteSelectionListener;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.map.MapController;
import ca.lantarix.b2b.guard.remote.GuardRepository;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The map of a route's checkpoints (every route's for "All"): a marker per checkpoint, and the
 * tapped marker's checkpoint shown below the map.
 */
public class RouteListFragment extends BaseFragment implements RouteSelectionListener
{
    private final GuardRepository repository = new GuardRepository();
    /**
     * An anonymous subclass with an empty body, so every call uses MapController's own behaviour.
     */
    private final MapController mapController = new MapController() { };

    /**
     * Hidden at each reload and on onRouteCleared, and shown only after a marker tap.
     */
    private View markerDetails;
    private TextView checkpointName;
    private TextView siteName;
    private TextView addressText;
    private TextView timeText;

    /**
     * Non-null while a load runs, and still non-null but disposed after onStop cuts it short. It
     * is reset to null when a load succeeds or fails, which is how onStart tells an interrupted
     * load from a finished one.
     */
    private Disposable loadSubscription;

    /**
     * A route id of zero or less leaves the key out. For example, argsForRoute(0) gives an empty
     * Bundle, and loadCheckpoints then passes null as the route.
     */
    public static Bundle argsForRoute(long routeId) {
        final Bundle args = new Bundle();
        if (routeId > 0) {
            args.putString("route_id", String.valueOf(routeId));
        }
        return args;
    }

    public static RouteListFragment newInstance(Bundle args) {
        final RouteListFragment fragment = new RouteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCheckpoints()
    {
        // Disposing the previous load first means only the newest request can redraw the map.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
        // No request is made offline. If a previous load was just disposed, its subscription stays
        // set, so the next onStart tries again.
        if (isOffline()) {
            showInternetError();
            return;
        }
        // Subscribed on IO and observed on the main thread because the callbacks touch views and
        // the map.
        repository.loadCheckpoints(getUserId(), getArgs().getString("route_id", null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Checkpoint>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Cleared so that onStart does not retry a failed load. A null error
                        // message becomes an empty toast.
                        loadSubscription = null;
                        showToast(StringUtils.nullToEmpty(e.getMessage()));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription starts, so onStop can cancel a
                        // request that has not answered yet.
                        loadSubscription = d;
                    }

                    @Override
                    public void onSuccess(List<Checkpoint> checkpoints) {
                        loadSubscription = null;
                        showCheckpoints(checkpoints);
                    }
                });
    }

    private void showCheckpoints(List<Checkpoint> checkpoints)
    {
        // Old markers and the details panel are removed before the new list is drawn, even when
        // that list is empty.
        mapController.clear();
        markerDetails.setVisibility(View.GONE);
        // LatLngBounds.Builder.build throws when no point was included, so an empty list returns
        // here and leaves the camera where it is.
        if (checkpoints.isEmpty()) {
            return;
        }
        final LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Checkpoint checkpoint : checkpoints) {
            final LatLng position = new LatLng(checkpoint.cpLat, checkpoint.cpLng);
            // The Checkpoint becomes the marker's tag and comes back as the argument of
            // showMarkerDetails on a tap.
            mapController.addMarker(new MarkerOptions().position(position).title(checkpoint.cpName), checkpoint);
            bounds.include(position);
        }
        // Fits every marker on screen, with 100 pixels of padding around the bounds.
        mapController.moveCameraToBounds(bounds.build(), 100);
    }

    private void showMarkerDetails(Object tag)
    {
        // The cast holds because showCheckpoints is the only place that adds markers, and it
        // always tags them with a Checkpoint.
        final Checkpoint checkpoint = (Checkpoint) tag;
        checkpointName.setText(checkpoint.cpName);
        siteName.setText(checkpoint.siteName);
        addressText.setText(checkpoint.cpAddress);
        timeText.setText(checkpoint.rsTime);
        markerDetails.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_route_list;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public void onRouteSelected(long routeId)
    {
        // The old id is removed first, so a route id of zero or less leaves no key and the reload
        // asks for every route.
        getArgs().remove("route_id");
        if (routeId > 0) {
            getArgs().putString("route_id", String.valueOf(routeId));
        }
        loadCheckpoints();
    }

    @Override
    public void onRouteCleared() {
        markerDetails.setVisibility(View.GONE);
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
        // The subscription is disposed but not nulled, which is the state onStart checks for.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markerDetails = view.findViewById(ViewIds.flMarkerDetails);
        checkpointName = view.findViewById(ViewIds.tvCheckpointName);
        siteName = view.findViewById(ViewIds.tvSiteName);
        addressText = view.findViewById(ViewIds.tvAddress);
        timeText = view.findViewById(ViewIds.tvTime);
        // Marker clicks and the first load wait for the map callback, because markers cannot be
        // added before the map exists.
        mapController.initMap(requireContext(), ViewIds.flMapContainer, getChildFragmentManager(), uiSettings -> {
            mapController.setOnMarkerClickCallback(this::showMarkerDetails);
            loadCheckpoints();
        });
    }
}
