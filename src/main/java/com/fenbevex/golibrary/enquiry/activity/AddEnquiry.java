/*
 * Collects the details of a library enquiry on one screen and sends them to the server, either
 * creating a new enquiry or updating the one passed in through the launching Intent. onCreate
 * reads the session and library ids, binds the views and picks "add" or "update" mode, and the
 * plan spinner is filled by an asynchronous Volley request. Pressing submit copies the field text
 * into shared String fields, validates them and posts them through addEnquiry or updateEnquiry.
 * Those two request bodies are built from the same fields, so readInputs must run before
 * validateAndSubmit for the values sent to be current. On success the screen opens ManageEnquiry
 * and finishes itself.
 */
package com.fenbevex.golibrary.enquiry.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.enquiry.model.EnquiryData;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEnquiry extends AppCompatActivity {
    /**
     * Set to "add" or "update" in onCreate; validateAndSubmit sends any value other than "add" to
     * updateEnquiry, and loadPlans moves the spinner selection only in "update".
     */
    String mode = "";
    LinearLayout rootLayout;
    EditText enquiryNoInput, customerNameInput, customerPhoneInput, customerAddressInput, amountInput, descriptionInput;
    TextView dateText, followupDateText;

    String planName;
    /**
     * The four plan lists are parallel: addPlan and the placeholder branches append to all of them
     * together, so one spinner position indexes the same plan in each list.
     */
    ArrayList<String> planNames;
    Spinner planSpinner;
    /**
     * Starts empty so the request body still carries a "package" value when no plan has been
     * picked.
     */
    String planId = "";
    ArrayList<String> planIds;
    ArrayList<String> planDurations;
    String planDuration;
    ArrayAdapter<String> planAdapter;
    ArrayList<String> planPrices;

    String enquiryTypeName;
    ArrayList<String> enquiryTypeNames;
    Spinner enquiryTypeSpinner;
    String enquiryTypeId = "";
    ArrayList<String> enquiryTypeIds;

    String customerTypeName;
    ArrayList<String> customerTypeNames;
    Spinner customerCategorySpinner;

    String customerTypeId = "";
    ArrayList<String> customerTypeIds;
    ProgressDialog progressDialog;

    /**
     * Copies of the field text taken by readInputs; getParams in both requests reads these rather
     * than the views, so edits made after submit is pressed are not sent.
     */
    String description = "", enquiryId = "", customerName = "",
            customerAddress = "", customerPhone = "", followupDateTime = "";
    String logBy, memberUid, libraryId;
    Button submitButton;

    /**
     * Set only when the Intent carries "enquiryData"; its id becomes enquiryId, which
     * updateEnquiry sends as "edit".
     */
    EnquiryData enquiryData;
    LinearLayout finalizationLayout;
    EditText finalizationInput;
    String finalization = "";

    /**
     * Creates a new enquiry by POSTing the customer fields, selected type ids, plan id, split
     * follow-up date and time, and session ids to add_enquiry.php.
     */
    private void addEnquiry() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        StringRequest request = new StringRequest(
                Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_enquiry.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the response cannot be read.
                        progressDialog.dismiss();
                        JsonResponseParser responseParser = new JsonResponseParser(response);
                        JSONObject jsonObject = responseParser.parse();
                        try {
                            // The server reports success as the string "false" in its "error" key;
                            // any other value is treated as a failure and its "error_msg" is
                            // shown.
                            if (jsonObject.getString("error").equals("false")) {
                                String string = jsonObject.getString("msg");
                                AddMember.showMessage(AddEnquiry.this, string, "s");

                                // On success the list screen is opened and this activity finished,
                                // so the back button does not return to the filled-in form.
                                Intent i = new Intent(AddEnquiry.this.getBaseContext(), ManageEnquiry.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            } else {
                                hideKeyboard();
                                String string = jsonObject.getString("error_msg");
                                // The dialog is skipped while the activity is finishing, because
                                // showing a window for an activity that is going away makes
                                // Android throw a bad-token error.
                                if (!isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AddEnquiry.this, R.style.MyDialogTheme);
                                    builder.setCancelable(true);
                                    builder.setMessage(string);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            // A missing "error", "msg" or "error_msg" key ends up here and is
                            // reported with the same Snackbar as a network failure.
                            e.printStackTrace();
                            Snackbar.make(rootLayout, "Enquiry could not be saved, please try again", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                hideKeyboard();
                Snackbar.make(rootLayout, "Enquiry could not be saved, please try again", Snackbar.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it encodes the POST body, so it reads the String fields at
            // send time, after readInputs has filled them.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", customerName);
                params.put("number", customerPhone);
                params.put("address", customerAddress);
                params.put("ientry", description);
                params.put("iinq_type", enquiryTypeId);
                params.put("icust_type", customerTypeId);
                params.put("package", planId);
                // the follow-up text holds the date and the time separated by a space
                String strFollowdate = followupDateTime.substring(0, followupDateTime.indexOf(" "));
                // The date is the text before the first space and the time the text after the last
                // space; followupDateTime must contain a space here, which validateAndSubmit alone
                // does not check.
                String strFTime = followupDateTime.substring(followupDateTime.lastIndexOf(" ") + 1);
                params.put("ifollowup", strFollowdate);
                params.put("ifollowuptime", strFTime);
                params.put("muid", memberUid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // Volley treats getCurrentTimeout as milliseconds, so each attempt may wait 50 seconds;
        // because retry rethrows the error, the first timeout or failure goes straight to the
        // error listener without another attempt.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        // The request runs asynchronously; both listeners are called back on the main thread,
        // which is why they can touch the views directly.
        ScreenQueue.of(AddEnquiry.this).add(request);
    }


    /**
     * Sends the edited enquiry to update_enquiry.php; the body matches addEnquiry's plus the
     * enquiry id under "edit" and the finalization text, and errors are shown with
     * AddMember.showMessage rather than a Snackbar.
     */
    private void updateEnquiry() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();

        StringRequest request = new StringRequest(
                Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_enquiry.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        JsonResponseParser responseParser = new JsonResponseParser(response);
                        JSONObject jsonObject = responseParser.parse();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                // Unlike addEnquiry, the server's "msg" is not read here; a fixed
                                // text is shown instead.
                                AddMember.showMessage(AddEnquiry.this, "Enquiry Updated Successfully", "s");

                                Intent i = new Intent(AddEnquiry.this.getBaseContext(), ManageEnquiry.class);
                                startActivity(i);
                                finish();
                            } else {
                                hideKeyboard();
                                String string = jsonObject.getString("error_msg");
                                if (!isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AddEnquiry.this, R.style.MyDialogTheme);
                                    builder.setCancelable(true);
                                    builder.setMessage(string);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            // Dismissing again is harmless; the dialog was already closed at the
                            // top of onResponse.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(AddEnquiry.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                hideKeyboard();
                AddMember.showMessage(AddEnquiry.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("edit", enquiryId);
                params.put("name", customerName);
                params.put("number", customerPhone);
                params.put("address", customerAddress);
                params.put("ientry", description);
                params.put("iinq_type", enquiryTypeId);
                params.put("icust_type", customerTypeId);
                params.put("package", planId);
                // the follow-up text holds the date and the time separated by a space
                String strFollowdate = followupDateTime.substring(0, followupDateTime.indexOf(" "));
                String strFTime = followupDateTime.substring(followupDateTime.lastIndexOf(" ") + 1);
                params.put("ifollowup", strFollowdate);
                params.put("ifollowuptime", strFTime);
                // Finalization is sent only on update; in add mode its input stays hidden.
                params.put("ifinalization", finalization);
                params.put("muid", memberUid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // Same policy as in addEnquiry: 50-second timeout and no retry.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        ScreenQueue.of(AddEnquiry.this).add(request);
    }

    /**
     * Checks the fields in a fixed order: name, phone, follow-up date, description. Only the first
     * empty one is reported and focused, and a request is sent only when all four are non-empty.
     */
    private void validateAndSubmit() {
        if (customerName.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, getResources().getString(R.string.ops_name_empty), Snackbar.LENGTH_LONG).show();
            customerNameInput.setError(getResources().getString(R.string.ops_name_empty));
            customerNameInput.requestFocus();
        } else if (customerPhone.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, getResources().getString(R.string.enrt_phn_no), Snackbar.LENGTH_LONG).show();
            customerPhoneInput.setError(getResources().getString(R.string.enrt_phn_no));
            customerPhoneInput.requestFocus();
        } else if (followupDateTime.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, getResources().getString(R.string.entr_flwup_dt), Snackbar.LENGTH_LONG).show();
            followupDateText.requestFocus();
        } else if (description.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout, getResources().getString(R.string.insert_description), Snackbar.LENGTH_LONG).show();
            descriptionInput.setError(getResources().getString(R.string.insert_description));
            descriptionInput.requestFocus();
        } else if (mode.equals("add")) {
            addEnquiry();
        } else {
            updateEnquiry();
        }
    }

    /**
     * Copies the view text into the fields that getParams reads; it must run before
     * validateAndSubmit, as the submit listener does.
     */
    private void readInputs() {
        String strEnquiryDate = dateText.getText().toString();
        String strEnquiryNumber = enquiryNoInput.getText().toString();
        customerName = customerNameInput.getText().toString();
        customerAddress = customerAddressInput.getText().toString();

        customerPhone = customerPhoneInput.getText().toString();
        String strAmount = amountInput.getText().toString();
        followupDateTime = followupDateText.getText().toString();
        description = descriptionInput.getText().toString();
        finalization = finalizationInput.getText().toString();
    }

    /**
     * getCurrentFocus returns null when no view has focus, and then there is no window token to
     * hide the keyboard from, so nothing is done.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills the form from enquiryData for update mode and stores enquiryId for the "edit"
     * parameter; the plan selection is restored later, when loadPlans' response arrives.
     */
    private void populateFields() {
        enquiryId = enquiryData.getId();
        String strEnquiryDate = enquiryData.getEnquiryDate();
        String strName = enquiryData.getName();
        String strPhone = enquiryData.getPhone();
        String strAddress = enquiryData.getAddress();
        String strFollowdate = enquiryData.getFollowupDate();
        String strDescription = enquiryData.getDescription();
        String plan = enquiryData.getPlan();

        dateText.setText(strEnquiryDate);
        customerNameInput.setText(strName);
        customerAddressInput.setText(strAddress);
        customerPhoneInput.setText(strPhone);
        descriptionInput.setText(strDescription);
        followupDateText.setText(strFollowdate);
        // The enquiry's plan value is passed as the key that loadPlans uses to filter the list or
        // pick the selected entry.
        loadPlans(plan);

        // Moves each cursor to the end of its text, so typing continues after the loaded value
        // instead of before it.
        enquiryNoInput.setSelection(enquiryNoInput.getText().length());
        customerNameInput.setSelection(customerNameInput.getText().length());
        customerAddressInput.setSelection(customerAddressInput.getText().length());
        customerPhoneInput.setSelection(customerPhoneInput.getText().length());
        descriptionInput.setSelection(descriptionInput.getText().length());
    }

    /**
     * Fetches the library's plans and rebuilds the plan spinner. An empty key lists every plan
     * after a "select plan" placeholder; a numeric key lists every plan and selects the one whose
     * id matches; any other key lists only plans whose type equals it, ignoring case.
     */
    private void loadPlans(String planKey) {
        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planDurations = new ArrayList<>();
        planPrices = new ArrayList<>();
        Map<String, String> postParam = new HashMap<>();
        postParam.put("muid", memberUid);
        postParam.put("library_id", libraryId);
        // The four lists are recreated before the request is sent, so a second call replaces the
        // earlier entries instead of adding to them.
        Request<JSONArray> request = new JsonArrayRequest(
                ApiConstants.BASE_URL + "api_v1/view_plan.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray plans) {
                        // Holds the display label of the plan whose id matches a numeric key; it
                        // stays null when no id matches.
                        String selectItem = null;
                        // The placeholder is added only for an empty key, at index 0, so that
                        // position maps to an empty plan id in the parallel lists.
                        if (planKey.equals("")) {
                            planNames.add(getResources().getString(R.string.select_plan));
                            planIds.add("");
                            planDurations.add("");
                            planPrices.add("");
                        }
                        // A plan object that lacks one of the needed keys is logged and skipped;
                        // addPlan reads every key before appending, so a failure leaves the four
                        // lists aligned.
                        for (int i = 0; i < plans.length(); i++) {
                            try {
                                JSONObject jsonObject = plans.getJSONObject(i);

                                if (planKey.equalsIgnoreCase("")) {
                                    // Empty key: no filtering, every plan is listed after the
                                    // placeholder.
                                    addPlan(jsonObject);
                                } else if (planKey.matches("-?(0|[1-9]\\d*)")) {
                                    // a numeric key is a plan id: list all plans and remember the matching one
                                    if (planKey.equals(jsonObject.getString("id"))) {
                                        selectItem = jsonObject.getString("plan_name") + "(" + jsonObject.getString("type") + ")";
                                    }
                                    addPlan(jsonObject);
                                } else if (planKey.equalsIgnoreCase(jsonObject.getString("type"))) {
                                    // Non-numeric key is matched against the plan's type; for
                                    // example, a key of "monthly" keeps plans whose type is
                                    // "Monthly" and drops the rest.
                                    addPlan(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is made on each response; setting it makes the spinner
                        // report a selection, which updates planId and the amount field through
                        // onCreate's listener.
                        planAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, planNames);
                        planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        planSpinner.setAdapter(planAdapter);

                        // getPosition compares against labels built the same way as addPlan's, so
                        // selectItem must use the same "name(type)" format to be found.
                        if (mode.equals("update")) {
                            if (selectItem != null) {
                                int spinnerPosition = planAdapter.getPosition(selectItem);
                                planSpinner.setSelection(spinnerPosition);
                            } else {
                                // With no matching id, the code looks up the placeholder label
                                // instead.
                                int spinnerPosition = planAdapter.getPosition(getResources().getString(R.string.select_plan));
                                planSpinner.setSelection(spinnerPosition);
                            }
                        }
                        // The spinner is enabled both here and in the error listener, so it
                        // becomes usable whether or not the plan request succeeds.
                        planSpinner.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the spinner holds only the placeholder, whose empty id,
                // duration and price keep the lists aligned and let the form still be submitted
                // with no plan.
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDurations.add("");
                planPrices.add("");
                planAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, planNames);
                planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                planSpinner.setAdapter(planAdapter);
                planSpinner.setEnabled(true);
            }
        }, postParam);
        // The plan list uses a 500-second timeout and, like the submit requests, gives up on the
        // first failure.
        request.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(AddEnquiry.this).add(request);
    }

    /**
     * Appends one plan to all four lists in the same order; every key is read before anything is
     * appended, so a missing key adds nothing.
     */
    private void addPlan(JSONObject jsonObject) throws JSONException {
        // The label joins name and type, for example plan_name "Gold" and type "Monthly" give
        // "Gold(Monthly)"; loadPlans builds its selection label the same way.
        String name = jsonObject.getString("plan_name") + "(" + jsonObject.getString("type") + ")";
        String id = jsonObject.getString("id");
        String duration = jsonObject.getString("duo");
        String price = jsonObject.getString("price");
        planNames.add(name);
        planIds.add(id);
        planDurations.add(duration);
        planPrices.add(price);
    }

    /**
     * Sets up the screen, reads the session ids, picks the mode from the Intent and wires the
     * spinner, date and submit listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_enquiry);
        // Missing session values fall back to empty strings, which are then sent as "log_by" and
        // "muid".
        SharedPreferences preferences = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = preferences.getString("uid", "");
        memberUid = preferences.getString("muid", "");
        String permission = preferences.getString("permission", "");

        // The selected library id is kept in a separate preferences file and sent with every
        // request as "library_id".
        SharedPreferences preferencesLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = preferencesLib.getString("libId", "");

        rootLayout = findViewById(R.id.root);
        dateText = findViewById(R.id.tv_eDate);
        followupDateText = findViewById(R.id.tv_followup_date);

        enquiryNoInput = findViewById(R.id.et_eno);
        customerNameInput = findViewById(R.id.et_uName);
        customerPhoneInput = findViewById(R.id.et_eMobile);
        customerAddressInput = findViewById(R.id.et_uAddress);
        amountInput = findViewById(R.id.et_uAmount);
        descriptionInput = findViewById(R.id.et_enq_desc);

        enquiryTypeSpinner = findViewById(R.id.sp_etype);
        planSpinner = findViewById(R.id.sp_uPlan);
        customerCategorySpinner = findViewById(R.id.sp_cust_cat);

        submitButton = findViewById(R.id.btn_submit);
        finalizationLayout = findViewById(R.id.llfinalization);
        finalizationInput = findViewById(R.id.et_efinalization);

        // Hidden by default; it is shown only in update mode, once an enquiry has been loaded.
        finalizationLayout.setVisibility(View.GONE);
        // show today's date as the enquiry date
        Date cDate = Calendar.getInstance().getTime();
        // Today's date is shown in year-month-day form; populateFields overwrites it with the
        // stored enquiry date in update mode.
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
        dateText.setText(fDate);

        // The Intent's "enquiryData" extra decides the mode: present means editing an existing
        // enquiry, absent means adding one.
        if (getIntent().getSerializableExtra("enquiryData") != null) {

            enquiryData = (EnquiryData) getIntent().getSerializableExtra("enquiryData");
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edit_enq));

            submitButton.setText(getResources().getString(R.string.update));
            // In update mode, loadPlans is started from populateFields with the stored plan as its
            // key.
            mode = "update";
            if (enquiryData != null) {
                populateFields();
                finalizationLayout.setVisibility(View.VISIBLE);

            }
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ad_enq));
            submitButton.setText(getResources().getString(R.string.submit));
            mode = "add";
            // Add mode loads every plan with the placeholder first, so nothing is preselected.
            loadPlans("");
        }
        // Reads all four parallel lists at the chosen position and fills the amount field with
        // that plan's price; the placeholder row clears it to empty.
        planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lists are read at the adapter position, so they must match the list the
                // adapter was built from; loadPlans builds both from the same planNames object.
                planName = planNames.get(position);
                planId = planIds.get(position);

                planDuration = planDurations.get(position);
                String pAmount = planPrices.get(position);
                amountInput.setText(pAmount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Copies the chosen name and id from two lists that must stay index-aligned with this
        // spinner's entries.
        enquiryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                enquiryTypeName = enquiryTypeNames.get(position);
                enquiryTypeId = enquiryTypeIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        customerCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customerTypeId = customerTypeIds.get(position);
                customerTypeName = customerTypeNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Opens a date picker tagged "enqday"; which text view receives the picked date is left to
        // DatePickerFragment.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialogFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("showDialog", "enqday");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        // Opens the same picker with the tag "followday", which lets the fragment tell this field
        // apart from the enquiry date.
        followupDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("showDialog", "followday");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        // Submitting always reads the views first and then validates, so the request uses the text
        // shown at the moment of the click.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInputs();
                validateAndSubmit();
            }
        });

    }
}
