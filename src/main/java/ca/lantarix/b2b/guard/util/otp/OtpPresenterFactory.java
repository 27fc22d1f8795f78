/*
 * Returns a PhoneAuthPresenter bound to the given callbacks, so the sheet depends only on the
 * OtpPresenter interface.
 */
package ca.lantarix.b2b.guard.util.otp;

import androidx.annotation.NonNull;

public class OtpPresenterFactory {
    @NonNull
    public static OtpPresenter create(
            @NonNull final OtpCallbacks callbacks) {
        return new PhoneAuthPresenter(callbacks);
    }
}
