/*
 * Declares the replies a presenter delivers to the sheet: an error, a sent code, or a verified
 * phone number.
 */
package ca.lantarix.b2b.guard.util.otp;

import androidx.annotation.NonNull;

interface OtpCallbacks {
    void onError(@NonNull Exception exception);

    void onCodeSent();

    void onOtpVerified(@NonNull String phoneNumber);
}
