package com.google.firebase.auth;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * A verification id with the SMS code entered for it (or delivered with it).
 */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
