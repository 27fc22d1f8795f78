/*
 * Pairs startForResult, which launches through a fragment, with onActivityResult, which must
 * receive that fragment's results.
 */
package ca.lantarix.b2b.guard.ui.activityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface ActivityResultHandler {
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    void startForResult(final Intent intent, final ActivityResultCallback callback, final Fragment fragment);
}
