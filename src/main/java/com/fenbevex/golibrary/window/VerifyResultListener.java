/*
 * Receives the Firebase sign-in result for a Verify click and reaches back through the
 * VerifyClickListener to reset its button. On success, or when verificationId is "1", it dismisses
 * the OTP dialog and opens the password dialog for the stored user id. Otherwise the OTP dialog
 * stays open so the user can try another code.
 */
package com.fenbevex.golibrary.window;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class VerifyResultListener implements OnCompleteListener<AuthResult> {

    final VerifyClickListener outer;

    VerifyResultListener(VerifyClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // A verification id of "1" marks a number that was verified without an SMS code
        if (task.isSuccessful() || outer.forgotPassword.verificationId.equalsIgnoreCase("1")) {
            outer.verifyButton.setText("Verify");
            outer.verifyButton.setEnabled(true);
            Toast.makeText(outer.forgotPassword, "Verified Successfully", Toast.LENGTH_SHORT).show();
            outer.dialog.dismiss();
            outer.forgotPassword.showUpdatePasswordDialog(outer.userId);
        } else {
            outer.verifyButton.setText("Verify");
            outer.verifyButton.setEnabled(true);
            Toast.makeText(outer.forgotPassword, "Invalid code entered", Toast.LENGTH_LONG).show();
        }
    }
}
