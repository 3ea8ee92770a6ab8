/*
 * Runs a form for creating or editing a library plan and posting it to the server. onCreate reads
 * the session and selected-library ids from shared preferences, wires the views and fills the type
 * spinner. It then picks add or update mode from whether the launching intent carries a "planData"
 * extra, and in update mode it fills the form from that plan. Spinner selections and the submit
 * click copy the form into instance fields, and the click checks them in a fixed order before
 * submitNewPlan or submitPlanUpdate posts those fields with Volley. A success reply opens
 * ManagePlan and closes this screen, while a rejection from the server shows its message in a
 * dialog.
 */
package com.fenbevex.golibrary.planmaster.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.common.plan.Plan;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form values in instance fields rather than locals, because the anonymous getParams
 * overrides read those fields when Volley builds the request body.
 */
public class AddPlan extends AppCompatActivity {

    /**
     * The response and error listeners dismiss whatever dialog this field holds when they run, so
     * each submit call stores its freshly shown dialog here before queuing the request.
     */
    ProgressDialog progressDialog;

    //variables
    String planType = "", planName = "", logBy ="", memberUid = "", libraryId = "",
    price = "", duration = "", ptDuration = "", description = "";

    //defined variables
    String editId = "", submitMode = "";

    //plan
    Plan planToEdit;

    //defined views
    ArrayList<String> planTypes;
    /**
     * Its row positions index planTypes, and the selection listener uses that index to set
     * planType.
     */
    Spinner typeSpinner;
    /**
     * Backs the spinner with planTypes; fillForm looks up row positions in it by their label text.
     */
    ArrayAdapter<String> typeAdapter;
    /**
     * Read and trimmed in the submit click handler; fillForm writes into them in update mode.
     */
    EditText nameInput, amountInput, durationInput, descriptionInput;
    /**
     * Labelled Submit or Update in onCreate depending on the mode, and the click handler picks the
     * add or update request from submitMode.
     */
    Button submitButton;

