/*
 * Sign-in screen: it reads a mobile number or email and a password, checks them in a fixed order
 * against configured minimum lengths and the terms checkbox, then sends them to
 * GuardRepository.login with the selected country and the stored push token. If no token is stored
 * yet, it first fetches a Firebase instance ID, saves it as the FCM token and only then logs in. A
 * successful login saves the profile, its Google API key and site-management flag to prefs, then
 * hands control to the host LoginNavigator. showLoading and onPrepare swap the login button
 * between a busy state with no click handler and its normal state, so only one request can start
 * at a time.
 */
package ca.lantarix.b2b.guard.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.ConfigIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.util.otp.OtpHost;
import ca.lantarix.b2b.guard.ui.SimpleTextWatcher;
import ca.lantarix.b2b.guard.model.Country;
import ca.lantarix.b2b.guard.network.PageUrls;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.widgets.CountryCodePicker;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements OtpHost {
    public static final String TAG = LoginFragment.class.getSimpleName();
    private final GuardRepository authService = new GuardRepository();
    private AppCompatEditText passwordInput;
    private AppCompatEditText mobileNumberInput;
    private Button dialCodeButton;
    private Button loginButton;
    private Button forgotPasswordButton;
    private Button createAccountButton;
    private FrameLayout clearPasswordButton;
    private ToggleButton passwordToggle;
    private ProgressBar progressBar;
    /**
     * Host activity, set in onAttach only when it implements LoginNavigator; it stays null
     * otherwise, so every navigation call below checks it first.
     */
    private LoginNavigator navigator;
    private String mobileNumber = "";
    private CountryCodePicker countryPicker;
    private Country selectedCountry;
    private final List<Country> countries = new ArrayList<>();
    private AppCompatCheckBox termsCheckBox;
    private TextView termsText;
    /**
     * Reset to null before each login; onOtpVerified passes it back into login.
     */
    private GuardProfile pendingProfile;
    /**
     * Index 0 holds the trimmed number or email and index 1 the password from the last attempt
     * that passed validation, so onOtpVerified can replay that login.
     */
    private final String[] pendingCredentials = new String[]{"", ""};


    public static Fragment newInstance() {
        return new LoginFragment();
    }

    private void showDefaultDialCode() {
        // selectedCountry is sent with every login request, so South Africa (+27) is filled in
        // when the picker has not set a country yet.
        if (selectedCountry == null) {
            selectedCountry = new Country("South Africa", "+27", "ZA");
        }
        dialCodeButton.setText(selectedCountry.getPhoneCode());
    }

    @SuppressLint("MissingPermission")
    private void watchMobileNumberInput() {
        // Keeps the mobileNumber field in step with the input on every edit.
        mobileNumberInput.addTextChangedListener(new SimpleTextWatcher(s -> {
            mobileNumber = s;
            // Strip a leading zero from the entered number
            if (s.startsWith("0")) {
                mobileNumber = mobileNumber.substring(1, mobileNumber.length());
                // Writing the shorter text back fires this watcher again, so "007" loses one zero
                // per pass and ends as "7".
                mobileNumberInput.setText(mobileNumber);
            }
        }));
    }

    private void setupTermsText() {
        String tncLink = getString(StringResources.label_tnc);
        String privacyLink = getString(StringResources.label_privacy_policy);
        String html = getString(StringResources.label_agree_terms) + " " +
                "<a href='" + PageUrls.termPageUrl() + "'>" + tncLink + "</a> " +
                getString(StringResources.label_and) +
                " <a href='" + PageUrls.policyPageUrl() + "'>" + privacyLink + "</a>.";

        // Links are routed by URL substring: one containing "page/term" opens the terms screen,
        // one containing "page/policy" opens the privacy screen, and any other link does nothing.
        ViewUtils.setLinkifiedText(termsText, html, link -> {
            if (link.contains("page/term")) {
                if (navigator != null) {
                    navigator.showTermsAndConditions();
                }
            } else if (link.contains("page/policy")) {
                if (navigator != null) {
                    navigator.showPrivacyPolicy();
                }
            }
        });
    }

    /**
     * Shows the busy state, then lets GuardRepository report the outcome; failures and server
     * messages go through handleResult, while success runs the callback below.
     */
    private void login(GuardProfile profile, String emailOrMobileNumber, String password) {
        showLoading();
        authService.login(emailOrMobileNumber, password, getToken(), selectedCountry, new ResponseCallback<GuardProfile>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(GuardProfile profile) {
                // Restores the login button before saving, so it is usable again if the host keeps
                // this fragment on screen.
                onPrepare();
                getPrefs().saveGuard(profile);
                getPrefs().setKey(profile.getGoogleApiKey());
                getPrefs().setSiteManagementEnabled(profile.siteManagement);
                if (navigator != null) {
                    // Profiles with an empty mobile number go down a separate route, so the host
                    // can ask for one.
                    if (profile.getMobile().isEmpty()) {
                        navigator.onSignedInWithoutMobile();
                    } else {
                        navigator.onSignedIn();
                    }
                }
            }
        });
    }

    private void onCreateAccountClick() {
        if (navigator != null) {
            // The password is cleared before leaving, so it is not still in the field when the
            // user returns.
            passwordInput.setText("");
            navigator.showSignUpFragment("");
        }
    }

    private void onDialCodeClick() {
        countryPicker.show();
    }

    private void onForgotPasswordClick() {
        if (navigator != null) {
            passwordInput.setText("");
            navigator.showForgotPassword("");
        }
    }

    /**
     * Offline attempts stop at once with the internet error; nothing is validated or sent.
     */
    private void attemptLogin() {
        if (isOffline()) {
            showInternetError();
            return;
        }
        String emailOrMobileNumber = ViewUtils.getTrimmedText(mobileNumberInput);
        String password = ViewUtils.getTrimmedText(passwordInput);
        boolean acceptedTerms = termsCheckBox.isChecked();
        // Zero means no error; checks run in order and the first failure wins. With a configured
        // mobile minimum of 9, entering "12345" sets msg_invalid_mobile_number and the password is
        // never checked.
        int errMsg = 0;
        if (emailOrMobileNumber.isEmpty()) {
            errMsg = StringResources.msg_enter_mobile_number;
        } else if (emailOrMobileNumber.length() < getIntegerRes(ConfigIds.mobile_number_min_size)) {
            errMsg = StringResources.msg_invalid_mobile_number;
        } else if (password.isEmpty()) {
            errMsg = StringResources.msg_enter_password;
        } else if (password.length() < getIntegerRes(ConfigIds.password_min_size)) {
            errMsg = StringResources.msg_invalid_password;
        } else if (acceptedTerms) {
            // Stored only after every field check passes, so a later OTP replay uses values that
            // were valid.
            pendingCredentials[0] = emailOrMobileNumber;
            pendingCredentials[1] = password;
            // With a token already stored, the login call goes out at once; otherwise the token
            // fetch below must finish first.
            if (hasToken()) {
                pendingProfile = null;
                login(null, emailOrMobileNumber, password);
            } else {
                showLoading();
                Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
                task.addOnSuccessListener((result) -> {
                    // The task can finish after this fragment is gone, so both listeners return
                    // without touching views or prefs.
                    if (!AppHelper.isContextAlive(this)) {
                        return;
                    }
                    onPrepare();
                    if (result != null) {
                        getPrefs().setFcmToken(result.getToken());
                        pendingProfile = null;
                        login(null, emailOrMobileNumber, password);
                    } else {
                        // A null result stops the attempt here; no login request is sent.
                        showMessage(StringResources.msg_fcm_token_not_found);
                    }
                });
                task.addOnFailureListener((exception -> {
                    if (!AppHelper.isContextAlive(this)) {
                        return;
                    }
                    onPrepare();
                    // Wrapped so that a toast failing after the fragment starts to detach is
                    // logged instead of crashing.
                    AppHelper.runSafely(TAG, () -> showToast(exception.getMessage()));
                }));
            }
        } else {
            errMsg = StringResources.msg_accept_tnc_and_policy;
        }
        if (errMsg != 0) {
            showMessage(errMsg);
        }
    }

    private void onClearPasswordClick() {
        passwordInput.setText("");
    }

    private void bindListeners() {
        // The clear button is shown only while the password field holds text.
        passwordInput.addTextChangedListener(new SimpleTextWatcher(s -> clearPasswordButton.setVisibility(s.isEmpty() ? View.GONE : View.VISIBLE)));
        loginButton.setOnClickListener(v -> attemptLogin());
        forgotPasswordButton.setOnClickListener(v -> onForgotPasswordClick());
        dialCodeButton.setOnClickListener(v -> onDialCodeClick());
        createAccountButton.setOnClickListener(v -> onCreateAccountClick());
        clearPasswordButton.setOnClickListener(v -> onClearPasswordClick());
        ViewUtils.bindPasswordToggle(passwordToggle, passwordInput);
        watchMobileNumberInput();
        setupTermsText();
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_login;
    }

    @Override
    protected void onPrepare() {
        // Exceptions are logged rather than thrown, because this can run from async callbacks when
        // the views may be gone.
        try {
            loginButton.setText(StringResources.label_log_in);
            loginButton.setOnClickListener(v -> attemptLogin());
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    @Override
    public void onError(Exception e) {
        // Resets the button so a failed request does not leave the screen stuck in its busy state.
        onPrepare();
        showToast(e.getMessage());
    }

    @Override
    public void onOtpVerified(String phoneNumber) {
        // Repeats the last validated login with the stored identifier and password.
        login(pendingProfile, pendingCredentials[0], pendingCredentials[1]);
    }

    protected void showLoading() {
        try {
            loginButton.setText("");
            // Removing the click handler while busy blocks a second tap from sending a duplicate
            // request; onPrepare sets it again.
            loginButton.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is cleared before loading so that running this again does not duplicate
        // countries.
        countries.clear();
        countries.addAll(CountryCodePicker.readCountriesData(getContext()));
        // A country picked here replaces the default and is sent with the next login request.
        countryPicker = new CountryCodePicker(getContext(), s -> {
            selectedCountry = s;
            dialCodeButton.setText(s.getPhoneCode());
        }, countries);
        // Listeners are bound after the picker exists, because the dial-code click calls
        // countryPicker.show.
        bindListeners();
        showDefaultDialCode();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a LoginNavigator leaves navigator null, and navigation clicks then do
        // nothing.
        if (context instanceof LoginNavigator) {
            navigator = (LoginNavigator) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here; onActivityCreated runs later in the fragment lifecycle and relies
        // on these fields being set.
        passwordInput = view.findViewById(ViewIds.etPassword);
        mobileNumberInput = view.findViewById(ViewIds.etMobileNumber);
        dialCodeButton = view.findViewById(ViewIds.btDialCode);
        loginButton = view.findViewById(ViewIds.btLogin);
        forgotPasswordButton = view.findViewById(ViewIds.btForgotPassword);
        createAccountButton = view.findViewById(ViewIds.btCreateOne);
        clearPasswordButton = view.findViewById(ViewIds.flClearPasswordBtn);
        progressBar = view.findViewById(ViewIds.progressBar);
        passwordToggle = view.findViewById(ViewIds.tbPassword);
        termsCheckBox = view.findViewById(ViewIds.cbAgreeTnCAndPolicy);
        termsText = view.findViewById(ViewIds.tvTncAndPolicy);
    }
}
