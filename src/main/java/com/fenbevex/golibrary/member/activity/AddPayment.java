/*
 * Records a part payment against a member's invoice when the intent's action extra is "add", and
 * edits the invoice itself for any other action; onCreate picks the layout, binds views and wires
 * listeners for the chosen mode. Both modes start with loadMemberInvoice, which fetches the
 * member's invoices, rounds the matching invoice's server amounts and derives finalAmount and
 * dueAmount into shared fields. In edit mode that same response fills the form and starts the tax
 * and plan requests. readFormFields copies widget text into string fields, and recalculateAmounts
 * turns those strings into discount, tax and due amounts. Submit validates and posts through
 * Volley, and the options menu opens a bottom sheet of paid instalments whose entries can be
 * deleted.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.tax.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.payment.history.PayHistoryAdapter;
import com.fenbevex.golibrary.payment.history.PayHistoryItem;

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
 * Implements the pay history adapter's confirmDeletePayment callback and the tax adapter's
 * onTaxAdded and onTaxRemoved callbacks, so both adapters report user actions back into this
 * activity's fields.
 */
public class AddPayment extends AppCompatActivity implements PayHistoryAdapter.PayHistoryListener, TaxAdapter.TaxSelectionListener {

    /**
     * Form and server values are kept as strings. The amount-like ones (totalAmount,
     * serverTaxAmount, serverPaidAmount, serverDiscountAmount, finalAmount, enrollFeeText) start
     * at "0", so they can be parsed or shown before an invoice response has arrived.
     * readFormFields refreshes the form copies before each validation or recalculation. action
     * holds the mode read from the intent, and most handlers branch on it.
     */
    String logBy,muid,libraryId,memberNameText="",amountText="",chequeNoText="",bankNameText="",chequeDateText,cardNoText="",reminderDate="",cardDetailText=""
            ,onlinePaymentMethod="",transactionDetail="",detail,entryDate,startDate,planDuration="",paymentMethod="",
            memberId="",invoiceNo="",memberDisplayName="",invoiceDate="",invoiceId="",planType="",payType="",planTitle="",serverPlanId="",planTypeCode="",
            totalAmount="0",selectedPlanName,selectedPlanId,serverPaidAmount="0",serverTaxAmount="0",serverDiscountAmount="0",finalAmount="0",
            enrollFeeText="0",action="",discountType="",discountValue,paidAmountText;

    /**
     * Only bindEditViews binds paidAmountField, dueAmountField, taxAmountField, enrollFeeField and
     * discountGivenField. In add mode they stay null, and every use of them in this class sits
     * behind an action check or in a listener registered only in edit mode.
     */
    EditText memberNameField,amountField,chequeNoField,bankNameField,cardNoField,cardDetailField,
    paymentMethodField,onlineDetailField,detailsField,paidAmountField,dueAmountField,taxAmountField,enrollFeeField,discountGivenField;

    /**
     * planSpinner and discountTypeSpinner are bound only in edit mode. paymentTypeSpinner is bound
     * in both modes.
     */
    Spinner planSpinner,paymentTypeSpinner,discountTypeSpinner;

    /**
     * Of these, startDateLayout and expiryLayout exist only in edit mode. The cheque, card and
     * online sections are shown one at a time by the payment type listener in onCreate.
     */
    LinearLayout chequeLayout,cardLayout,onlineLayout,startDateLayout,expiryLayout,rootLayout;
    /**
     * dueDateReminderView exists only in add mode, and startDateView and expiryDateView only in
     * edit mode. Each date view holds text in yyyy-MM-dd form once a picker or the server has
     * filled it.
     */
    TextView dueDateReminderView,chequeDateView,invoiceDateView,startDateView,expiryDateView;
    Button submitButton;
    /**
     * Replaced on every showDatePicker call, so the field refers to the most recently opened
     * picker.
     */
    DatePickerDialog datePicker;
    /**
     * Shared by the invoice, add, edit and delete requests. Each request creates a new dialog here
     * and dismisses it from its own callbacks.
     */
    ProgressDialog progressDialog;
    /**
     * Set by showPayHistorySheet. deletePayment dismisses it after a successful delete, so the
     * sheet must be open before a delete can be confirmed.
     */
    BottomSheetDialog payHistorySheet;
    PayHistoryAdapter payHistoryAdapter;
    List<PayHistoryItem> payHistoryList;
    RecyclerView taxRecycler;
    TaxAdapter taxAdapter;
    List<TaxItem> taxList;
    /**
     * planNames, planIds, planDurations and planPrices are parallel lists filled by loadPlans.
     * Position 0 in each is a placeholder with an empty id, duration and price, so one spinner
     * position indexes all four lists.
     */
    ArrayList<String> discountTypes,planNames,planIds,planPrices,planDurations,paymentMethods;
    ArrayAdapter<String> discountTypeAdapter,planAdapter,paymentMethodAdapter;
    /**
     * Tax ids parsed from the invoice's saved tax_id string in loadTaxes. New ids are appended to
     * this list on each call.
     */
    List<String> taxIds = new ArrayList<>();
    /**
     * Percentages of the taxes currently ticked. They are added and removed in step with
     * selectedTaxIds, and updateTaxTotals sums them into taxPercent.
     */
    private List<String> taxPercentages = new ArrayList<>();
    /**
     * Ids of the taxes currently ticked. updateTaxTotals joins them into taxString, which
     * submitEditPayment sends to the server.
     */
    private List<String> selectedTaxIds = new ArrayList<>();
    /**
     * Sum of the selected tax percentages, for example 5 and 12.5 give 17.5. recalculateAmounts
     * applies it to the subtotal.
     */
    double taxPercent=0.0;
    /**
     * taxString is the selected ids, each followed by a comma, for example "1,4,".
     * firstPlanSelection is a "true"/"false" string flag that lets the first plan spinner
     * selection skip the expiry recalculation.
     */
    String taxString="",planPrice="",firstPlanSelection="true";
    /**
     * subtotal, taxAmount and discountAmount are written only by recalculateAmounts. dueAmount is
     * also written by loadMemberInvoice, which is where validateAddForm and the history sheet take
     * their value from.
     */
    double subtotal=0.0,dueAmount=0.0,taxAmount=0.0,discountAmount=0.0;

    // One request queue shared by every request from this screen
    private static RequestQueue requestQueue;

