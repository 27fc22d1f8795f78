/*
 * Sign-up screen run in two server steps. attemptRegister checks name, email, mobile number,
 * password, country and the terms checkbox in that order, fetches a Firebase push token first if
 * none is stored, then calls registerGuardWithVehicle. When that call succeeds, an OTP bottom
 * sheet opens for the entered number and the four inputs are kept in pendingCredentials. When the
 * host reports onOtpVerified, createAccount sends them to registerGuard, saves the returned
 * profile, API key and site-management flag to prefs, and tells the LoginNavigator the user signed
 * up. The email field is filled from the "email_address" argument, and the phone field from the
 * device number once READ_PHONE_STATE is granted, using request code 11.
 */
package ca.lantarix.b2b.guard.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.ConfigIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.util.otp.OtpBottomSheet;
import ca.lantarix.b2b.guard.util.otp.OtpHost;
import ca.lantarix.b2b.guard.ui.SimpleTextWatcher;
import ca.lantarix.b2b.guard.model.Country;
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

public class RegisterFragment extends BaseFragment implements OtpHost {
    public static final String TAG = RegisterFragment.class.getSimpleName();
    private AppCompatEditText passwordInput;
    private AppCompatEditText mobileNumberInput;
    private AppCompatEditText emailInput;
    private AppCompatEditText fullNameInput;
    private ProgressBar progressBar;
    private Button dialCodeButton;
    private Button signUpButton;
    private FrameLayout clearPasswordButton;
    private ToggleButton passwordToggle;
    private Button loginButton;
    private Button termsButton;
    private AppCompatCheckBox termsCheckBox;
    /**
     * Host activity, set in onAttach only when it implements LoginNavigator; it stays null
     * otherwise.
     */
    private LoginNavigator navigator;

    private CountryCodePicker countryPicker;
    private Country selectedCountry;
    private final List<Country> countries = new ArrayList<>();
    private final GuardRepository authService = new GuardRepository();
    /**
     * Full name, email, password and mobile number, in that order, filled only after
     * registerGuardWithVehicle succeeds; onOtpVerified sends them to createAccount in that same
     * order.
     */
    private final String[] pendingCredentials = new String[]{"", "", "", ""};
    /**
     * Updated on each edit by the mobile input watcher.
     */
    private String mobileNumber = "";


    private void showPhoneNumberHint() {
        // Fills the field with whatever AppHelper reads from the device; this goes through the
        // input watcher, so a leading zero is stripped.
        mobileNumberInput.setText(AppHelper.getPhoneNumber(getContext()));
    }

    private void showDefaultDialCode() {
        if (selectedCountry == null) {
            // South Africa (+27) is used until the picker sets a country, so the later
            // selectedCountry check passes by default.
            selectedCountry = new Country("South Africa", "+27", "ZA");
        }
        dialCodeButton.setText(selectedCountry.getPhoneCode());
    }


    /**
     * Builds the Bundle for newInstance; bindListeners reads the same "email_address" key to fill
     * the email field, and "" is used when the key is absent.
     */
    public static Bundle newArguments(String emailAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("email_address", emailAddress);
        return bundle;
    }

