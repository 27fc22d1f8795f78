/*
 * Implements the OTP steps with Firebase phone authentication. sendCode stores the full number and
 * starts verification, and Firebase replies on the callbacks object, whose onCodeSent stores the
 * verification id and resend token. resend and verify depend on that stored state, so they only
 * work after a code has been sent; every outcome is forwarded to the OtpCallbacks view.
 */
package ca.lantarix.b2b.guard.util.otp;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

class PhoneAuthPresenter implements OtpPresenter {
    private final OtpCallbacks view;
    /**
     * Empty until Firebase calls onCodeSent; verify builds its credential from this id, so calling
     * verify earlier uses the empty value.
     */
    private String verificationId = "";
    /**
     * Stays null until the first code is sent, and while it is null resend does nothing.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken = null;
    private String phoneNumber = "";

    public PhoneAuthPresenter(@NonNull final OtpCallbacks view) {
        this.view = view;
    }

    // Completed verification is reported as a verified phone number.
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(
                String verificationId,
                PhoneAuthProvider.ForceResendingToken token) {
            // Each sent code, including a resent one, replaces the stored id and token, so verify
            // always checks against the latest code.
            PhoneAuthPresenter.this.verificationId = verificationId;
            PhoneAuthPresenter.this.resendToken = token;
            view.onCodeSent();
        }

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
            view.onOtpVerified(phoneNumber);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            view.onError(e);
        }
    };

    @Override
    public void sendCode(
            @NonNull final String countryCode,
            @NonNull final String phoneNumber,
            @NonNull final Activity activity
    ) {
        // The number is the plain concatenation of both parts, for example "+1" and "5550100" give
        // "+15550100", so the country code must already carry any leading plus sign.
        this.phoneNumber = countryCode.concat(phoneNumber);
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        PhoneAuthPresenter.this.phoneNumber,
                        60L,
                        TimeUnit.SECONDS,
                        activity,
                        callbacks);
    }


    @Override
    public void resend(@NonNull final Activity activity) {
        // Reuses the number from sendCode and the stored token, which lets Firebase resend the
        // code for the same verification instead of starting a new one.
        if (resendToken != null) {
            PhoneAuthProvider.getInstance()
                    .verifyPhoneNumber(
                            phoneNumber,
                            60L,
                            TimeUnit.SECONDS,
                            activity,
                            callbacks,
                            resendToken);
        }
    }


    @Override
    public void verify(
            @NonNull final String otp
    ) {
        // Signing in with a credential built from the stored id and the entered code confirms the
        // code; success reports the number saved in sendCode and any failure goes to onError.
        Task<AuthResult> task = FirebaseAuth.getInstance()
                .signInWithCredential(
                        PhoneAuthProvider.getCredential(
                                verificationId, otp));
        task.addOnSuccessListener(authResult -> view.onOtpVerified(phoneNumber));
        task.addOnFailureListener(view::onError);
    }

}
