/*
 * Lets a staff user pick a group of library members and send them one SMS built from a server
 * template. onCreate reads session and library ids from shared preferences and calls
 * loadRecipientGroups, which posts to the dashboard endpoint and turns each positive member count
 * into a RecipientGroup listed in the RecyclerView. A tap on a group reaches onGroupSelected,
 * which opens showBulkDialog; that dialog fetches templates into a spinner, rebuilds the read-only
 * message from the chosen template and its input fields, and keeps character and part counters in
 * step with the text. Send passes SendClickListener's checks and a confirmation dialog, then
 * reaches sendBulkMessage, which posts the message, both counts, the group type and the session
 * ids, and offers the subscription screen when the server reports an error.
 */
package com.fenbevex.golibrary.sms.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.bulksms.adapter.RecipientGroupAdapter;
import com.fenbevex.golibrary.bulksms.adapter.RecipientGroup;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.subscription.activity.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the RecipientGroupAdapter's click listener, so a tap on a listed group calls back
 * into onGroupSelected.
 */
public class SendBulkMessageNew extends AppCompatActivity implements RecipientGroupAdapter.GroupClickListener{

    /**
     * Shown while the group list loads; its visibility is swapped with typeRecycler in
     * loadRecipientGroups and its callbacks.
     */
    ProgressBar loadingBar;
    RecyclerView typeRecycler;
    /**
     * Replaced by a new list on every loadRecipientGroups call and handed to a fresh adapter when
     * the response succeeds.
     */
    List<RecipientGroup> recipientGroups;
    RecipientGroupAdapter groupAdapter;

    //Session Variable
    String loggedInUid = "";
    /**
     * Filled in onCreate from preferences, empty when the key is absent; sent as muid with every
     * request in this class.
     */
    String memberUid = "";
    String libraryId = "";
    /**
     * Appended to every composed message as the sign-off, so an empty value leaves the message
     * ending in a bare period.
     */
    String libraryName = "";
    /**
     * Set by the spinner listener to the id at the selected index; index 0 is the placeholder with
     * an empty id, which SendClickListener rejects.
     */
    String selectedTemplateId = "";
    /**
     * templateIds, templateTypes and templateContents are parallel lists indexed by spinner
     * position; loadSmsTemplates recreates all three and puts a placeholder at index 0.
     */
    private ArrayList<String> templateIds;
    private ArrayList<String> templateTypes;
    private ArrayList<String> templateContents;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * A new dialog is made for each send and is dismissed by whichever Volley callback runs.
     */
    ProgressDialog progressDialog;

