/*
 * Runs a two-step reset on a single submit button. The expanded state of the new-password section
 * decides which step runs. While it is collapsed, the button validates the number, asks the
 * repository whether the account exists, then opens the OTP sheet. onOtpVerified locks the number
 * and dial code, expands the section and relabels the button, so the next tap validates the new
 * password and sends it with the same dial code and number. showLoading disables the button during
 * each request, and onPrepare restores it after success or error.
 */
package ca.lantarix.b2b.guard.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.ConfigIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.model.Country;
import ca.lantarix.b2b.guard.ui.SimpleTextWatcher;
import ca.lantarix.b2b.guard.util.otp.OtpBottomSheet;
import ca.lantarix.b2b.guard.util.otp.OtpHost;
import ca.lantarix.b2b.guard.widgets.CountryCodePicker;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Forgot password: the mobile number is checked, verified with an SMS code, then given a new password.
 */
public class ForgotPasswordFragment extends BaseFragment implements OtpHost {
    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    private final GuardRepository authService = new GuardRepository();
    /**
     * Used until the picker reports a choice, and its phone code is sent with every request.
     */
    private Country selectedCountry = new Country("South Africa", "+27", "ZA");
    private CountryCodePicker countryPicker;
    private Button dialCodeButton;
    private EditText mobileNumberInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ExpandableLayout newPasswordLayout;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Stays null when the host does not implement LoginNavigator.
     */
    private LoginNavigator navigator;

    public static Fragment newInstance(String mobileNumber) {
        Fragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString("mobile_number", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the trimmed text, so surrounding spaces never count toward the minimum length.
     */
    private String getMobileNumber() {
        return ViewUtils.getTrimmedText(mobileNumberInput);
    }

    private void requestOtp() {
        String mobileNumber = getMobileNumber();
        // Checks run in order: empty first, then the minimum length from an integer resource. For
        // example, with a minimum of 9, a 7-digit number shows msg_invalid_mobile_number and no
        // request is made.
        if (mobileNumber.isEmpty()) {
            showMessage(StringResources.msg_enter_mobile_number);
        } else if (mobileNumber.length() < getIntegerRes(ConfigIds.mobile_number_min_size)) {
            showMessage(StringResources.msg_invalid_mobile_number);
        } else {
            showLoading();
            // onResult passes every outcome to handleResult. onSuccess also re-enables the button,
            // then opens the code sheet for the same dial code and number.
            authService.checkForgotExist(selectedCountry.getPhoneCode(), mobileNumber, new ResponseCallback<String>() {
                @Override
                public void onResult(boolean success, boolean hasMsg, String message) {
                    handleResult(success, hasMsg, message);
                }

                @Override
                public void onSuccess(String message) {
                    onPrepare();
                    // The sheet goes on the child fragment manager, so it belongs to this
                    // fragment.
                    OtpBottomSheet.show(selectedCountry.getPhoneCode(), mobileNumber, getChildFragmentManager());
                }
            });
        }
    }

    private void changePassword() {
        String password = ViewUtils.getTrimmedText(newPasswordInput);
        // Both fields are compared after trimming, so passwords that differ only in edge spaces
        // count as equal.
        if (password.isEmpty()) {
            showMessage(StringResources.msg_enter_password);
        } else if (password.length() < getIntegerRes(ConfigIds.password_min_size)) {
            showMessage(StringResources.msg_invalid_password);
        } else if (!password.equals(ViewUtils.getTrimmedText(confirmPasswordInput))) {
            showMessage(StringResources.msg_invalid_confirm_password);
        } else {
            showLoading();
            // The number is read again here. Its input is disabled after verification, so this is
            // the verified number.
            authService.changePassword(selectedCountry.getPhoneCode(), getMobileNumber(), password, new ResponseCallback<String>() {
                @Override
                public void onResult(boolean success, boolean hasMsg, String message) {
                    handleResult(success, hasMsg, message);
                }

                @Override
                public void onSuccess(String message) {
                    // The button is re-enabled before leaving, then the server's message is shown
                    // and the back stack is popped when a navigator is present.
                    onPrepare();
                    showToast(message);
                    if (navigator != null) {
                        navigator.goBack();
                    }
                }
            });
        }
    }

    /**
     * The button stays disabled until onPrepare runs, which prevents a second request while one is
     * in flight.
     */
    private void showLoading() {
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_forgot_password;
    }

    /**
     * Also called by both callbacks and at view creation to return the screen to its idle state.
     */
    @Override
    protected void onPrepare() {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(@NonNull Exception e) {
        onPrepare();
        // Resets the loading state and shows the exception's message.
        showToast(e.getMessage());
    }

    @Override
    public void onOtpVerified(@NonNull String phoneNumber) {
        // The number and dial code are frozen so the password change goes to the number that was
        // verified.
        mobileNumberInput.setEnabled(false);
        dialCodeButton.setEnabled(false);
        // Expanding the section switches the submit listener to changePassword.
        newPasswordLayout.setExpanded(true);
        submitButton.setText(StringResources.label_change_password);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a LoginNavigator is accepted, and navigator stays null.
        if (context instanceof LoginNavigator) {
            navigator = (LoginNavigator) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialCodeButton = view.findViewById(ViewIds.btDialCode);
        mobileNumberInput = view.findViewById(ViewIds.etMobileNumber);
        newPasswordInput = view.findViewById(ViewIds.etNewPassword);
        confirmPasswordInput = view.findViewById(ViewIds.etConfirmPassword);
        newPasswordLayout = view.findViewById(ViewIds.elNewPassword);
        submitButton = view.findViewById(ViewIds.btSubmit);
        progressBar = view.findViewById(ViewIds.progressBar);
        view.findViewById(ViewIds.flClearNewPasswordBtn).setOnClickListener(v -> newPasswordInput.setText(""));
        view.findViewById(ViewIds.flClearConfirmPasswordBtn).setOnClickListener(v -> confirmPasswordInput.setText(""));
        view.findViewById(ViewIds.ibtBack).setOnClickListener(v -> navigator.goBack());

        // Choosing a country replaces the dial code used by later requests and updates the button
        // label.
        countryPicker = new CountryCodePicker(getContext(), country -> {
            selectedCountry = country;
            dialCodeButton.setText(country.getPhoneCode());
        }, CountryCodePicker.readCountriesData(getContext()));
        dialCodeButton.setText(selectedCountry.getPhoneCode());
        dialCodeButton.setOnClickListener(v -> countryPicker.show());
        // Setting the text fires this watcher again, so leading zeros are removed one per pass.
        // For example, "0082" becomes "082", then "82".
        mobileNumberInput.addTextChangedListener(new SimpleTextWatcher(s -> {
            // Strip a leading zero from the entered number
            if (s.startsWith("0")) {
                mobileNumberInput.setText(s.substring(1));
            }
        }));
        // A missing or null argument gives "". A prefilled number goes through the zero-stripping
        // watcher.
        mobileNumberInput.setText(getArgs().getString("mobile_number", ""));
        // Starts collapsed, so the first tap requests a code.
        newPasswordLayout.setExpanded(false);
        submitButton.setText(StringResources.label_request_otp);
        submitButton.setOnClickListener(v -> {
            if (newPasswordLayout.isExpanded()) {
                changePassword();
            } else {
                requestOtp();
            }
        });
        // Ensures the button starts enabled and the progress bar hidden.
        onPrepare();
    }
}
