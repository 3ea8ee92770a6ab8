package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * verifyPhoneNumber only records the request (see PhoneAuthStandIn); no SMS is sent and no
 * callback runs unless a test calls PhoneAuthStandIn.
 */
public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        PhoneAuthStandIn.pending = options;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
