/*
 * Common base for the app's activities. It reads the preferences store held by the App singleton,
 * shows toasts for results and errors, checks connectivity and swaps fragments. handleResult is
 * the shared end point for API results: it first calls the subclass's onPrepare, then shows the
 * server's message if there is one, or the generic server error when a call failed without a
 * message. Each activity fades in when created. Fragment swaps fade or slide depending on which
 * helper is used.
 */
package ca.lantarix.b2b.guard.base.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.guard.AnimationIds;
import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.helper.NetworkUtils;

/**
 * This is a Base Activity for all activities in the app.
 *
 * This acts as a collection of all the common functionalities needed for the activities in the app.
 *
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * handleResult calls this before any message is shown, so a subclass can restore its screen
     * state after each API result.
     */
    protected abstract void onPrepare();
    protected final PreferencesStore getPrefs() {
        return App.getInstance().getPreferencesStore();
    }

    protected final String getToken(){
        return getPrefs().getFcmToken();
    }
    protected final String getGuardId() {
        return getPrefs().getGuardId();
    }

    /**
     * A message always takes priority, even on success; the generic error appears only when the
     * call failed and carried no message. Example: success=false, hasMsg=true, msg="Expired" shows
     * "Expired", not the server error. With hasMsg=true and an empty msg, showToast skips it and
     * nothing is shown.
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
     * message must not be null, because its length is read. An empty message shows nothing.
     */
    protected final void showToast(CharSequence message) {
        if (message.length() < 1) return;
        App.showToast(message);
    }

    /**
     * True only when the fragment in the container is of the given type. isInstance returns false
     * for null, so an empty container gives false.
     */
    protected final <T extends Fragment> boolean hasFragmentById(int containerResId, Class<T> type) {
        return type.isInstance(getSupportFragmentManager().findFragmentById(containerResId));
    }

    protected final <T extends Fragment> boolean hasFragmentByTag(String tag, Class<T> type) {
        return type.isInstance(getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * The unchecked cast is guarded by isInstance, so this returns null for an empty container or
     * a fragment of another type instead of throwing ClassCastException.
     */
    protected final <T extends Fragment> T findFragmentById(int containerResId, Class<T> type) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerResId);
        if (type.isInstance(fragment)) return (T) fragment;
        return null;
    }

    protected final boolean isOffline() {
        return !NetworkUtils.isNetworkAvailable(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs right after super so this activity's entrance uses a fade rather than the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected final void showServerError() {
            showMessage(StringResources.msg_server_error);
    }

    protected final void showInternetError() {
        showMessage(StringResources.msg_internet_issue);
    }

    /**
     * Uses replace, so any fragment already in the container is removed. No back stack entry is
     * added, so Back will not bring the old fragment back.
     */
    protected final void addFragment(int containerResId, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );
        ft.replace(containerResId, fragment);
        ft.commit();
    }

    /**
     * Slides the new fragment in from the right. The last two animations run when the entry is
     * popped, which only happens when addToBackStack is true. tagBackStack is always the
     * fragment's tag. withNoName decides whether the back stack entry is unnamed or named with
     * that same tag, which matters for popBackStack by name.
     */
    protected final void replaceFragment(int containerResId,
                                         Fragment fragment,
                                         String tagBackStack,
                                         boolean addToBackStack,
                                         boolean withNoName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(
                AnimationIds.slide_in_right,
                AnimationIds.slide_out_left,
                AnimationIds.slide_in_left,
                AnimationIds.slide_out_right
        );
        ft.replace(containerResId, fragment, tagBackStack);
        if (addToBackStack) {
            if (withNoName) ft.addToBackStack(null);
            else ft.addToBackStack(tagBackStack);
        }
        ft.commit();
    }


}
