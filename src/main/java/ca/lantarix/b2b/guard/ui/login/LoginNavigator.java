package ca.lantarix.b2b.guard.ui.login;

/**
 * Implemented by the activity that hosts the sign-in screens.
 */
public interface LoginNavigator {
    void showTermsAndConditions();

    void showPrivacyPolicy();

    void onSignedInWithoutMobile();

    void onSignedIn();

    void showSignUpFragment(String emailAddress);

    void showForgotPassword(String mobileNumber);

    /**
     * SplashActivity pops one entry off its fragment back stack here.
     */
    void goBack();

    void onSignedUp();
}
