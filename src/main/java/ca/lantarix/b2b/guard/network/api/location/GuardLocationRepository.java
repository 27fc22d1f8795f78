/*
 * Sends a guard's coordinates and address to the backend in one of two ways. The asynchronous path
 * reports the unread count through a ResponseCallback; the blocking path returns the raw JSON
 * reply when its status is "1".
 */
package ca.lantarix.b2b.guard.network.api.location;

import ca.lantarix.b2b.guard.base.ApiHelper;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.network.api.location.model.StatusResponse;
import ca.lantarix.b2b.guard.util.DebugLog;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuardLocationRepository extends ApiHelper {
    private static final String TAG = GuardLocationRepository.class.getSimpleName();

    private final GuardLocationApi api;
    /**
     * The latest asynchronous post; each sendLocation cancels it before replacing it, so only the
     * newest position is awaited.
     */
    private Call<StatusResponse> call;

    public GuardLocationRepository() {
        api = ApiClient.service(GuardLocationApi.class);
    }

    public void sendLocation(final String guardId, final double latitude, final double longitude,
                             final String address, final ResponseCallback<Integer> callback) {
        cancelCall(call);

        call = api.postLocationDetailed(guardId, latitude, longitude, address);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (isSuccess(response.body())) {
                    callback.onSuccess(response.body().getUnreadCount());
                } else {
                    // The second flag is true here because a reply did arrive; onFailure passes
                    // false for it, along with whether the call was cancelled.
                    callback.onResult(false, true, getErrorMessage(response.body()));
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                callback.onResult(call.isCanceled(), false, t.getMessage());
            }
        });
    }

    public String sendLocationSync(final String guardId, final double latitude, final double longitude,
                                   final String address) throws IOException {
        // Locking the instance makes blocking posts run one after another. An IOException from
        // execute reaches the caller, while a reply that isn't JSON or has no status is logged and
        // returns null.
        synchronized (this) {
            Call<String> syncCall = api.postLocation(guardId, latitude, longitude, address);
            Response<String> response = syncCall.execute();

            String jsonString = response.body();
            boolean status;

            try {
                JSONObject json = new JSONObject(jsonString);
                status = json.getString("status").equals("1");
            } catch (Exception e) {
                DebugLog.logThrowable(TAG, e);
                return null;
            }

            // E.g. a body with "status":"1" is returned whole, and "0" yields null.
            return status ? jsonString : null;
        }
    }
}
