package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * Sends nothing. Signing in with a phone credential succeeds only when its code is the one a
 * test delivered for that verification id through PhoneAuthStandIn.sendCode.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String expected = PhoneAuthStandIn.codes.get(phone.verificationId);
        if (expected != null && expected.equals(phone.getSmsCode())) {
            return Tasks.forResult((AuthResult) new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}
