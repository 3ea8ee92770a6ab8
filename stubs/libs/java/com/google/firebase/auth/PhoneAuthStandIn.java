package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * Not part of Firebase: the only way a verification goes on. A test reads the number the app
 * asked to verify, then delivers a code (as if an SMS had arrived), completes the verification
 * or fails it. Nothing here is called by the app.
 */
public final class PhoneAuthStandIn {
    static PhoneAuthOptions pending;
    static final Map<String, String> codes = new HashMap<>();
    private static int nextId = 1;

    private PhoneAuthStandIn() {
    }

    /** The phone number of the last verifyPhoneNumber call, or null. */
    public static String pendingPhoneNumber() {
        return pending == null ? null : pending.phoneNumber;
    }

    /** Tells the app a code was sent; signing in with this code then succeeds. Returns the verification id. */
    public static String sendCode(String smsCode) {
        String verificationId = "verification-" + nextId++;
        codes.put(verificationId, smsCode);
        pending.callbacks.onCodeSent(verificationId, new PhoneAuthProvider.ForceResendingToken());
        return verificationId;
    }

    /** Tells the app the number was verified (smsCode null: verified without a code). */
    public static void completeVerification(String smsCode) {
        pending.callbacks.onVerificationCompleted(new PhoneAuthCredential(null, smsCode));
    }

    /** Tells the app the verification failed with this message. */
    public static void failVerification(String message) {
        pending.callbacks.onVerificationFailed(new FirebaseException(message));
    }
}