    /**
     * Builds and shows the compose dialog for one group. The message box is disabled, so its text
     * comes only from the template branch in the spinner listener and from the field watchers,
     * each of which rebuilds the whole message. Each call inflates a new view, so nothing typed in
     * an earlier dialog carries over.
     */
    private void showBulkDialog(final RecipientGroup group){
        //Dialog and its properties
        View view = View.inflate(this, R.layout.dialog_sms, null);
        final Dialog dialogSetName = new Dialog(this);
        dialogSetName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSetName.setContentView(view);

        final LinearLayout singleSelection = dialogSetName.findViewById(R.id.ll_single);
        final LinearLayout multiSelection = dialogSetName.findViewById(R.id.ll_bulk);
        TextView tvDescription = dialogSetName.findViewById(R.id.tv_recipients);
        // The layout holds both a single-recipient and a bulk section; only the bulk one is shown
        // here.
        singleSelection.setVisibility(View.GONE);
        multiSelection.setVisibility(View.VISIBLE);

        tvDescription.setText(group.getCount()+" Recipients");

        final EditText etMessage = dialogSetName.findViewById(R.id.et_message);
        // Disabled, so the user changes the message only through the template-specific fields
        // below.
        etMessage.setEnabled(false);

        final LinearLayout llDiscount = dialogSetName.findViewById(R.id.llsmsDis);
        final LinearLayout llDiscountTill = dialogSetName.findViewById(R.id.llsmsDisTill);
        final LinearLayout llHoliday = dialogSetName.findViewById(R.id.llholiday);
        final LinearLayout llOpening = dialogSetName.findViewById(R.id.llopening);
        final LinearLayout llDue = dialogSetName.findViewById(R.id.llDue);

        final EditText etDiscount = dialogSetName.findViewById(R.id.et_smsDisc);
        final EditText etDiscountTill = dialogSetName.findViewById(R.id.et_smsDiscTill);
        final EditText etHolidayON = dialogSetName.findViewById(R.id.et_holidayRsn);
        final EditText etOpeningON = dialogSetName.findViewById(R.id.et_fromOpenRsn);
        final EditText etDueAgainst = dialogSetName.findViewById(R.id.et_dueAgainst);

        // All template fields start hidden; onItemSelected reveals the set that matches the chosen
        // type.
        llDiscount.setVisibility(View.GONE);
        llDiscountTill.setVisibility(View.GONE);
        llHoliday.setVisibility(View.GONE);
        llOpening.setVisibility(View.GONE);
        llDue.setVisibility(View.GONE);

        // The offer sentence uses both discount fields, so a change to either one rebuilds the
        // same sentence and overwrites the whole message.
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etMessage.setText("Dear Member, get flat "+etDiscount.getText().toString().trim()+" on joining the library before "+etDiscountTill.getText().toString().trim()+". Regards "+libraryName+".");
            }
        });

        // Builds the same sentence as the discount watcher, so the message reflects both fields
        // whichever was edited last.
        etDiscountTill.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                etMessage.setText("Dear Member, get flat "+etDiscount.getText().toString().trim()+" on joining the library before "+etDiscountTill.getText().toString().trim()+". Regards "+libraryName+".");
            }
        });

        // Each change to the holiday field rebuilds the holiday sentence from scratch.
        etHolidayON.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                etMessage.setText("Dear Member, we would like to inform you, that we have holiday on "+etHolidayON.getText().toString().trim()+". Regards "+libraryName+".");
            }
        });
        // Each change to the reopening field rebuilds the reopening sentence from scratch.
        etOpeningON.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                etMessage.setText("Dear Member, we will be back in operation from "+etOpeningON.getText().toString().trim()+", all members are kindly requested to join. Regards "+libraryName+".");
            }
        });

        // Also fires when the Due Amount branch prefills this field, so that branch's message is
        // built once here and again right after.
        etDueAgainst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                etMessage.setText("Dear Member, your payment is due against "+etDueAgainst.getText().toString().trim()+". Please pay to avoid any inconvenience. Always in your service. Regards "+libraryName+".");

            }
        });

        final TextView tv_msg_count = dialogSetName.findViewById(R.id.tv_msgct);
        final TextView tv_msg_char = dialogSetName.findViewById(R.id.tv_msgchar);
        Spinner spSmsType = dialogSetName.findViewById(R.id.sp_smstype);
        // Stays disabled until loadSmsTemplates succeeds and sets the adapter.
        spSmsType.setEnabled(false);
        // The fetch is asynchronous; the listener registered below reads the parallel lists by
        // index, which line up with the spinner items because the adapter is built from
        // templateTypes.
        loadSmsTemplates(spSmsType);
        spSmsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {

                // Index 0 is the placeholder, giving an empty id, empty content and the type
                // Select a Type, which falls to the final else branch; with library name City
                // Library the message becomes "Dear Member,  City Library." and Send then asks for
                // a template.
                selectedTemplateId = templateIds.get(index);
                String getType = templateTypes.get(index);
                String getContent = templateContents.get(index);

                // Types are matched ignoring case; any type other than these four uses the
                // template content as the message body.
                if(getType.equalsIgnoreCase("offers")){

                    llDiscount.setVisibility(View.VISIBLE);
                    llDiscountTill.setVisibility(View.VISIBLE);
                    llHoliday.setVisibility(View.GONE);
                    llOpening.setVisibility(View.GONE);
                    llDue.setVisibility(View.GONE);

                    etMessage.setText("Dear Member, get flat "+etDiscount.getText().toString().trim()+" on joining the library before "+etDiscountTill.getText().toString().trim()+". Regards "+libraryName+".");

                }else if(getType.equalsIgnoreCase("holiday")){

                    llDiscount.setVisibility(View.GONE);
                    llDiscountTill.setVisibility(View.GONE);
                    llHoliday.setVisibility(View.VISIBLE);
                    llOpening.setVisibility(View.GONE);
                    llDue.setVisibility(View.GONE);

                    etMessage.setText("Dear Member, we would like to inform you, that we have holiday on "+etHolidayON.getText().toString().trim()+". Regards "+libraryName+".");

                }else if(getType.equalsIgnoreCase("opening")){
                    llDiscount.setVisibility(View.GONE);
                    llDiscountTill.setVisibility(View.GONE);
                    llHoliday.setVisibility(View.GONE);
                    llOpening.setVisibility(View.VISIBLE);
                    llDue.setVisibility(View.GONE);

                    etMessage.setText("Dear Member, we will be back in operation from "+etOpeningON.getText().toString().trim()+", all members are kindly requested to join. Regards "+libraryName+".");

                }else if(getType.equalsIgnoreCase("Due Amount")){
                    llDiscount.setVisibility(View.GONE);
                    llDiscountTill.setVisibility(View.GONE);
                    llHoliday.setVisibility(View.GONE);
                    llOpening.setVisibility(View.GONE);
                    llDue.setVisibility(View.VISIBLE);


                    // Prefills the due reason, which fires that field's watcher; the cursor is
                    // then moved to the end so further typing appends.
                    etDueAgainst.setText("your membership");
                    etDueAgainst.setSelection(etDueAgainst.getText().length());

                    etMessage.setText("Dear Member, your payment is due against "+etDueAgainst.getText().toString().trim()+". Please pay to avoid any inconvenience. Always in your service. Regards "+libraryName+".");


                }else{
                    llDiscount.setVisibility(View.GONE);
                    llDiscountTill.setVisibility(View.GONE);
                    llHoliday.setVisibility(View.GONE);
                    llOpening.setVisibility(View.GONE);
                    llDue.setVisibility(View.GONE);
                    // Generic templates are wrapped with the greeting and library name, e.g.
                    // content "Library closes early today." with City Library gives "Dear Member,
                    // Library closes early today. City Library.".
                    etMessage.setText("Dear Member, "+getContent+" "+libraryName+".");
                }

                // Counts are refreshed here as well as by the etMessage watcher so the labels
                // match the text just set.
                tv_msg_char.setText("Total Characters: "+etMessage.length());
                // Integer division plus one: 0 to 159 characters show 1 part, 160 to 319 show 2;
                // e.g. a 200-character message gives 200/160 + 1 = 2.
                int partCount = (etMessage.length()/160)+1;
                String msgCount = "Count: "+partCount;
                tv_msg_count.setText(msgCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Button btnSend = dialogSetName.findViewById(R.id.btn_sendSms);

        // Sets the labels for whatever text the box holds before a template is chosen.
        tv_msg_char.setText("Total Characters: "+etMessage.length());
        // one SMS part per 160 characters
        int partCount = (etMessage.length()/160)+1;
        String msgCount = "Count: "+partCount;
        tv_msg_count.setText(msgCount);
        // Keeps both labels current on every later change to the message; SendClickListener takes
        // its counts from these labels rather than recounting the text.
        etMessage.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                tv_msg_char.setText("Total Characters: "+sequence.length());
                int partCount = (etMessage.length()/160)+1;
                String msgCount = "Count: "+partCount;
                tv_msg_count.setText(msgCount);
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
            }

        });


        ImageView closeDialog = dialogSetName.findViewById(R.id.closeDialogImg);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes without sending; the next group tap builds a new dialog.
                dialogSetName.dismiss();
            }
        });

        // The listener is given the dialog so the confirmation step can close it before the
        // request starts.
        btnSend.setOnClickListener(new SendClickListener(this, etMessage, tv_msg_count, tv_msg_char, group, dialogSetName));



        // requireNonNull throws if the dialog has no window; the animation, centring, full width
        // and transparent background are set on the window before show.
        Objects.requireNonNull(dialogSetName.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialogSetName.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialogSetName.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogSetName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSetName.getWindow();
        dialogSetName.show();
    }
    /**
     * Posts one bulk send for the group and reports the outcome in dialogs. count and cword are
     * the part and character counts as text, taken from the labels, and are sent unchanged as
     * no_msg and message_word.
     */
    final void sendBulkMessage(String message, String count, String cword, final RecipientGroup group){

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        // getCount is an integer string above zero here, since onGroupSelected checks it before
        // the compose dialog opens.
        progressDialog.setMessage("Sending Message to "+Integer.parseInt(group.getCount())+" members");
        // Not cancelable, so the user stays on the wait dialog until a Volley callback dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/send_bulksms.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so it closes on every response, including one whose
                // keys are missing.
                progressDialog.dismiss();
                JsonResponseParser jsonResponseParser = new JsonResponseParser(response);
                JSONObject jsonObject = jsonResponseParser.parse();
                try {
                    // The server's error flag is compared as the string false; any other value
                    // takes the failure branch with error_msg.
                    if(jsonObject.getString("error").equals("false")){

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendBulkMessageNew.this, R.style.MyDialogTheme);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(jsonObject.getString("msg"));
                        //set positive button: Yes message
                        alertDialogBuilder.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });
                        //set negative button: No message
                        alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        //create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        //show alert dialog
                        alertDialog.show();
                    }else{

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendBulkMessageNew.this, R.style.MyDialogTheme);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(jsonObject.getString("error_msg"));
                        //set positive button: Yes message
                        alertDialogBuilder.setPositiveButton("View Plan",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                //going to next activity
                                Intent offlinePayment = new Intent(SendBulkMessageNew.this, Subscription.class);
                                offlinePayment.putExtra("ref_type","Send Bulk SMS");
                                startActivity(offlinePayment);
                                finish();
                            }
                        });
                        //set negative button: No message
                        alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel reloads the group counts from the server.
                                        loadRecipientGroups();
                                    }
                                });
                        //create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        //show alert dialog
                        alertDialog.show();

                    }
                } catch (JSONException e) {
                    // A missing key such as msg or error_msg lands here; the progress dialog is
                    // already closed, so only a toast is shown.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it encodes the body, so the session fields are read as they
            // are at that moment; type carries the group's server type, e.g. all or live.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //-----------------------Type Parameter-----------------------------------
                params.put("type", group.getType());
                params.put("message", message);
                params.put("no_msg", count);
                params.put("message_word", cword);
                //------------------------------------------------------------------------
                params.put("muid", memberUid);
                params.put("log_by", loggedInUid);
                params.put("library_id",libraryId);

                return params;
            }
        };

        // Each attempt waits up to 50 seconds; retry rethrows the error, so a timeout or failure
        // ends the request after one attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        ScreenQueue.of(SendBulkMessageNew.this).add(stringRequest);
    }

    /**
     * Fetches templates and installs them in the spinner. The three lists are replaced before the
     * request is queued, so reopening the dialog discards the old entries. Only entries whose
     * editable flag is the string 0 are kept, each adding its id, type and content at the same
     * index.
     */
    private void loadSmsTemplates(final Spinner spSmsType){
        templateTypes = new ArrayList<>();
        templateIds = new ArrayList<>();
        templateContents = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);

        Request<JSONArray> request = new JsonArrayRequest(
                ApiConstants.BASE_URL + "api_v1/view_smstemplate.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Placeholder first, so spinner position 0 means no template chosen; its
                        // empty id is what SendClickListener checks.
                        templateTypes.add("Select a Type");
                        templateContents.add("");
                        templateIds.add("");
                        //loop through the array
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // E.g. an entry with editable 1 is skipped, so it neither appears
                                // in the spinner nor shifts the indexes of later entries.
                                if(jsonObject.getString("editable").equalsIgnoreCase("0")){
                                    templateIds.add(jsonObject.getString("id"));
                                    templateTypes.add(jsonObject.getString("type"));
                                    templateContents.add(jsonObject.getString("content"));
                                }
                            } catch (JSONException e) {
                                // A failed lookup stops work on that entry; the loop continues
                                // with the next one.
                                e.printStackTrace();
                            }
                        }

                        // Uses templateTypes as the items, so the spinner shows type names and
                        // each position matches the parallel lists.
                        spinnerAdapter = new ArrayAdapter<String>(SendBulkMessageNew.this, R.layout.spinner_item, templateTypes);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spSmsType.setAdapter(spinnerAdapter);
                        // Enabled only once the adapter is in place.
                        spSmsType.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists get a placeholder entry but no adapter is set, so the
                // spinner keeps the disabled state from showBulkDialog.
                templateIds.add("");
                templateTypes.add("Select a Type");
                templateContents.add("Dear Member");

                Toast.makeText(SendBulkMessageNew.this, "SMS Type not available", Toast.LENGTH_SHORT).show();
            }
        }, params);

        // 30-second timeout; retry rethrows, so a failure ends the request after one attempt.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 30000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 2;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        ScreenQueue.of(SendBulkMessageNew.this).add(request);
    }

    /**
     * Positive button of the confirmation dialog; holds the message and both counts as they were
     * when Send was tapped.
     */
    private class SendConfirmListener implements DialogInterface.OnClickListener {
        private final SendClickListener sendClickListener;
        private final String message;
        private final String partCount;
        private final String charCount;

        SendConfirmListener(SendClickListener sendClickListener, String message, String partCount, String charCount) {
            this.sendClickListener = sendClickListener;
            this.message = message;
            this.partCount = partCount;
            this.charCount = charCount;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the compose dialog and then the confirmation before sendBulkMessage shows its
            // progress dialog.
            sendClickListener.dialog.dismiss();
            dialog.dismiss();
            sendClickListener.activity.sendBulkMessage(message, partCount, charCount, sendClickListener.group);
        }
    }

    /**
     * Handles the compose dialog's Send button by validating the message and template and then
     * asking for confirmation. Keeps the activity, group and dialog so SendConfirmListener can
     * reach them.
     */
    private class SendClickListener implements View.OnClickListener {
        private final EditText etMessage;
        private final TextView partCountLabel;
        private final TextView charCountLabel;
        private final RecipientGroup group;
        private final SendBulkMessageNew activity;
        private final Dialog dialog;

        public SendClickListener(SendBulkMessageNew activity, EditText etMessage, TextView tv_msg_count, TextView tv_msg_char, RecipientGroup group, Dialog dialogSetName) {
            this.activity = activity;
            this.etMessage = etMessage;
            this.partCountLabel = tv_msg_count;
            this.charCountLabel = tv_msg_char;
            this.group = group;
            this.dialog = dialogSetName;
        }

        @Override
        public void onClick(View v) {
            String message = etMessage.getText().toString();
            // Both counts are read back from the on-screen labels by stripping their prefixes. If
            // a label's wording changes here but not where it is set, the prefixed text is sent to
            // the server instead of a number.
            String partCount = this.partCountLabel.getText().toString().replaceAll("Count: ", "");
            String charCount = this.charCountLabel.getText().toString().replaceAll("Total Characters: ", "");

            // The empty-message check runs before the template check, so an empty box is reported
            // first.
            if (message.equals("")) {
                Toast.makeText(activity, "Message is empty", Toast.LENGTH_SHORT).show();
            } else if (activity.selectedTemplateId.equals("")) {
                Toast.makeText(activity, "Select a template", Toast.LENGTH_SHORT).show();
            } else {
                // The confirmation names the member count; Cancel only closes this dialog and
                // leaves the compose dialog open.
                new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setTitle("You selected " + group.getCount() + " members")
                        .setMessage("It may take up to some time\nPlease do not cancel process in between.")
                        .setPositiveButton("Send", new SendConfirmListener(this, message, partCount, charCount))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Posts to the dashboard endpoint and turns its member counts into the selectable groups. The
     * loading bar replaces the list until a callback runs. Six counts can become groups, each with
     * a fixed id, label and server type, and only when the value is an integer string above zero.
     */
    private void loadRecipientGroups(){
        loadingBar.setVisibility(View.VISIBLE);
        typeRecycler.setVisibility(View.GONE);
        // A fresh list on each call, so reloading after a failed send does not duplicate groups.
        recipientGroups = new ArrayList<>();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/dashboard.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingBar.setVisibility(View.GONE);
                typeRecycler.setVisibility(View.VISIBLE);

                JsonResponseParser jsonResponseParser = new JsonResponseParser(response);
                JSONObject jsonObject = jsonResponseParser.parse();
                try {
                    // Any key missing from a successful response throws before the adapter is
                    // built, so no new adapter is set.
                    if(jsonObject.getString("error").equals("false")){

                        String str_total = jsonObject.getString("total_member");
                        String str_live = jsonObject.getString("live_member");
                        String str_expired = jsonObject.getString("expired_member");
                        String str_exp13 = jsonObject.getString("mem_exp_1_3");
                        String str_exp47 = jsonObject.getString("mem_exp_4_7");
                        String str_exp815 = jsonObject.getString("mem_exp_8_15");
                        String str_vip = jsonObject.getString("member_vip");
                        String str_block = jsonObject.getString("member_block");
                        String str_birthday = jsonObject.getString("birthdays");
                        String str_due = jsonObject.getString("due_amount");
                        String str_anni = jsonObject.getString("anniversarys");

                        // E.g. total_member 12 adds group 1, All Total Members, count 12, type
                        // all; 0, -3 or a non-numeric value adds nothing.
                        if(str_total.matches("-?\\d+")){
                            if(Integer.parseInt(str_total) > 0){
                                recipientGroups.add(new RecipientGroup(
                                      "1",
                                        "All Total Members",
                                        str_total,
                                        "all",
                                        false
                                ));
                            }
                        }

                        if(str_live.matches("-?\\d+")){
                            if(Integer.parseInt(str_live) > 0){
                                recipientGroups.add(new RecipientGroup(
                                        "2",
                                        "All Live Members",
                                        str_live,
                                        "live",
                                        false
                                ));
                            }
                        }

                        if(str_expired.matches("-?\\d+")){
                            if(Integer.parseInt(str_expired) > 0){
                                recipientGroups.add(new RecipientGroup(
                                        "3",
                                        "All Expired Members",
                                        str_expired,
                                        "expired",
                                        false
                                ));
                            }
                        }

                        // Each expiry range maps to a server type naming the same day range, e.g.
                        // mem_exp_1_3 to expiring_1_3.
                        if(str_exp13.matches("-?\\d+")){
                            if(Integer.parseInt(str_exp13) > 0){
                                recipientGroups.add(new RecipientGroup(
                                        "4",
                                        "All Expiring(1-3 days) Members",
                                        str_exp13,
                                        "expiring_1_3",
                                        false
                                ));
                            }
                        }

                        if(str_exp47.matches("-?\\d+")){
                            if(Integer.parseInt(str_exp47) > 0){
                                recipientGroups.add(new RecipientGroup(
                                        "5",
                                        "All Expiring(4-7 days) Members",
                                        str_exp47,
                                        "expiring_4_7",
                                        false
                                ));
                            }
                        }

                        if(str_exp815.matches("-?\\d+")){
                            if(Integer.parseInt(str_exp815) > 0){
                                recipientGroups.add(new RecipientGroup(
                                        "6",
                                        "All Expiring(8-15 days) Members",
                                        str_exp815,
                                        "expiring_8_15",
                                        false
                                ));
                            }
                        }

                        if(str_vip.matches("-?\\d+")){
                            Integer.parseInt(str_vip);
                        }

                        if(str_birthday.matches("-?\\d+")){
                            Integer.parseInt(str_birthday);
                        }

                        if(str_anni.matches("-?\\d+")){
                            Integer.parseInt(str_anni);
                        }

                        if(str_block.matches("-?\\d+")){
                            Integer.parseInt(str_block);
                        }

                        // The activity is passed as listener, so taps on a group come back to
                        // onGroupSelected.
                        groupAdapter = new RecipientGroupAdapter(SendBulkMessageNew.this,recipientGroups, SendBulkMessageNew.this);
                        typeRecycler.setAdapter(groupAdapter);

                    }else{
                        // When the error flag is not false, the server's msg is shown and the list
                        // is left without a new adapter.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure both the bar and the list are hidden, leaving only the
                // toast.
                loadingBar.setVisibility(View.GONE);
                typeRecycler.setVisibility(View.GONE);

                Toast.makeText(getBaseContext(), getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("muid", memberUid);
                params.put("library_id", libraryId);

                return params;
            }
        };

        // Same 50-second, single-attempt policy as the send request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        ScreenQueue.of(SendBulkMessageNew.this).add(stringRequest);
    }

    /**
     * Opens the compose dialog only for a count that is an integer string above zero; 0, -1 or a
     * non-numeric count each show No Members.
     */
    @Override
    public void onGroupSelected(RecipientGroup group, Integer position) {
        if(group.getCount().matches("-?\\d+")){
            if(Integer.parseInt(group.getCount()) > 0){
                showBulkDialog(group);
            }else{
                Toast.makeText(this, "No Members", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "No Members", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the session from appSession and the chosen library from selectedLib before the first
     * load, since loadRecipientGroups sends those ids; missing keys become empty strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_bulk_msg_new);
        getSupportActionBar().setTitle("Bulk SMS");

        SharedPreferences preferences = getSharedPreferences("appSession", MODE_PRIVATE);
        loggedInUid = preferences.getString("uid", "");
        memberUid = preferences.getString("muid", "");
        String permission = preferences.getString("permission", "");

        String sp_lib = "selectedLib";
        SharedPreferences sharedPref = getSharedPreferences(sp_lib, MODE_PRIVATE);
        libraryId = sharedPref.getString("libId", "");
        libraryName = sharedPref.getString("libName", "");

        loadingBar = findViewById(R.id.pbar);

        typeRecycler = findViewById(R.id.rv_type);
        typeRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        typeRecycler.setLayoutManager(layoutManager);
        loadRecipientGroups();
    }
}
