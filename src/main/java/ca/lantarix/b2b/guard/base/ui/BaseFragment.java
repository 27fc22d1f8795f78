/*
 * Base for the app's fragments. It inflates the layout a subclass names, exposes preference,
 * connectivity and toast helpers, and forwards activity results and permission results to two
 * handler objects owned by each fragment. Each instance creates its own ActivityResultHandler and
 * PermissionRequester when it is constructed. The two overrides at the end pass every callback to
 * them after the platform's own handling, so subclasses receive these results through those
 * objects.
 */
package ca.lantarix.b2b.guard.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.helper.NetworkUtils;
import ca.lantarix.b2b.guard.ui.activityresult.ActivityResultHandler;
import ca.lantarix.b2b.guard.ui.activityresult.ActivityResults;
import ca.lantarix.b2b.guard.ui.permission.PermissionRequester;
import ca.lantarix.b2b.guard.ui.permission.Permissions;

/**
 * This is a Base Fragment for all the fragments in this application.
 *
 * This acts as a collection of all the common functionalities needed for the fragments in the app.
 *
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutRes();

    protected abstract void onPrepare();


    /**
     * Created once per fragment instance. onActivityResult passes every result to it.
     */
    protected final ActivityResultHandler activityResultHandler = ActivityResults.create();
    protected final PermissionRequester permissionHandler = Permissions.create();



    //used to get the arguments passed
    protected final Bundle getArgs() {
        // Never returns null. When no arguments were set, a new empty Bundle is returned, so
        // getters give their defaults.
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

    protected final boolean hasToken() {
        return !getToken().isEmpty();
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

    /**
     * Unlike the other helpers this one is public, so it can be called from outside the fragment.
     * A null message throws on length; an empty one is ignored.
     */
    public final void showToast(CharSequence message) {
        if(message.length() < 1) return;
        App.showToast(message);
    }

    protected final void showServerError() {
        showMessage(StringResources.msg_server_error);
    }


    protected final void showInternetError() {
        showMessage(StringResources.msg_internet_issue);
    }


    /**
     * Declared final, so subclasses choose their view only through getLayoutRes. attachToRoot is
     * false because the fragment manager adds the view to the container.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so every result delivered to this fragment also reaches its own
        // handler.
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so every permission result delivered to this fragment also
        // reaches its own requester.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
