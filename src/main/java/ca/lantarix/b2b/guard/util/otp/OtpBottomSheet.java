/*
 * Presents a bottom sheet that sends a one-time code to a phone number and checks what the user
 * enters. show passes the country code and number as fragment arguments. onViewCreated builds the
 * progress dialog and the button handlers, and onActivityCreated then asks the presenter to send
 * the code. The presenter answers through the OtpCallbacks methods, which hide progress and, on
 * success or error, pass the result to the nearest OtpHost before closing the sheet.
 */
package ca.lantarix.b2b.guard.util.otp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.base.ui.BaseBottomSheet;

import com.google.android.material.textfield.TextInputEditText;

public class OtpBottomSheet extends BaseBottomSheet
        implements OtpCallbacks {

    /**
     * Built at construction with this sheet as its callbacks, so presenter replies arrive on
     * onCodeSent, onOtpVerified and onError below.
     */
    private final OtpPresenter presenter
            = OtpPresenterFactory.create(this);
    private ProgressDialog progressDialog;
    private TextInputEditText otpInput;

    public static void show(final String countryCode,
                            final String phoneNumber,
                            final FragmentManager manager) {
        OtpBottomSheet frag = new OtpBottomSheet();
        Bundle args = new Bundle();
        args.putString("country_code", countryCode);
        args.putString("phone_number", phoneNumber);
        frag.setArguments(args);
        frag.show(manager,
                "OTPVerificationBottomSheetFragment");
    }

    /**
     * Prefers a parent fragment that implements OtpHost and falls back to the activity; null means
     * no host will hear the result, though the sheet still dismisses.
     */
    @Nullable
    private OtpHost getOtpHost() {
        @Nullable OtpHost host = null;
        if (getParentFragment() instanceof OtpHost) {
            host = (OtpHost) getParentFragment();
        } else if (getActivity() instanceof OtpHost) {
            host = (OtpHost) getActivity();
        }
        return host;
    }

    /**
     * progressDialog is only created in onViewCreated, so a call before then would hit null; the
     * catch swallows that and any dismiss failure.
     */
    private void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Blank or whitespace-only input shows the enter_otp message and never reaches the presenter,
     * so no progress dialog is left spinning.
     */
    private void verifyOtp() {
        String otp = ViewUtils.getTrimmedText(otpInput);
        if (StringUtils.isNotBlank(otp)) {
            showProgress();
            presenter.verify(otp);
        } else {
            showMessage(StringResources.enter_otp);
        }
    }

    private void showProgress() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.otp_layout;
    }

    /**
     * Progress is hidden and the host notified before dismiss, so the host gets the error while
     * the sheet is still attached.
     */
    @Override
    public void onError(@NonNull Exception e) {
        hideProgress();
        OtpHost callbacks = getOtpHost();
        if (callbacks != null) {
            callbacks.onError(e);
        }
        dismiss();
    }

    @Override
    public void onCodeSent() {
        hideProgress();
    }

    @Override
    public void onOtpVerified(@NonNull String phoneNumber) {
        hideProgress();
        OtpHost callbacks = getOtpHost();
        if (callbacks != null) {
            callbacks.onOtpVerified(phoneNumber);
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments fall back to empty strings, and the presenter then concatenates them
        // into the number it sends the code to.
        String countryCode = getArgs()
                .getString("country_code", "");
        String phoneNumber = getArgs()
                .getString("phone_number", "");
        // Failure to start sending is shown as a generic message and the sheet closes, because
        // without a sent code there is nothing to verify.
        try {
            if (getActivity() != null) {
                presenter.sendCode(
                        countryCode, phoneNumber, getActivity());
            }
        } catch (Exception e) {
            showMessage(StringResources.msg_something_went_wrong);
            dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog cannot be cancelled by the user, so it stays up until hideProgress runs from
        // a presenter reply.
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage(getString(
                StringResources.msg_please_wait));
        progressDialog.setCancelable(false);

        otpInput = view.findViewById(ViewIds.tietOTP);
        view.findViewById(ViewIds.btResendOtp)
                .setOnClickListener(
                        v -> {
                            if (getActivity() != null) {
                                presenter.resend(getActivity());
                            }
                        });
        view.findViewById(ViewIds.btVerify)
                .setOnClickListener(
                        v -> verifyOtp());

        view.findViewById(ViewIds.ibtCloseOTPDialog)
                .setOnClickListener(
                        v -> dismiss());
    }
}
