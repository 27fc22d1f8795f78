/*
 * Receives the result code and the Intent returned by an activity.
 */
package ca.lantarix.b2b.guard.ui.activityresult;

import android.content.Intent;

@FunctionalInterface
public interface ActivityResultCallback {
    void onResult(final int resultCode, final Intent data);
}