    /**
     * First step: sends the details with the selected country and token; only success moves on to
     * the OTP step.
     */
    private void registerUser(String fullName, String emailAddress, String password, String mobileNumber) {
        showLoading();
        authService.registerGuardWithVehicle(fullName, emailAddress, password, mobileNumber, selectedCountry, getToken(), new ResponseCallback<GuardProfile>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(GuardProfile profile) {
                onPrepare();
                // Uses the mobileNumber parameter, which shadows the field, so the sheet gets the
                // trimmed number that passed validation.
                OtpBottomSheet.show(selectedCountry.getPhoneCode(), mobileNumber, getChildFragmentManager());
                // Saved so that createAccount can send the same values once the OTP is verified.
                pendingCredentials[0] = fullName;
                pendingCredentials[1] = emailAddress;
                pendingCredentials[2] = password;
                pendingCredentials[3] = mobileNumber;
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void setupPhoneNumberInput() {
        mobileNumberInput.addTextChangedListener(new SimpleTextWatcher(s -> {
            mobileNumber = s;
            // Strip a leading zero from the entered number
            if (s.startsWith("0")) {
                // Writing the shorter text back fires this watcher again, so each leading zero is
                // removed in turn: "0821" becomes "821".
                mobileNumber = mobileNumber.substring(1, mobileNumber.length());
                mobileNumberInput.setText(mobileNumber);
            }
        }));
        // The device number is filled in at once when the permission is granted; otherwise a
        // request with code 11 is made, and onRequestPermissionsResult fills it in later.
        if (hasPhoneStatePermission()) {
            showPhoneNumberHint();
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 11);
        }
    }

    private boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static Fragment newInstance(Bundle bundle) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onDialCodeClick() {
        countryPicker.show();
    }

    /**
     * Going back returns to the previous screen; without a navigator the click is only logged.
     */
    private void onLoginClick() {
        if (navigator != null) {
            navigator.goBack();
        } else {
            DebugLog.logError(TAG, "onBtLoginClick", new Throwable("LoginContract is Null"));
        }
    }

    private void attemptRegister() {
        // Offline attempts stop here with a message; no field is validated.
        if (isOffline()) {
            showMessage(StringResources.msg_internet_issue);
            return;
        }
        String fullName = ViewUtils.getTrimmedText(fullNameInput);
        String emailAddress = ViewUtils.getTrimmedText(emailInput);
        String password = ViewUtils.getTrimmedText(passwordInput);
        String mobileNumber = ViewUtils.getTrimmedText(mobileNumberInput);
        boolean acceptedTerms = termsCheckBox.isChecked();
        // Zero means no error; checks run top to bottom and only the first failure is shown. For
        // example, a valid name with "a@b" as the email stops at the pattern check with
        // msg_invalid_email_address.
        int msgId = 0;
        if (fullName.isEmpty()) {
            msgId = StringResources.msg_enter_full_name;
        } else if (fullName.length() < getIntegerRes(ConfigIds.fullname_min_size)) {
            msgId = StringResources.msg_invalid_full_name;
        } else if (emailAddress.isEmpty()) {
            msgId = StringResources.msg_enter_email_address;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            msgId = StringResources.msg_invalid_email_address;
        } else if (mobileNumber.isEmpty()) {
            msgId = StringResources.msg_enter_mobile_number;
        } else if (mobileNumber.length() < getIntegerRes(ConfigIds.mobile_number_min_size)) {
            msgId = StringResources.msg_invalid_mobile_number;
        } else if (password.isEmpty()) {
            msgId = StringResources.msg_enter_password;
        } else if (password.length() < getIntegerRes(ConfigIds.password_min_size)) {
            msgId = StringResources.msg_invalid_password;
        } else if (selectedCountry == null) {
            msgId = StringResources.msg_select_dialcode;
        } else if (acceptedTerms) {
            // With a stored token, registration is sent at once; otherwise the token must be
            // fetched and saved first.
            if (hasToken()) {
                registerUser(fullName, emailAddress, password, mobileNumber);
            } else {
                showLoading();
                Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
                task.addOnSuccessListener((result) -> {
                    // The task may finish after this fragment is gone, so the listeners return
                    // without touching views or prefs.
                    if (!AppHelper.isContextAlive(this)) {
                        return;
                    }
                    // Restores the button, then registerUser switches it back to the busy state
                    // for the real request.
                    onPrepare();
                    if (result != null) {
                        getPrefs().setFcmToken(result.getToken());
                        registerUser(fullName, emailAddress, password, mobileNumber);
                    } else {
                        showMessage(StringResources.msg_fcm_token_not_found);
                    }
                });
                task.addOnFailureListener((exception -> {
                    if (!AppHelper.isContextAlive(this)) {
                        return;
                    }
                    onPrepare();
                    // Wrapped so that a toast failing during detach is logged instead of crashing.
                    AppHelper.runSafely(TAG, () -> showToast(exception.getMessage()));
                }));
            }
        } else {
            msgId = StringResources.msg_accept_tnc;
        }
        if (msgId != 0) {
            showMessage(msgId);
        }
    }

    private void onTermsClick() {
        if (navigator != null) {
            navigator.showTermsAndConditions();
        }
    }

    private void onClearPasswordClick() {
        passwordInput.setText("");
    }

    /**
     * Second step, run only from onOtpVerified: creates the account and stores the session the
     * same way a login does.
     */
    private void createAccount(String fullName, String emailAddress, String password, String mobileNumber) {
        showLoading();
        authService.registerGuard(fullName, emailAddress, password, mobileNumber, selectedCountry, getToken(), new ResponseCallback<GuardProfile>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(GuardProfile profile) {
                onPrepare();
                getPrefs().saveGuard(profile);
                getPrefs().setKey(profile.getGoogleApiKey());
                getPrefs().setSiteManagementEnabled(profile.siteManagement);
                if (navigator != null) {
                    // Without a navigator the profile is still saved, but the screen does not move
                    // on.
                    navigator.onSignedUp();
                }
            }
        });
    }

    private void bindListeners() {
        // The clear button is shown only while the password field holds text.
        passwordInput.addTextChangedListener(new SimpleTextWatcher(s -> clearPasswordButton.setVisibility(s.isEmpty() ? View.GONE : View.VISIBLE)));
        signUpButton.setOnClickListener(v -> attemptRegister());
        loginButton.setOnClickListener(v -> onLoginClick());
        dialCodeButton.setOnClickListener(v -> onDialCodeClick());
        termsButton.setOnClickListener(v -> onTermsClick());
        clearPasswordButton.setOnClickListener(v -> onClearPasswordClick());
        // getArgs comes from BaseFragment; the "" default leaves the field empty when no email was
        // passed.
        emailInput.setText(getArgs().getString("email_address", ""));
        ViewUtils.bindPasswordToggle(passwordToggle, passwordInput);
        // Runs last, after the other listeners and the prefilled email are set.
        setupPhoneNumberInput();
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_register;
    }

    @Override
    protected void onPrepare() {
        // Exceptions are logged rather than thrown, because async callbacks can call this after
        // the views are gone.
        try {
            signUpButton.setText(StringResources.label_sign_up);
            signUpButton.setOnClickListener(v -> attemptRegister());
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
        // Sends the values stored after the first step succeeded.
        createAccount(pendingCredentials[0], pendingCredentials[1], pendingCredentials[2], pendingCredentials[3]);
    }

    protected void showLoading() {
        try {
            signUpButton.setText("");
            // With the click handler removed, a second tap cannot start a duplicate request;
            // onPrepare puts it back.
            signUpButton.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is cleared first so that running this again does not add duplicate countries.
        countries.clear();
        countries.addAll(CountryCodePicker.readCountriesData(getContext()));
        // A picked country replaces the default and is used by both registration calls and the OTP
        // sheet.
        countryPicker = new CountryCodePicker(getContext(), s -> {
            selectedCountry = s;
            dialCodeButton.setText(s.getPhoneCode());
        }, countries);
        // Listeners are bound only after the picker exists, because the dial-code click calls
        // countryPicker.show.
        bindListeners();
        showDefaultDialCode();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LoginNavigator) {
            navigator = (LoginNavigator) context;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 11, the phone-state request made in setupPhoneNumberInput, is handled, and
        // only when the permission is now granted.
        if (requestCode == 11 && hasPhoneStatePermission()) {
            showPhoneNumberHint();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here; onActivityCreated runs afterwards in the fragment lifecycle and
        // needs these fields set.
        passwordInput = view.findViewById(ViewIds.etPassword);
        mobileNumberInput = view.findViewById(ViewIds.etMobileNumber);
        emailInput = view.findViewById(ViewIds.etEmailAddress);
        fullNameInput = view.findViewById(ViewIds.etFullName);
        progressBar = view.findViewById(ViewIds.progressBar);
        dialCodeButton = view.findViewById(ViewIds.btDialCode);
        signUpButton = view.findViewById(ViewIds.btSignUp);
        clearPasswordButton = view.findViewById(ViewIds.flClearPasswordBtn);
        passwordToggle = view.findViewById(ViewIds.tbPassword);
        loginButton = view.findViewById(ViewIds.btLogin);
        termsButton = view.findViewById(ViewIds.btTnC);
        termsCheckBox = view.findViewById(ViewIds.cbAgreeTnC);
    }
}
