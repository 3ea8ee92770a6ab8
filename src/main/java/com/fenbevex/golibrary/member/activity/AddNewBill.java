/*
 * Builds and submits a member bill on one screen, either as a new bill or as an edit of an
 * existing one, depending on the "action" extra. onCreate reads session and library ids from
 * shared preferences, binds the views, fills three spinners and requests the library's tax list.
 * It then wires listeners so that each edit of the bill, paid or discount amount re-reads every
 * field into the String fields and recomputes the tax and due amounts. Tax toggles from TaxAdapter
 * rebuild the summed rate and the comma-separated id string through onTaxAdded and onTaxRemoved.
 * Submit reads, recalculates and validates, then addBill or updateBill posts the shared fields; on
 * success the server's invoice fields are stored under the "mbill" preferences and MemberInvoice
 * is opened.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.tax.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaxAdapter.TaxSelectionListener so the tax list can report each tax the user checks
 * or unchecks. Form state lives in the fields below rather than being passed between methods, so
 * readInputs must run before any method that reads the String fields.
 */
public class AddNewBill extends AppCompatActivity implements TaxAdapter.TaxSelectionListener {

    /**
     * Input widgets whose text readInputs copies into the String fields of the same meaning;
     * dueAmountInput and taxAmountInput are written by calculateAmounts rather than read.
     */
    EditText memberNameInput,billAmountInput,otherBillTypeInput,paidAmountInput,dueAmountInput,taxAmountInput
            ,chequeNoInput, bankNameInput,cardNoInput,cardDetailInput,onlinePaymentMethodInput,onlineDetailInput
            ,detailsInput,discountInput,lockerNumberInput;
    TextView dateView,chequeDateView;
    Spinner paymentTypeSpinner,billTypeSpinner,discountTypeSpinner;
    Button submitButton;
    DatePickerDialog datePickerDialog;
    ProgressDialog progressDialog;
    RecyclerView taxRecyclerView;
    TaxAdapter taxAdapter;
    LinearLayout otherBillTypeLayout,lockerLayout
            ,chequeLayout,cardLayout,onlineLayout;

    ArrayAdapter<String> paymentTypeAdapter,billTypeAdapter,discountTypeAdapter;
    ArrayList<String> paymentTypes,billTypes,discountTypes;
    /**
     * String mirrors of the form, refreshed by readInputs. paidAmountText, chequeDate, entryDate,
     * discountValue and details start as null and get values on the first readInputs call, which
     * every text watcher, tax toggle and the submit button make before using them. mode is set
     * from the intent and used when preselecting the bill type, while intentAction decides between
     * addBill and updateBill.
     */
    String memberName = "",billAmount = "",otherBillType = "",paidAmountText,chequeNo = "",
            bankName = "",chequeDate,cardNo ="",cardDetail = "",onlinePaymentMethod = "",
            onlineTransactionDetail = "",paymentMethod = "",entryDate,mode = "",memberUid,loggedInUserId,libraryId,memberId = "",payerName ="",
            intentAction = "",selectedDiscountType = "",selectedBillType = "",discountValue,details;
    /**
     * Ids parsed from the stored bill's tax string by loadTaxes; they are used only to decide
     * which taxes start out checked.
     */
    List<String>selectedTaxIds = new ArrayList<>();
    /**
     * Parallel lists of the currently checked taxes: index i of taxPercentages belongs to index i
     * of taxIds when added together. Removal deletes the first equal string from each list, so the
     * summed rate stays correct even when two taxes share a percentage.
     */
    private List<String>taxPercentages = new ArrayList<>(),taxIds=new ArrayList<>();
    List<TaxItem> taxItems;
    /**
     * taxRate is the sum of checked percentages, e.g. 5 and 12 give 17.0. calculateAmounts writes
     * discountAmount, taxableAmount, taxAmount and dueAmount from it and the typed values;
     * validateAndSubmit reads dueAmount.
     */
    double taxRate =0.0,discountAmount,taxAmount =0.0,taxableAmount,dueAmount=0.0;
    /**
     * taxIdsCsv holds ids each followed by a comma, e.g. "3,7,"; the request methods prefix it
     * with "{," and loadTaxes strips that prefix back off. lockerNumber is the typed locker number
     * that gets appended to "Locker-".
     */
    String taxIdsCsv="",lockerNumber ="";
    /**
     * invoiceId is filled only in edit mode and is sent as "id" by updateBill. customBillTypeValue
     * becomes "yes" when the stored bill type matches a listed entry.
     */
    String invoiceId="",customBillTypeValue ="";

    /**
     * Called by the tax adapter when a tax is checked; the percentage and id are appended together
     * so the two lists stay aligned, then the rate, id string and amounts are rebuilt.
     */
    @Override
    public void onTaxAdded(String percentage, String id) {
        taxPercentages.add(percentage);
        taxIds.add(id);
        updateTaxSelection(taxPercentages, taxIds,"add");
    }

    /**
     * Called when a tax is unchecked; removes the matching entries and rebuilds the rate, ids and
     * amounts from what remains.
     */
    @Override
    public void onTaxRemoved(String percentage, String id) {
        taxPercentages.remove(percentage);
        taxIds.remove(id);
        updateTaxSelection(taxPercentages, taxIds,"remove");
    }

