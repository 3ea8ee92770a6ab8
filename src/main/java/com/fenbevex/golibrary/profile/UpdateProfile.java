/*
 * Lets a signed-in user edit their name, email and phone and change their password, starting from
 * values stored in the "appSession" shared preferences. onCreate loads the session into fields and
 * pre-fills the inputs. The submit button validates the inputs and posts profile changes, writing
 * them back to the session once the server accepts them. The password button validates three
 * inputs, then verifyCurrentPassword logs in with the current password and calls changePassword
 * only if that login succeeds; passwordDialog is shared across both requests. Success on either
 * path opens MainActivity and finishes this screen.
 */
package com.fenbevex.golibrary.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.qrCode.QRCodeActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {
    EditText nameInput;
    EditText emailInput;
    EditText phoneInput;
    Button submitButton;

    /**
     * Session values copied in onCreate; savedEmail is later the login identity used to check the
     * current password.
     */
    String savedName;
    String savedEmail;
    String savedPhone;
    /**
     * userId is sent as "edit" in both update requests, while memberUid, accountType and libraryId
     * are sent only with the profile update.
     */
    String userId;
    String memberUid;
    String accountType;
    String libraryId = "";

    EditText newPasswordInput;
    EditText confirmPasswordInput;
    EditText currentPasswordInput;

    /**
     * Read from the inputs only when the change-password button is clicked and the account is not
     * blocked from changing its password.
     */
    String newPassword;
    String confirmPassword;
    String currentPassword;

    Button changePasswordButton;

    /**
     * profileDialog is created on each updateProfile call. passwordDialog is created in
     * verifyCurrentPassword and dismissed by whichever of the two chained requests ends the flow,
     * so changePassword relies on it already being shown.
     */
    ProgressDialog profileDialog;
    ProgressDialog passwordDialog;


    /**
     * The listener and getParams both capture name, email and phone, so the session is written
     * with exactly the values that were sent to update_user.php.
     */
    private void updateProfile(String name,String email,String phone)
    {
        profileDialog = new ProgressDialog(this);
        profileDialog.setMessage(getResources().getString(R.string.updtng));
        profileDialog.setCancelable(false);
        profileDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the dialog closes on success, a
                        // server-reported error or a malformed body alike.
                        profileDialog.dismiss();
                        //Creating a json object of the response string
                        JsonResponseParser parser = new JsonResponseParser(response);

                        JSONObject obj = parser.parse();

                        try {
                            // The server signals success with the string "false" in "error"; any
                            // other value takes the else branch and shows the server's own
                            // error_msg.
                            if (obj.getString("error").equals("false")) {
                                // The session is rewritten only after the server confirms, so the
                                // next onCreate pre-fills the new values.
                                SharedPreferences.Editor editor = getSharedPreferences("appSession",MODE_PRIVATE).edit();
                                editor.putString("name",name);
                                editor.putString("phone_no",phone);
                                editor.putString("email",email);
                                editor.apply();
                                editor.commit();
                                AddMember.showMessage(UpdateProfile.this,
                                        UpdateProfile.this.getResources().getString(R.string.prft_updtd_mr)+" "+name,
                                        "s");

                                // Finishing after starting MainActivity keeps this screen off the
                                // back stack, so Back from the dashboard does not return here.
                                Intent intent = new Intent(UpdateProfile.this,MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                                finish();
                            }
                            else {
                                String errorMsg = obj.getString("error_msg");
                                AddMember.showMessage(UpdateProfile.this,errorMsg,"e");
                            }

                        } catch (JSONException e) {
                            // Reached when "error" or "error_msg" is missing from the parsed
                            // object; a fixed message replaces the server text.
                            profileDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(UpdateProfile.this, "Profile update failed. Please try again.", "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures, HTTP error statuses and timeouts arrive here instead of
                    // onResponse.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        profileDialog.dismiss();
                        AddMember.showMessage(UpdateProfile.this,
                                "Profile update failed. Please try again.", "e");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("edit",userId);
                params.put("name", name);
                params.put("phone_no", phone);
                params.put("email",email);
                params.put("account_type",accountType);
                params.put("muid",memberUid);
                params.put("library_id",libraryId);
                return params;
            }

        };

        // retry rethrows the error, so Volley makes no second attempt and the first failure goes
        // straight to the error listener; each attempt may wait 50000 ms.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Volley delivers both listeners on the main thread, so they can touch dialogs and start
        // activities directly.
        ScreenQueue.of(UpdateProfile.this).add(stringRequest);
    }
    /**
     * Called only from verifyCurrentPassword's success branch, while passwordDialog is still on
     * screen; it creates no dialog of its own.
     */
    private void changePassword(String password)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_password.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        passwordDialog.dismiss();
                        //Creating a json object of the response string
                        JsonResponseParser parser = new JsonResponseParser(response);

                        JSONObject obj = parser.parse();

                        try {
                            // Same success convention as the profile update; the else branch
                            // leaves the user here with the inputs intact so they can retry.
                            if (obj.getString("error").equals("false")) {
                                AddMember.showMessage(UpdateProfile.this
                                        , UpdateProfile.this.getResources().getString(R.string.pswrd_updtd),
                                        "s");
                                Intent intent = new Intent(UpdateProfile.this,MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                                finish();
                            }
                            else {
                                String errorMsg = obj.getString("error_msg");
                                AddMember.showMessage(UpdateProfile.this,errorMsg,"e");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The JSON failure path here does not dismiss passwordDialog, unlike
                            // the error listener below.
                            AddMember.showMessage(UpdateProfile.this, getResources().getString(R.string.smthn_wnt_wrng), "e");

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            passwordDialog.dismiss();
                            AddMember.showMessage(UpdateProfile.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the user id and the new password are sent, and "type" is always "admin"
                // whatever accountType holds.
                params.put("edit",userId);
                params.put("password", password);
                params.put("type", "admin");
                return params;
            }

        };

        // Same no-retry policy as the profile request: one attempt, then the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(UpdateProfile.this).add(stringRequest);
    }
    /**
     * First step of the password change: posts savedEmail and the entered current password to
     * login.php and treats a successful login as proof of the current password.
     */
    private void verifyCurrentPassword(String currentPassword,String newPassword)
    {
        passwordDialog = new ProgressDialog(this);
        passwordDialog.setTitle(getResources().getString(R.string.pls_wait));
        passwordDialog.setCancelable(false);
        passwordDialog.show();

        // The current password is checked by logging in with it before the new one is saved
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Creating a json object of the response string
                        JsonResponseParser parser = new JsonResponseParser(response);

                        JSONObject obj = parser.parse();

                        try {
                            // On success the dialog stays open; changePassword dismisses it when
                            // the second request finishes.
                            if (obj.getString("error").equals("false")) {
                                changePassword(newPassword);
                            }
                            else {
                                // A failed login is reported as a wrong current password, whatever
                                // error_msg the server sent.
                                AddMember.showMessage(UpdateProfile.this
                                        , UpdateProfile.this.getResources().getString(R.string.invld_crnt_pswrd),"e");
                                passwordDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            passwordDialog.dismiss();
                            AddMember.showMessage(UpdateProfile.this,
                                    "Could not verify the current password. Please try again.", "e");

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        passwordDialog.dismiss();
                        AddMember.showMessage(UpdateProfile.this, getResources().getString(R.string.smthn_wnt_wrng), "e");

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Uses savedEmail from the session rather than the email input, so an unsaved edit
                // in that field does not change which account is checked.
                params.put("email",savedEmail);
                params.put("password", currentPassword);
                return params;
            }

        };

        // Same no-retry scheme as the other requests, but each attempt may wait 500000 ms.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(UpdateProfile.this).add(stringRequest);
    }


    @Override
    public void onBackPressed() {
        Intent mainActivityIntent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(mainActivityIntent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_update_profile);
        // requireNonNull throws if the theme supplies no action bar, rather than failing later on
        // a null title call.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.m_prfl));

        nameInput = findViewById(R.id.et_name);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_ph_number);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_cnf_password);
        currentPasswordInput = findViewById(R.id.et_curr_password);

        // Missing keys default to "", so an incomplete session sends empty strings in the request
        // parameters instead of failing here.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession",MODE_PRIVATE);
        userId = sharedPreferences.getString("uid","");
        memberUid = sharedPreferences.getString("muid","");
        libraryId = sharedPreferences.getString("lib_id","");
        savedName = sharedPreferences.getString("name","");
        savedPhone = sharedPreferences.getString("phone_no","");
        savedEmail = sharedPreferences.getString("email","");
        accountType = sharedPreferences.getString("account_type","");
        sharedPreferences.getString("permission","");

        nameInput.setText(savedName);
        emailInput.setText(savedEmail);
        phoneInput.setText(savedPhone);

        submitButton = findViewById(R.id.btn_submit);
        changePasswordButton = findViewById(R.id.btn_chng_pass);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One specific memberUid is refused a password change with an info message, and no
                // request is made.
                if (memberUid.equals("581"))
                {
                    AddMember.showMessage(UpdateProfile.this,"You can not change password of this account.",
                            "i");
                }
                else {
                    newPassword = newPasswordInput.getText().toString();
                    confirmPassword = confirmPasswordInput.getText().toString();
                    currentPassword = currentPasswordInput.getText().toString();

                    // Checks run in order and only the first failure is shown; for example,
                    // current "a", new "b", confirm "c" passes the emptiness checks, fails the
                    // match check, and no request is sent.
                    if (currentPassword.isEmpty()) {
                        AddMember.showMessage(UpdateProfile.this
                                , getResources().getString(R.string.enter_current_password), "e");
                    } else if (newPassword.isEmpty()) {
                        AddMember.showMessage(UpdateProfile.this
                                , getResources().getString(R.string.enter_password), "e");
                    } else if (confirmPassword.isEmpty()) {
                        AddMember.showMessage(UpdateProfile.this
                                , getResources().getString(R.string.re_enter_password), "e");
                    } else if (!newPassword.equals(confirmPassword)) {
                        AddMember.showMessage(UpdateProfile.this
                                , getResources().getString(R.string.pswrd_not_match), "e");
                    } else {
                        verifyCurrentPassword(currentPassword, newPassword);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String email = emailInput.getText().toString();
                String phone = phoneInput.getText().toString();

                // Only emptiness is checked, so a value of spaces or a badly formed email or phone
                // still reaches the server.
                if (name.isEmpty()) {
                    AddMember.showMessage(UpdateProfile.this
                            , getResources().getString(R.string.entr_name), "e");
                } else if (email.isEmpty()) {
                    AddMember.showMessage(UpdateProfile.this
                            , getResources().getString(R.string.entr_eml), "e");
                } else if (phone.isEmpty()) {
                    AddMember.showMessage(UpdateProfile.this
                            , getResources().getString(R.string.entr_phn_no), "e");
                } else {
                    updateProfile(name, email, phone);

                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_qr, menu);
        MenuItem showQrItem = menu.findItem(R.id.menu_showqr);
        MenuItem printQrItem = menu.findItem(R.id.menu_printqr);
        MenuItem historyItem = menu.findItem(R.id.menu_ahistory);

        showQrItem.setVisible(true);
        printQrItem.setVisible(false);
        historyItem.setVisible(false);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.menu_showqr: {
                Intent qrIntent = new Intent(getBaseContext(), QRCodeActivity.class);
                startActivity(qrIntent);
                break;
            }
            // The Up arrow behaves like onBackPressed: it opens MainActivity and finishes this
            // screen.
            case android.R.id.home: {
                Intent a = new Intent(getBaseContext(), MainActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            }
        }

        return true;
    }
}
