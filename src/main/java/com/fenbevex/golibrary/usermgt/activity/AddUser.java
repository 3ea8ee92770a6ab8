/*
 * Form screen that creates a new library user or edits an existing one, depending on whether the
 * starting intent carries a UserData under "uData". onCreate reads session and library ids from
 * shared preferences, builds the type spinner and, in edit mode, prefills the form. The submit
 * click copies the trimmed inputs and a permission string into fields, validates them in a fixed
 * order, and then calls addUser or updateUser. Each of those posts a Volley form request whose
 * getParams reads those same fields. A success response opens UserManagment and finishes this
 * screen, while any failure only shows a message and leaves the form as it is.
 */
package com.fenbevex.golibrary.usermgt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.usermgt.adapter.UserData;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends AppCompatActivity {

    EditText nameInput, phoneInput, emailInput, passwordInput, confirmPasswordInput;
    CheckBox viewCheck, editCheck, deleteCheck, printCheck, userCheck, collectionCheck, expenseCheck, hideMobileCheck;
    Spinner userTypeSpinner;
    /**
     * Holds the text of the spinner row last reported by the selection listener, so it is either
     * the prompt string or "Admin" or "Operator".
     */
    String accountType;
    Button submitButton;
    ArrayList<String> userTypes;
    ArrayAdapter<String> typeAdapter;
    /**
     * mode is "add" or "update", fixed in onCreate; editId stays "" in add mode and is filled by
     * populateForm in update mode; permissions is rebuilt on every submit.
     */
    String mode = "", permissions = "", managerUid, loggedByUid, libraryId, userName, userPhone, userEmail, userPassword, confirmPassword, editId = "";
    ProgressDialog progressDialog;
    /**
     * The user being edited, taken from the "uData" extra; it stays null in add mode.
     */
    UserData editUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_user);

        // The "appSession" store supplies the logged-in uid and the muid, and both are sent with
        // every request as log_by and muid.
        SharedPreferences preferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        loggedByUid = preferences.getString("uid", "");
        managerUid = preferences.getString("muid", "");
        preferences.getString("permission", "");
        preferences.getString("lib_id", "");

        SharedPreferences libPreference = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libPreference.getString("libName", "");
        // The library id comes from the separate "selectedLib" store and is sent as library_id.
        libraryId = libPreference.getString("libId", "");

        nameInput = (EditText) findViewById(R.id.et_uName);
        phoneInput = (EditText) findViewById(R.id.et_uPhone);
        emailInput = (EditText) findViewById(R.id.et_uEmail);
        passwordInput = (EditText) findViewById(R.id.et_uPwd);
        confirmPasswordInput = (EditText) findViewById(R.id.et_ucnfPwd);
        viewCheck = (CheckBox) findViewById(R.id.chk_view);
        editCheck = (CheckBox) findViewById(R.id.chk_edit);
        deleteCheck = (CheckBox) findViewById(R.id.chk_delete);
        printCheck = (CheckBox) findViewById(R.id.chk_print);
        userCheck = (CheckBox) findViewById(R.id.chk_user);
        collectionCheck = (CheckBox) findViewById(R.id.chk_collection);
        expenseCheck = (CheckBox) findViewById(R.id.chk_expense);
        hideMobileCheck = (CheckBox) findViewById(R.id.chk_hideMob);
        userTypeSpinner = (Spinner) findViewById(R.id.sp_uType);
        submitButton = (Button) findViewById(R.id.btn_submit);
        LinearLayout mainll = (LinearLayout) findViewById(R.id.mainll);

        // The spinner and typeAdapter must exist before populateForm runs, because populateForm
        // looks up spinner positions through typeAdapter.
        setupTypeSpinner();

        // A non-null "uData" extra is what selects update mode; without it the screen runs in add
        // mode.
        if (getIntent().getSerializableExtra("uData") != null) {
            editUser = (UserData) getIntent().getSerializableExtra("uData");
            // requireNonNull throws at once if this activity has no support action bar, rather
            // than failing later when setting the title.
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edt_usr));
            submitButton.setText(getResources().getString(R.string.update));
            mode = "update";

            // The form is prefilled only if the extra actually casts to a non-null UserData.
            if(editUser != null)
                populateForm();
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ad_usr));
            submitButton.setText(getResources().getString(R.string.submit));
            mode = "add";
        }

        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index maps straight into userTypes because the adapter is built on that same
                // list, so index 0 is the prompt row.
                accountType = userTypes.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = nameInput.getText().toString().trim();
                userPhone = phoneInput.getText().toString().trim();
                userEmail = emailInput.getText().toString().trim();
                userPassword = passwordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();

                // rebuild the permission list from the current checkbox states on every submit
                permissions = "";
                // The first check assigns rather than appends, which gives the same result because
                // permissions was just reset to "". Each label is the checkbox text, lowercased,
                // with a leading comma; for example, with View and Print checked the result is
                // ",view,print".
                if (viewCheck.isChecked())
                    permissions = "," + viewCheck.getText().toString().toLowerCase();
                if (editCheck.isChecked())
                    permissions = permissions + "," + editCheck.getText().toString().toLowerCase();
                if (deleteCheck.isChecked())
                    permissions = permissions + "," + deleteCheck.getText().toString().toLowerCase();
                if (printCheck.isChecked())
                    permissions = permissions + "," + printCheck.getText().toString().toLowerCase();
                if (userCheck.isChecked())
                    permissions = permissions + "," + userCheck.getText().toString().toLowerCase();
                if (collectionCheck.isChecked())
                    permissions = permissions + "," + collectionCheck.getText().toString().toLowerCase();
                if (expenseCheck.isChecked())
                    permissions = permissions + "," + expenseCheck.getText().toString().toLowerCase();
                if (hideMobileCheck.isChecked())
                    permissions = permissions + "," + hideMobileCheck.getText().toString().toLowerCase();

                // The checks run in order and only the first failure is reported. The prompt row
                // is rejected by matching it against the same resource string used to build the
                // spinner.
                if (accountType.equalsIgnoreCase(getResources().getString(R.string.slct_usr_typ))) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.slct_usr_typ), "e");
                } else if (userName.equals("")) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.pls_insrt_nm), "e");
                } else if (userPhone.equals("")) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.insrt_nmbr), "e");
                } else if (userEmail.equals("")) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.insrt_eml), "e");
                } else if (mode.equals("add") && userPassword.equals("")) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.enter_password), "e");
                } else if (mode.equals("add") && confirmPassword.equals("")) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.re_enter_password), "e");
                } else if (!userPassword.equals(confirmPassword)) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.pswrd_nt_mtch), "e");

                } else if (!viewCheck.isChecked() && !editCheck.isChecked() && !deleteCheck.isChecked() && !printCheck.isChecked() && !userCheck.isChecked() && !collectionCheck.isChecked() && !expenseCheck.isChecked()) {
                    AddMember.showMessage(AddUser.this, getResources().getString(R.string.gv_one_prmsn), "e");

                } else {
                    // Only input that passed every check reaches a request, and mode decides the
                    // endpoint.
                    if (mode.equals("add"))
                        addUser();
                    else
                        updateUser();

                }

            }
        });
    }

    /**
     * Shows a progress dialog and posts to add_user.php. Each callback dismisses the dialog before
     * reporting, so the dialog never outlives the request.
     */
    private void addUser() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();
        // getParams is only called when the request is sent, so it
        // reads the field values captured at the last submit click.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/add_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject responseObject = parser.parse();
                        try {
                            // Android's JSONObject.getString coerces non-string values, so both a
                            // boolean false and the string "false" count as success here.
                            if (responseObject.getString("error").equals("false")) {

                                AddMember.showMessage(AddUser.this, getResources().getString(R.string.usr_ad_dn), "s");
                                // On success this opens the user list and finishes the form, so
                                // Back does not return to the submitted form.
                                Intent i = new Intent(getBaseContext(), UserManagment.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                finish();
                            } else {
                                // A missing "error_msg" or "error" key throws JSONException, which
                                // lands in the catch below with a generic message.
                                String responseMsg = responseObject.getString("error_msg");

                                AddMember.showMessage(AddUser.this, responseMsg, "e");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(AddUser.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure closes the dialog and shows a message; the form
                        // keeps its input for another try.
                        progressDialog.dismiss();
                        AddMember.showMessage(AddUser.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("name", userName);
                params.put("phone_no", userPhone);
                params.put("email", userEmail);
                // The spinner text is lowercased, so "Admin" is sent as "admin" and "Operator" as
                // "operator".
                params.put("account_type", accountType.toLowerCase());
                params.put("password", userPassword);
                // A "(" is prefixed to the comma list; for example, ",view,print" is sent as
                // "(,view,print". populateForm reads stored strings by substring, so this prefix
                // does not affect the prefill.
                params.put("permission", "(" + permissions);
                params.put("muid", managerUid);
                params.put("log_by", loggedByUid);
                params.put("library_id", libraryId);

                return params;
            }

        };

        // The timeout is 500000 ms. retry rethrows the error immediately, so Volley never retries
        // and the first timeout or failure goes straight to the error listener. The reported retry
        // count does not change that.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        // The request is queued on the queue that ScreenQueue gives for this activity. The
        // callbacks run later and reference this activity.
        ScreenQueue.of(AddUser.this).add(postRequest);
    }

    /**
     * Same flow as addUser, but it posts to update_user.php and adds the edited user's id. The
     * password may be empty here.
     */
    private void updateUser() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating...");
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/update_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject responseObject = parser.parse();
                        try {
                            if (responseObject.getString("error").equals("false")) {

                                AddMember.showMessage(AddUser.this, getResources().getString(R.string.usr_updt_dn), "s");
                                Intent i = new Intent(getBaseContext(), UserManagment.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                finish();
                            } else {
                                String responseMsg = responseObject.getString("error_msg");

                                AddMember.showMessage(AddUser.this, responseMsg, "e");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(AddUser.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(AddUser.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // editId was set by populateForm; it is what tells the server which user to
                // change.
                params.put("edit", editId);
                params.put("name", userName);
                params.put("phone_no", userPhone);
                params.put("email", userEmail);
                params.put("account_type", accountType.toLowerCase());
                params.put("password", userPassword);
                params.put("permission", "(" + permissions);
                params.put("muid", managerUid);
                params.put("log_by", loggedByUid);
                params.put("library_id", libraryId);

                return params;
            }

        };

        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddUser.this).add(postRequest);
    }

    /**
     * Copies editUser into the form. Its id is kept in editId for updateUser, and the type is
     * mapped onto the spinner.
     */
    private void populateForm() {
        //get values
        editId = editUser.getId();
        String uName = editUser.getName(),
                uPhone = editUser.getPhone(),
                uType = editUser.getType(),
                uPermissions = editUser.getPermissions(),
                uEmail = editUser.getEmail()
                ;

        //set texts
        nameInput.setText(uName);
        phoneInput.setText(uPhone);
        emailInput.setText(uEmail);
        // Both password boxes are blanked, so a plain update sends an empty password, which the
        // submit checks allow in update mode.
        passwordInput.setText("");
        confirmPasswordInput.setText("");

        //move cursor to last
        nameInput.setSelection(nameInput.getText().length());
        phoneInput.setSelection(phoneInput.getText().length());
        emailInput.setSelection(emailInput.getText().length());
        passwordInput.setSelection(passwordInput.getText().length());
        confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());

        //permissions
        if (uPermissions.contains("view"))
            viewCheck.setChecked(true);
        if (uPermissions.contains("edit"))
            editCheck.setChecked(true);
        if (uPermissions.contains("delete"))
            deleteCheck.setChecked(true);
        if (uPermissions.contains("print"))
            printCheck.setChecked(true);
        if (uPermissions.contains("user"))
            userCheck.setChecked(true);
        if (uPermissions.contains("collection"))
            collectionCheck.setChecked(true);
        if (uPermissions.contains("expense"))
            expenseCheck.setChecked(true);
        if (uPermissions.contains("hide_mobile"))
            hideMobileCheck.setChecked(true);

        //spinner
        if (uType != null) {
            int spinnerPosition;
            // Any type other than "admin" (case-insensitive) selects Operator.
            if (uType.equalsIgnoreCase("admin")) {
                // getPosition returns the index in userTypes: Admin is 1 and Operator is 2.
                spinnerPosition = typeAdapter.getPosition("Admin");
            } else {
                spinnerPosition = typeAdapter.getPosition("Operator");
            }
            // Setting the selection also updates accountType through the listener once the spinner
            // reports it.
            userTypeSpinner.setSelection(spinnerPosition);
        }
    }

    /**
     * userTypes order is fixed: the localized prompt at 0, then "Admin" and "Operator". The
     * selection listener and populateForm depend on this order and these exact strings.
     */
    private void setupTypeSpinner() {
        userTypes = new ArrayList<>();
        userTypes.add(getResources().getString(R.string.slct_usr_typ));
        userTypes.add("Admin");
        userTypes.add("Operator");
        // spinner_item lays out the closed spinner row, and the platform dropdown layout below is
        // used for the open list.
        typeAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, userTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(typeAdapter);
    }

    /**
     * Back opens the user list and finishes this form instead of popping the task stack, matching
     * the transition used after a successful save.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, UserManagment.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
