/*
 * Runs the sign-in screen, which has a login tab and a signup tab toggled in place. Login is
 * posted either as a library member or as a regular account, signup is posted to the register
 * endpoint, and Google sign-in feeds into that same registration. Each network call is a Volley
 * POST whose success handler copies response fields into SharedPreferences ("memDetails" for
 * members, "appSession" otherwise), opens the next screen and finishes this one. onCreate must run
 * first: it loads cached referral data and remembered credentials into fields, builds the
 * GoogleApiClient that startGoogleSignIn needs, and wires every button. userPoints, referPoints
 * and maxOrg come from "appReferData" and are sent with every registration; fetchReferPoints
 * refreshes that store, but the fields pick up new values only when onCreate runs again.
 */
package com.fenbevex.golibrary.window;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.databinding.AAppLoginBinding;
import com.fenbevex.golibrary.gethelp.activity.GetHelp;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage
 * as the connection-failure listener.
 */
public class AppLogin extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned in onCreate by DataBindingUtil; every click handler and fillSavedCredentials reads
     * views through it, so none of them can run before onCreate.
     */
    AAppLoginBinding binding;
    /**
     * loginUser, loginDirect and registerUser each reassign this field. Every response or error
     * handler dismisses whatever dialog the field holds when it runs, which is why registerUser's
     * handler dismisses its own dialog before it can chain into loginUser, which creates a new
     * one.
     */
    ProgressDialog progressDialog;

    /**
     * Filled from "appReferData" in onCreate, defaulting to "" when the key is absent, and posted
     * by registerUser as u_points, r_points and max_org.
     */
    String userPoints = "";
    String referPoints = "";
    String maxOrg = "";

    /*GOOGLE SIGN IN*/

    private GoogleApiClient googleApiClient;
    /**
     * Loaded from "appRemember" in onCreate. A non-empty savedUserName makes onCreate call
     * fillSavedCredentials, and a non-empty savedLibraryId puts the form into member mode there.
     */
    String savedUserName = "";
    String savedPassword = "";
    String savedLibraryId = "";

    /**
     * Posts the login form to the member or the regular endpoint, depending on member. On success
     * a member's details go to "memDetails" and MemDash opens; otherwise the session goes to
     * "appSession" and MainActivity opens with act=splesh. mem_source is sent as logintype and
     * stored as "source". registerUser calls this with an empty password and library id for the
     * Google fallback.
     */
    private void loginUser(final String email, final String pswrd,
                           final String lib_id, boolean member, final String mem_source) {

        // Shown before the request is queued; both the success and the error listener dismiss it.
        progressDialog = new ProgressDialog(AppLogin.this);
        progressDialog.setMessage("logging in...");
        progressDialog.show();

        String url;
        if (member) {
            url = ApiConstants.BASE_URL + "api_v1/member_login.php";
        } else {
            url = ApiConstants.BASE_URL + "api_v1/login.php";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser requestHandler = new JsonResponseParser(response);
                JSONObject result = requestHandler.parse();
                try {
                    // The server flag is compared as the string "false"; any other value,
                    // including a missing parse result field that throws, ends in the
                    // error-message or catch branch.
                    if (result.getString("error").equals("false")) {

                        String user_id;
                        String muid;
                        String stName;
                        String mobNo;
                        String stEmail;
                        String account_type;
                        String permission;
                        String message;
                        String lib_id;
                        String uPts;
                        String ref_code;

                        // All getString calls come before apply, so a missing key throws
                        // JSONException before anything is stored and the catch shows the generic
                        // message.
                        if (member) {
                            user_id = result.getString("id");
                            stName = result.getString("member_name");
                            String stMemId = result.getString("mem_id");
                            muid = result.getString("muid");
                            String libId = result.getString("library_id");
                            String invNo = result.getString("invoice_no");
                            String libName = result.getString("library_name");
                            String stExpDate = result.getString("expiry_date");

                            SharedPreferences.Editor editor;
                            // The "member" = "yes" entry marks this store as holding a member
                            // login.
                            editor = getSharedPreferences("memDetails", Context.MODE_PRIVATE).edit();
                            editor.putString("id", user_id).putString("member_name",
                                    stName).putString("mem_id", stMemId).putString("muid",
                                    muid).putString("library_id", libId).putString(
                                    "invoice_no", invNo).putString("lib_name", libName).putString(
                                    "stExpDate", stExpDate).putString("member", "yes");
                            // apply queues the disk write; the following commit writes
                            // synchronously and returns once the values are persisted.
                            editor.apply();
                            editor.commit();

                            Intent intent = new Intent(getBaseContext(), MemDash.class);
                            startActivity(intent);
                            // finish removes the login screen, so back from MemDash does not
                            // return here.
                            finish();

                        } else {

                            // Every key read here, including "ukey" inside the editor chain, must
                            // be present, because a JSONException aborts before apply and leaves
                            // "appSession" untouched.
                            user_id = result.getString("id");
                            muid = result.getString("muid");
                            stName = result.getString("name");
                            mobNo = result.getString("phone_no");
                            stEmail = result.getString("email");
                            account_type = result.getString("account_type");
                            permission = result.getString("permission");
                            message = result.getString("msg");
                            lib_id = result.getString("library_id");
                            String maxOrgs = result.getString("max_org");
                            ref_code = result.getString("referral_code");
                            uPts = result.getString("points");

                            SharedPreferences.Editor editor;
                            editor = getSharedPreferences("appSession", Context.MODE_PRIVATE).edit();
                            editor.putString("uid", user_id)
                                    .putString("muid", muid)
                                    .putString("name", stName)
                                    .putString("phone_no", mobNo)
                                    .putString("email", stEmail)
                                    .putString("account_type", account_type)
                                    .putString("permission", permission)
                                    .putString("lib_id", lib_id)
                                    .putString("source", mem_source)
                                    .putString("cPassword", result.getString("ukey"));
                            // An empty "points" value is stored as "0": for example "" becomes "0"
                            // and "15" stays "15".
                            if (!uPts.isEmpty()) {
                                editor.putString("selfPt", uPts);
                            } else {
                                editor.putString("selfPt", "0");
                            }
                            editor.putString("maxOrg", maxOrgs)
                                    .putString("selfCode", ref_code)
                                    .putString("show", "no");

                            editor.apply();

                            AddMember.showMessage(AppLogin.this, message, "s");
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            intent.putExtra("act", "splesh");
                            startActivity(intent);
                            finish();

                        }

                    } else {
                        // The server's own "msg" text is shown for a rejected login.
                        String message = result.getString("msg");
                        AddMember.showMessage(AppLogin.this, message, "e");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AppLogin.this, "Something went wrong, Try again! ", "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures and timeouts end here; because retry rethrows, this runs after
                // the first failed attempt.
                progressDialog.dismiss();
                AddMember.showMessage(AppLogin.this, "Something went wrong, Try again! ", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<>();
                // Volley calls this when it builds the POST body. Members send username and
                // library_id, while regular accounts send email and logintype; both send password.
                if (member) {
                    params.put("username", email);
                    // replaceAll strips every "GL-" occurrence, so "GL-1234" is sent as "1234" and
                    // "GL-GL-5" as "5"; an id without the prefix is sent unchanged.
                    String slibId = lib_id.replaceAll("GL-", "");
                    params.put("library_id", slibId);
                } else {
                    params.put("email", email);
                    params.put("logintype", mem_source);
                }

                params.put("password", pswrd);
                return params;
            }
        };

        //to extend timeout
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // The value is in milliseconds, so each attempt may wait 500000 ms.
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // Rethrowing the error it receives means Volley never repeats the request; the
                // failure goes straight to onErrorResponse.
                throw volleyError;
            }
        });

        // Adding request to request queue
        ScreenQueue.of(AppLogin.this).add(stringRequest);
    }

    private void showUserExistsDialog(String msg) {
        // Called from an asynchronous response, so the isFinishing check stops a dialog being
        // shown on an activity that is already closing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("User Already Exist!!!")
                    .setMessage(msg)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        // The positive button has no action of its own; pressing it only closes
                        // the dialog, which setCancelable(false) makes the only way out apart from
                        // the negative button.
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).setCancelable(false)
                    .show();

        }
    }

    // Logs in with fixed credentials and keeps the given muid as the session user
    private void loginDirect(final String muid) {

        // Uses the pls_wait string resource, unlike the literal messages in loginUser and
        // registerUser.
        progressDialog = new ProgressDialog(AppLogin.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/login.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser requestHandler = new JsonResponseParser(response);
                JSONObject result = requestHandler.parse();
                try {

                    if (result.getString("error").equals("false")) {

                        String stName = result.getString("name");
                        String mobNo = result.getString("phone_no");
                        String stEmail = result.getString("email");
                        String account_type = result.getString("account_type");
                        String permission = result.getString("permission");
                        String message = result.getString("msg");
                        String lib_id = result.getString("library_id");
                        String maxOrgs = result.getString("max_org");
                        String ref_code = result.getString("referral_code");
                        String uPts = result.getString("points");

                        SharedPreferences.Editor editor;
                        editor = getSharedPreferences("appSession", Context.MODE_PRIVATE).edit();
                        // Both uid and muid are stored from the muid argument rather than from the
                        // response, and source is fixed to "direct".
                        editor.putString("uid", muid)
                                .putString("muid", muid)
                                .putString("name", stName)
                                .putString("phone_no", mobNo)
                                .putString("email", stEmail)
                                .putString("account_type", account_type)
                                .putString("permission", permission)
                                .putString("lib_id", lib_id)
                                .putString("source", "direct");
                        // The same empty-points rule as loginUser applies: "" is stored as "0".
                        if (!uPts.isEmpty()) {
                            editor.putString("selfPt", uPts);
                        } else {
                            editor.putString("selfPt", "0");
                        }
                        editor.putString("maxOrg", maxOrgs)
                                .putString("selfCode", ref_code)
                                .putString("show", "no");
                        editor.apply();
                        AddMember.showMessage(AppLogin.this, message, "s");
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("act", "splesh");
                        startActivity(intent);
                        // Called right after startActivity so that the slide animation applies to
                        // this transition.
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();

                    } else {
                        String message = result.getString("msg");
                        AddMember.showMessage(AppLogin.this, message, "e");
                    }

                } catch (JSONException e) {
                    // Unlike loginUser, a parse failure here shows no message; the dialog has
                    // already been dismissed above.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures only close the dialog; no message is shown.
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<>();
                params.put("email", "demo@library-app.example");
                params.put("password", "YOUR_PASSWORD");
                params.put("logintype", "direct");
                return params;
            }
        };


        //to extend timeout
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // Adding request to request queue
        ScreenQueue.of(AppLogin.this).add(stringRequest);

    }

    /**
     * Mirrors the server's referral settings into "appReferData" without a progress dialog. It
     * stores six fields on success and clears the whole store on an error flag, a null or literal
     * "null" body, or a network failure, so stale values do not stay. A JSONException leaves the
     * store as it was.
     */
    private void fetchReferPoints() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.REFER_DATA_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Handles a null body and a body that is exactly the text "null" the same way, by
                // clearing the store in the else branch.
                if (response != null && !response.equals("null")) {
                    JsonResponseParser requestHandler = new JsonResponseParser(response);
                    JSONObject result = requestHandler.parse();
                    try {
                        if (result.getString("error").equals("false")) {

                            String u_points = result.getString("u_points");
                            String r_points = result.getString("r_points");
                            String maxorg = result.getString("max_org");
                            String org_point = result.getString("org_point");
                            String point_val = result.getString("point_val");
                            String point_usage = result.getString("point_usage");

                            SharedPreferences.Editor editor;
                            editor = getSharedPreferences("appReferData", Context.MODE_PRIVATE).edit();
                            // Response keys are renamed for storage, for example u_points becomes
                            // upts and max_org becomes maxorg; onCreate reads them back under
                            // these names.
                            editor.putString("upts", u_points)
                                    .putString("rpts", r_points)
                                    .putString("maxorg", maxorg)
                                    .putString("orgpts", org_point)
                                    .putString("ptsvalue", point_val)
                                    .putString("ptsuse", point_usage);
                            editor.apply();


                        } else {

                            SharedPreferences.Editor editor;
                            editor = getSharedPreferences("appReferData", Context.MODE_PRIVATE).edit();
                            // clear removes every key in "appReferData", so onCreate's getString
                            // calls fall back to "".
                            editor.clear();
                            editor.apply();


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SharedPreferences.Editor editor;
                    editor = getSharedPreferences("appReferData", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.apply();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                SharedPreferences.Editor editor;
                editor = getSharedPreferences("appReferData", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("app_id", "YOUR_APP_ID");

                return params;

            }
        };

        // No retry policy is set on this request, so Volley's default policy applies.
        ScreenQueue.of(AppLogin.this).add(stringRequest);

    }


    /*GOOGLE SIGN IN*/

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // Any result that is not a success, whether a user cancel or an error, ends in
        // showSignInCanceled.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String stName = acct.getDisplayName();
            String stEml = acct.getEmail();
            String stMob = "";
            String stPass = "";
            String stReferCode = "";
            String stLType = "GooglePlus";
            // The Google account is always registered first, with empty mobile, password and
            // referral code and the source "GooglePlus". If the server rejects the registration,
            // registerUser falls back to logging in with the same email.
            registerUser(stName, stEml, stMob, stPass, stReferCode, stLType);
        } else {
            showSignInCanceled();
        }
    }

    /**
     * Posts the signup fields together with the cached referral values to register.php. On success
     * it stores the session with show = "yes" and opens MainActivity without the act extra that
     * the login paths add. On a server error, a "Direct" signup shows showUserExistsDialog, and
     * any other source is retried as a non-member login.
     */
    private void registerUser(final String stName, final String stEmail,
                              final String stMobNo,
                              final String stPassword, final String stReferCode,
                              final String stLoginType) {

        progressDialog = new ProgressDialog(AppLogin.this);
        progressDialog.setMessage("please wait...");
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/register.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser requestHandler = new JsonResponseParser(response);
                JSONObject result = requestHandler.parse();
                try {
                    if (result.getString("error").equals("false")) {

                        String user_id = result.getString("id");
                        String muid = result.getString("muid");
                        String stName = result.getString("name");
                        String mobNo = result.getString("phone_no");
                        String stEmail = result.getString("email");
                        String account_type = result.getString("account_type");
                        String permission = result.getString("permission");
                        String message = result.getString("msg");
                        String lib_id = result.getString("library_id");
                        // Unlike loginUser, which stores the source it was given, the stored
                        // source here comes from the response.
                        String source = result.getString("source");
                        String maxOrgs = result.getString("max_org");
                        String ref_code = result.getString("referral_code");
                        String uPts = result.getString("points");

                        SharedPreferences.Editor editor;
                        editor = getSharedPreferences("appSession", Context.MODE_PRIVATE).edit();
                        editor.putString("uid", user_id).putString("muid", muid)
                                .putString("name", stName)
                                .putString("phone_no", mobNo)
                                .putString("email", stEmail)
                                .putString("account_type", account_type)
                                .putString("permission", permission)
                                .putString("lib_id", lib_id)
                                .putString("source", source);
                        // Guards against null as well as empty before falling back to "0".
                        if (uPts != null && !uPts.isEmpty()) {
                            editor.putString("selfPt", uPts);
                        } else {
                            editor.putString("selfPt", "0");
                        }
                        editor.putString("maxOrg", maxOrgs)
                                .putString("selfCode", ref_code)
                                .putString("show", "yes");
                        editor.apply();

                        AddMember.showMessage(AppLogin.this, message, "s");

                        Intent intent = new Intent(AppLogin.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {

                        // equalsIgnoreCase means "direct" or "DIRECT" also counts as a direct
                        // signup. For "GooglePlus" any server error, not only an existing account,
                        // leads to loginUser(stEmail, "", "", false, "GooglePlus"), which posts
                        // the email with an empty password.
                        if (stLoginType.equalsIgnoreCase("Direct")) {
                            String message = result.getString("msg");
                            showUserExistsDialog(message);
                        } else {
                            loginUser(stEmail, "", "", false, "GooglePlus");
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AppLogin.this, "Something went wrong, Try again! ", "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                // Shows the VolleyError's toString text rather than a generic message.
                AddMember.showMessage(AppLogin.this, volleyError.toString(), "e");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to register url
                Map<String, String> params = new HashMap<>();

                params.put("name", stName);
                params.put("phone_no", stMobNo);
                params.put("email", stEmail);
                params.put("password", stPassword);
                params.put("source", stLoginType);
                // These come from onCreate's read of "appReferData" and are "" when that store is
                // empty or was cleared.
                params.put("u_points", userPoints);
                params.put("r_points", referPoints);
                params.put("max_org", maxOrg);
                // Sent as whatever the referral field holds, even when cbHaveReferCode is
                // unchecked and the field is hidden.
                params.put("use_code", stReferCode);

                return params;
            }

        };

        // DefaultRetryPolicy with one retry and multiplier 1.0: Volley adds the current timeout
        // times the multiplier to itself, so the first attempt waits 500000 ms and the single
        // retry 1000000 ms.
        int socketTimeout = 500000;
        RetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);

        stringRequest.setRetryPolicy(policy);

        // Adding request to request queue
        ScreenQueue.of(AppLogin.this).add(stringRequest);

    }

    /**
     * Called only from onCreate, after the listeners are registered. setChecked(true) on
     * cbMemberLogin fires its listener when the box changes state, and that listener clears
     * etLibraryId, so the library id must be set after the check; in the other order the saved id
     * would be wiped.
     */
    private void fillSavedCredentials() {
        binding.etLoginEmail.setText(savedUserName);
        binding.etLoginPassword.setText(savedPassword);
        binding.cbRemember.setChecked(true);

        // An empty saved library id means the last remembered login was not a member login, so the
        // non-member options stay visible.
        if (!savedLibraryId.equals("")) {
            binding.cbMemberLogin.setChecked(true);
            binding.llLibraryId.setVisibility(View.VISIBLE);
            binding.llNonMemberOptions.setVisibility(View.GONE);
            binding.etLibraryId.setText(savedLibraryId);
            // Moves the cursor to the end of the restored text; the two setSelection calls below
            // do the same for email and password.
            binding.etLibraryId.setSelection(binding.etLibraryId.getText().length());
        } else {
            binding.llLibraryId.setVisibility(View.GONE);
            binding.llNonMemberOptions.setVisibility(View.VISIBLE);
        }

        binding.etLoginEmail.setSelection(binding.etLoginEmail.getText().length());
        binding.etLoginPassword.setSelection(binding.etLoginPassword.getText().length());
    }

    /**
     * Opens a dialog that asks for a muid. Empty input shows a message and keeps the dialog open.
     * Input containing "gsoft" has every occurrence removed and is passed to loginDirect, so
     * "gsoft42" logs in with "42", and the dialog stays open while that request runs. Any other
     * input shows a message and closes the dialog.
     */
    private void showDirectLoginPopup() {

        final Dialog dialog = new Dialog(AppLogin.this);
        dialog.setContentView(R.layout.direct_login_pop);
        final EditText edtr_muid = dialog.findViewById(R.id.et_muid);
        Button btnSubmit = dialog.findViewById(R.id.btn_muid_login);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String stMUID = edtr_muid.getText().toString();
                if (edtr_muid.getText().toString().isEmpty()) {
                    AddMember.showMessage(AppLogin.this, "Enter Feedback", "e");
                } else if (edtr_muid.getText().toString().contains("gsoft")) {
                    stMUID = edtr_muid.getText().toString();
                    String muid = stMUID.replaceAll("gsoft", "");
                    loginDirect(muid);
                } else {
                    AddMember.showMessage(AppLogin.this, "Thank You", "e");
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        // Makes the dialog span the screen width and wrap its content height; getWindow is called
        // after show.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //GOOGLE SIGNIN
    private void startGoogleSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 7 is the one onActivityResult checks before it reads the sign-in result.
        startActivityForResult(signInIntent, 7);
    }


    private void showSignInCanceled() {
        AddMember.showMessage(AppLogin.this, "Canceled", "e");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 7 is handled; other results are passed to super and nothing more.
        if (requestCode == 7) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with ExitActivity.exitApplication, so back never
        // just pops this screen.
        ExitActivity.exitApplication(AppLogin.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The light status bar flag draws dark icons, which matches the white bar color set below.
        // setStatusBarColor exists only from Lollipop, which is why it is version-checked.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // THIS METHOD IS USED TO BIND THE LAYOUT
        binding = DataBindingUtil.setContentView(this, R.layout.a_app_login);

        // Read before fetchReferPoints is queued further down, so these fields hold the values
        // saved by an earlier run, not by this launch's fetch.
        SharedPreferences preferences = getSharedPreferences("appReferData", Context.MODE_PRIVATE);
        userPoints = preferences.getString("upts", "");
        referPoints = preferences.getString("rpts", "");
        maxOrg = preferences.getString("maxorg", "");
        String orgPoints = preferences.getString("orgpts", "");
        String ptsValue = preferences.getString("ptsvalue", "");
        String ptsUse = preferences.getString("ptsuse", "");

        // The library id is stored under the key "gHostelId"; the login handler writes it under
        // the same key.
        SharedPreferences prefs = getSharedPreferences("appRemember", Context.MODE_PRIVATE);
        savedUserName = prefs.getString("gUserName", "");
        savedPassword = prefs.getString("gUserPwd", "");
        savedLibraryId = prefs.getString("gHostelId", "");

        binding.llReferCode.setVisibility(View.GONE);
        // Both optional sections start hidden; the checkbox listeners and fillSavedCredentials
        // show them when needed.
        binding.llLibraryId.setVisibility(View.GONE);
        //GOOGLE SIGNIN
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Auto-manage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = builder.build();

        androidx.core.view.ViewCompat.setElevation(binding.cvLoginTab, 5);
        androidx.core.view.ViewCompat.setElevation(binding.cvSignupTab, 5);

        binding.cbHaveReferCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    binding.llReferCode.setVisibility(View.VISIBLE);
                } else {
                    binding.llReferCode.setVisibility(View.GONE);
                }
            }
        });

        // Checking the box shows the library-id field and hides forgot-password and the non-member
        // options; unchecking reverses this. Either way the library id is cleared, so switching
        // modes never carries an old id into a login.
        binding.cbMemberLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    binding.llLibraryId.setVisibility(View.VISIBLE);
                    binding.tvForgotPassword.setVisibility(View.GONE);
                    binding.llNonMemberOptions.setVisibility(View.GONE);
                } else {
                    binding.llLibraryId.setVisibility(View.GONE);
                    binding.tvForgotPassword.setVisibility(View.VISIBLE);
                    binding.llNonMemberOptions.setVisibility(View.VISIBLE);
                }

                binding.etLibraryId.setText("");

            }
        });

        binding.btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startGoogleSignIn();

            }
        });

        // Runs on every creation; its result only updates "appReferData" for the next read.
        fetchReferPoints();

        // Switches to signup by hiding the keyboard, swapping the tab backgrounds, forms and text
        // colors, and rebuilding the card params: the login card gets weight 0.65 and the signup
        // card 0.35, each with a 40-pixel bottom margin. The login tab handler applies the
        // mirror-image values.
        binding.cvSignupTab.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Hide the keyboard if a view has focus
                View view = getCurrentFocus();
                // getCurrentFocus can be null when no view has focus, and hideSoftInputFromWindow
                // needs a window token from a view.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                binding.llLoginTab.setBackgroundColor(Color.WHITE);
                binding.llSignupTab.setBackgroundResource(R.drawable.demogradient);

                binding.llLoginForm.setVisibility(View.GONE);
                binding.llSignupForm.setVisibility(View.VISIBLE);

                binding.tvLoginTab.setTextColor(Color.parseColor("#a9a9a9"));
                binding.tvSignupTab.setTextColor(Color.parseColor("#ffffff"));

                LinearLayout.LayoutParams fitnessBtnParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        .65f
                );
                fitnessBtnParams.setMargins(0, 0, 0, 40);
                binding.cvLoginTab.setLayoutParams(fitnessBtnParams);

                LinearLayout.LayoutParams fitnessTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        .35f
                );
                fitnessTextParams.setMargins(0, 0, 0, 40);
                binding.cvSignupTab.setLayoutParams(fitnessTextParams);
            }
        });

        // Mirror of the signup tab handler: the signup card takes weight 0.65 and the login card
        // 0.35.
        binding.cvLoginTab.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Hide the keyboard if a view has focus
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }


                binding.llSignupTab.setBackgroundColor(Color.WHITE);
                binding.llLoginTab.setBackgroundResource(R.drawable.demogradient);

                binding.llSignupForm.setVisibility(View.GONE);
                binding.llLoginForm.setVisibility(View.VISIBLE);

                binding.tvLoginTab.setTextColor(Color.parseColor("#ffffff"));
                binding.tvSignupTab.setTextColor(Color.parseColor("#a9a9a9"));

                LinearLayout.LayoutParams fitnessBtnParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        .65f
                );
                fitnessBtnParams.setMargins(0, 0, 0, 40);
                binding.cvSignupTab.setLayoutParams(fitnessBtnParams);

                LinearLayout.LayoutParams fitnessTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        .35f
                );
                fitnessTextParams.setMargins(0, 0, 0, 40);
                binding.cvLoginTab.setLayoutParams(fitnessTextParams);

            }
        });


        binding.tvForgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                Intent intent = new Intent(AppLogin.this, ForgotPassword.class);
                startActivity(intent);

            }
        });

        // Validates in order: email, password, then for members a library id that is non-empty and
        // at least 4 characters, so "GL1" is rejected while "GL-1" passes and is sent as "1".
        // Remember-me is saved or cleared before the request, whatever the login result.
        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String stEml = binding.etLoginEmail.getText().toString();
                String stPass = binding.etLoginPassword.getText().toString();
                String stlibId = binding.etLibraryId.getText().toString();
                boolean chkMem = binding.cbMemberLogin.isChecked();

                if (stEml.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.insrt_eml), "e");

                } else if (stPass.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.enter_password), "e");
                } else if (chkMem && stlibId.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.entr_lib_id), "e");
                } else if (chkMem && stlibId.length() < 4) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.ivld_lib_id), "e");
                } else {
                    if (binding.cbRemember.isChecked()) {
                        SharedPreferences.Editor editRem;
                        editRem = getSharedPreferences("appRemember", Context.MODE_PRIVATE).edit();
                        editRem.putString("gUserName", stEml);
                        editRem.putString("gUserPwd", stPass);
                        // A non-member login stores an empty library id, so the next
                        // fillSavedCredentials leaves member mode off.
                        if (chkMem) {
                            editRem.putString("gHostelId", stlibId);
                        } else {
                            editRem.putString("gHostelId", "");
                        }
                        editRem.apply();
                    } else {
                        SharedPreferences.Editor editClr;
                        editClr = getSharedPreferences("appRemember", Context.MODE_PRIVATE).edit();
                        // Unchecking remember-me wipes every key in "appRemember", so onCreate
                        // finds no saved username next time.
                        editClr.clear();
                        editClr.apply();
                    }

                    loginUser(stEml, stPass, stlibId, chkMem, "Direct");
                }

            }
        });

        // Checks in order: name, email, mobile, password, password match, then a referral code
        // only when cbHaveReferCode is checked. The first failing check shows its message and
        // stops. A passing form registers with source "Direct", so a server rejection shows
        // showUserExistsDialog.
        binding.btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String stName = binding.etName.getText().toString();
                String stEml = binding.etEmail.getText().toString();
                String stMobNo = binding.etMobile.getText().toString();
                String stPassword = binding.etPassword.getText().toString();
                String stCnfrm = binding.etConfirmPassword.getText().toString();
                String stReferCode = binding.etReferCode.getText().toString();

                boolean chkCode = binding.cbHaveReferCode.isChecked();

                if (stName.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.nm_is_empty), "e");
                } else if (stEml.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.eml_empty), "e");
                } else if (stMobNo.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.mob_empty), "e");
                } else if (stPassword.isEmpty()) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.pserd_empty), "e");

                } else if (!stPassword.equals(stCnfrm)) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.pswrd_nt_mtch), "e");
                } else if (chkCode && stReferCode.equals("")) {
                    AddMember.showMessage(AppLogin.this,
                            getResources().getString(R.string.entr_rfrl_cd), "e");
                } else {
                    registerUser(stName, stEml,
                            stMobNo, stPassword,
                            stReferCode, "Direct");
                }
            }
        });

        binding.tvGetHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AppLogin.this, GetHelp.class);
                startActivity(intent);
            }
        });

        binding.ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plain TYPE_CLASS_TEXT shows the characters; the hide handler restores the
                // password variation.
                binding.etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                binding.ivShowPassword.setVisibility(View.GONE);
                binding.ivHidePassword.setVisibility(View.VISIBLE);
                // Puts the cursor back at the end after the input type change.
                binding.etLoginPassword.setSelection(binding.etLoginPassword.getText().length());

            }
        });


        binding.ivHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                binding.etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                binding.ivHidePassword.setVisibility(View.GONE);
                binding.ivShowPassword.setVisibility(View.VISIBLE);
                binding.etLoginPassword.setSelection(binding.etLoginPassword.getText().length());
            }
        });

        // Runs after all listeners are attached, which fillSavedCredentials relies on for the
        // member checkbox.
        if (!savedUserName.equals("")) {
            fillSavedCredentials();
        }

        // The link is hidden here, so its listener runs only if something makes it visible again.
        binding.tvDirectLogin.setVisibility(View.GONE);
        binding.tvDirectLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirectLoginPopup();

            }
        });
    }

    /**
     * Required by the interface that enableAutoManage uses; connection failures produce no action.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a connected client is released: stopAutoManage undoes the registration made in
        // onCreate and disconnect closes the connection.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

}
