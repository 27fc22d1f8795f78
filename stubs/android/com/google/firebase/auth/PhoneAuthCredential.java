package com.google.firebase.auth;

/** Stand-in for Firebase Auth's PhoneAuthCredential (see PhoneAuthProvider). */
public final class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
