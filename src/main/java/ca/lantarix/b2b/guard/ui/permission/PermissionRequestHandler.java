/*
 * Requests runtime permissions through a fragment and routes Android's answer back to the matching
 * granted or denied Command. If every permission is already held, request runs onGranted at once.
 * Otherwise it stores a PendingRequest under a new request code and asks the fragment. The
 * fragment has to forward its onRequestPermissionsResult to this object, which then fires one
 * callback and drops the code.
 */
package ca.lantarix.b2b.guard.ui.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.ui.Command;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class PermissionRequestHandler implements PermissionRequester {

    private final Map<Integer, PendingRequest> pendingRequests = new TreeMap<>();
    private final int requestCodeBase;

    PermissionRequestHandler() {
        Random rnd = new Random();
        // Request codes start at a random base between 101 and 785 inclusive.
        this.requestCodeBase = rnd.nextInt(685) + 101;
    }

    private void requestFromFragment(final Fragment fragment, final int requestCode, final String... permissions) {
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    public void request(final Command onGranted, final Command onDenied, final Fragment fragment, final String... permissions) {
        if (hasPermissions(fragment, permissions)) {
            onGranted.execute();
        } else {
            // Request new permission
            int code = pendingRequests.size() + requestCodeBase;
            while (pendingRequests.containsKey(code)) code++;
            // The code is the pending count plus the base, raised until it is free. With base 300
            // and only 301 pending, a size of 1 gives 301, which is taken, so 302 is used.
            pendingRequests.put(code, new PendingRequest(onGranted, onDenied));
            requestFromFragment(fragment, code, permissions);
        }
    }

    public boolean hasPermissions(final Fragment fragment, final String... permissions) {
        // A fragment without a context reports false, so request takes the asking path.
        return fragment.getContext() != null && Permissions.hasAll(fragment.getContext(), permissions);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        final PendingRequest request = pendingRequests.get(requestCode);
        if (request != null) {
            // A single denied result is enough to run onDenied and drop the request.
            for (final int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    request.onDenied.execute();
                    pendingRequests.remove(requestCode);
                    return;
                }
            }
            // no results at all: the request was cut short, nothing was granted
            if (grantResults.length > 0) request.onGranted.execute(); else request.onDenied.execute();
            pendingRequests.remove(requestCode);
        }
    }

    private static class PendingRequest {
        private final Command onGranted;
        private final Command onDenied;

        PendingRequest(final Command granted, final Command denied) {
            onGranted = granted;
            onDenied = denied;
        }
    }
}
