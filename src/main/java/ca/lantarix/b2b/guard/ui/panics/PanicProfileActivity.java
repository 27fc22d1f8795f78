/*
 * Hosts a PanicProfileFragment in a full-screen container built in code and reports its outcome
 * back to the fragment that launched it. start does not open the screen while the network is
 * unavailable. onResult turns the boolean outcome into an activity result and leaves through
 * onBackPressed.
 */
package ca.lantarix.b2b.guard.ui.panics;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.NetworkUtils;

public class PanicProfileActivity extends BaseActivity implements ResultListener {

    public static void start(Fragment fragment, Bundle args, int requestCode) {
        // Offline, an app-wide message is shown and nothing is launched. Online, all of args
        // become intent extras and reach the fragment through getIntent().getExtras().
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            App.getInstance().showNoConnectionMessage();
        } else {
            Intent intent = new Intent(fragment.getContext(), PanicProfileActivity.class);
            intent.putExtras(args);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onResult(boolean success) {
        // For example, true becomes RESULT_OK and false becomes RESULT_CANCELED, and the screen
        // then closes through onBackPressed.
        setResult(success ? AppCompatActivity.RESULT_OK : AppCompatActivity.RESULT_CANCELED);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        AppHelper.hideViewKeyboard(this, getCurrentFocus());
        // Finishes the whole activity while the profile fragment is present, instead of only
        // popping it from the back stack.
        if (hasFragmentByTag(PanicProfileFragment.TAG, PanicProfileFragment.class)) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        container.setBackgroundResource(DrawableIds.dark_gradient_bg);
        container.setId(786);
        setContentView(container);
        // The container's id, set just above, is the one passed here, so the fragment is placed
        // inside it.
        replaceFragment(786, PanicProfileFragment.newInstance(getIntent().getExtras()),
                PanicProfileFragment.TAG, true, true);
    }

    @Override
    protected void onPrepare() {
    }
}
