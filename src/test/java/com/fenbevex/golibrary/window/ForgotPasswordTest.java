package com.fenbevex.golibrary.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.google.firebase.auth.PhoneAuthStandIn;
import com.mukesh.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A5: a ten-digit number is verified by OTP (phone auth stand-in), then the new password is set. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    static {
        // The server is started in the static block, so it is up before any instance's field
        // builds the activity.
        BackendServer.ensureStarted();
    }

    private final ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();

    private void submit(String input) {
        ((EditText) screen.findViewById(R.id.et_email)).setText(input);
        screen.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void theOtpStepLetsTheOwnerSetANewPassword() {
        String phone = String.valueOf(7000000000L + System.nanoTime() % 999999999L);
        String email = "fp" + System.nanoTime() + "@example.com";
        Flow.post("register", "name", "Owner", "phone_no", phone, "email", email, "password", "old", "source", "Direct");

        submit(phone);
        // The screen adds the +91 prefix before passing the number to phone auth.
        Flow.await(() -> "+91".concat(phone).equals(PhoneAuthStandIn.pendingPhoneNumber()));
        Dialog otp = ShadowDialog.getLatestDialog();
        assertEquals("+91" + phone, ((TextView) otp.findViewById(R.id.tv_mno)).getText().toString());

        PhoneAuthStandIn.sendCode("482913");
        ((OtpView) otp.findViewById(R.id.otp_view)).setText("111111");
        otp.findViewById(R.id.btn_verify).performClick();
        Flow.await(() -> "Invalid code entered".equals(ShadowToast.getTextOfLatestToast()));

        ((OtpView) otp.findViewById(R.id.otp_view)).setText("482913");
        otp.findViewById(R.id.btn_verify).performClick();
        // A verified code opens the update dialog, so a different latest dialog marks that the OTP
        // step passed.
        Flow.await(() -> ShadowDialog.getLatestDialog() != otp);
        Dialog update = ShadowDialog.getLatestDialog();
        ((EditText) update.findViewById(R.id.etNewPass)).setText("fresh1");
        ((EditText) update.findViewById(R.id.etCnfNewPass)).setText("fresh1");
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_email));
        update.findViewById(R.id.btnUpdate).performClick();
        Flow.await(screen::isFinishing);
        // An "error" of "false" is how the backend's success replies read, so the login with
        // fresh1 proves the password changed.
        assertEquals("false", Flow.post("login", "email", email, "password", "fresh1", "logintype", "Direct").optString("error"));
    }

    @Test
    public void anUnknownAccountGetsTheServersMessageAndNoOtp() {
        String email = "nobody" + System.nanoTime() + "@example.com";
        submit(email);
        // ProgressDialog is an AlertDialog, so this check skips the spinner shown during the
        // request and waits for the reply's alert.
        Flow.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The expected text comes from the same endpoint, so the test holds for whatever message
        // the backend gives.
        assertEquals(Flow.post("forgotpass", "username", email).optString("error_msg"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
