/*
 * Handles the Verify button of the OTP dialog by reading the code and verificationId from
 * ForgotPassword and signing in with a Firebase phone credential. VerifyResultListener receives
 * the outcome and uses this listener's button, dialog and user id.
 */
package com.fenbevex.golibrary.window;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

class VerifyClickListener implements View.OnClickListener {
    final ForgotPassword forgotPassword;
    final Button verifyButton;
    final Dialog dialog;
    final String userId;

    VerifyClickListener(ForgotPassword forgotPassword, Button verifyButton, Dialog dialog, String userId) {
        this.forgotPassword = forgotPassword;
        this.verifyButton = verifyButton;
        this.dialog = dialog;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // Restores the idle label and state first, so the empty-code and missing-id branches leave
        // the button usable.
        verifyButton.setText("Verify");
        verifyButton.setEnabled(true);
        String code = forgotPassword.otpView.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(forgotPassword, "Enter OTP", Toast.LENGTH_LONG).show();
        } else {
            // An empty id means onCodeSent has not run yet, so no credential is built.
            if (forgotPassword.verificationId == null || forgotPassword.verificationId.isEmpty()) {
                Toast.makeText(forgotPassword, "Verification failed", Toast.LENGTH_LONG).show();
            } else {
                verifyButton.setText("verifying...");
                // Disabled during sign-in to stop repeat taps; VerifyResultListener enables it
                // again on either outcome.
                verifyButton.setEnabled(false);
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(forgotPassword.verificationId, code);
                forgotPassword.auth.signInWithCredential(credential).addOnCompleteListener(new VerifyResultListener(this));
            }
        }
    }
}
