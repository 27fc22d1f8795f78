/*
 * Declares what a parent fragment or activity implements to receive the sheet's final outcome,
 * either an error or the verified phone number.
 */
package ca.lantarix.b2b.guard.util.otp;

import androidx.annotation.NonNull;

public interface OtpHost {
    void onError(@NonNull Exception exception);

    void onOtpVerified(@NonNull String phoneNumber);
}
