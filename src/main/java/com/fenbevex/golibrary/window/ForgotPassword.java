/*
 * Drives a password reset that starts from an email or phone number typed by the user. The submit
 * listener checks the input and calls requestPasswordReset, which posts it to the forgotpass
 * endpoint. For a ten-digit number, the reply's id leads to showOtpDialog, which sends a Firebase
 * SMS code through sendOtp and wires its Verify button to VerifyClickListener. The otpCallbacks
 * store verificationId and may fill otpView, and VerifyClickListener reads both fields, so
 * showOtpDialog must run before any verify click. A successful verification opens
 * showUpdatePasswordDialog, whose matching entries go to updatePassword.
 */
package com.fenbevex.golibrary.window;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    FirebaseAuth auth;
    OtpView otpView;
    EditText emailInput;
    ProgressBar progressBar;
    TextView submitView;
    String email;
    /**
     * Starts empty so VerifyClickListener refuses to verify until onCodeSent has stored a real id;
     * the value "1" is set when verification finishes without an SMS code.
     */
    String verificationId = "";
    /**
     * Shared by both requests: each call of requestPasswordReset or updatePassword replaces it
     * with a new dialog that its own listeners dismiss.
     */
    ProgressDialog progressDialog;
    /**
     * Used for every sendOtp call, resends included; the callbacks write the fields that
     * VerifyClickListener reads later.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(s, token);
            // A resend replaces this id with the one for the newest code.
            verificationId = s;
            Toast.makeText(ForgotPassword.this, "OTP Sent", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            String code = credential.getSmsCode();
            if (code != null) {
                // Fills the boxes with the auto-retrieved code; the user still has to press Verify
                // to sign in.
                otpView.setText(code);
            } else {
                // Verified without an SMS code: mark as verified and fill a placeholder code
                verificationId = "1";
                Random random = new Random();
                // nextInt(999999) yields 0 to 999998, and %06d pads it to six digits, e.g. 42
                // becomes "000042", so the OTP box is not empty when Verify is pressed.
                int randomNumber = random.nextInt(999999);
                otpView.setText(String.format("%06d", randomNumber));
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown; verificationId keeps whatever value it had before.
            Toast.makeText(ForgotPassword.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back always opens AppLogin with a left slide and closes this screen, instead of popping
        // the back stack.
        startActivity(new Intent(ForgotPassword.this, AppLogin.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterialComponentsNoAB);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_forgot_password);
        auth = FirebaseAuth.getInstance();
        emailInput = findViewById(R.id.et_email);
        submitView = findViewById(R.id.tv_submit);
        progressBar = findViewById(R.id.p_bar_submit);
        progressBar.setVisibility(View.GONE);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailInput.getText().toString();
                // An empty field is rejected before any request is sent.
                if (email.equals("")) {
                    AddMember.showMessage(ForgotPassword.this, "Enter your registered email/Phone Number", "e");
                } else if (!(email.matches("-?(0|[1-9]\\d*)") || email.contains("@"))) {
                    AddMember.showMessage(ForgotPassword.this, "Invalid Email", "e");
                } else if (email.matches("-?(0|[1-9]\\d*)") &&
                        (emailInput.getText().toString().length() < 10 || emailInput.getText().toString().length() > 20)) {
                    // Numeric input must be 10 to 20 characters long, e.g. "12345" fails here.
                    AddMember.showMessage(ForgotPassword.this, "Invalid Mobile Number", "e");
                } else {
                    // Which of the accepted values get an OTP is decided only after the server
                    // replies.
                    requestPasswordReset(email);
                }
            }
        });
    }

    /**
     * Called by VerifyResultListener after a verification. Both entries are trimmed before
     * comparison, so "abc " and "abc" match and "abc" is sent.
     */
    final void showUpdatePasswordDialog(final String user_id) {
        final Dialog dialog = new Dialog(ForgotPassword.this);
        dialog.setContentView(R.layout.popup_update_password);
        // Not cancelable, so only the back icon or a matching pair of entries closes it.
        dialog.setCancelable(false);
        final ImageView iv_back = dialog.findViewById(R.id.iv_back);
        final EditText etNewPass = dialog.findViewById(R.id.etNewPass);
        final EditText etCnfNewPass = dialog.findViewById(R.id.etCnfNewPass);
        final Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newPass = etNewPass.getText().toString().trim();
                String cNewPass = etCnfNewPass.getText().toString().trim();
                if (newPass.isEmpty()) {
                    Toast.makeText(ForgotPassword.this, "Enter New Password", Toast.LENGTH_LONG).show();
                } else if (cNewPass.isEmpty()) {
                    Toast.makeText(ForgotPassword.this, "Confirm New Password", Toast.LENGTH_LONG).show();
                } else if (newPass.equals(cNewPass)) {
                    // The keyboard is hidden and this dialog dismissed before the request, so the
                    // progress dialog from updatePassword appears on its own.
                    hideKeyboard();
                    dialog.dismiss();
                    // Sends the trimmed new password with the server id received from
                    // requestPasswordReset.
                    updatePassword(user_id, newPass);
                } else {
                    Toast.makeText(ForgotPassword.this, "Password do not match", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * cCode is the country code without "+", e.g. "91" and "9876543210" give "+919876543210". The
     * SMS is requested while the dialog is built, before it is shown.
     */
    private void showOtpDialog(final String cCode, final String mobile, String userId) {
        final Dialog dialog = new Dialog(ForgotPassword.this);
        dialog.setContentView(R.layout.popup_verify_otp);
        dialog.setCancelable(false);
        final String mobileNo = "+" + cCode + mobile;
        final ImageView iv_back = dialog.findViewById(R.id.iv_back);
        TextView tv_mno = dialog.findViewById(R.id.tv_mno);
        final Button btn_verify = dialog.findViewById(R.id.btn_verify);
        btn_verify.setText("Verify");
        btn_verify.setEnabled(true);
        TextView tv_resend = dialog.findViewById(R.id.tv_resend);
        // Stored in the activity field because the Firebase callbacks and VerifyClickListener
        // reach the OTP view through ForgotPassword, not through this dialog.
        otpView = (OtpView) dialog.findViewById(R.id.otp_view);

        tv_mno.setText(mobileNo);
        sendOtp(mobileNo);

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending reuses the same callbacks, so verificationId is replaced once the new
                // code is sent.
                sendOtp(mobileNo);
            }
        });

        // The listener keeps this dialog and the user id so it can close the dialog and open the
        // password dialog on success.
        btn_verify.setOnClickListener(new VerifyClickListener(ForgotPassword.this, btn_verify, dialog, userId));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Posts the entered value as "username" and branches on the reply's "error" field, which is
     * compared as the string "false".
     */
    private void requestPasswordReset(final String email) {
        progressDialog = new ProgressDialog(ForgotPassword.this);
        progressDialog.setTitle("Please Wait...");
        // Not cancelable, so the user waits until either listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String host_url = ApiConstants.BASE_URL + "api_v1/forgotpass.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, host_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser obj = new JsonResponseParser(response);
                        JSONObject jsonObject = obj.parse();
                        try {
                            String flag = jsonObject.getString("error");
                            if (flag.equals("false")) {
                                String msg = jsonObject.getString("msg");
                                // Ten-digit numbers are verified by OTP, anything else gets the server message
                                if ((email.matches("[0-9]+")) && (email.length() == 10)) {
                                    // The country code is fixed to 91; "id" is carried through the
                                    // OTP dialog to updatePassword.
                                    showOtpDialog("91", email, jsonObject.getString("id"));
                                } else {
                                    // Emails, and numbers that are not exactly ten plain digits,
                                    // get the server's message instead of an OTP. Examples are
                                    // twelve digits or a leading minus.
                                    showErrorDialog(msg);
                                }
                            } else {
                                String error_msg = jsonObject.getString("error_msg");
                                showErrorDialog(error_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when a required key such as "error", "msg" or "id" is
                            // missing from the reply.
                            AddMember.showMessage(ForgotPassword.this, "Server Error!!! Try Again", "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        AddMember.showMessage(ForgotPassword.this, "Server Error!!! Try Again", "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("username", email);
                return param;
            }
        };
        // retry rethrows the error, so Volley gives up after the first failure and calls the error
        // listener; each attempt may wait up to 500000 ms.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(ForgotPassword.this).add(stringRequest);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Posts the user id as "edit", the new password, and a fixed "type" of "admin". "msg" is read
     * before the flag is checked, so a reply without it goes to the error message even when
     * "error" is "false".
     */
    private void updatePassword(final String user_id, final String password) {
        progressDialog = new ProgressDialog(ForgotPassword.this);
        progressDialog.setTitle("Updating...");
        // Unlike the reset request, this progress dialog stays cancelable by default.
        progressDialog.show();

        String host_url = ApiConstants.BASE_URL + "api_v1/update_password.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, host_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser obj = new JsonResponseParser(response);
                        JSONObject jsonObject = obj.parse();
                        try {
                            String flag = jsonObject.getString("error");
                            String msg = jsonObject.getString("msg");
                            if (flag.equals("false")) {
                                // On success the activity finishes and the toast tells the user to
                                // log in with the new password.
                                finish();
                                Toast.makeText(ForgotPassword.this, "Your Password has been changed successfully, please login with your new password.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ForgotPassword.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(ForgotPassword.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        AddMember.showMessage(ForgotPassword.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("edit", user_id);
                param.put("password", password);
                param.put("type", "admin");
                return param;
            }
        };
        // Same give-up-after-one-failure policy as requestPasswordReset, with a 50000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        ScreenQueue.of(ForgotPassword.this).add(stringRequest);
    }

    private void sendOtp(String mobileNo) {
        // Each call asks Firebase for a new code with a 60-second timeout; results arrive in
        // otpCallbacks, tied to this activity.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(mobileNo)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(ForgotPassword.this)
                .setCallbacks(otpCallbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void showErrorDialog(String error_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this, R.style.MyDialogTheme);
        builder.setCancelable(true);
        builder.setMessage(error_msg);
        // The empty handler only lets the button close the alert.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
