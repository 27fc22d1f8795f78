/*
 * Fetches a driving route between two coordinates and flattens the first leg of the first route
 * into a point list plus address, distance and duration text. requestDirectionsSync runs one
 * blocking call at a time and keeps it in pendingRequest, where cancelRequest can reach it from
 * another thread. parseResponse turns the routes into a DecodedPolyline or hands them to a
 * callback instead, and each missing text value becomes "-".
 */
package ca.lantarix.b2b.guard.network.api.google.directions;

import ca.lantarix.b2b.guard.base.ApiHelper;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DecodedPolyline;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DirectionsLeg;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DirectionsResponse;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DirectionsRoute;
import ca.lantarix.b2b.guard.data.rest.google.directions.models.DirectionsStep;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.util.DebugLog;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;

public class DirectionsClient extends ApiHelper {
    private static final String TAG = DirectionsClient.class.getSimpleName();
    private final DirectionsApi api;
    /**
     * Holds the call in flight, or null when idle; while it is non-null, requestDirectionsSync
     * returns null at once instead of starting a second request.
     */
    private final AtomicReference<Call<DirectionsResponse>> pendingRequest;

    public DirectionsClient() {
        // Google's service gets none of the backend's query parameters (company and guard ids)
        api = ApiClient.getRetrofit().newBuilder().client(new OkHttpClient())
                .baseUrl(System.getProperty("guard.directions.url", "https://maps.googleapis.com/"))
                .build().create(DirectionsApi.class);
        pendingRequest = new AtomicReference<>();
    }

    /**
     * The check ignores case and handles null, so "ok" passes and a missing status counts as
     * failure.
     */
    private boolean isStatusOk(String status) {
        return status != null && status.equalsIgnoreCase("OK");
    }

    private DecodedPolyline parseResponse(List<DirectionsRoute> routes, DirectionsCallback directionsCallback) {
        ArrayList<LatLng> points = new ArrayList<>();
        String startAddress = null, endAddress = null, distance = null, duration = null;
        boolean hasSteps = false;
        // Only the first leg of the first route is read; if any level is null or empty, points
        // stay empty and all four texts fall back to "-".
        if (ListUtils.isNotEmpty(routes)
                && ListUtils.isNotEmpty(routes.get(0).getLegs())
                && ListUtils.isNotEmpty(routes.get(0).getLegs().get(0).getSteps())) {
            hasSteps = true;
        }
        if (hasSteps) {
            DirectionsLeg firstLeg = routes.get(0).getLegs().get(0);

            startAddress = firstLeg.getStartAddress();
            endAddress = firstLeg.getEndAddress();

            // Each step carries its own encoded polyline, so decoding them and appending them in
            // order gives one continuous path for the leg.
            for (DirectionsStep step : firstLeg.getSteps()) {
                points.addAll(PolyUtil.decode(step.getPolyline().getPoints()));
            }

            distance = firstLeg.getDistance().getText();
            duration = firstLeg.getDuration().getText();
        }

        // With a callback the result goes there and null is returned; requestDirectionsSync passes
        // null, so it gets the object back.
        if (directionsCallback != null) {
            directionsCallback.onDirectionsReady(points, StringUtils.defaultIfNull(startAddress, "-"),
                    StringUtils.defaultIfNull(endAddress, "-"),
                    StringUtils.defaultIfNull(distance, "-"),
                    StringUtils.defaultIfNull(duration, "-"));
            return null;
        }

        // The constructor receives duration before distance, the reverse of the callback's
        // argument order.
        return new DecodedPolyline(points, StringUtils.defaultIfNull(startAddress, "-"),
                StringUtils.defaultIfNull(endAddress, "-"),
                StringUtils.defaultIfNull(duration, "-"),
                StringUtils.defaultIfNull(distance, "-"));
    }

    public void cancelRequest() {
        cancelCall(pendingRequest.get());
    }

    public synchronized DecodedPolyline requestDirectionsSync(LatLng origin, LatLng destination, String apiKey) {
        Response<DirectionsResponse> response;

        synchronized (pendingRequest) {
            if (pendingRequest.get() != null) {
                return null;
            }

            // Coordinates are sent as "lat,lng", e.g. 43.65 and -79.38 give "43.65,-79.38".
            String originParameter = origin.latitude + "," + origin.longitude;
            String destParameter = destination.latitude + "," + destination.longitude;

            pendingRequest.set(api.getDirections(originParameter, destParameter, apiKey));

            try {
                response = pendingRequest.get().execute();
                DirectionsResponse body = response.body();

                // Success needs an HTTP 2xx reply, a body and a status of OK; anything else yields
                // null without parsing.
                boolean success = response.isSuccessful() && response.body() != null && isStatusOk(body.getStatus());

                DecodedPolyline result = null;
                if (success) {
                    result = parseResponse(body.getRoutes(), null);
                }

                pendingRequest.set(null);
                return result;
            } catch (Exception e) {
                DebugLog.logInfo(TAG, "syncRequestDirections, code: " + e);
            }

            pendingRequest.set(null);
            return null;
        }
    }
}
