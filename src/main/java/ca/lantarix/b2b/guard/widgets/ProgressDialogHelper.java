/*
 * Wraps a ProgressDialog that shows the please-wait message and cannot be cancelled by default,
 * with methods to change its text and its cancel behaviour. show restarts a CountDownTimer whose
 * tick can show a generic error toast and dismiss the dialog. dismiss and show log exceptions
 * instead of throwing them.
 */
package ca.lantarix.b2b.guard.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.Command;

public class ProgressDialogHelper {

    private static final String TAG = ProgressDialogHelper.class.getSimpleName();

    private ProgressDialog progressDialog;
    private CountDownTimer timer;

    public ProgressDialogHelper(Context context) {
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(context.getString(StringResources.msg_please_wait));
        this.progressDialog.setCancelable(false);
    }

    /**
     * Exceptions are logged instead of thrown.
     */
    public void dismiss() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    @Deprecated
    public void setCanceledOnTouchOutside(boolean canceled) {
        progressDialog.setCanceledOnTouchOutside(canceled);
    }

    /**
     * Also makes the dialog cancelable, so a back press can cancel it and run the callback.
     */
    public void setOnCancelCallback(Command callback) {
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialogInterface -> callback.execute());
    }

    /**
     * Also removes any callback set through setOnCancelCallback.
     */
    public void setCancelable(boolean canceled) {
        progressDialog.setCancelable(canceled);
        progressDialog.setOnCancelListener(null);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void show() {
        try {
            // Cancels a timer left from an earlier show, so at most one timer runs per helper.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(1000, 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished == 50000) {
                        try {
                            Toast.makeText(progressDialog.getContext(), StringResources.msg_something_went_wrong, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            DebugLog.logThrowable(TAG, e);
                        }
                        dismiss();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
            progressDialog.show();
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }
}
