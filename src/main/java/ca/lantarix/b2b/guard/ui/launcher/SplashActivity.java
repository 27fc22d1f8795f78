/*
 * Chooses between Home and the sign-in screens at launch. When a guard id is saved, it reads an
 * optional "target" extra as an int (0 by default), opens Home with it and the remaining extras,
 * then finishes. Otherwise it builds a bare container in code and hosts the login, register and
 * forgot-password fragments. The fragments reach the methods below through LoginNavigator.
 */
package ca.lantarix.b2b.guard.ui.launcher;

import android.os.Bundle;
import android.widget.FrameLayout;

import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.network.PageUrls;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.login.ForgotPasswordFragment;
import ca.lantarix.b2b.guard.ui.login.LoginFragment;
import ca.lantarix.b2b.guard.ui.login.LoginNavigator;
import ca.lantarix.b2b.guard.ui.login.RegisterFragment;
import ca.lantarix.b2b.guard.web.WebPageFragment;

/**
 * The launcher: opens Home for a signed-in guard, handing on the extras it was started with
 * (a notification's data), and hosts the sign-in screens otherwise.
 */
public class SplashActivity extends BaseActivity implements LoginNavigator {

    /**
     * "target" is removed because it travels as its own argument. The other extras go to Home
     * unchanged. finish() keeps this screen out of the back stack.
     */
    private void openHome(int target) {
        // Without extras, an empty Bundle is used, so remove and start always get a non-null
        // Bundle.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        extras.remove("target");
        HomeActivity.start(this, target, extras);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPrefs().hasGuardId()) {
            Bundle extras = getIntent().getExtras();
            // String.valueOf accepts a String or a number in the extra. For example, a "target" of
            // "2" opens Home with 2.
            openHome(StringUtils.parseIntOrDefault(extras == null ? null : String.valueOf(extras.get("target")), 0));
            return;
        }
        // The container is made in code and given the id that addFragment and replaceFragment look
        // for.
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.flContainer);
        setContentView(container);
        // Only on first creation: after recreation, the fragment manager restores the fragment it
        // already had.
        if (savedInstanceState == null) {
            addFragment(ViewIds.flContainer, LoginFragment.newInstance());
        }
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public void showTermsAndConditions() {
        WebPageFragment.show(getSupportFragmentManager(),
                WebPageFragment.createArguments(PageUrls.termPageUrl(), getString(StringResources.label_tnc)));
    }

    @Override
    public void showPrivacyPolicy() {
        WebPageFragment.show(getSupportFragmentManager(),
                WebPageFragment.createArguments(PageUrls.policyPageUrl(), getString(StringResources.label_privacy_policy)));
    }

    @Override
    public void onSignedInWithoutMobile() {
        // This sign-in path opens Home with target 3, while onSignedIn and onSignedUp use 0.
        openHome(3);
    }

    @Override
    public void onSignedIn() {
        openHome(0);
    }

    @Override
    public void showSignUpFragment(String emailAddress) {
        replaceFragment(ViewIds.flContainer, RegisterFragment.newInstance(RegisterFragment.newArguments(emailAddress)),
                RegisterFragment.TAG, true, false);
    }

    @Override
    public void showForgotPassword(String mobileNumber) {
        replaceFragment(ViewIds.flContainer, ForgotPasswordFragment.newInstance(mobileNumber),
                ForgotPasswordFragment.TAG, true, false);
    }

    @Override
    public void goBack() {
        // Pops the fragment back stack, returning to the screen before it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSignedUp() {
        openHome(0);
    }
}