    //method will submit plan to cloud
    private void submitNewPlan() {

        // A new dialog is shown for this request and stays until one of the two listeners
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        // Only the Full Day label is rewritten before sending: removing the non-letters and
        // lowering the case turns "Full Day" into "fullday", while labels such as "Morning" are
        // sent unchanged; fillForm maps "Fullday" back to this row.
        if (planType.equalsIgnoreCase("Full Day")) {
            planType = planType.replaceAll("[^A-Za-z]+","").toLowerCase();
        }

        // Posts the form-encoded fields from getParams to the add endpoint; Volley delivers the
        // reply or the error to these listeners on the main thread.
        StringRequest request = new StringRequest(Request.Method.POST,
            ApiConstants.BASE_URL + "api_v1/add_plan.php", new Response.Listener < String >  ()
            {
                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();

                    // The body goes through the project's parser, and the code below reads "error"
                    // as a string, so only the exact text "false" counts as success.
                    JsonResponseParser parser = new JsonResponseParser(response);
                    JSONObject serverResp = parser.parse();

                    try {
                        //check api response
                        if (serverResp.getString("error").equals("false")) {

                            //show success msg
                            AddMember.showMessage(AddPlan.this,
                                getResources().getString(R.string.pln_added_success), "s");

                            //back to manage plans
                            Intent start = new Intent(getBaseContext(), ManagePlan.class);
                            // Opens a new plan list so the added plan is fetched again, then
                            // finishes this screen so the form is not left on the back stack.
                            startActivity(start);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                            finish();
                        }
                        else {
                            // The add endpoint's rejection text is read from "msg", while the
                            // update and delete replies use "error_msg".
                            String responseMsg = serverResp.getString("msg");

                            //show error msg
                            if (!AddPlan.this.isFinishing()) {

                                // Reached only while the activity is not finishing, since the
                                // reply can arrive after the user has left; the keyboard is hidden
                                // first so it does not cover the dialog.
                                hideKeyboard();

                                //show dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AddPlan.this, R.style.MyDialogTheme);
                                builder.setCancelable(true);
                                builder.setMessage(responseMsg);
                                // The OK button has no action beyond closing the dialog, and with
                                // setCancelable(true) back also dismisses it.
                                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    }
                    catch (JSONException e) {
                        // A reply without "error" or "msg" is logged and shows an error
                        // message.
                        e.printStackTrace();
                        AddMember.showMessage(AddPlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }
            }
            ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    //hide pbar
                    progressDialog.dismiss();
                    // Any Volley failure, such as no connection, a timeout or an error status
                    // code, ends here with the generic message.
                    AddMember.showMessage(AddPlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }){
            @Override
            protected Map< String , String > getParams() {
                // Volley calls this when it encodes the body, so the values sent are whatever the
                // fields hold at that moment, which the click handler set just before submitting.
                Map< String, String> params = new HashMap < > ();
                params.put("plan_name", planName);
                // Carries the spinner label, with Full Day already rewritten to its lower-case
                // form above.
                params.put("type", planType);
                params.put("duo", duration);
                params.put("pt_duo", ptDuration);
                params.put("description", description);
                params.put("price", price);
                // memberUid and logBy come from the appSession preferences and libraryId from
                // selectedLib, all read in onCreate with "" when absent.
                params.put("muid", memberUid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };

        //set retry policy
        int socketTimeOut = 500000;
        // Each attempt may wait 500000 ms (500 s). retry() rethrows the error, so Volley makes no
        // further attempt and hands the error to the error listener.
        // getCurrentRetryCount is only the value reported.
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeOut;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };

        request.setRetryPolicy(retryPolicy);
        // The request queue is created once and shared by later calls.
        ScreenQueue.of(AddPlan.this).add(request);

    }

    //method will submit plan update to cloud
    private void submitPlanUpdate() {

        // Same flow as submitNewPlan, but with a fixed English title, the update endpoint and an
        // extra "edit" field holding the plan id.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating...");
        progressDialog.show();

        if (planType.equalsIgnoreCase("Full Day")) {
            planType = planType.replaceAll("[^A-Za-z]+","").toLowerCase();
        }

        StringRequest request = new StringRequest(Request.Method.POST,
            ApiConstants.BASE_URL + "api_v1/update_plan.php", new Response.Listener < String >  ()
            {
                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();

                    JsonResponseParser parser = new JsonResponseParser(response);
                    JSONObject serverResp = parser.parse();

                    try {
                        //check api response
                        if (serverResp.getString("error").equals("false")) {

                            //show success msg
                            AddMember.showMessage(AddPlan.this,
                                "Plan Updated Successfully", "s");

                            //back to manage plans
                            Intent start = new Intent(getBaseContext(), ManagePlan.class);
                            startActivity(start);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                            finish();
                        }
                        else {
                            // The update endpoint puts its rejection text under "error_msg"; if
                            // that key is missing, getString throws and the catch below shows the
                            // update failure message instead.
                            String responseMsg = serverResp.getString("error_msg");

                            //show error msg
                            if (!AddPlan.this.isFinishing()) {

                                hideKeyboard();

                                //show dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AddPlan.this, R.style.MyDialogTheme);
                                builder.setCancelable(true);
                                builder.setMessage(responseMsg);
                                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        AddMember.showMessage(AddPlan.this, "Plan Update Failed", "e");
                    }
                }
            }
            ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    //hide pbar
                    progressDialog.dismiss();
                    AddMember.showMessage(AddPlan.this, "Plan Update Failed", "e");
                }
            }){
            @Override
            protected Map< String , String > getParams() {
                Map< String, String> params = new HashMap < > ();
                // editId is set from the plan object in fillForm and identifies which plan the
                // endpoint changes.
                params.put("edit", editId);
                params.put("plan_name", planName);
                params.put("type", planType);
                params.put("duo", duration);
                params.put("pt_duo", ptDuration);
                params.put("description", description);
                params.put("price", price);
                params.put("muid", memberUid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };

        //set retry policy
        int socketTimeOut = 500000;
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeOut;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };

        // Uses the same 500 s, single-attempt retry policy as the add request.
        request.setRetryPolicy(retryPolicy);
        ScreenQueue.of(AddPlan.this).add(request);

    }

    //method will hide keyboard if open
    private void hideKeyboard() {
        // only if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS asks the system to hide the keyboard unless it was forced open.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //method will fill the form if plan is non null
    private void fillForm() {

        //get plan details
        editId = planToEdit.getId();
        // Needs planToEdit non-null and the inputs and typeAdapter already set up, which onCreate
        // ensures by calling setupPlanTypes before this method.
        String name = planToEdit.getPlanName();
        String amount = planToEdit.getPrice();
        String duration = planToEdit.getDuration();
        String description = planToEdit.getDescription();
        String type = planToEdit.getType();

        //set info on views
        nameInput.setText(name);
        // Price and duration are shown as the stored strings, so on submit they go through the
        // same checks as new input.
        amountInput.setText(amount);
        durationInput.setText(duration);
        descriptionInput.setText(description);

        //place cursor at end of name text
        nameInput.setSelection(nameInput.getText().length());


        //get spinner id and set
        if (type != null) {
            // Matches the stored type to a spinner row ignoring case; a null or unknown type
            // leaves the spinner on its prompt row, so the user has to pick a type again.
            if (type.equalsIgnoreCase("Morning")) {
                int spinnerPosition = typeAdapter.getPosition("Morning");
                typeSpinner.setSelection(spinnerPosition);
            } else if (type.equalsIgnoreCase("Afternoon")) {
                int spinnerPosition = typeAdapter.getPosition("Afternoon");
                typeSpinner.setSelection(spinnerPosition);
            } else if (type.equalsIgnoreCase("Evening")) {
                int spinnerPosition = typeAdapter.getPosition("Evening");
                typeSpinner.setSelection(spinnerPosition);
            } else if (type.equalsIgnoreCase("Night")) {
                int spinnerPosition = typeAdapter.getPosition("Night");
                typeSpinner.setSelection(spinnerPosition);
            } else if (type.equalsIgnoreCase("Fullday")) {
                int spinnerPosition = typeAdapter.getPosition("Full Day");
                typeSpinner.setSelection(spinnerPosition);
            }
        }

    }

    //method will setup plan types
    private void setupPlanTypes() {

        // Row 0 is a prompt, not a type; the submit handler rejects it by comparing labels, so
        // this text and the text in that check must stay identical.
        planTypes = new ArrayList < String> ();
        planTypes.add("Select Your Plan Type");
        planTypes.add("Morning");
        planTypes.add("Afternoon");
        planTypes.add("Evening");
        planTypes.add("Night");
        planTypes.add("Full Day");

        // R.layout.spinner_item styles the closed spinner and the platform layout styles the rows
        // of the open drop-down.
        typeAdapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.spinner_item, planTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
    }

    //override on back press
    @Override
    public void onBackPressed() {
        //back to manage plans
        Intent start = new Intent(this, ManagePlan.class);
        // Back opens a new ManagePlan with a slide animation and finishes this screen instead of
        // returning to the previous entry on the stack.
        startActivity(start);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(AddPlan.this, "");
        //set content view
        setContentView(R.layout.a_add_plan);


        //get session details
        SharedPreferences userDetails = getSharedPreferences("appSession",
                MODE_PRIVATE);
        // Missing session values default to "" and are then sent as empty fields in the add and
        // update requests.
        logBy = userDetails.getString("uid", "");
        memberUid = userDetails.getString("muid", "");
        String permission = userDetails.getString("permission", "");

        SharedPreferences selectedLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        // Posted as "library_id" with each add or update request.
        libraryId  = selectedLib.getString("libId", "");


        //views
        typeSpinner = (Spinner) findViewById(R.id.sp_pType);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainll);
        nameInput = (EditText) findViewById(R.id.et_planName);
        amountInput = (EditText) findViewById(R.id.et_planAmount);
        durationInput = (EditText) findViewById(R.id.et_pDuration_gym);
        descriptionInput = (EditText) findViewById(R.id.et_pDesc);
        submitButton = (Button) findViewById(R.id.btn_submit);

        //set up views
        setupPlanTypes();

        //check activity mode
        if (getIntent().getSerializableExtra("planData") != null) {

            //get plan oject
            planToEdit = (Plan) getIntent().getSerializableExtra("planData");

            //set action bar title
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edt_pln));

            //set button text
            submitButton.setText(getResources().getString(R.string.update));

            //update mode
            submitMode = "update";

            if (planToEdit != null) {
                //fill form
                fillForm();
            }
        }
        else {

            //set action bar title
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.add_plan));

            //set button text
            submitButton.setText(getResources().getString(R.string.submit));

            //add mode
            submitMode = "add";
        }

        //item on click listeners
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> parent, View view, int position, long id) {
                // Stores the label of the chosen row, for example position 5 gives "Full Day";
                // until this runs, planType keeps its initial "".
                planType = planTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The handler reads every input and then checks in order: a type other than the prompt,
        // then a non-empty name, price and duration, then a duration of one to nine digits that is
        // not zero. The first failure hides the keyboard and shows its message, and only a full
        // pass sends a request. For example "007" passes and is sent as typed. The nine-digit cap
        // keeps Integer.parseInt within int range, since 999999999 is below 2147483647. Price is
        // only checked for being non-empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //get data
                planName = nameInput.getText().toString().trim();
                // Trimmed, so a field holding only spaces counts as empty and fails its check.
                price = amountInput.getText().toString().trim();
                // The zero check parses this value as an int once it is at most nine digits.
                // "0", "00", "1.5" and longer numbers are rejected.
                duration = durationInput.getText().toString().trim();
                // Description is not checked and may be sent empty.
                description = descriptionInput.getText().toString().trim();

                //check if valid
                if (planType.equalsIgnoreCase("Select Your Plan Type")) {

                    //hide keyboard
                    hideKeyboard();

                    //show error
                    AddMember.showMessage(AddPlan.this,
                        getResources().getString(R.string.slct_pln_typ), "e");

                } else if (planName.equals("")) {

                    //hide keyboard
                    hideKeyboard();

                    //show error
                    AddMember.showMessage(AddPlan.this,
                        getResources().getString(R.string.entr_pln_nm), "e");

                } else if (price.equals("")) {

                    //hide keyboard
                    hideKeyboard();

                    //show error
                    AddMember.showMessage(AddPlan.this,
                        getResources().getString(R.string.entr_pln_amt), "e");

                } else if (duration.equals("")) {

                    //hide keyboard
                    hideKeyboard();

                    //show error
                    AddMember.showMessage(AddPlan.this,
                        getResources().getString(R.string.entr_pln_durtn), "e");

                } else if (!duration.matches("\\d{1,9}") || Integer.parseInt(duration) == 0) {

                    //hide keyboard
                    hideKeyboard();

                    //show error
                    AddMember.showMessage(AddPlan.this,
                        getResources().getString(R.string.durtn_vldtn), "e");

                } else {

                    //check submit mode
                    if (submitMode.equals("add")) {
                        //submit
                        submitNewPlan();
                    }
                    else {
                        //update plan
                        submitPlanUpdate();
                    }
                }
            }
        });
    }

}