    /**
     * Closes the form directly; nothing typed is kept or sent.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_add_newbill);

        // Session values default to "" when absent, and those empty strings would then be sent as
        // muid, log_by and library_id.
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        loggedInUserId = pref.getString("uid", "");
        memberUid = pref.getString("muid", "");
        String permission = pref.getString("permission", "");
        SharedPreferences libPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libPref.getString("libId", "");
        // Must run before anything below, because every spinner setup, setText and listener uses
        // the view fields that bindViews assigns.
        bindViews();

        // Without extras neither branch runs, so mode and intentAction stay "" and no spinner
        // receives its adapter.
        if (getIntent().getExtras() != null) {
            intentAction = getIntent().getStringExtra("action");
            // Any action value other than "add" is treated as an edit.
            if (intentAction.equals("add")){
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.add_new_bill));
                submitButton.setText(getResources().getString(R.string.submit));
                mode = "add";
                payerName = getIntent().getStringExtra("payname");
                memberId = getIntent().getStringExtra("payid");
                String payMuid = getIntent().getStringExtra("paymemid");

                memberNameInput.setText(payerName);
                // An empty string matches no entry in any of these lists, so each spinner stays on
                // its first, prompt entry.
                setupPaymentSpinner("");
                setupBillTypeSpinner("");
                setupDiscountSpinner("");
                // An empty tax string splits to a single "" id, which pre-checks nothing unless
                // the server returns a tax with an empty id.
                loadTaxes("");
                // A new bill defaults to today's date in yyyy-MM-dd, the same format
                // showDatePicker writes and the format sent as entry_date.
                Date newDate = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String strDate = dateFormat.format(newDate);
                dateView.setText(strDate);

            }else{
                // Edit mode: the calling screen passes every stored bill field as a string extra,
                // and those values prefill the form.
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edit_bill));
                submitButton.setText(getResources().getString(R.string.update));
                mode = "edit";
                payerName = getIntent().getStringExtra("payname");
                memberId = getIntent().getStringExtra("payid");
                String payMuid = getIntent().getStringExtra("paymemid");
                String payDate = getIntent().getStringExtra("payDate");
                invoiceId = getIntent().getStringExtra("payInvID");
                String prevBillType = getIntent().getStringExtra("paybilltype");
                String payBillAmount = getIntent().getStringExtra("paybillamt");
                String payMethod = getIntent().getStringExtra("paymethod");
                String payPaidAmount = getIntent().getStringExtra("paypaid");
                String payDiscountType = getIntent().getStringExtra("paydisctype");
                String payDiscounAmount = getIntent().getStringExtra("paydisc");
                String payTaxids = getIntent().getStringExtra("paytaxid");

                memberNameInput.setText(payerName);
                dateView.setText(payDate);
                // Each setup method receives the stored value so it can preselect it; loadTaxes
                // receives the raw stored tax string, e.g. "{,3,7,", and pre-checks taxes 3 and 7.
                setupPaymentSpinner(payMethod);
                setupBillTypeSpinner(prevBillType);
                setupDiscountSpinner(payDiscountType);
                loadTaxes(payTaxids);
                // These setText calls happen before the TextWatchers are attached below, so they
                // do not recalculate by themselves; the amounts are first computed by a later
                // trigger, such as the tax list response calling updateTaxSelection.
                billAmountInput.setText(payBillAmount);
                paidAmountInput.setText(payPaidAmount);
                discountInput.setText(payDiscounAmount);
                // Moves the cursor to the end of each prefilled value so typing appends instead of
                // inserting at the start.
                billAmountInput.setSelection(billAmountInput.getText().length());
                paidAmountInput.setSelection(paidAmountInput.getText().length());
                discountInput.setSelection(discountInput.getText().length());

            }
        }
        // After every change to the paid amount, all fields are re-read and the tax and due
        // amounts are recomputed, so the read-only totals follow each keystroke.
        paidAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                readInputs();
                calculateAmounts();
            }
        });
        // The same live recalculation runs for the discount value; its meaning (percent or fixed
        // amount) depends on the discount type spinner.
        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                readInputs();
                calculateAmounts();
            }
        });

        // The same live recalculation runs for the bill amount, which is the base of every
        // calculation branch.
        billAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                readInputs();
                calculateAmounts();
            }
        });

        // Shows the free-text row only for Other and the locker number row only for Locker, hiding
        // both for any other choice. selectedBillType is read later by validation and by the
        // request parameters.
        billTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBillType = billTypes.get(position);
                if (selectedBillType.equalsIgnoreCase(getResources().getString(R.string.other))){
                    otherBillTypeLayout.setVisibility(View.VISIBLE);
                    lockerLayout.setVisibility(View.GONE);
                }
                else if (selectedBillType.equalsIgnoreCase(getResources().getString(R.string.locker))){
                    lockerLayout.setVisibility(View.VISIBLE);
                    otherBillTypeLayout.setVisibility(View.GONE);

                }else{
                    otherBillTypeLayout.setVisibility(View.GONE);
                    lockerLayout.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The prompt entry means no discount and disables the discount field, but text already
        // typed stays. Changing the type does not recalculate by itself; the new type takes effect
        // at the next amount edit, tax toggle or submit.
        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDiscountType = discountTypes.get(position);
                if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))){
                    discountInput.setEnabled(false);
                }else{
                    discountInput.setEnabled(true);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shows only the detail block for the chosen method. The prompt entry matches none of the
        // four tests, so visibility stays as it was.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                paymentMethod = paymentTypes.get(position);
                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cash))){
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }
                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cheque))){
                    chequeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }
                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.card_payment))){
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);
                }
                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.online_payment))){
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);
                }
                // The cheque date is cleared on every selection, including the automatic first
                // one, so a date picked for a cheque does not carry over to another method.
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //*************** date picking
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the picked date as yyyy-MM-dd into the bill date view.
                showDatePicker(dateView);
            }
        });

        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same picker for the cheque date; the payment spinner clears it again
                // whenever the method changes.
                showDatePicker(chequeDateView);
            }
        });

        // Order matters: readInputs takes the current text, then calculateAmounts updates
        // dueAmount and may turn an empty paid amount into "0" before validation checks them.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInputs();
                calculateAmounts();
                validateAndSubmit();
            }
        });

    }

    /**
     * Posts a new bill. The success and error handling is the same as in updateBill, except that a
     * network error here only closes the progress dialog.
     */
    private void addBill() {

        progressDialog = new ProgressDialog(AddNewBill.this);
        progressDialog.setTitle(getResources().getString(R.string.adng_bill));
        progressDialog.show();

        // Volley calls the getParams override below when it builds the form-encoded POST body, so
        // it sends the field values current at send time.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/bill.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject jsonObject = parser.parse();
                try {
                    // The "error" value is compared as the text "false". Every other result goes
                    // to the error branch, and a missing key lands in the JSONException catch.
                    if (jsonObject.getString("error").equals("false")) {

//SUCCESS

                        SharedPreferences pref = getSharedPreferences("mbill", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Each getString throws JSONException if its key is missing. That jumps to
                        // the catch before apply runs, so in that case none of these values are
                        // saved and MemberInvoice is not opened.
                        editor.putString("m_invoice_no", jsonObject.getString("invoice_no"));
                        editor.putString("m_member_name", jsonObject.getString("member_name"));
                        editor.putString("m_cell_phone", jsonObject.getString("cell_phone"));
                        editor.putString("m_member_address", jsonObject.getString("member_address"));
                        editor.putString("m_gmail", jsonObject.getString("gmail"));
                        editor.putString("m_seat", jsonObject.getString("room_no"));
                        editor.putString("m_notes", jsonObject.getString("notes"));
                        editor.putString("m_comp_name", jsonObject.getString("institute"));
                        editor.putString("m_comp_gst", jsonObject.getString("course"));
                        editor.putString("m_org_name", jsonObject.getString("org_name"));
                        editor.putString("m_org_logo", jsonObject.getString("org_logo"));
                        editor.putString("m_gst_no", jsonObject.getString("gst_no"));
                        editor.putString("m_address", jsonObject.getString("address"));
                        editor.putString("m_address2", jsonObject.getString("address2"));
                        editor.putString("m_city", jsonObject.getString("city"));
                        editor.putString("m_state", jsonObject.getString("state"));
                        editor.putString("m_email", jsonObject.getString("email"));
                        editor.putString("m_phone", jsonObject.getString("phone"));
                        editor.putString("m_website", jsonObject.getString("website"));
                        editor.putString("m_notes", jsonObject.getString("notes"));
                        editor.putString("m_date", jsonObject.getString("date"));
                        editor.putString("m_member_id", jsonObject.getString("mem_id"));
                        editor.putString("m_program_name", jsonObject.getString("program_name"));
                        editor.putString("m_start_date", jsonObject.getString("start_date"));
                        editor.putString("m_expiry_date", jsonObject.getString("expiry_date"));
                        editor.putString("m_amount", jsonObject.getString("amount"));
                        editor.putString("m_surcharge", jsonObject.getString("surcharge"));
                        editor.putString("m_enrollment_fee", jsonObject.getString("enrollment_fee"));
                        editor.putString("m_discount_amount", jsonObject.getString("discount_amount"));
                        editor.putString("m_taxable_amount", jsonObject.getString("taxable_amount"));

                        editor.putString("m_tax_id", jsonObject.getString("tax_id"));
                        editor.putString("m_tax_amount", jsonObject.getString("tax_amount"));
                        editor.putString("m_final_amount_debit", jsonObject.getString("final_amount_debit"));
                        editor.putString("m_final_amount_credit", jsonObject.getString("final_amount_credit"));
                        editor.putString("m_due_amount", jsonObject.getString("due_amount"));

                        editor.apply();
                        editor.commit();

                        // The invoice screen opens only after the stored fields are written.
                        // finish takes this form off the back stack, so Back from the invoice does
                        // not return to a form that was already submitted.
                        Intent main = new Intent(AddNewBill.this, MemberInvoice.class);
                        startActivity(main);
                        finish();

                    } else {
                        // The server's error_msg is shown in a dialog. isFinishing guards against
                        // showing a dialog on an activity that is already closing.
                        String errorMsg = jsonObject.getString("error_msg");
                        if (!isFinishing()) {
                            hideKeyboard();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddNewBill.this, R.style.MyDialogTheme);
                            alertDialog.setCancelable(true);
                            alertDialog.setMessage(errorMsg);
                            // The OK button has no action beyond closing the dialog.
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            alertDialog.create().show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the response lacks "error", or "error_msg" in the failure
                    // branch, or any invoice key on success.
                    AddMember.showMessage(AddNewBill.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the progress dialog is closed here; no message is shown for a network
                // failure when adding.
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("type", "add");
                params.put("member_id", memberId);
                params.put("entry_date", entryDate);
                // s_plan_id carries the bill type: the typed text for Other, "Locker-" plus the
                // number for Locker (e.g. "Locker-12", which setupBillTypeSpinner splits back
                // apart when editing), otherwise the selected label.
                if (selectedBillType.equalsIgnoreCase("Other")){
                       params.put("s_plan_id", otherBillType);
                }else if (selectedBillType.equalsIgnoreCase("Locker")){
                    params.put("s_plan_id", "Locker-"+lockerNumber);
                }
                else{
                    params.put("s_plan_id", selectedBillType);
                }

                params.put("s_amount", billAmount);
                params.put("s_paid_amount",paidAmountText);

                // A tax string such as "3,7," is sent as "{,3,7,"; with no taxes checked it is
                // just "{,".
                params.put("s_tax_id", "{,"+taxIdsCsv);
                params.put("s_payment_method", paymentMethod);
                params.put("s_cheque_no", chequeNo);
                params.put("s_bank_name", bankName);
                params.put("s_cheque_date", chequeDate);
                params.put("s_card_no", cardNo);
                params.put("s_card_transaction_detail", cardDetail);
                params.put("s_online_payment_method",onlinePaymentMethod);
                params.put("s_transaction_detail", onlineTransactionDetail);
                // The prompt entry sends empty discount fields. Otherwise the label is lowercased
                // (e.g. "Amount" becomes "amount") and the computed discount is truncated to an
                // int, e.g. 12.75 is sent as "12".
                if (selectedDiscountType.equalsIgnoreCase("Discount Type")){
                    params.put("s_discount_type", "");
                    params.put("s_discount", "");
                    params.put("s_discount_amount", "");
                }else {
                    params.put("s_discount_type", selectedDiscountType.toLowerCase());
                    params.put("s_discount", discountValue);
                    params.put("s_discount_amount", String.valueOf((int) discountAmount));
                }
                params.put("s_detail", details);
                params.put("muid", memberUid);
                params.put("log_by", loggedInUserId);
                params.put("library_id", libraryId);

                return params;
            }

        };


        // retry rethrows the error, so Volley makes no second attempt. The single attempt has a
        // 50000 ms timeout.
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

        // The request is handed to the queue that ScreenQueue returns for this activity; the
        // response callbacks run after this method has returned.
        ScreenQueue.of(AddNewBill.this).add(stringRequest);

    }

    /**
     * Posts the edited bill with the same parameters as addBill plus "id" from invoiceId and type
     * "edit". Unlike addBill, its network error handler shows the generic message.
     */
    private void updateBill() {

        progressDialog = new ProgressDialog(AddNewBill.this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();

        // The replaceAll applies only to the path literal, which has no spaces, so the URL is the
        // same one addBill uses.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/bill.php".replaceAll(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject jsonObject = parser.parse();
                try {
                    // On success the returned invoice fields replace the "mbill" values and the
                    // invoice screen opens; a missing key skips both, as in addBill.
                    if (jsonObject.getString("error").equals("false")) {

//SUCCESS

                        SharedPreferences pref = getSharedPreferences("mbill", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("m_invoice_no", jsonObject.getString("invoice_no"));
                        editor.putString("m_member_name", jsonObject.getString("member_name"));
                        editor.putString("m_cell_phone", jsonObject.getString("cell_phone"));
                        editor.putString("m_member_address", jsonObject.getString("member_address"));
                        editor.putString("m_gmail", jsonObject.getString("gmail"));
                        editor.putString("m_seat", jsonObject.getString("room_no"));
                        editor.putString("m_notes", jsonObject.getString("notes"));
                        editor.putString("m_comp_name", jsonObject.getString("institute"));
                        editor.putString("m_comp_gst", jsonObject.getString("course"));
                        editor.putString("m_org_name", jsonObject.getString("org_name"));
                        editor.putString("m_org_logo", jsonObject.getString("org_logo"));
                        editor.putString("m_gst_no", jsonObject.getString("gst_no"));
                        editor.putString("m_address", jsonObject.getString("address"));
                        editor.putString("m_address2", jsonObject.getString("address2"));
                        editor.putString("m_city", jsonObject.getString("city"));
                        editor.putString("m_state", jsonObject.getString("state"));
                        editor.putString("m_email", jsonObject.getString("email"));
                        editor.putString("m_phone", jsonObject.getString("phone"));
                        editor.putString("m_website", jsonObject.getString("website"));
                        editor.putString("m_notes", jsonObject.getString("notes"));
                        editor.putString("m_date", jsonObject.getString("date"));
                        editor.putString("m_member_id", jsonObject.getString("mem_id"));
                        editor.putString("m_program_name", jsonObject.getString("program_name"));
                        editor.putString("m_start_date", jsonObject.getString("start_date"));
                        editor.putString("m_expiry_date", jsonObject.getString("expiry_date"));
                        editor.putString("m_amount", jsonObject.getString("amount"));
                        editor.putString("m_surcharge", jsonObject.getString("surcharge"));
                        editor.putString("m_enrollment_fee", jsonObject.getString("enrollment_fee"));
                        editor.putString("m_discount_amount", jsonObject.getString("discount_amount"));
                        editor.putString("m_taxable_amount", jsonObject.getString("taxable_amount"));

                        editor.putString("m_tax_id", jsonObject.getString("tax_id"));
                        editor.putString("m_tax_amount", jsonObject.getString("tax_amount"));
                        editor.putString("m_final_amount_debit", jsonObject.getString("final_amount_debit"));
                        editor.putString("m_final_amount_credit", jsonObject.getString("final_amount_credit"));
                        editor.putString("m_due_amount", jsonObject.getString("due_amount"));

                        editor.apply();
                        editor.commit();

                        Intent main = new Intent(AddNewBill.this, MemberInvoice.class);
                        startActivity(main);
                        finish();

                    } else {
                        // The server's rejection text is shown in a dialog unless the activity is
                        // finishing.
                        String errorMsg = jsonObject.getString("error_msg");
                        if (!isFinishing()) {
                            hideKeyboard();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddNewBill.this, R.style.MyDialogTheme);
                            alertDialog.setCancelable(true);
                            alertDialog.setMessage(errorMsg);
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
                            alertDialog.create().show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddNewBill.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network failure while updating closes the progress dialog and shows the
                // generic failure message.
                AddMember.showMessage(AddNewBill.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // invoiceId comes from the payInvID extra; it is set only in edit mode, which is
                // the only mode that reaches this method.
                params.put("id", invoiceId);
                params.put("type", "edit");
                params.put("member_id", memberId);
                params.put("entry_date", entryDate);
                if (selectedBillType.equalsIgnoreCase("Other")){
                    params.put("s_plan_id", otherBillType);
                }else if (selectedBillType.equalsIgnoreCase("Locker")){
                    params.put("s_plan_id", "Locker-"+lockerNumber);
                }
                else{
                    params.put("s_plan_id", selectedBillType);
                }
                params.put("s_amount", billAmount);
                params.put("s_paid_amount",paidAmountText);

                params.put("s_tax_id", "{,"+taxIdsCsv);
                params.put("s_payment_method", paymentMethod);
                params.put("s_cheque_no", chequeNo);
                params.put("s_bank_name", bankName);
                params.put("s_cheque_date", chequeDate);
                params.put("s_card_no", cardNo);
                params.put("s_card_transaction_detail", cardDetail);
                params.put("s_online_payment_method",onlinePaymentMethod);
                params.put("s_transaction_detail", onlineTransactionDetail);
                if (selectedDiscountType.equalsIgnoreCase("Discount Type")){
                    params.put("s_discount_type", "");
                    params.put("s_discount", "");
                    params.put("s_discount_amount", "");
                }else {
                    params.put("s_discount_type", selectedDiscountType.toLowerCase());
                    params.put("s_discount", discountValue);
                    params.put("s_discount_amount", String.valueOf((int) discountAmount));
                }
                params.put("s_detail", details);
                params.put("muid", memberUid);
                params.put("log_by", loggedInUserId);
                params.put("library_id", libraryId);

                return params;
            }

        };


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

        ScreenQueue.of(AddNewBill.this).add(stringRequest);

    }

    /**
     * Picks one of three branches by comparing the discount type label with the resource strings:
     * prompt (no discount), percent, or fixed amount. Percent example: bill 1000, discount 10
     * gives 100 off and a taxable 900; at taxRate 18 the tax is 162, and with 500 paid the due is
     * 562. When the bill amount is empty or ".", no branch body runs and the previous totals are
     * displayed again.
     */
    private void calculateAmounts(){

        // The no-discount branch: the whole bill amount is taxable and discountAmount is not
        // changed.
        if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))){

            if (!billAmount.equals("") && !billAmount.equals(".")) {
                double bAmount = Double.parseDouble(billAmount);
                // The field keeps the taxable value for other readers; the calculation below uses
                // a local variable of the same name holding the same value.
                taxableAmount = Double.parseDouble(billAmount);
                // An empty or lone "." paid amount is stored back as "0", so later code and
                // validation see zero paid rather than empty text.
                if (paidAmountText.equals("") || paidAmountText.equals(".")) {
                    paidAmountText = "0";
                }

                double taxableAmount = bAmount;

                // With no taxes checked, the due amount is the taxable amount minus the paid
                // amount, e.g. 1000 - 400 = 600.
                if (taxRate == 0) {
                    taxAmount = 0;
                    dueAmount = taxableAmount - Double.parseDouble(paidAmountText);

                } else {
                    // tax applied
                    taxAmount = taxableAmount * taxRate / 100;
                    dueAmount = (taxableAmount + taxAmount) - Double.parseDouble(paidAmountText);

                }
            }
        }else if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))){

            if (!billAmount.equals("") && !billAmount.equals(".")) {

                // A lone "." or an empty discount counts as zero, so a half-typed value does not
                // reach parseDouble.
                if (discountValue.equals(".")){
                    discountAmount = 0;
                }else {
                    if (!discountValue.equals("")) {
                        // The discount is a percentage of the full bill amount, e.g. 1000 at 15
                        // gives 150.
                        discountAmount = (Double.parseDouble(billAmount) * Double.parseDouble(discountValue)) / 100;
                    } else {
                        discountAmount = 0;
                    }
                }
                double bAmount = Double.parseDouble(billAmount);
                taxableAmount = Double.parseDouble(billAmount) - discountAmount;
                if (paidAmountText.equals("") || paidAmountText.equals(".")) {
                    paidAmountText = "0";
                }
                double taxableAmount = bAmount - discountAmount;

                if (taxRate == 0) {
                    taxAmount = 0;
                    dueAmount = taxableAmount - Double.parseDouble(paidAmountText);

                } else {
                    // tax applied
                    taxAmount = taxableAmount * taxRate / 100;
                    dueAmount = (taxableAmount + taxAmount) - Double.parseDouble(paidAmountText);

                }
            }
        }else if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.amount))){
            // Fixed-amount discount: the typed value is subtracted directly, e.g. bill 1000 minus
            // 150 gives a taxable 850. The result is not limited, so a discount larger than the
            // bill gives a negative taxable amount.
            if (!billAmount.equals("") && !billAmount.equals(".")){
                if (discountValue.equals(".")){
                    discountAmount = 0;
                }else {
                    if (!discountValue.equals("")){
                        discountAmount = Double.parseDouble(discountValue);
                    }else {
                        discountAmount = 0;
                    }
                }

                double bAmount = Double.parseDouble(billAmount);
                taxableAmount = Double.parseDouble(billAmount) - discountAmount;
                if (paidAmountText.equals("") || paidAmountText.equals(".")){
                    paidAmountText = "0";
                }

                double taxableAmount = bAmount - discountAmount;

                if (taxRate == 0){
                    taxAmount = 0;
                    dueAmount = taxableAmount - Double.parseDouble(paidAmountText);

                }else {
                    // tax applied
                    taxAmount = (taxableAmount *taxRate)/100;
                    dueAmount = (taxableAmount + taxAmount)-Double.parseDouble(paidAmountText);

                }


            }
        }
        // Both displays truncate toward zero: a due of 562.9 shows "562" and -0.5 shows "0".
        // Validation still uses the double dueAmount, so -0.5 is rejected even though "0" is
        // shown.
        dueAmountInput.setText(String.valueOf((int)dueAmount));
        taxAmountInput.setText(String.valueOf((int)taxAmount));
    }

    /**
     * Clears the "mbill" invoice preferences first, so values from an earlier bill cannot remain
     * after this submit. It then checks the rules in order and reports only the first failure;
     * only when all pass does it call addBill or updateBill.
     */
    private void validateAndSubmit(){
        SharedPreferences pref = getSharedPreferences("mbill", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        if (memberName.isEmpty()) {
            AddMember.showMessage(this, getResources().getString(R.string.empty_mem_name), "e");
            hideKeyboard();
        } else if (selectedBillType.equalsIgnoreCase(getResources().getString(R.string.slct_bill_typ))) {
            AddMember.showMessage(this, getResources().getString(R.string.slct_bill_typ), "e");
            hideKeyboard();
            billTypeSpinner.requestFocusFromTouch();
            billTypeSpinner.performClick();
        }else if (selectedBillType.equalsIgnoreCase(getResources().getString(R.string.other))&&otherBillType.equals("")) {
            AddMember.showMessage(this, getResources().getString(R.string.spcify_bill_type), "e");
            hideKeyboard();
            otherBillTypeInput.requestFocus();
        }else if (selectedBillType.equalsIgnoreCase(getResources().getString(R.string.locker))&& lockerNumber.isEmpty()) {
            AddMember.showMessage(this, getResources().getString(R.string.entr_locker_nmbr), "e");
            hideKeyboard();
            lockerNumberInput.requestFocus();
        } else if (billAmount.isEmpty() || billAmount.equals(".")) {
            AddMember.showMessage(this, getResources().getString(R.string.entr_amt), "e");
            hideKeyboard();
            billAmountInput.requestFocus();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.slct_pay_typ))) {
            AddMember.showMessage(this, getResources().getString(R.string.slct_pay_typ), "e");
            hideKeyboard();
            paymentTypeSpinner.requestFocusFromTouch();
            paymentTypeSpinner.performClick();
        }
        else if (paidAmountText.isEmpty()) {
            AddMember.showMessage(this, getResources().getString(R.string.entr_paid_amt), "e");
            hideKeyboard();
            paidAmountInput.requestFocus();
        }else if (dueAmount < 0) {
            AddMember.showMessage(this, getResources().getString(R.string.paid_mor_due), "e");
            hideKeyboard();
        } else {
            // Chooses the request by the intent's action, not by mode; any value other than "add"
            // sends an update with the invoiceId from the intent.
            if (intentAction.equalsIgnoreCase("add")) {
                addBill();
            } else {
                updateBill();
            }
        }
    }

    /**
     * Looks up every view once and starts the optional rows (other bill type, locker, cheque,
     * card, online) hidden; the spinner listeners in onCreate reveal them later.
     */
    private void bindViews(){

        otherBillTypeLayout = (LinearLayout)findViewById(R.id.llbilltype);
        otherBillTypeLayout.setVisibility(View.GONE);
        lockerLayout = (LinearLayout)findViewById(R.id.ll_locker);
        lockerNumberInput = (EditText)findViewById(R.id.et_locker_number);
        lockerLayout.setVisibility(View.GONE);
        memberNameInput = (EditText)findViewById(R.id.et_uName);
        paidAmountInput = (EditText)findViewById(R.id.et_uPaidAmount);
        dueAmountInput = (EditText)findViewById(R.id.et_udueamt);// due amount
        taxAmountInput = (EditText)findViewById(R.id.et_taxAmt);
        billAmountInput = (EditText)findViewById(R.id.et_ubillAmount);
        otherBillTypeInput = (EditText)findViewById(R.id.et_ubilltype);
        chequeNoInput = (EditText)findViewById(R.id.et_payChequeno);
        bankNameInput = (EditText)findViewById(R.id.et_payCBankname);
        cardNoInput = (EditText)findViewById(R.id.et_paycardno);
        cardDetailInput = (EditText)findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeText = (EditText) findViewById(R.id.et_paycardsurcharge);
        onlinePaymentMethodInput = (EditText)findViewById(R.id.et_paypmethod);
        onlineDetailInput = (EditText)findViewById(R.id.et_payonlineTDetail);
        detailsInput = (EditText)findViewById(R.id.et_details);
        discountInput = (EditText)findViewById(R.id.et_discountgiven);

        chequeLayout = (LinearLayout)findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
         cardLayout = (LinearLayout)findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
         onlineLayout = (LinearLayout)findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = (LinearLayout)findViewById(R.id.llpayment);
        chequeDateView = (TextView) findViewById(R.id.tv_chequeDate);
        dateView = (TextView) findViewById(R.id.tv_udate);

        paymentTypeSpinner = (Spinner)findViewById(R.id.sp_upaymentType);
        billTypeSpinner = (Spinner)findViewById(R.id.sp_ubill);
        discountTypeSpinner = (Spinner)findViewById(R.id.sp_udiscType);
        submitButton = (Button) findViewById(R.id.btn_submit);
        LinearLayout root = (LinearLayout) findViewById(R.id.root);

        taxRecyclerView = (RecyclerView) findViewById(R.id.rv_mtax);
        // With nested scrolling off, the tax list does not run its own nested scroll and moves
        // with the surrounding page.
        taxRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Rebuilds taxRate and taxIdsCsv from scratch from the lists. In both the add and remove paths
     * every remaining percentage is summed and every id is appended, so the result depends only on
     * the list contents: ["5","12"] with ["3","7"] gives 17.0 and "3,7,". Empty lists leave the
     * reset values 0.0 and "". Each percentage must parse as a double, or parseDouble throws.
     */
    private void updateTaxSelection(List<String> taxPercentages, List<String> taxIds,String type){
        taxRate = 0.0;
        taxIdsCsv = "";
        for (String tax : taxPercentages) {
            double taxValue = Double.parseDouble(tax);

            if (type.equals("add")){
                taxRate  = taxRate + taxValue;
            }else if (type.equals("remove")){
                if (taxPercentages.size() == 0){
                    taxRate = 0.0;
                }else {
                    taxRate = taxRate + taxValue;
                }
            }
        }
        // Amounts are recalculated before the id string is rebuilt; that order is harmless because
        // calculateAmounts uses only taxRate.
        readInputs();
        calculateAmounts();
        for (String taxId : taxIds) {

            if (type.equals("add")){
                taxIdsCsv = taxIdsCsv +taxId +",";
            }else if (type.equals("remove")){
                if (taxIds.size()==0){
                    taxIdsCsv ="";
                }
                taxIdsCsv = taxIdsCsv +taxId +",";

            }
        }

    }

    /**
     * Copies the current text of every input into its String field. Most values are trimmed, but
     * the date, member name, other bill type, bill amount and paid amount are kept as typed.
     */
    private void readInputs(){

        entryDate = dateView.getText().toString();
        memberName = memberNameInput.getText().toString();
        otherBillType = otherBillTypeInput.getText().toString();
        billAmount = billAmountInput.getText().toString();
        chequeNo = chequeNoInput.getText().toString().trim();
        bankName = bankNameInput.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNo = cardNoInput.getText().toString().trim();
        cardDetail = cardDetailInput.getText().toString().trim();
        onlinePaymentMethod = onlinePaymentMethodInput.getText().toString().trim();
        onlineTransactionDetail = onlineDetailInput.getText().toString().trim();
        details = detailsInput.getText().toString().trim();
        lockerNumber = lockerNumberInput.getText().toString().trim();
        discountValue = discountInput.getText().toString().trim();
        paidAmountText = paidAmountInput.getText().toString();
        // This local copy of the due text is not stored; dueAmount is recomputed by
        // calculateAmounts instead.
        String due = dueAmountInput.getText().toString();

    }

    /**
     * Does nothing when no view has focus, because the input method needs that view's window
     * token.
     */
    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens a picker at today's date and writes the chosen date into targetView, which is either
     * the bill date or the cheque date view.
     */
    private void showDatePicker(TextView targetView){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, final int month, final int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. Day 5 with month
                        // index 2 in year Y becomes "5-3-Y". Lenient dd-MM-yyyy parsing accepts
                        // the single digits, and the reformat gives "Y-03-05".
                        String dt = dayOfMonth + "-" + (month + 1) + "-" + year;
                        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Date setDt = null;
                        try {
                            setDt = originalFormat.parse(dt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat setFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String setDate = setFormat.format(setDt);
                        targetView.setText(setDate);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    private void setupBillTypeSpinner(String billType){

        // A stored locker bill such as "Locker-12" puts "12" into the locker number field and
        // reduces the type to the plain Locker label, so it can match a list entry below.
        if (billType.contains(getResources().getString(R.string.locker))){
            lockerNumberInput.setText(billType.replace(getResources().getString(R.string.locker) + "-", ""));
            billType =  getResources().getString(R.string.locker);
        }
        // Index 0 is the prompt entry that validateAndSubmit rejects, and the last entry is Other;
        // the edit loop below relies on Other being last.
        billTypes = new ArrayList<>();
        billTypes.add(getResources().getString(R.string.slct_bill_typ));
        billTypes.add(getResources().getString(R.string.notes));
        billTypes.add(getResources().getString(R.string.extra_time));
        billTypes.add(getResources().getString(R.string.food));
        billTypes.add(getResources().getString(R.string.locker));
        billTypes.add(getResources().getString(R.string.other));

        billTypeAdapter
                = new ArrayAdapter<String>(
                this, R.layout.spinner_item, billTypes);

        billTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        billTypeSpinner.setAdapter(billTypeAdapter);

        // In edit mode a stored type that equals a listed label is selected directly. If the loop
        // reaches the last index without a match, the stored text is treated as a custom type:
        // Other is selected and the text goes into the free-text field. A stored "Lunch", for
        // example, shows Other with "Lunch" filled in.
        if (mode.equalsIgnoreCase("edit")){

            for (int i=0;i<billTypes.size();i++){
                if (billType.equals(billTypes.get(i))){
                    customBillTypeValue ="yes";
                    int spinnerPosition1 = billTypeAdapter.getPosition(billType);
                    billTypeSpinner.setSelection(spinnerPosition1);
                    break;
                }else {
                    if (i == billTypes.size() - 1){
                        int spinnerPosition1 = billTypeAdapter.getPosition(getResources().getString(R.string.other));
                        billTypeSpinner.setSelection(spinnerPosition1);
                        otherBillTypeInput.setVisibility(View.VISIBLE);
                        otherBillTypeInput.setText(billType);
                        otherBillTypeInput.setSelection(otherBillTypeInput.getText().length());
                        break;

                    }
                }
            }
        }
    }

    /**
     * Requests send the discount label lowercased, so the stored type is matched
     * case-insensitively here. getPosition needs the exact label, so the stored value is
     * capitalized first, e.g. "amount" becomes "Amount".
     */
    private void setupDiscountSpinner(String discountType){

        discountTypes = new ArrayList<>();
        discountTypes.add(getResources().getString(R.string.discount_type));
        discountTypes.add(getResources().getString(R.string.prcnt));
        discountTypes.add(getResources().getString(R.string.amount));
        discountTypeAdapter
                = new ArrayAdapter<String>(
                        getBaseContext(), R.layout.spinner_item, discountTypes);

        discountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountTypeAdapter);

        for (int i=0;i<discountTypes.size();i++){
            if (discountType.equalsIgnoreCase(discountTypes.get(i))){
                String dtype = discountType.substring(0,1).toUpperCase() + discountType.substring(1);
                int spinnerPosition2 = discountTypeAdapter.getPosition(dtype);
                discountTypeSpinner.setSelection(spinnerPosition2);
            }
        }
    }

    /**
     * Must be called once per screen: selectedTaxIds is appended to, not cleared. Stripping "{,"
     * and splitting turns "{,3,7," into ["3","7"], because String.split drops trailing empty
     * strings.
     */
    private void loadTaxes(String tpaidTaxIds) {

        tpaidTaxIds = tpaidTaxIds.replace("{,", "");

        String storedTaxIds = tpaidTaxIds;
        String[] ids = storedTaxIds.split(",");
        Collections.addAll(selectedTaxIds, ids);

        taxItems = new ArrayList<>();
        Map<String, String> paramsList = new HashMap<>();

        paramsList.put("muid", memberUid);
        paramsList.put("library_id", libraryId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_tax.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Builds one TaxItem per element. If an element lacks a key, the partly filled
                // item is still added after the exception is printed.
                for (int i = 0; i < response.length(); i++) {
                    TaxItem taxItem = new TaxItem();
                    JSONObject jsonObject;
                    try {
                        jsonObject = response.getJSONObject(i);
                        taxItem.setId(jsonObject.getString("id"));
                        taxItem.setTax(jsonObject.getString("tax"));
                        taxItem.setPercentage(jsonObject.getString("percentage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taxItems.add(taxItem);
                }

                // For each tax in server order, adds it if its id was stored with the bill. The
                // checked lists therefore follow the server's order, and stored ids the server no
                // longer returns are dropped.
                for (int b = 0;b<taxItems.size();b++){

                    for (int i=0;i<selectedTaxIds.size();i++){

                        //*************** to get tax list and percentage list
                        if (selectedTaxIds.get(i).equals(taxItems.get(b).getId())) {
                            taxPercentages.add(taxItems.get(b).getPercentage());
                            taxIds.add(taxItems.get(b).getId());


                        }
                    }
                }
                // Computes the rate and amounts for the pre-checked taxes before the adapter is
                // created; the adapter receives taxIds so it can tell which taxes start checked.
                updateTaxSelection(taxPercentages,taxIds, "add");
                taxAdapter = new TaxAdapter(AddNewBill.this, taxItems, "addmember", AddNewBill.this, taxIds);
                taxRecyclerView.setAdapter(taxAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Keeps the stored tax ids so an update still sends them.
                taxIdsCsv = storedTaxIds;
                // A ParseError is the "No data found" answer of a library without taxes.
                if (!(volleyError instanceof com.android.volley.ParseError))
                    AddMember.showMessage(AddNewBill.this, "Could not load taxes", "e");
            }
        }, paramsList);

        // Like the bill requests, the tax request makes no retry; its timeout is 500000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        ScreenQueue.of(AddNewBill.this).add(jsonArrayRequest);
    }

    /**
     * Fills the payment methods with the prompt entry first and preselects the stored method only
     * on an exact, case-sensitive match; otherwise the spinner stays on the prompt, which
     * validateAndSubmit rejects.
     */
    private void setupPaymentSpinner(String paymentType){

        paymentTypes = new ArrayList<>();
        paymentTypes.add(getResources().getString(R.string.slct_pay_typ));
        paymentTypes.add(getResources().getString(R.string.cash));
        paymentTypes.add(getResources().getString(R.string.cheque));
        paymentTypes.add(getResources().getString(R.string.card_payment));
        paymentTypes.add(getResources().getString(R.string.online_payment));
        paymentTypeAdapter
                = new ArrayAdapter<String>(
                getBaseContext(), R.layout.spinner_item, paymentTypes);

        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        paymentTypeSpinner.setAdapter(paymentTypeAdapter);

        for (int i=0;i<paymentTypes.size();i++){
            if (paymentType.equals(paymentTypes.get(i))){
                int spinnerPosition1 = paymentTypeAdapter.getPosition(paymentType);
                paymentTypeSpinner.setSelection(spinnerPosition1);
            }
        }
    }

}
