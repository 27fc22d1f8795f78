/*
 * Declares the three steps the sheet drives: sending a code to a number, resending it, and
 * verifying the code the user enters.
 */
package ca.lantarix.b2b.guard.util.otp;

import android.app.Activity;

import androidx.annotation.NonNull;

interface OtpPresenter {
    void sendCode(
            @NonNull final String countryCode,
            @NonNull final String phoneNumber,
            @NonNull final Activity activity);

    void resend(@NonNull final Activity activity);

    void verify(@NonNull final String otp);
}
