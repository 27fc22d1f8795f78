/*
 * Wraps PanicApi calls for the UI and the poller. Each asynchronous method keeps its own call
 * field and cancels the previous call of that kind before enqueueing a new one, so calls of
 * different kinds never cancel each other. Results go to a ResponseCallback: onSuccess with the
 * data or server message, onResult(false, true, message) when a reply is not a success, and
 * onResult(cancelled, false, error) on transport failure. fetchAlertsSync instead blocks and
 * returns the body directly.
 */
package ca.lantarix.b2b.guard.network.api.panic;

import ca.lantarix.b2b.guard.base.ApiHelper;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.panic.model.PanicGroups;
import ca.lantarix.b2b.guard.panic.model.PanicResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanicRepository extends ApiHelper {
    private final PanicApi api;
    /**
     * There is one slot per request kind; each holds the most recent call of that kind, or null
     * before first use.
     */
    private Call<ApiResponse> availabilityCall;
    private Call<PanicResponse> panicAlertsCall;
    private Call<ApiResponse> respondCall;
    private Call<ApiResponse> sosCall;

    public PanicRepository() {
        api = ApiClient.service(PanicApi.class);
    }

    /**
     * Only the paged alert fetch can be cancelled from outside.
     */
    public void cancelAlertsRequest() {
        cancelCall(panicAlertsCall);
    }

    public void createSos(String guardId, ResponseCallback<String> callback) {
        cancelCall(sosCall);

        sosCall = api.createSos(guardId);

        sosCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The server message is read before the branch, so onSuccess receives it too, not
                // only the failure path.
                String message = getErrorMessage(response.body());

                if (isSuccess(response.body())) {
                    callback.onSuccess(message);
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A cancelled call, such as one replaced by a newer createSos, reports true as the
                // first flag.
                callback.onResult(call.isCanceled(), false, StringUtils.nullToEmpty(t.getMessage()));
            }
        });
    }

    /**
     * Blocks the calling thread. Retrofit gives a null body for a non-2xx reply, which
     * PanicAlertManager skips, and an IOException from the network reaches the caller.
     */
    public PanicGroups fetchAlertsSync(String guardId) throws IOException {
        return api.getAllPanicAlerts(guardId).execute().body();
    }

    public void fetchPanicAlerts(String guardId, String status, int page,
                                 ResponseCallback<List<PanicAlert>> callback) {
        // Cancelling first means that when pages change quickly only the newest page's result
        // arrives; the replaced call fails as cancelled.
        cancelCall(panicAlertsCall);

        panicAlertsCall = api.getPanicAlertsPage(guardId, status, page);

        panicAlertsCall.enqueue(new Callback<PanicResponse>() {
            @Override
            public void onResponse(Call<PanicResponse> call, Response<PanicResponse> response) {
                if (isSuccess(response.body())) {
                    callback.onSuccess(response.body().getData());
                } else {
                    callback.onResult(false, true, getErrorMessage(response.body()));
                }
            }

            @Override
            public void onFailure(Call<PanicResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, StringUtils.nullToEmpty(t.getMessage()));
            }
        });
    }

    public void updateAvailability(String guardId, boolean isAvailable, ResponseCallback<String> callback) {
        cancelCall(availabilityCall);

        // The boolean goes to the server as 1 or 0.
        availabilityCall = api.updateAvailability(guardId, isAvailable ? 1 : 0);
        availabilityCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                String message = getErrorMessage(response.body());

                if (isSuccess(response.body())) {
                    callback.onSuccess(message);
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, StringUtils.nullToEmpty(t.getMessage()));
            }
        });
    }

    public void respondToPanicAlert(String guardId, String panicId, String status,
                                    ResponseCallback<String> callback) {
        // A second answer sent before the first completes cancels the earlier call, so only the
        // newest result reaches its callback.
        cancelCall(respondCall);

        respondCall = api.respondToPanicAlert(guardId, panicId, status);
        respondCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                String message = getErrorMessage(response.body());

                if (isSuccess(response.body())) {
                    callback.onSuccess(message);
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, StringUtils.nullToEmpty(t.getMessage()));
            }
        });
    }
}
