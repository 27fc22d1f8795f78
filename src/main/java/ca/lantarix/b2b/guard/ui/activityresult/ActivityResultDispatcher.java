/*
 * Starts activities for a result through a fragment and keeps each callback under its own request
 * code until the result comes back. The host has to forward its onActivityResult calls here. A
 * matching callback runs once and is then removed, and unknown codes are ignored.
 */
package ca.lantarix.b2b.guard.ui.activityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class ActivityResultDispatcher implements ActivityResultHandler {

    private final Map<Integer, ActivityResultCallback> callbacks = new TreeMap<>();
    private final int requestCodeBase;

    ActivityResultDispatcher() {
        Random rnd = new Random();
        this.requestCodeBase = rnd.nextInt(685) + 101;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent payload) {
        ActivityResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, payload);
            callbacks.remove(requestCode);
        }
    }

    @Override
    public void startForResult(final Intent intent, final ActivityResultCallback callback, final Fragment fragment) {
        // Starts from the pending count plus the random base of 101 to 785, then steps up past
        // codes still in use.
        int code = callbacks.size() + requestCodeBase;
        while (callbacks.containsKey(code)) code++;
        callbacks.put(code, callback);
        fragment.startActivityForResult(intent, code);
    }
}
