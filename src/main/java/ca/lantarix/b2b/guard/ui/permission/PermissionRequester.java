package ca.lantarix.b2b.guard.ui.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.ui.Command;

/**
 * Requests runtime permissions through a fragment and remembers each request so the result
 * reported by Android can be dispatched to its callbacks.
 */
public interface PermissionRequester {
    /**
     * Each set also includes WRITE_EXTERNAL_STORAGE. All entries must be granted before onGranted
     * runs.
     */
    String[] MICROPHONE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    String[] CAMERA_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    String[] MEDIA_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * onGranted runs only when every listed permission is granted; otherwise onDenied runs.
     */
    void request(final Command onGranted, final Command onDenied, final Fragment fragment, final String... permissions);

    /**
     * Must be forwarded from the fragment for the pending callbacks to fire.
     */
    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);
}
