/*
 * Shows a small untitled dialog of actions for one panic alert: view profile, accept, reject or
 * close. The constructor builds the whole dialog and wires each button, and create hands it back
 * only as a Runnable, so the caller shows it by calling run(). Each action button passes the same
 * alert to its callback and then dismisses the dialog. The close icon only dismisses.
 */
package ca.lantarix.b2b.guard.ui.panics.pending;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.ui.ValueCallback;

class PendingRequestOptionsDialog implements Runnable {
    private static final String TAG = PendingRequestOptionsDialog.class.getSimpleName();
    private final Dialog dialog;

    private PendingRequestOptionsDialog(Context context,
                                        PanicAlert item,
                                        ValueCallback<PanicAlert> onViewProfile,
                                        ValueCallback<PanicAlert> onAccept,
                                        ValueCallback<PanicAlert> onReject) {
        this.dialog = new Dialog(context);
        Window window = dialog.getWindow();

        // Window features must be requested before setContentView, which is why this comes first;
        // the null check skips it when the dialog has no window.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(LayoutIds.dialog_pending_request_options);

        // Set click listener for Option Button
        View btViewProfile = dialog.findViewById(ViewIds.btViewProfile);
        // The callback runs before dismiss, so the caller receives the alert while the dialog is
        // still on screen.
        btViewProfile.setOnClickListener(v -> {
            onViewProfile.accept(item);
            dismiss();
        });

        View btAcceptRequest = dialog.findViewById(ViewIds.btAcceptPanicRequest);
        btAcceptRequest.setOnClickListener(v -> {
            onAccept.accept(item);
            dismiss();
        });

        View btRejectRequest = dialog.findViewById(ViewIds.btRejectPanicRequest);
        btRejectRequest.setOnClickListener(v -> {
            onReject.accept(item);
            dismiss();
        });

        View ivCloseBtn = dialog.findViewById(ViewIds.ivCloseBtn);
        ivCloseBtn.setOnClickListener(v -> dismiss());

        // A transparent window background leaves only the layout's own drawn background visible
        // around the content.
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    static Runnable create(Context context,
                         PanicAlert item,
                         ValueCallback<PanicAlert> onViewProfile,
                         ValueCallback<PanicAlert> onAccept,
                         ValueCallback<PanicAlert> onReject) {
        return new PendingRequestOptionsDialog(context, item, onViewProfile, onAccept, onReject);
    }

    @Override
    public void run() {
        AppHelper.runSafely(TAG, dialog::show);
    }

    public void dismiss() {
        AppHelper.runSafely(TAG, dialog::dismiss);
    }
}
