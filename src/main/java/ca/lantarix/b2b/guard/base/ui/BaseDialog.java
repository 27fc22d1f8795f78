/*
 * Base for full-screen dialog fragments. A subclass supplies the layout, theme, window animation
 * and Back handling, and gets the same preference, connectivity and toast helpers as the activity
 * and fragment bases. onCreateDialog builds a non-cancelable Dialog whose Back key calls
 * onBackRequested and then posts a DialogBackEvent on the default EventBus, carrying the
 * "back_code" argument or -1. onStart then stretches the window to fill its parent and gives it a
 * transparent background.
 */
package ca.lantarix.b2b.guard.base.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.StyleIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.flags.DialogBackEvent;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.helper.NetworkUtils;

/**
 * This is a BaseDialog for all the Dialogs in this application.
 *
 * This acts as a collection of all the common functionalities needed for the dialogs in the app.
 *
 */
public abstract class BaseDialog extends DialogFragment {

    protected abstract int getLayoutRes();

    /**
     * Returning 0 makes onCreateDialog use the fragment's theme from getTheme.
     */
    protected abstract int getStyleRes();

    /**
     * Returning 0 makes onCreateDialog use the shared dialog slide animation style.
     */
    protected abstract int getAnimationRes();

    protected abstract void onPrepare();

    protected abstract void onBackRequested();


    //used to get the arguments passed
    protected final Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    protected final String getToken() {
        return getPrefs().getFcmToken();
    }

    protected final String getUserId(){
        return getPrefs().getGuardId();
    }

    protected final int getIntegerRes(int intresId) {
        return getResources().getInteger(intresId);
    }

    protected final PreferencesStore getPrefs() {
        return App.getInstance().getPreferencesStore();
    }


    protected final boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    protected final boolean isOffline() {
        return !NetworkUtils.isNetworkAvailable(getContext());
    }

    /**
     * Works in the same order as the activity version: onPrepare first, then the server message if
     * there is one, else the server error only on failure.
     */
    protected final void handleResult(boolean success, boolean hasMsg, String msg) {
        onPrepare();
        if (hasMsg) {
            showToast(msg);
        } else if (!success) {
            showServerError();
        }
    }

    protected final void showMessage(int messageId) {
        App.showToast(messageId);
    }

    protected final void showToast(CharSequence message) {
        if (message.length() < 1) return;
        App.showToast(message);
    }

    protected final void showServerError() {
        showMessage(StringResources.msg_server_error);
    }

    protected final void showInternetError() {
        showMessage(StringResources.msg_internet_issue);
    }


    /**
     * Prevents stacking duplicate dialogs when called repeatedly: the dialog is shown only if no
     * fragment of the same class is already registered under the tag. A fragment of a different
     * class under that tag does not block showing.
     */
    protected static <T extends DialogFragment> void showIfAbsent(T dialog,FragmentManager manager,String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if(!dialog.getClass().isInstance(fragment)) {
            dialog.show(manager,tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window may be
        // absent, so both are checked before sizing.
        if((dialog != null) && (dialog.getWindow() != null)) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int  themeRes = getStyleRes();
        final Dialog dialog = new Dialog(getContext(),(themeRes == 0) ? getTheme() : themeRes) {
            @Override
            public void onBackPressed() {
                onBackRequested();
                // Runs after onBackRequested. super.onBackPressed is not called, so Back never
                // dismisses the dialog here; closing is left to the subclass or to a subscriber of
                // the event.
                EventBus.getDefault().post(new DialogBackEvent(getArgs().getInt("back_code",-1)));
            }
        };

        // Stops Back and outside touches from cancelling the Dialog. Back still reaches the
        // override above.
        dialog.setCancelable(false);
        //enable the animations
        if(dialog.getWindow() != null) {
            // requestFeature must run before any content is set on the window, which is why it
            // happens here, at creation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            final int animationRes = getAnimationRes();
            if (animationRes == 0) {
                dialog.getWindow().setWindowAnimations(StyleIds.dialog_slide_animation);
            } else {
                dialog.getWindow().setWindowAnimations(animationRes);
            }
        }
        onPause();
        return dialog;
    }

}