    /**
     * Creates the queue lazily on first use, built from the application context so the static
     * field holds no reference to this activity. Later calls, from this instance or from later
     * instances of the screen, reuse the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    // Load Pay History
    private void loadPayHistory(final ProgressBar progressBar, final RecyclerView recyclerView, final String memId,
                                final String mid, final String mName, final String inv){
        // A fresh list for each load, so the sheet shows only the rows from this response.
        payHistoryList = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        // Asks view_payments.php for the instalments of one invoice, scoped by muid and
        // library_id.
        String url = ApiConstants.BASE_URL + "api_v1/view_payments.php";
        Map<String, String> params = new HashMap<String,String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("invoice_no", inv);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);

                // Every array element becomes a row. The add sits outside the try, so an element
                // missing a key is still listed, with only the fields set before the failing key.
                for (int i = 0; i < response.length(); i++) {
                    PayHistoryItem item = new PayHistoryItem();
                    try {
                        JSONObject payHistoryObject = response.getJSONObject(i);

                        item.setId(payHistoryObject.getString("id"));
                        item.setEntryDate(payHistoryObject.getString("entry_date"));
                        item.setAmount(payHistoryObject.getString("amount"));
                        item.setPaymentMethod(payHistoryObject.getString("payment_method"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payHistoryList.add(item);
                }
                // The adapter receives the member and invoice identifiers, which it hands back
                // through confirmDeletePayment when the user deletes a row.
                payHistoryAdapter = new PayHistoryAdapter(AddPayment.this, payHistoryList,memId,mid,mName,inv,AddPayment.this);
                recyclerView.setAdapter(payHistoryAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress bar is hidden. No adapter is set, so the list stays
                // empty.
                progressBar.setVisibility(View.GONE);
            }
        },params);
        // The timeout is given in milliseconds (500000, about eight minutes). retry rethrows the
        // error it receives, so Volley makes no second attempt and the first timeout goes straight
        // to the error listener. The same pattern is used for every request in this class.
        arrayRequest.setRetryPolicy(new RetryPolicy() {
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
        // Queued on the shared queue. The listeners run on the main thread once the response is
        // parsed.
        getRequestQueue().add(arrayRequest);
    }

    // Show Payment Method Type
    private void setupPaymentMethods(String method){
        // The placeholder sits at position 0, followed by cash, cheque, card and online. The
        // payment type listener and both validators compare paymentMethod with these same resource
        // strings, so they must match the spinner text.
        paymentMethods = new ArrayList<>();
        paymentMethods.add(getResources().getString(R.string.slct_pay_typ));
        paymentMethods.add(getResources().getString(R.string.cash));
        paymentMethods.add(getResources().getString(R.string.cheque));
        paymentMethods.add(getResources().getString(R.string.card_payment));
        paymentMethods.add(getResources().getString(R.string.online_payment));
        paymentMethodAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentMethods);
        paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentMethodAdapter);
        // Selects the entry equal to method. An empty or unknown method matches nothing, so the
        // spinner keeps its default position 0, the placeholder, which validation rejects.
        for (int i = 0 ; i< paymentMethods.size(); i++){
            if(method.equals(paymentMethods.get(i))) {
                int spinnerPosition = paymentMethodAdapter.getPosition(method);
                paymentTypeSpinner.setSelection(spinnerPosition);
            }
        }
    }

    // Update Expiry Date
    private void updateExpiryDate(String date) {
        // Parses the start date as yyyy-MM-dd and adds planDuration days, letting Calendar roll
        // over months and years. A 30-day plan, for example, ends thirty calendar days after the
        // start. If parsing fails, the calendar stays at the current time and the expiry is
        // counted from today. planDuration must hold an integer string, or parseInt throws.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, Integer.parseInt(planDuration));
        String dueDate = sdf.format(cal.getTime());
        // Only the displayed expiry changes. submitEditPayment sends no expiry parameter.
        expiryDateView.setText(dueDate);
    }

    // Load Plan Type
    private void loadPlans(final String id){
        // All four parallel lists are rebuilt for each load, so a reload cannot leave stale
        // entries from an earlier one.
        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planDurations = new ArrayList<>();
        planPrices = new ArrayList<>();
        // Fetches every plan of the library. Filtering against the current invoice's planType and
        // planTypeCode happens on the device.
        String url = ApiConstants.BASE_URL + "api_v1/view_plan.php";
        Map<String, String> params = new HashMap<String,String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The plan name of the invoice's current plan, found by matching the id argument
                // before any filtering. If no plan has that id, it stays null.
                String selectedPlanBill = null;
                // The placeholder goes first in all four lists, keeping the indices aligned with
                // the spinner positions.
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDurations.add("");
                planPrices.add("");

                for (int i = 0; i < response.length(); i++) {
                    // Add Plans to Array List
                    try {
                        JSONObject planObject = response.getJSONObject(i);

                        if (id.equals(planObject.getString("id"))){
                            selectedPlanBill = planObject.getString("plan_name");
                        }

                        // Which plans are listed: for a PT invoice whose plan_type is combo, every
                        // plan; for other PT invoices, only plans of type PT; for groupx, only
                        // groupx plans; for any other planType, every plan. All four lists get one
                        // entry per listed plan.
                        if (planType.equalsIgnoreCase("PT")){
                            if (planTypeCode.equalsIgnoreCase("combo")){
                                planNames.add(planObject.getString("plan_name"));
                                planIds.add(planObject.getString("id"));
                                planDurations.add(planObject.getString("duo"));
                                planPrices.add(planObject.getString("price"));
                            } else {
                                if (planObject.getString("type").equalsIgnoreCase("PT")){
                                    planNames.add(planObject.getString("plan_name"));
                                    planIds.add(planObject.getString("id"));
                                    planDurations.add(planObject.getString("duo"));
                                    planPrices.add(planObject.getString("price"));
                                }
                            }

                        } else if (planType.equalsIgnoreCase("groupx")){
                            if (planObject.getString("type").equalsIgnoreCase("groupx")){
                                planNames.add(planObject.getString("plan_name"));
                                planIds.add(planObject.getString("id"));
                                planDurations.add(planObject.getString("duo"));
                                planPrices.add(planObject.getString("price"));
                            }

                        } else {
                            planNames.add(planObject.getString("plan_name"));
                            planIds.add(planObject.getString("id"));
                            planDurations.add(planObject.getString("duo"));
                            planPrices.add(planObject.getString("price"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // put the plans in an adapter
                planAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, planNames);
                planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting the adapter makes the spinner report a selection, and this first report
                // is the one the planSpinner listener handles through firstPlanSelection.
                planSpinner.setAdapter(planAdapter);

                // select the plan option for current bill
                if (selectedPlanBill != null){
                    // getPosition returns the first entry with an equal name, so if two plans
                    // share a name, the earlier one is selected.
                    int spinnerPosition = planAdapter.getPosition(selectedPlanBill);
                    planSpinner.setSelection(spinnerPosition);
                } else {
                    int spinnerPosition = planAdapter.getPosition(getResources().getString(R.string.select_plan));
                    planSpinner.setSelection(spinnerPosition);
                }

                // Only PT and groupx plans that are not combo can be changed
                if (planType.equalsIgnoreCase("PT") || planType.equalsIgnoreCase("groupx")){
                    if (!planTypeCode.equalsIgnoreCase("combo")){
                        planSpinner.setEnabled(true);
                    }
                } else {
                    planSpinner.setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the placeholders are added and no adapter is set. The spinner
                // keeps whatever it showed before, and the user sees a generic error snackbar.
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDurations.add("");
                planPrices.add("");
                Snackbar.make(rootLayout, getResources().getString(R.string.smthn_wnt_wrng), Snackbar.LENGTH_LONG).show();
            }
        },params);
        arrayRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(arrayRequest);
    }

    // Add Payment
    private void submitAddPayment(){
        // The add request posts the fields that readFormFields and validateAddForm have just
        // filled. It is reached only when validation passes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.adng));
        progressDialog.show();

        String url = ApiConstants.BASE_URL+"api_v1/add_partpayment.php".replaceAll(" ","%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject jObject = parser.parse();
                        try {
                            // The server reports success as the string "false" under "error". Any
                            // other value is treated as a failure and its error_msg is shown.
                            if (jObject.getString("error").equals("false")){
                                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.pay_add_success),"s");
                                // The receipt screen is given the invoice, member, date, amount
                                // and mode from the server's reply rather than from the form, and
                                // this screen then finishes.
                                Intent intent = new Intent(AddPayment.this, MemberReceipt.class);
                                intent.putExtra("rInv", jObject.getString("invoice_no"));
                                intent.putExtra("rName", jObject.getString("member_name"));
                                intent.putExtra("rId", "");
                                intent.putExtra("rmemId", jObject.getString("mem_id"));
                                intent.putExtra("rDate", jObject.getString("entry_date"));
                                intent.putExtra("rPay", jObject.getString("amount"));
                                intent.putExtra("rPayMode", jObject.getString("pay_mode"));
                                intent.putExtra("finish", "false");
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMsg = jObject.getString("error_msg");
                                // The dialog is skipped if the activity is already finishing,
                                // because a dialog cannot be shown on a closing window.
                                if(!isFinishing()) {
                                    hideKeyboard();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPayment.this,R.style.MyDialogTheme);
                                    builder.setCancelable(true);
                                    builder.setMessage(errorMsg);
                                    builder.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Raised when the reply lacks error, error_msg or one of the receipt
                            // keys. Note that in the success path some extras may already have
                            // been set when this happens.
                            AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body, so the current field
                // values are read at send time, not when the request is created.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", memberId);
                params.put("entry_date", entryDate);
                params.put("reminder_date", reminderDate);
                params.put("amount", amountText);
                params.put("invoice_no", invoiceNo);
                params.put("pay_type", payType);
                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNoText);
                params.put("bank_name", bankNameText);
                params.put("cheque_date", chequeDateText);
                params.put("card_no", cardNoText);
                params.put("card_transaction_detail", cardDetailText);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("detail", detail);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };
        // The add request uses a 50000 ms timeout, with the same no-retry behaviour as the other
        // requests.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        getRequestQueue().add(stringRequest);
    }

    // Delete Payment
    private void deletePayment(final String id, final String memId, final String inv){

        // Delete is reached only through confirmDeletePayment, after the user has confirmed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();

        String url = ApiConstants.BASE_URL + "api_v1/delete_payment.php";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject jObject = parser.parse();
                        try {
                            if (jObject.getString("error").equals("false")){
                                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.pay_dltd_success),"s");
                                // The sheet is closed, and loadMemberInvoice is called with an
                                // empty addpay, which reopens the sheet with recomputed totals and
                                // a fresh list. The reload uses this screen's invoiceNo field, not
                                // the inv argument.
                                payHistorySheet.dismiss();
                                loadMemberInvoice(memId,invoiceNo,"");
                            } else {
                                String errorMsg = jObject.getString("error_msg");
                                if(!isFinishing()) {
                                    hideKeyboard();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPayment.this,R.style.MyDialogTheme);
                                    builder.setCancelable(true);
                                    builder.setMessage(errorMsg);
                                    builder.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse.
                            // Dismissing it again here has no further visible effect.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The id of the payment row to delete, along with the invoice and member it
                // belongs to, as the adapter passed them in.
                params.put("id", id);
                params.put("invoice_no", inv);
                params.put("member_id", memId);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };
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
        getRequestQueue().add(stringRequest);
    }
    // Confirm Delete Payment
    @Override
    public void confirmDeletePayment(final String id, final String memId, final String inv){

        // Shows the confirmation only while the activity is alive. It is not cancelable, so the
        // user must press Yes, which starts the delete, or No, which does nothing.
        if(!isFinishing()){
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AddPayment.this,R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.confirm)+"?");
            builder.setMessage(getResources().getString(R.string.dlt_pay_cnfrmtn));
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deletePayment(id,memId,inv);
                        }
                    });
            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    // Update Payment
    private void submitEditPayment(){
        // The edit request sends the whole recalculated invoice. The submit handler always runs
        // readFormFields and recalculateAmounts before validateEditForm leads here.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();

        String url = ApiConstants.BASE_URL+"api_v1/edit_bill.php".replaceAll(" ","%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject jObject = parser.parse();
                        try {
                            if (jObject.getString("error").equals("false")){
                                AddMember.showMessage(AddPayment.this,"Invoice Updated Successfully","s");
                                // On success the screen finishes and restarts with its original
                                // intent, so the form reloads the saved invoice from the server.
                                finish();
                                startActivity(getIntent());
                            } else {
                                String errorMsg = jObject.getString("error_msg");
                                if(!isFinishing()) {
                                    hideKeyboard();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPayment.this,R.style.MyDialogTheme);
                                    builder.setCancelable(true);
                                    builder.setMessage(errorMsg);
                                    builder.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("entry_date", entryDate);
                params.put("member_id", memberId);
                params.put("id", invoiceId);
                params.put("invoice_no", invoiceNo);
                // planPrice is the price of the plan selected in the spinner. It stays "" until
                // the first plan selection.
                params.put("plan_amount", planPrice);
                params.put("paid_amount", paidAmountText);
                params.put("details", detail);
                // Prefixes the ids with "{,", the same format loadTaxes strips. Selected ids
                // "1,3,", for example, are sent as "{,1,3,".
                params.put("tax_string", "{,"+taxString);
                // Both amounts are truncated to whole numbers, so a tax of 118.8 is sent as "118"
                // and a due of 797.6 as "797".
                params.put("tax_amount", String.valueOf((int)taxAmount));
                params.put("due_amount", String.valueOf((int)dueAmount));
                // If the discount type equals "Discount Type" (case-insensitive), no discount is
                // sent. Otherwise the type is sent in lower case, for example "percent", together
                // with the raw discount text.
                if (discountType.equalsIgnoreCase("Discount Type")) {
                    params.put("discount_type", "");
                    params.put("discount", "");
                } else {
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", discountValue);
                }

                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNoText);
                params.put("bank_name", bankNameText);
                params.put("cheque_date", chequeDateText);
                params.put("card_no", cardNoText);
                params.put("card_transaction_detail", cardDetailText);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        getRequestQueue().add(stringRequest);
    }

    // Validate Add Form
    private void validateAddForm(){
        // The reminder date is read here because readFormFields does not read it. It may be empty
        // if the user never picked one.
        reminderDate = dueDateReminderView.getText().toString();
        // The checks run in order and stop at the first failure, which shows a snackbar and hides
        // the keyboard. Only the final branch can submit.
        if (memberNameText.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.empty_mem_name), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.slct_pay_typ))){
            Snackbar.make(rootLayout, getResources().getString(R.string.slct_pay_typ), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cheque)) && chequeNoText.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_chk_nmbr), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cheque)) && bankNameText.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_bnk_nm), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cheque)) && chequeDateText.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_chk_dt), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.card_payment)) && cardNoText.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_crd_nmbr), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.online_payment)) && onlinePaymentMethod.isEmpty()){
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_pay_mthd), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (amountText.isEmpty() || amountText.equals(".") || Double.parseDouble(amountText)==0){
            Snackbar.make(rootLayout, getResources().getString(R.string.entr_amt), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else {
            // The amount may not exceed the due amount that the last invoice load computed. With
            // 230 due, for example, 230 passes and 250 is rejected.
            if (Double.valueOf(amountText) > dueAmount){
                Snackbar.make(rootLayout, getResources().getString(R.string.paid_mor_due), Snackbar.LENGTH_LONG).show();
                hideKeyboard();
            } else {
                submitAddPayment();
            }
        }
    }

    // Validate Edit Form
    private void validateEditForm(){
        // Edit validation compares against literal English texts, not the string resources that
        // the add form uses.
        if (memberNameText.isEmpty()){
            hideKeyboard();
            Snackbar.make(rootLayout, "Oops! Member's Name is empty", Snackbar.LENGTH_LONG).show();
        } else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")){
            hideKeyboard();
            Snackbar.make(rootLayout, "Select Payment Method" , Snackbar.LENGTH_LONG).show();
        }
        else if (paidAmountText.isEmpty()){
            hideKeyboard();
            Snackbar.make(rootLayout, "Enter Paid Amount" , Snackbar.LENGTH_LONG).show();
        }
        else if (Double.parseDouble(paidAmountText) > subtotal + taxAmount){
            hideKeyboard();
            Snackbar.make(rootLayout, "Paid Amount is more than Due Amount" , Snackbar.LENGTH_LONG).show();
        } else if (dueAmount<0){
            hideKeyboard();
            Snackbar.make(rootLayout, "Due Amount can not be less than 0" , Snackbar.LENGTH_LONG).show();
        }
        else if (!planTypeCode.equalsIgnoreCase("combo") && startDate.equals("") && planType.equalsIgnoreCase("PT") ){
            hideKeyboard();
            Snackbar.make(rootLayout,"Select start date" , Snackbar.LENGTH_LONG).show();
        } else if (startDate.equals("") && planType.equalsIgnoreCase("groupx") ){
            hideKeyboard();
            Snackbar.make(rootLayout,"Select start date" , Snackbar.LENGTH_LONG).show();
        }
        else {
            submitEditPayment();
        }
    }

    // Recalculate discount, tax and due amount from the current form values
    private void recalculateAmounts(){
        // Each branch runs only when the amount is neither empty nor ".". A discount type matching
        // none of the three texts leaves all four amounts unchanged, and the fields below simply
        // show their previous values. Example with no discount: an amount of 1000, an enrolment
        // fee of 200, 18% tax and 500 paid give a subtotal of 1200, a tax of 216 and a due of 916.
        if (discountType.equalsIgnoreCase("Discount Type")){
            if (!amountText.equals("") && !amountText.equals(".")) {
                subtotal = Double.parseDouble(amountText) + Double.parseDouble(enrollFeeText);

                // An empty paid amount is stored back as "0", which changes the field state that
                // submitEditPayment later sends as paid_amount.
                if (paidAmountText.equals("")){
                    paidAmountText = "0";
                }

                if (taxPercent == 0){
                    taxAmount = 0;
                    dueAmount = subtotal - Double.parseDouble(paidAmountText)  ;
                } else {
                    taxAmount = subtotal * taxPercent / 100;
                    dueAmount = (subtotal+taxAmount) - Double.parseDouble(paidAmountText) ;
                }
            }
        } else if (discountType.equalsIgnoreCase("Percent")){
            // A percentage discount applies to the plan amount only, not to the enrolment fee.
            // With 10% on 1000 plus a 200 fee, for example, the discount is 100, the subtotal
            // 1100, the tax at 18% 198, and with 500 paid the due is 798.
            if (!amountText.equals("") && !amountText.equals(".")) {
                // A lone "." or an empty discount counts as zero, so partial input in the discount
                // field never reaches parseDouble.
                if (discountValue.equals(".")) {
                    discountAmount = 0;
                } else if (!amountText.equals("") && !discountValue.equals("")){
                    discountAmount = (Double.parseDouble(amountText) * Double.parseDouble(discountValue)) / 100;
                } else {
                    discountAmount = 0;
                }

                subtotal = (Double.parseDouble(amountText) + Double.parseDouble(enrollFeeText)) - discountAmount;
                if (paidAmountText.equals("")){
                    paidAmountText = "0";
                }

                if (taxPercent == 0){
                    taxAmount = 0;
                    dueAmount = subtotal - Double.parseDouble(paidAmountText);
                } else {
                    taxAmount = subtotal*taxPercent/100;
                    dueAmount = (subtotal+taxAmount) - Double.parseDouble(paidAmountText) ;
                }
            }

        } else if (discountType.equalsIgnoreCase("Amount")){
            // A fixed discount is subtracted as given. A discount of 150 on 1000 plus a 200 fee,
            // for example, gives a subtotal of 1050 before tax.
            if (!amountText.equals("") && !amountText.equals(".")) {
                if (discountValue.equals(".")) {
                    discountAmount = 0;
                } else if (!amountText.equals("") && !discountValue.equals("")){
                    discountAmount = Double.parseDouble(discountValue);
                } else {
                    discountAmount = 0;
                }

                subtotal = (Double.parseDouble(amountText) + Double.parseDouble(enrollFeeText)) - discountAmount;
                if (paidAmountText.equals("")) {
                    paidAmountText = "0";
                }
                if (taxPercent == 0) {
                    taxAmount = 0;
                    dueAmount = subtotal - Double.parseDouble(paidAmountText);
                } else {
                    taxAmount = subtotal * taxPercent / 100;
                    dueAmount = (subtotal + taxAmount) - Double.parseDouble(paidAmountText);
                }
            }
        }

        // The int cast truncates toward zero, so a due of 797.6 shows "797" and -0.5 shows "0".
        // The validators use the unrounded doubles.
        dueAmountField.setText(String.valueOf((int) dueAmount));
        taxAmountField.setText(String.valueOf((int)taxAmount));
    }

    // Bind Add Payment Views
    private void bindAddViews(){
        // Binds only the views the add flow uses. The plan, discount, tax and due fields are left
        // null in this mode.
        memberNameField = (EditText) findViewById(R.id.et_uName);
        amountField = (EditText) findViewById(R.id.et_uAmount);
        chequeNoField = (EditText) findViewById(R.id.et_payChequeno);
        bankNameField = (EditText) findViewById(R.id.et_payCBankname);
        cardNoField = (EditText) findViewById(R.id.et_paycardno);
        cardDetailField = (EditText) findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeField = (EditText) findViewById(R.id.et_paycardsurcharge);
        paymentMethodField = (EditText) findViewById(R.id.et_paypmethod);
        onlineDetailField = (EditText) findViewById(R.id.et_payonlineTDetail);
        detailsField = (EditText) findViewById(R.id.et_details);
        chequeLayout = (LinearLayout) findViewById(R.id.llpayment_cheque);
        // All three payment detail sections start hidden, and the payment type listener reveals at
        // most one of them.
        chequeLayout.setVisibility(View.GONE);
        cardLayout = (LinearLayout) findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = (LinearLayout) findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.llpayment);
        chequeDateView = (TextView) findViewById(R.id.tv_chequeDate);
        invoiceDateView = (TextView) findViewById(R.id.tv_udate);
        paymentTypeSpinner = (Spinner) findViewById(R.id.sp_upaymentType);
        dueDateReminderView = (TextView) findViewById(R.id.tv_dueDateReminder);
        submitButton = (Button) findViewById(R.id.btn_submit);
        rootLayout = (LinearLayout) findViewById(R.id.root);
    }

    // Bind Edit Invoice Views
    private void bindEditViews(){
        // Binds every add-mode view plus the plan, date, discount, paid, due, tax and fee views
        // used only by the edit flow.
        memberNameField = (EditText) findViewById(R.id.et_uName);
        amountField = (EditText) findViewById(R.id.et_uAmount);
        chequeNoField = (EditText) findViewById(R.id.et_payChequeno);
        bankNameField = (EditText) findViewById(R.id.et_payCBankname);
        cardNoField = (EditText) findViewById(R.id.et_paycardno);
        cardDetailField = (EditText) findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeField = (EditText) findViewById(R.id.et_paycardsurcharge);
        paymentMethodField = (EditText) findViewById(R.id.et_paypmethod);
        onlineDetailField = (EditText) findViewById(R.id.et_payonlineTDetail);
        detailsField = (EditText) findViewById(R.id.et_details);
        startDateLayout = (LinearLayout) findViewById(R.id.llstartdate);
        expiryLayout = (LinearLayout) findViewById(R.id.llexpDate);
        // The start and expiry rows stay hidden unless loadMemberInvoice finds a non-combo PT or
        // groupx invoice.
        startDateLayout.setVisibility(View.GONE);
        expiryLayout.setVisibility(View.GONE);
        startDateView = (TextView) findViewById(R.id.tv_ustartdate);
        expiryDateView = (TextView) findViewById(R.id.tv_uExpiryDate);
        dueAmountField = (EditText) findViewById(R.id.et_dueAmt);
        taxAmountField = (EditText) findViewById(R.id.et_taxAmt);
        enrollFeeField = (EditText) findViewById(R.id.et_enrollFee);
        chequeLayout = (LinearLayout) findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = (LinearLayout) findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = (LinearLayout) findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.llpayment);
        chequeDateView = (TextView) findViewById(R.id.tv_chequeDate);
        invoiceDateView = (TextView) findViewById(R.id.tv_udate);
        paymentTypeSpinner = (Spinner) findViewById(R.id.sp_upaymentType);
        planSpinner = (Spinner) findViewById(R.id.sp_uPlan);
        // Disabled until loadPlans decides whether this invoice's plan may be changed.
        planSpinner.setEnabled(false);
        submitButton = (Button) findViewById(R.id.btn_submit);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        paidAmountField = (EditText) findViewById(R.id.et_uPaidAmount);
        discountGivenField = (EditText) findViewById(R.id.et_discountgiven);
        discountTypeSpinner = (Spinner) findViewById(R.id.sp_udiscType);

        // Taxes
        taxRecycler = (RecyclerView) findViewById(R.id.rv_mtax);
        // Nested scrolling is off, so the tax list scrolls with the surrounding page instead of on
        // its own.
        taxRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxRecycler.setLayoutManager(linearLayoutManager);
    }

    // Calculate Tax Percentage
    private void updateTaxTotals(List<String> percentageList,List<String> idList, String action){
        // For both actions, the loops sum every percentage and join every id with a trailing
        // comma. The size checks inside them are never true while an element is being visited, so
        // an empty list simply yields 0 and "". Example: percentages "5" and "12.5" with ids "1"
        // and "4" give 17.5 and "1,4,". A percentage that is not numeric throws
        // NumberFormatException.
        taxPercent = 0;
        taxString = "";
        for (String p:percentageList) {
            double percent = Double.parseDouble(p);
            if (action.equals("add")){
                taxPercent += percent;
            } else if (action.equals("remove")){
                if (percentageList.size() == 0){
                    taxPercent = 0;
                } else {
                    taxPercent += percent;
                }
            }
        }
        for (String id:idList) {
            if (action.equals("add")){
                taxString+= id+",";
            } else if (action.equals("remove")){
                if (idList.size() == 0){
                    taxString = "";
                } else {
                    taxString+= id+",";
                }
            }
        }
    }

    // All Form Values in Strings
    private void readFormFields() {

        // Copies the widget text into the string fields that validation, recalculation and
        // getParams read. amountText and paidAmountText are not trimmed, unlike the detail fields.
        entryDate = invoiceDateView.getText().toString();
        memberNameText = memberNameField.getText().toString();
        amountText = amountField.getText().toString() ;
        chequeNoText = chequeNoField.getText().toString().trim();
        bankNameText = bankNameField.getText().toString().trim();
        chequeDateText = chequeDateView.getText().toString().trim();
        cardNoText = cardNoField.getText().toString().trim();
        cardDetailText = cardDetailField.getText().toString().trim();
        onlinePaymentMethod = paymentMethodField.getText().toString().trim();
        transactionDetail = onlineDetailField.getText().toString().trim();
        detail = detailsField.getText().toString().trim();

        // Only the "edit" action reads the edit-only widgets, which are null in add mode.
        if (action.equals("edit")){
            startDate = startDateView.getText().toString().trim();
            expiryDateView.getText().toString().trim();

            discountValue = discountGivenField.getText().toString().trim();
            paidAmountText = paidAmountField.getText().toString() ;
            // A lone "." becomes "", which recalculateAmounts then turns into "0", so parseDouble
            // never sees ".".
            if (paidAmountText.equals(".")) {
                paidAmountText = "";
            }
        }
    }

    // Hide Keyboard
    private void hideKeyboard() {
        // Only a focused view has a window token to close the keyboard from. With no focus,
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Show Calender
    private void showDatePicker(final TextView vFor){
        // The picker opens on today's date in the holo light theme.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        datePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1. The value is rebuilt as
                // day-month-year and reformatted to yyyy-MM-dd, so day 5 of monthOfYear 0 becomes
                // "5-1-" plus the year and is shown as year-01-05.
                String dayS = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date MyDate = null;
                try {
                    MyDate = sdf.parse(dayS);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                final String MyDateString = newDateFormat.format(MyDate);
                vFor.setText(MyDateString);
            }
        }, year, month, day);
        datePicker.show();

    }

    // Show Installment History Sheet
    private void showPayHistorySheet(String mid) {
        // Shows the invoice totals from the last loadMemberInvoice response, then loads the
        // instalment list into the same sheet.
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_payhistory, null);
        TextView tvCaution = (TextView) sheetView.findViewById(R.id.tv_caution);
        TextView tvMID = (TextView) sheetView.findViewById(R.id.tv_mID);
        TextView tvPlanSelected = (TextView) sheetView.findViewById(R.id.tv_planName);
        TextView tvPlanAmount = (TextView) sheetView.findViewById(R.id.tv_planAmt);
        TextView tvDiscount = (TextView) sheetView.findViewById(R.id.tv_disc);
        TextView tvTaxAmt = (TextView) sheetView.findViewById(R.id.tv_taxAmt);
        TextView tvFinalAmt = (TextView) sheetView.findViewById(R.id.tv_finalAmt);
        TextView tvPaidAmt = (TextView) sheetView.findViewById(R.id.tv_paidamt);
        TextView tvDueAmt = (TextView) sheetView.findViewById(R.id.tv_dueAmt);
        TextView tvEnrolFee = (TextView) sheetView.findViewById(R.id.tv_enroll);

        tvMID.setText(mid);
        tvPlanSelected.setText(planTitle);
        tvPlanAmount.setText(totalAmount);
        tvDiscount.setText(serverDiscountAmount);
        tvTaxAmt.setText(serverTaxAmount);
        tvFinalAmt.setText(finalAmount);
        tvPaidAmt.setText(serverPaidAmount);
        // dueAmount is a double, so it shows with a decimal part, for example "230.0". The other
        // values are whole-number strings.
        tvDueAmt.setText(""+dueAmount);
        tvEnrolFee.setText(enrollFeeText);

        tvCaution.setVisibility(View.GONE);

        // The caution text is visible only in edit mode.
        if (action.equals("edit")) {
            tvCaution.setVisibility(View.VISIBLE);
        }

        RecyclerView recycler = (RecyclerView) sheetView.findViewById(R.id.rv_payhistory);
        ProgressBar progressBar = (ProgressBar) sheetView.findViewById(R.id.pbar);


        progressBar.setVisibility(View.GONE);
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list arrives asynchronously. The adapter is attached when the response comes in,
        // possibly after the sheet is already showing.
        loadPayHistory(progressBar,recycler,memberId,mid,memberDisplayName,invoiceNo);

        sheetView.findViewById(R.id.closeDialogImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payHistorySheet.dismiss();
            }
        });

        // A new sheet is created for each call, and the field is overwritten, so later dismiss
        // calls act on the latest sheet.
        payHistorySheet = new BottomSheetDialog(this);
        payHistorySheet.setContentView(sheetView);
        payHistorySheet.show();
    }

    // Get Member's Invoice Details
    private void loadMemberInvoice(final String id, final String inv, final String addpay){
        // Fetches every invoice of the member with the given id and processes only the one whose
        // invoice_no equals inv. An empty addpay means the history sheet should be shown. Any
        // other value, "oncrete" from onCreate, fills the form instead, which happens only for the
        // edit action.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.ldng));
        progressDialog.show();
        String url = ApiConstants.BASE_URL + "api_v1/member_invoice.php";
        Map<String, String> params = new HashMap<String,String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("id", id);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    // Dismissed on each element and again after the loop, so the dialog closes
                    // even if the response is an empty array.
                    progressDialog.dismiss();
                    try {
                        JSONObject invObject = response.getJSONObject(i);
                        if (invObject.getString("invoice_no").equals(inv)){
                            serverPlanId = invObject.getString("plan_id");
                            planTypeCode = invObject.getString("plan_type");

                            planTitle = invObject.getString("plan_name");
                            // An empty plan name is shown as "NA" in the history sheet and passed
                            // on to the start date picker.
                            if (planTitle.equals("")){
                                planTitle = "NA";
                            }

                            totalAmount = invObject.getString("amount");
                            if (totalAmount.equals("")){
                                totalAmount = "0";
                            } else {
                                // Adding 0.5 before the int cast rounds half up for positive
                                // values, so "1199.5" becomes 1200 and "1199.4" becomes 1199. The
                                // tax, discount and paid amounts below are rounded the same way.
                                totalAmount = String.valueOf((int) (Double.parseDouble(totalAmount)+0.5));
                            }

                            serverTaxAmount = invObject.getString("tax_amount");
                            if (serverTaxAmount.equals("")){
                                serverTaxAmount = "0";
                            } else {
                                serverTaxAmount = String.valueOf((int) (Double.parseDouble(serverTaxAmount)+0.5));
                            }

                            enrollFeeText = invObject.getString("enrollment_fee");
                            if (enrollFeeText.equals("")){
                                enrollFeeText = "0";
                            } else {
                                // The enrolment fee is truncated rather than rounded, so "199.9"
                                // becomes 199.
                                enrollFeeText = String.valueOf((int) Double.parseDouble(enrollFeeText));
                            }

                            serverDiscountAmount = invObject.getString("discount_amount");
                            if (serverDiscountAmount.equals("")){
                                serverDiscountAmount = "0";
                            } else {
                                serverDiscountAmount = String.valueOf((int) (Double.parseDouble(serverDiscountAmount)+0.5));
                            }

                            serverPaidAmount = invObject.getString("paid_amount");
                            if (serverPaidAmount.equals("")){
                                serverPaidAmount = "0";
                            } else {
                                serverPaidAmount = String.valueOf((int) (Double.parseDouble(serverPaidAmount)+0.5));
                            }

                            // finalAmount is the total plus the tax plus the enrolment fee, minus
                            // the discount. For example, 1000 + 180 + 200 - 100 = 1280, and with
                            // 1050 paid the due is 230.
                            finalAmount = String.valueOf((int)( Double.parseDouble(totalAmount) + Double.parseDouble(serverTaxAmount) + Double.parseDouble(enrollFeeText) - Double.parseDouble(serverDiscountAmount) ));
                            dueAmount = (int)( Double.parseDouble(finalAmount) - Double.parseDouble(serverPaidAmount) );

                            // A due between -2 and 0 is snapped to 0, so an overpayment of 1 shows
                            // as nothing due, while -3 stays as it is.
                            if (dueAmount <= 0 && dueAmount >= -2){
                                dueAmount = 0;
                            }
                            if (addpay.equals("")){
                                showPayHistorySheet(invObject.getString("mem_id"));
                            } else {
                                if (action.equals("edit")){
                                    // These setText calls run before setupDiscountTypes and
                                    // loadPlans attach adapters. Only edit mode has these fields.
                                    amountField.setText(totalAmount);
                                    paidAmountField.setText(serverPaidAmount);
                                    enrollFeeField.setText(enrollFeeText);

                                    String pMethod = invObject.getString("payment_method");
                                    // Selects the saved method in the spinner, which fires the
                                    // payment type listener and reveals the matching detail
                                    // section.
                                    setupPaymentMethods(pMethod);

                                    String discType = invObject.getString("discount_type");
                                    setupDiscountTypes(discType);

                                    String discGiven = invObject.getString("discount");
                                    discountGivenField.setText(discGiven);

                                    String pDetails = "";
                                    // The server's literal string "null" is treated as no details,
                                    // so it is never shown in the field.
                                    if (!invObject.getString("details").equals("null")){
                                        pDetails = invObject.getString("details");
                                    }
                                    detailsField.setText(pDetails);

                                    String taxId = invObject.getString("tax_id");
                                    // Starts the tax request, and loadPlans below starts the plan
                                    // request. The two responses can arrive in either order, and
                                    // each writes different fields.
                                    loadTaxes(taxId);

                                    // The server key is spelled "start_datee". Both dates are
                                    // shown exactly as the server sends them.
                                    String startDates = invObject.getString("start_datee");
                                    String expiryDates = invObject.getString("expiry_date");
                                    startDateView.setText(startDates);
                                    expiryDateView.setText(expiryDates);


                                    loadPlans(serverPlanId);

                                    // The date rows appear only for PT or groupx invoices that are
                                    // not combo, the same plans whose spinner loadPlans enables.
                                    if (planType.equalsIgnoreCase("PT") || planType.equalsIgnoreCase("groupx")){
                                        if (!planTypeCode.equalsIgnoreCase("Combo")){
                                            startDateLayout.setVisibility(View.VISIBLE);
                                            expiryLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached after every element has been checked. If no invoice matched inv, no
                // field is changed.
                progressDialog.dismiss();
                // In add mode, runs after every invoice response. It puts the due amount in double form into
                // the amount field, so 230 shows as "230.0". validateAddForm parses that value
                // back with Double.
                if (action.equals("add")) {
                    amountField.setText(""+dueAmount);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and a generic error is shown. The amounts keep
                // their previous or initial values.
                progressDialog.dismiss();
                AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
            }
        },params);
        arrayRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(arrayRequest);
    }

    // Show Discount Types
    private void setupDiscountTypes(String savedType){
        // The placeholder is at position 0, followed by percent and amount. These texts must match
        // what recalculateAmounts and submitEditPayment compare against.
        discountTypes = new ArrayList<>();
        discountTypes.add(getResources().getString(R.string.discount_type));
        discountTypes.add(getResources().getString(R.string.prcnt));
        discountTypes.add(getResources().getString(R.string.amount));
        discountTypeAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountTypes);
        discountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountTypeAdapter);
        for (int i = 0 ; i< discountTypes.size(); i++){
            if(savedType.equalsIgnoreCase(discountTypes.get(i))) {
                // The server's lower-case type is matched case-insensitively, then capitalised to
                // match the spinner text exactly, e.g. "percent" becomes "Percent". substring
                // cannot fail here because savedType only reaches this point after matching a
                // non-empty entry.
                String firstLetter = savedType.substring(0, 1).toUpperCase();
                String remString  = savedType.substring(1); // default range is till end
                String capitalized = firstLetter + remString;
                int spinnerPosition = discountTypeAdapter.getPosition(capitalized);
                discountTypeSpinner.setSelection(spinnerPosition);
            }
        }
    }

    // Load Tax List
    private void loadTaxes(String taxId){
        // Strips the "{," prefix and splits on commas. Java's split drops trailing empty strings,
        // so "{,1,3," gives "1" and "3".
        String[] items = taxId.replace("{,","").split(",");
        Collections.addAll(taxIds, items);

        // The full tax list of the library is fetched. The invoice's saved ids only mark which
        // entries start selected.
        taxList = new ArrayList<>();

        String url = ApiConstants.BASE_URL + "api_v1/view_tax.php";
        Map<String, String> params = new HashMap<String,String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for (int i = 0; i < response.length(); i++) {
                    TaxItem item = new TaxItem();
                    try {
                        JSONObject taxObject = response.getJSONObject(i);

                        item.setId(taxObject.getString("id"));
                        item.setTax(taxObject.getString("tax"));
                        item.setPercentage(taxObject.getString("percentage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taxList.add(item);
                }

                // For each loaded tax whose id appears in taxIds, its percentage and id are added
                // to the selection lists. The totals are then computed once, and the adapter
                // receives selectedTaxIds so it starts with the saved selection.
                for (int i = 0; i < taxList.size(); i++) {
                    for (int j = 0; j < taxIds.size(); j++) {
                        if (taxIds.get(j).equals(taxList.get(i).getId())){
                            taxPercentages.add(taxList.get(i).getPercentage());
                            selectedTaxIds.add(taxList.get(i).getId());
                        }
                    }
                }

                updateTaxTotals(taxPercentages,selectedTaxIds,"add");
                taxAdapter = new TaxAdapter(AddPayment.this, taxList,"addmember", AddPayment.this,selectedTaxIds);
                taxRecycler.setAdapter(taxAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A ParseError is the "No data found" answer of a library without taxes.
                if (!(error instanceof com.android.volley.ParseError)) {
                    // Any other failure disables submit, so an invoice cannot be saved without its
                    // tax data.
                    submitButton.setEnabled(false);
                    AddMember.showMessage(AddPayment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                }
            }
        },params);
        arrayRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(arrayRequest);
    }

    @Override
    public void onTaxAdded(String percentage, String id) {
        // Appends the newly ticked tax, then recomputes taxPercent and taxString from the full
        // lists.
        taxPercentages.add(percentage);
        selectedTaxIds.add(id);
        updateTaxTotals(taxPercentages,selectedTaxIds,"add");
    }

    @Override
    public void onTaxRemoved(String percentage, String id) {
        // Both lists remove the first element equal to the value. With two 5% taxes selected, for
        // example, one "5" is removed whichever of the two was unticked, and the ids are removed
        // by value as well.
        taxPercentages.remove(percentage);
        selectedTaxIds.remove(id);

        // Neither onTaxAdded nor onTaxRemoved recalculates amounts. The due and tax fields catch up on
        // the next recalculation, which submit in edit mode always runs before validating.
        updateTaxTotals(taxPercentages,selectedTaxIds,"remove");
    }

    @Override
    public void onBackPressed() {
        // Marks the app session's list type as "live" before returning to the member list. super
        // is not called, so this screen is not finished by the back press.
        SharedPreferences sessionPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sessionPrefs.edit();
        prefEditor.putString("sType", "live");
        prefEditor.apply();
        prefEditor.commit();
        startActivity(new Intent(AddPayment.this, MemberManagment.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        // The session supplies the logged-in user id, sent as log_by, and muid. The selected
        // library supplies libraryId. All three are sent with every request from this screen.
        SharedPreferences sharedPref = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPref.getString("uid", "");
        muid = sharedPref.getString("muid", "");
        String role = sharedPref.getString("permission", "");

        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libraryPrefs.getString("libId", "");

        if (getIntent().getExtras() != null) {

            // "add" selects the add layout. Any other value selects the edit layout.
            action = getIntent().getStringExtra("action");

            if(action.equals("add")) {
                setContentView(R.layout.a_add_payment);
                bindAddViews();
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ad_pay));
                submitButton.setText(getResources().getString(R.string.submit));
                memberDisplayName = getIntent().getStringExtra("addPayName");
                memberId = getIntent().getStringExtra("addPayId");
                String memberPreId = getIntent().getStringExtra("addPayMemId");
                invoiceNo = getIntent().getStringExtra("addPayInv");
                payType = getIntent().getStringExtra("addPayType");
                memberNameField.setText(memberDisplayName);
                // An empty method leaves the placeholder selected, so the user must pick a method
                // before validation passes.
                setupPaymentMethods("");

                // A non-empty addpay fills the screen rather than opening the history sheet. In
                // add mode this only loads the due amount, which is then placed in the amount
                // field.
                loadMemberInvoice(memberId,invoiceNo,"oncrete");



                //setup entry date
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c);
                invoiceDateView.setText(formattedDate);


                // Only add mode has the reminder date, which validateAddForm reads and the add
                // request sends as reminder_date.
                dueDateReminderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker(dueDateReminderView);
                    }
                });


                } else {
                setContentView(R.layout.a_edit_invoice);
                bindEditViews();
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edt_inv));
                submitButton.setText(getResources().getString(R.string.update));
                memberDisplayName = getIntent().getStringExtra("addPayName");
                memberId = getIntent().getStringExtra("addPayId");
                String memberPreId = getIntent().getStringExtra("addPayMemId");
                invoiceNo = getIntent().getStringExtra("addPayInv");
                // Edit mode also receives the invoice date and id, which are sent as entry_date
                // and id, and the plan type, which drives plan filtering and date validation.
                invoiceDate = getIntent().getStringExtra("addPayDate");
                invoiceId = getIntent().getStringExtra("addPayInvID");
                planType = getIntent().getStringExtra("addplanType");
                memberNameField.setText(memberDisplayName);

                loadMemberInvoice(memberId,invoiceNo,"oncrete");

                invoiceDateView.setText(invoiceDate);

                // Fires when the adapter is set and again when setupDiscountTypes selects the
                // saved type, so amounts are recalculated as the invoice loads. The discount field
                // is enabled only when a real discount type is selected.
                discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        discountType = discountTypes.get(i);
                        if (discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))){
                            discountGivenField.setEnabled(false);
                        } else {
                            discountGivenField.setEnabled(true);
                        }

                        readFormFields();
                        recalculateAmounts();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // One position indexes all four parallel lists. Selecting the placeholder
                        // gives empty duration and price values, which clears the amount field.
                        selectedPlanName = planNames.get(i);
                        selectedPlanId = planIds.get(i);
                        planDuration = planDurations.get(i);
                        planPrice = planPrices.get(i);
                        amountField.setText(planPrice);

                        // The first selection comes from loading the current plan; keep its expiry date
                        if (firstPlanSelection.equals("true")){
                            firstPlanSelection = "false";
                        } else {
                            String starDate = startDateView.getText().toString().trim();
                            if (!starDate.equals("") && !planDuration.equals("")){
                                updateExpiryDate(startDateView.getText().toString().trim());
                            }
                        }

                        // The amount field now holds the plan price, so the subtotal, tax and due
                        // amounts follow the newly chosen plan.
                        readFormFields();
                        recalculateAmounts();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                startDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start date picker fragment receives the plan title and duration in
                        // its arguments, under the "sday" dialog key.
                        DialogFragment sdayDialog = new DatePickerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("showDialog", "sday");
                        bundle.putString("selectedplan", planTitle);
                        bundle.putString("planduo", planDuration);
                        sdayDialog.setArguments(bundle);
                        sdayDialog.show(getFragmentManager(),"Date Picker");
                    }
                });

                // Recalculates after every edit to the paid amount, so the due and tax fields
                // update as the user types.
                paidAmountField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        readFormFields();
                        recalculateAmounts();
                    }
                });

                // Recalculates after every edit to the discount, in the same way as the paid
                // amount field.
                discountGivenField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        readFormFields();
                        recalculateAmounts();
                    }
                });
            }
        }

        // payment type selector
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one detail section is shown for cash (none), cheque, card or online. The
                // placeholder matches none of the four, so the sections keep whatever visibility
                // they had.
                paymentMethod = paymentMethods.get(position);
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

                // The cheque date is cleared on every selection, including programmatic ones, so
                // the user must pick it again after changing the method.
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // when invoice date is clicked
        invoiceDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice date can be changed in both modes. readFormFields reads it as
                // entryDate.
                showDatePicker(invoiceDateView);
            }
        });

        // when cheque date is clicked
        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(chequeDateView);
            }
        });

        // when submit button is clicked
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read before either validator runs. In edit mode, recalculateAmounts
                // runs before validation so the due and tax checks include the latest tax and
                // discount changes.
                readFormFields();
                if(action.equals("add")){
                    validateAddForm();
                } else {
                    recalculateAmounts();
                    validateEditForm();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upgrade,menu);
        // Returning true shows the menu_upgrade items in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                // NavUtils navigates to the parent activity declared for this activity in the
                // manifest.
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_oldplan:
                // Reloads the invoice with an empty addpay, which opens the payment history sheet
                // with refreshed totals.
                loadMemberInvoice(memberId,invoiceNo,"");
        }
        return true;
    }

}
