package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult (see PhoneAuthProvider). */
public interface AuthResult {
}
