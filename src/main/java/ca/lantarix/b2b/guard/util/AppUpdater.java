/*
 * Drives Google Play in-app updates for a single Activity. startUpdateIfAvailable asks Play for
 * update info and, when an update is offered and the immediate type is allowed, launches the
 * update flow against the stored activity. resumeUpdateInProgress relaunches a flow that is
 * already under way. Both launch with RC_APP_UPDATE, so the Activity must forward its
 * onActivityResult calls here for a failed or cancelled flow to be logged.
 */
package ca.lantarix.b2b.guard.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;

public class AppUpdater {
    private static final String TAG = AppUpdater.class.getSimpleName();
    /**
     * Request code attached to every update flow started here; onActivityResult only reacts when
     * the returned code equals it.
     */
    private static final int RC_APP_UPDATE = 283;
    private final AppUpdateManager updateManager;

    private final Activity activity;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        updateManager = AppUpdateManagerFactory.create(activity);
    }

    // Starts an immediate update flow (type 1) when an update is available (2).
    public void startUpdateIfAvailable() {
        final Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnCompleteListener(
                task -> {
                    try {
                        // getResult throws when the info task failed, so a failed lookup ends in
                        // the catch block rather than starting a flow.
                        if (task.getResult().updateAvailability() == 2 && task.getResult().isUpdateTypeAllowed(1)) {
                            updateManager.startUpdateFlowForResult(
                                    appUpdateInfoTask.getResult(),
                                    1,
                                    activity,
                                    RC_APP_UPDATE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Only results carrying RC_APP_UPDATE are handled, and any code other than RESULT_OK, such as
     * the user cancelling, is logged as a failure.
     */
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG, "Update flow failed! Result code: " + resultCode);
            }
        }
    }

    // Resumes an update that is already in progress (3).
    public void resumeUpdateInProgress() {
        updateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            try {
                                if (appUpdateInfo.updateAvailability() == 3) {

                                    // Uses the same immediate type and request code as
                                    // startUpdateIfAvailable, so a resumed flow reports back
                                    // through the same onActivityResult branch.
                                    updateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, RC_APP_UPDATE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
    }
}
