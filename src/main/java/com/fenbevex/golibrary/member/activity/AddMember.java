/*
 * Creates a new library member or edits an existing one, collecting personal details, a plan,
 * payment, taxes, a seat, a batch and up to four images, and posts them to the server. onCreate
 * reads the intent to pick one of four entry modes and wires the views. It then starts
 * asynchronous Volley loads of plans, taxes, batches, the ledger and the next member id, which
 * fill spinners and fields when they answer. On submit, readFields copies the form into string and
 * double fields, calculateAmounts turns them into tax and due totals, validateAndSubmit checks
 * them in order, and submitMember posts them, then opens the member list or the invoice screen. A
 * chosen seat passes through the "SeatSelectData" shared preferences, which onSeatSelected writes
 * and readFields reads and empties.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.batch.adapter.BatchAdapter;
import com.fenbevex.golibrary.batches.adapter.BatchItem;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.enquiry.model.EnquiryData;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.ImagePicker;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.seat.view.adapter.SeatAdapter;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;
import com.fenbevex.golibrary.tax.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
import com.fenbevex.golibrary.toast.StyledToast;

import java.io.ByteArrayOutputStream;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the callback target for three adapters: it passes itself as the listener to
 * TaxAdapter in loadTaxes, to SeatAdapter in loadSeats and to BatchAdapter in showBatchSheet, so
 * tax toggles, seat taps and batch taps come back through onTaxAdded and onTaxRemoved,
 * onSeatSelected and onBatchClicked.
 */
public class AddMember extends AppCompatActivity implements TaxAdapter.TaxSelectionListener,
        SeatAdapter.SeatSelectionListener, BatchAdapter.BatchClickListener {
    /**
     * Fields declared without a value, such as this one, stay null until readFields, or the copy
     * made in the btnSubmitSeat handler, first assigns them, so validateAndSubmit and submitMember
     * depend on one of those running first.
     */
    String expiryDate;
    /**
     * Holds the photo bitmap taken from userImage just before it is encoded. The remove button
     * sets it back to null.
     */
    private Bitmap memberPhoto;
    private Bitmap doc1Bitmap;
    ImageView userImage;
    String chequeDate;
    private Bitmap doc2Bitmap;
    ImageView addImage;
    private Bitmap doc3Bitmap;
    ImageView cancelImage;
    EditText etMemberId;
    EditText etName;
    EditText etAddress;
    String reminderDate;
    EditText etHomePhone;
    String billDate;
    MemberData memberData;
    EditText etCellPhone;
    EnquiryData enquiryData;
    EditText etEmail;
    EditText etAmount;
    EditText etPaidAmount;
    EditText etEnrollFee;
    View viewEndDate;
    EditText etDiscount;
    View viewPlanAmount;
    EditText etUniqueId;
    LinearLayout llVip;
    /**
     * Created in onCreate. pickImage is given the image view to fill and the delete icon to show,
     * and the picked result arrives through onActivityResult, which passes it on to handleResult.
     */
    ImagePicker imagePicker;
    EditText etInstitute;
    Button btnSubmit;
    BatchAdapter batchAdapter;
    EditText etCourse;
    Button btnSubmitSeat;
    TextView tvChecking;
    /**
     * Null until the first batch_list response arrives, and replaced (not appended to) by each
     * response. showBatchSheet hands whatever list is current to the adapter.
     */
    List<BatchItem> batchList;
    EditText etTaxAmount;
    CustomSearchableSpinner spPlan;
    EditText etDueAmount;
    LinearLayout rootLayout;
    EditText etFatherName;
    ProgressDialog progressDialog;
    EditText etRemark;
    /**
     * Read from the "appSession" preferences in onCreate. Every request in this screen sends it
     * together with libraryId.
     */
    String muid;
    String userId;
    TextView tvTimeFrom;
    ArrayList<String> planTypeOptions;
    TextView tvTimeTo;
    /**
     * Searched as a substring for "hide_mobile". With that permission, fillForm masks the stored
     * cell number and readFields sends the stored number in place of the masked text.
     */
    String permission;
    ArrayAdapter<String> planTypeAdapter;
    CheckBox chkVip;
    String libraryId;
    RadioGroup rgGender;
    /**
     * Written only by compareDates. Both submit handlers read it right after that call to allow or
     * refuse a non-VIP submit.
     */
    boolean isStartBeforeExpiry = false;
    BottomSheetDialog bottomSheetDialog;
    RadioButton rbMale;
    /**
     * planNames, planIds, planTypes, planDurations and planPrices are parallel lists that
     * loadPlans fills together. Index i of each describes the same plan, and the plan spinner's
     * position indexes all five at once, so an entry added to one must be added to all.
     */
    ArrayList<String> planNames;
    RadioButton rbFemale;
    ArrayList<String> planIds;
    TextView tvDob;
    ArrayList<String> planDurations;
    SeatAdapter seatAdapter;
    TextView tvStartDate;
    ArrayList<String> planPrices;
    /**
     * Replaced by a new list on each loadSeats call. A response compares its own list with this
     * field to tell whether it is still the latest request.
     */
    List<SeatItem> seatList;
    TextView tvExpiryDate;
    ArrayList<String> planTypes;
    TextView tvSeatNo;
    TextView tvAnniversary;
    ArrayAdapter<String> planAdapter;
    LinearLayout llSeat;
    TextView tvDueDateReminder;
    ArrayList<String> discountTypes;
    TextView tvBillDate;
    ArrayAdapter<String> discountTypeAdapter;
    TextView tvBatch;
    ArrayList<String> paymentTypes;
    /**
     * Set only when the screen opens from a seat (mode "addbyseat"). The btnSubmitSeat handler
     * takes seatId and seatNo from it, not from the preferences.
     */
    SeatItem selectedSeat;
    Spinner spDiscountType;
    ArrayAdapter<String> paymentTypeAdapter;
    Spinner spPaymentType;
    CheckBox chkOtherDetails;
    RecyclerView rvTax;
    CheckBox chkPaymentDetail;
    TaxAdapter taxAdapter;
    LinearLayout llPayDetail;
    List<TaxItem> taxList;
    LinearLayout llOther;
    ImageView ivPlanArrow;
    LinearLayout llCheque;
    ImageView ivOtherArrow;
    LinearLayout llCard;
    ImageView ivDoc1;
    LinearLayout llOnline;
    ImageView ivDoc2;
    EditText etChequeNo;
    ImageView ivDoc3;
    EditText etBankName;
    ImageView ivDeleteDoc1;
    EditText etCardNo;
    ImageView ivDeleteDoc2;
    EditText etCardDetail;
    ImageView ivDeleteDoc3;
    EditText etPaymentMethod;
    ImageView ivUploadDoc1;
    String dob;
    EditText etTransactionDetail;
    ImageView ivUploadDoc2;
    String startDate;
    TextView tvChequeDate;
    ImageView ivUploadDoc3;
    /**
     * The string snapshots below start as empty strings, so the isEmpty checks in
     * validateAndSubmit and the request maps can run before a field is first read without meeting
     * null.
     */
    String memberId = "";
    String memberName = "";
    String memberAddress = "";
    String fatherName = "";
    String remark = "";
    String homePhone = "";
    String cellPhone = "";
    String email = "";
    String anniversary = "";
    String amount = "";
    /**
     * Starts as "0". calculateAmounts turns "" or "." back into "0" before parsing, so
     * Double.parseDouble always gets a number there.
     */
    String paidAmount = "0";
    String chequeNo = "";
    String bankName = "";
    /**
     * Starts as "0". readFields overwrites it only when the fee field holds more than "" or ".",
     * so an emptied fee field leaves the last value in the calculation.
     */
    String enrollmentFee = "0";
    String cardNo = "";
    String cardDetail = "";
    String onlinePaymentMethod = "";
    String transactionDetail = "";
    String discount = "";
    String age = "";
    String uniqueId = "";
    String institute = "";
    String course = "";
    String fromTime = "";
    String toTime = "";
    String planDuration = "";
    String selectedPlan = "";
    String discountType = "";
    String planId = "";
    String paymentType = "";
    String planType = "";
    String gender = "";
    /**
     * One of "add", "addbyseat" or "update", set in onCreate. It picks the endpoint and request
     * fields in submitMember, which spinner values get preselected, whether the payment-type check
     * runs, and whether the seat sheet opens before submitting.
     */
    String mode = "";
    /**
     * The server-side record id of the member being edited, taken from memberData and sent as
     * "edit" on update.
     */
    String editId = "";
    /**
     * receiptNo and receiptPt come from memberData and are the two keys loadLedger sends to fetch
     * this member's ledger rows.
     */
    String receiptNo = "";
    String receiptPt = "";
    /**
     * Sum of every selected tax percentage, rebuilt by updateTax; for example, taxes of 5 and 18
     * give 23.0.
     */
    double taxPercent = 0.0;
    /**
     * Comma-separated selected tax ids with a trailing comma, as updateTax builds it; for example,
     * ids 3 and 5 give "3,5,".
     */
    String taxIds = "";
    /**
     * Ids parsed from the argument of loadTaxes and used to preselect taxes in update mode.
     * Nothing in this class clears the list; each call only appends to it.
     */
    List<String> savedTaxIds = new ArrayList<>();
    /**
     * Kept in step with selectedTaxIds. onTaxAdded and the update-mode preselection add to both
     * lists, and onTaxRemoved removes from both.
     */
    private List<String> selectedTaxPercents = new ArrayList<>();
    private List<String> selectedTaxIds = new ArrayList<>();
    /**
     * "yes" or "no". It is switched by the VIP checkbox and by fillForm, skips every payment check
     * in validateAndSubmit, and makes submitMember send blank payment fields.
     */
    String vip = "no";
    /**
     * baseAmount, taxableAmount, dueAmount, taxAmount and discountAmount are results of
     * calculateAmounts. submitMember sends them truncated to int.
     */
    double baseAmount = 0.0;
    double taxableAmount = 0.0;
    double dueAmount = 0.0;
    double taxAmount = 0.0;
    double discountAmount = 0.0;
    /**
     * The string "true" until the first plan spinner selection, which only flips it to "false".
     * Later selections clear the seat text and recompute the expiry date.
     */
    String isFirstPlanSelection = "true";
    /**
     * The "next_mem_id" value from loadNextMemberId. It is sent as member_id when adding, beside
     * the displayed member id sent as mem_id.
     */
    String nextMemberId = "";
    /**
     * seatNo and seatId hold the seat for a new member. readFields takes them from preferences,
     * and the seat-mode handler takes them from selectedSeat.
     */
    String seatNo = "";
    String seatId = "";
    /**
     * updateSeatNo and updateSeatId hold the seat for an edited member. They start from memberData
     * and change only through the update seat sheet's buttons.
     */
    String updateSeatNo = "";
    String updateSeatId = "";
    String shift = "";
    /**
     * In update mode, the first plan selection sets this flag and skips copying the plan price, so
     * the amount loaded from the ledger stays. loadLedger resets it to false before writing that
     * amount.
     */
    boolean initialPlanSelected = false;
    /**
     * imageData and doc1Data to doc3Data are "" when nothing is to be sent, "blank" after the user
     * removes the image, and Base64 text after a re-encode. submitMember sends any non-empty
     * value, "blank" included.
     */
    String imageData = "";
    String doc1Data = "";
    String doc2Data = "";
    String doc3Data = "";
    /**
     * Set to 1 when the picker is opened for that image, and to 0 when the image is removed. Only
     * 1 makes readFields or the seat-mode handler re-encode the view's current drawable.
     */
    int imageChanged = 0;
    int doc1Changed = 0;
    int doc2Changed = 0;
    int doc3Changed = 0;
    /**
     * The "plantype" value from the "selectedLib" preferences. "1" unlocks the amount and expiry
     * fields in onCreate, and any other value locks them.
     */
    String planTypeSetting = "0";
    String batch = "";
    /**
     * Kept as strings and parsed with Integer.parseInt each time showTimePicker opens, giving an
     * initial time of 10:00.
     */
    String defaultHour = "10";
    String defaultMinute = "00";
    /**
     * The plan type chosen in the add-plan dialog. addPlan may rewrite it before sending it as
     * "type".
     */
    String newPlanType = "";

    // Recomputes tax and due amount from the plan amount, enrollment fee, discount and paid amount.
    private void calculateAmounts() {
        // One branch per discount type. If no branch matches, or the amount text is "" or ".",
        // none of the totals change, but the last two lines still rewrite the due and tax fields
        // from the previous values.
        if (discountType.equalsIgnoreCase(getString(R.string.discount_type))) {
            if (!amount.equals("") && !amount.equals(".")) {
                // With no discount type chosen, any typed discount is ignored. Example: amount
                // 1000, fee 100, paid 300 and no tax give taxable 1100 and due 800.
                baseAmount = Double.parseDouble(amount);
                taxableAmount = Double.parseDouble(amount) + Double.parseDouble(enrollmentFee);
                // The replacement "0" is stored back into paidAmount, so later code, including
                // submitMember, sees "0" and not the blank text.
                if (paidAmount.equals("") || paidAmount.equals(".")) {
                    paidAmount = "0";
                }
                double percent = taxPercent;
                if (percent == 0.0) {
                    taxAmount = 0.0;
                    if (paidAmount.isEmpty()) {
                        dueAmount = taxableAmount;
                    } else {
                        dueAmount = taxableAmount - Double.parseDouble(paidAmount);
                    }
                } else {
                    double taxable = taxableAmount;
                    // Tax is charged on the taxable amount, enrollment fee included, and is
                    // assigned inside the expression. Example: taxable 1100 at a combined 18
                    // percent gives tax 198, and with 300 paid, due 1100 + 198 - 300 = 998.
                    dueAmount = taxable + (taxAmount = percent * taxable / 100.0) - Double.parseDouble(paidAmount);
                }
            }
        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))) {
            if (!amount.equals("") && !amount.equals(".")) {
                // A lone "." counts as no discount, so a half-typed number does not throw. The
                // pattern accepts an optional minus sign and an optional fraction, so text such as
                // "5." or "1e3" also counts as zero.
                if (discount.equals(".")) {
                    discountAmount = 0.0;
                } else if (discount.matches("-?\\d+(\\.\\d+)?")) {
                    // The percentage applies to the plan amount only, not to the fee. Example:
                    // amount 1000 with a discount of 10 gives 100 off, and with fee 100, taxable
                    // 1000 + 100 - 100 = 1000.
                    discountAmount = Double.parseDouble(amount) * Double.parseDouble(discount) / 100.0;
                } else {
                    discountAmount = 0.0;
                }
                baseAmount = Double.parseDouble(amount);
                taxableAmount = Double.parseDouble(amount) + Double.parseDouble(enrollmentFee) - discountAmount;
                if (paidAmount.equals("") || paidAmount.equals(".")) {
                    paidAmount = "0";
                }
                double percent = taxPercent;
                if (percent == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = taxableAmount - Double.parseDouble(paidAmount);
                } else {
                    double taxable = taxableAmount;
                    dueAmount = taxable + (taxAmount = percent * taxable / 100.0) - Double.parseDouble(paidAmount);
                }
            }
        } else if (discountType.equalsIgnoreCase(getString(R.string.amount)) && !amount.equals("") && !amount.equals(".")) {
            if (discount.equals(".")) {
                discountAmount = 0.0;
            } else if (discount.matches("-?\\d+(\\.\\d+)?")) {
                // The fixed discount is subtracted as typed. Example: discount 150 on amount 1000
                // with fee 0 gives taxable 850, and at 0 percent tax with 200 paid, due 650.
                discountAmount = Double.parseDouble(discount);
            } else {
                discountAmount = 0.0;
            }
            baseAmount = Double.parseDouble(amount);
            taxableAmount = Double.parseDouble(amount) + Double.parseDouble(enrollmentFee) - discountAmount;
            if (paidAmount.equals("") || paidAmount.equals(".")) {
                paidAmount = "0";
            }
            double percent = taxPercent;
            if (percent == 0.0) {
                taxAmount = 0.0;
                dueAmount = taxableAmount - Double.parseDouble(paidAmount);
            } else {
                double taxable = taxableAmount;
                dueAmount = taxable + (taxAmount = percent * taxable / 100.0) - Double.parseDouble(paidAmount);
            }
        }
        // The (int) casts truncate toward zero: 997.6 shows as "997" and -0.4 shows as "0", so the
        // displayed due can differ from the double that validateAndSubmit checks last.
        etDueAmount.setText(String.valueOf((int) dueAmount));
        etTaxAmount.setText(String.valueOf((int) taxAmount));
    }

    /**
     * Sets isStartBeforeExpiry to true only when start is strictly earlier than expiry in
     * yyyy-MM-dd form, so equal dates give false. Text that does not parse, including an empty
     * field, throws ParseException, which is caught, and the flag keeps whatever value it had
     * before.
     */
    private void compareDates(String start, String expiry) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            isStartBeforeExpiry = format.parse(start).compareTo(format.parse(expiry)) < 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the typed member id is free. An "error" of "false" shows
     * "available". Any other value clears the label and puts the server's "error_msg" on the id
     * field. A network failure only hides the checking label.
     */
    private void verifyMemberId(String memberIdText) {
        Request<String> request = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/mid_verify.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getString throws JSONException when a key is absent, so a reply without "error"
                // or "error_msg" is caught below and only printed, leaving the label as it was.
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    if (object.getString("error").equals("false")) {
                        AddMember.this.tvChecking.setText("available");
                    } else {
                        String message = object.getString("error_msg");
                        AddMember.this.tvChecking.setText("");
                        AddMember.this.etMemberId.setError(message);
                        AddMember.this.etMemberId.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddMember.this.tvChecking.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", "verify");
                map.put("mem_id", memberIdText);
                map.put("muid", AddMember.this.muid);
                map.put("library_id", AddMember.this.libraryId);
                return map;
            }
        };
        // The timeout is 50,000 ms (50 s) per attempt. retry() rethrows, so Volley gives up
        // after the first timeout and calls the error listener. The reported retry count is not
        // checked against any limit here.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        // The request goes through the ScreenQueue for this activity, as do all the other requests
        // in this class.
        ScreenQueue.of(AddMember.this).add(request);
    }

    /**
     * month is 1-based, as validateAndSubmit builds it, so 1 is taken off for Calendar. Age is the
     * difference in years, less one when today's day-of-year is before the birth day-of-year.
     * Example: born on day 200 of a year 24 years back, with today at day 150, gives "23".
     */
    private String calculateAge(int year, int month, int day) {
        Calendar birth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        birth.set(year, month - 1, day);
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        return Integer.toString(today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? years - 1 : years);
    }

    // Sums the selected tax percentages and rebuilds the comma separated tax id list.
    private void updateTax(List<String> percents, List<String> ids, String action) {
        // Both totals restart from zero and are rebuilt from the whole list, so the result depends
        // only on the current contents. Example: [5, 18] gives 23.0, and after onTaxRemoved drops
        // "5", [18] gives 18.0.
        taxPercent = 0.0;
        taxIds = "";
        for (String percentText : percents) {
            double percent = Double.parseDouble(percentText);
            if (action.equals("add")) {
                taxPercent += percent;
                continue;
            }
            if (action.equals("remove")) {
                if (percents.size() == 0) {
                    taxPercent = 0.0;
                    continue;
                }
                taxPercent += percent;
            }
        }
        // readFields and calculateAmounts run here so the tax and due fields show the new
        // percentage right away. calculateAmounts uses taxPercent and not taxIds, so rebuilding
        // the ids after it makes no difference.
        readFields();
        calculateAmounts();
        // Each id is followed by a comma: ["3", "5"] gives "3,5,", and an empty list gives "".
        // submitMember puts "{," in front of this string.
        for (String id : ids) {
            if (action.equals("add")) {
                taxIds = taxIds + id + ",";
                continue;
            }
            if (action.equals("remove")) {
                if (ids.size() == 0) {
                    taxIds = "";
                }
                taxIds = taxIds + id + ",";
            }
        }
    }

    /**
     * Loads the ledger rows for this receipt and writes their discount, fee, payment, amount and
     * date values into the form. Each row overwrites the same views, so when several rows come
     * back the last one is what stays.
     */
    private void loadLedger() {
        (progressDialog = new ProgressDialog(this)).setMessage(getString(R.string.pls_wait));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("receipt_no", receiptNo);
        params.put("receipt_pt", receiptPt);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/member_ledger.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                AddMember.this.progressDialog.dismiss();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String entryDate = jsonObject.getString("entry_date");
                        String method = jsonObject.getString("payment_method");
                        String cheque = jsonObject.getString("cheque_no");
                        String bank = jsonObject.getString("bank_name");
                        String chqDate = jsonObject.getString("cheque_date");
                        String card = jsonObject.getString("card_no");
                        String cardTransaction = jsonObject.getString("card_transaction_detail");
                        String onlineMethod = jsonObject.getString("online_payment_method");
                        String transaction = jsonObject.getString("transaction_detail");
                        String paid = jsonObject.getString("paid_amount");
                        String ledgerAmount = jsonObject.getString("amount");
                        String ledgerTaxIds = jsonObject.getString("tax_id");
                        // A non-empty stored type has its first letter capitalised, so
                        // "percentage" becomes "Percentage". This becomes both the spinner
                        // selection and discountType.
                        if (!jsonObject.getString("discount_type").equals("")) {
                            String rawType = jsonObject.getString("discount_type");
                            String type = rawType.substring(0, 1).toUpperCase() + rawType.substring(1);
                            AddMember.this.setupDiscountTypes(type);
                            AddMember.this.discountType = type;
                        } else {
                            // An empty stored type falls back to the placeholder discount type,
                            // which calculateAmounts treats as no discount.
                            AddMember.this.discountType = AddMember.this.getResources().getString(R.string.discount_type);
                            AddMember.this.setupDiscountTypes("");
                        }
                        // A discount or fee that is not a plain number (optional minus sign,
                        // digits, optional fraction) becomes "", so the views never show text that
                        // the calculation cannot parse.
                        String discountValue = jsonObject.getString("discount").matches("-?\\d+(\\.\\d+)?")
                                ? jsonObject.getString("discount") : "";
                        String enrollFee;
                        if (jsonObject.getString("enrollment_fee").matches("-?\\d+(\\.\\d+)?")) {
                            enrollFee = jsonObject.getString("enrollment_fee");
                        } else {
                            enrollFee = "";
                        }
                        // The server's key "start_datee" is read as written.
                        String ledgerStart = jsonObject.getString("start_datee");
                        String ledgerExpiry = jsonObject.getString("expiry_date");
                        // A non-numeric fee only sets the hint "NA" and leaves the fee text
                        // untouched. readFields then keeps the previous enrollmentFee, because an
                        // empty field is skipped.
                        if (enrollFee.equals("")) {
                            AddMember.this.etEnrollFee.setHint("NA");
                        } else {
                            AddMember.this.etEnrollFee.setText(enrollFee);
                        }
                        AddMember.this.etDiscount.setText(discountValue);
                        AddMember.this.setupPaymentTypes(method);
                        // The stored tax id list is passed on, so loadTaxes can preselect the
                        // taxes this member was billed with.
                        AddMember.this.loadTaxes(ledgerTaxIds);
                        AddMember.this.tvBillDate.setText(entryDate);
                        // Cleared just before the amount is written, so the next plan spinner
                        // selection in update mode keeps this ledger amount instead of the plan
                        // price.
                        AddMember.this.initialPlanSelected = false;
                        AddMember.this.etAmount.setText(ledgerAmount);
                        AddMember.this.etPaidAmount.setText(paid);
                        AddMember.this.etChequeNo.setText(cheque);
                        AddMember.this.etBankName.setText(bank);
                        AddMember.this.tvChequeDate.setText(chqDate);
                        AddMember.this.etCardNo.setText(card);
                        AddMember.this.etCardNo.setText(card);
                        AddMember.this.etCardDetail.setText(cardTransaction);
                        AddMember.this.etPaymentMethod.setText(onlineMethod);
                        AddMember.this.etTransactionDetail.setText(transaction);
                        AddMember.this.tvStartDate.setText(ledgerStart);
                        AddMember.this.tvExpiryDate.setText(ledgerExpiry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddMember.this.progressDialog.dismiss();
                AddMember.this.setupDiscountTypes("");
                AddMember.this.etEnrollFee.setHint("NA");
                AddMember.this.setupPaymentTypes("");
                AddMember.this.loadTaxes("");
            }
        }, params);
        // 500,000 ms is 8 min 20 s per attempt. As in verifyMemberId, retry() rethrows, so
        // a timeout is not retried.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    // Copies the form inputs and chosen images into the fields used for calculation and submission.
    private void readFields() {
        // Each image is re-encoded only when its flag is 1, taking the view's current drawable as
        // a BitmapDrawable. The chained assignment also stores the bitmap. A null bitmap comes
        // back as "empty" and is saved as "", so nothing is sent for it.
        if (imageChanged == 1 && (imageData = bitmapToBase64(memberPhoto = ((BitmapDrawable) userImage.getDrawable()).getBitmap())).equals("empty")) {
            imageData = "";
        }
        if (doc1Changed == 1 && (doc1Data = bitmapToBase64(doc1Bitmap = ((BitmapDrawable) ivDoc1.getDrawable()).getBitmap())).equals("empty")) {
            doc1Data = "";
        }
        if (doc2Changed == 1 && (doc2Data = bitmapToBase64(doc2Bitmap = ((BitmapDrawable) ivDoc2.getDrawable()).getBitmap())).equals("empty")) {
            doc2Data = "";
        }
        if (doc3Changed == 1 && (doc3Data = bitmapToBase64(doc3Bitmap = ((BitmapDrawable) ivDoc3.getDrawable()).getBitmap())).equals("empty")) {
            doc3Data = "";
        }
        memberId = etMemberId.getText().toString();
        memberName = etName.getText().toString();
        memberAddress = etAddress.getText().toString().trim();
        homePhone = etHomePhone.getText().toString();
        // When editing with "hide_mobile", the field holds masked digits, so the number stored in
        // memberData is used in its place.
        cellPhone = permission.contains("hide_mobile") && mode.equals("update") ? memberData.getCellPhone() : etCellPhone.getText().toString();
        email = etEmail.getText().toString();
        amount = etAmount.getText().toString();
        paidAmount = etPaidAmount.getText().toString();
        dob = tvDob.getText().toString();
        startDate = tvStartDate.getText().toString();
        expiryDate = tvExpiryDate.getText().toString();
        anniversary = tvAnniversary.getText().toString();
        // An empty fee field, or a lone ".", keeps the previous value, which starts as "0", so
        // calculateAmounts can still parse it.
        if (!etEnrollFee.getText().toString().equals("") && !etEnrollFee.getText().toString().equals(".")) {
            enrollmentFee = etEnrollFee.getText().toString();
        }
        chequeNo = etChequeNo.getText().toString().trim();
        bankName = etBankName.getText().toString().trim();
        fatherName = etFatherName.getText().toString();
        remark = etRemark.getText().toString();
        fromTime = tvTimeFrom.getText().toString();
        toTime = tvTimeTo.getText().toString();
        chequeDate = tvChequeDate.getText().toString().trim();
        cardNo = etCardNo.getText().toString().trim();
        cardDetail = etCardDetail.getText().toString().trim();
        onlinePaymentMethod = etPaymentMethod.getText().toString().trim();
        transactionDetail = etTransactionDetail.getText().toString().trim();
        reminderDate = tvDueDateReminder.getText().toString().trim();
        billDate = tvBillDate.getText().toString().trim();
        discount = etDiscount.getText().toString().trim();
        uniqueId = etUniqueId.getText().toString().trim();
        institute = etInstitute.getText().toString().trim();
        course = etCourse.getText().toString().trim();
        // The seat written by onSeatSelected is read here, and both preference files are then
        // cleared. So a selection is used by the first readFields call after the tap, and every
        // later call, including those from the amount watchers and updateTax, leaves seatNo and
        // seatId as "".
        SharedPreferences sharedPreferences = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
        seatId = sharedPreferences.getString("seat_id", "");
        seatNo = sharedPreferences.getString("seat_no", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        SharedPreferences.Editor editor2 = getSharedPreferences("SeatSelectPref", MODE_PRIVATE).edit();
        editor2.clear();
        editor2.apply();
        // commit() after apply() writes the same cleared editor again, this time synchronously,
        // before the method returns.
        editor2.commit();
    }

    /**
     * Only acts when a view holds focus, because the window token comes from that view.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a new sheet on each call and loads the seats for the current planType into a 4-column
     * grid. sheetMode "update" turns the buttons into remove and update; any other mode makes them
     * skip-and-add and submit.
     */
    private void showSeatSheet(String sheetMode) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottomsheet_seat, null);
        Button btnAllot = (Button) view.findViewById(R.id.btn_allot);
        Button btnSkip = (Button) view.findViewById(R.id.btn_skip);
        RecyclerView rvSeats = (RecyclerView) view.findViewById(R.id.rv_available_seat);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        rvSeats.setNestedScrollingEnabled(false);
        rvSeats.setLayoutManager(new GridLayoutManager(this, 4));
        loadSeats(rvSeats, progressBar);
        if (sheetMode.equals("update")) {
            btnSkip.setText("Remove Seat");
            btnAllot.setText("Update");
        } else {
            btnSkip.setText("Skip & Add");
            btnAllot.setText("Submit");
        }
        // In update mode, skipping removes the seat from the form without submitting. In other
        // modes it clears both seat preference files, re-reads the form and submits at once with
        // no seat, because seatNo is "".
        view.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (sheetMode.equals("update")) {
                    AddMember.this.bottomSheetDialog.dismiss();
                    AddMember.this.tvSeatNo.setText("");
                    AddMember.this.updateSeatId = "";
                    AddMember.this.updateSeatNo = "";
                } else {
                    AddMember.this.bottomSheetDialog.dismiss();
                    AddMember.this.seatNo = "";
                    SharedPreferences.Editor editor = AddMember.this.getSharedPreferences("SeatSelectPref", MODE_PRIVATE).edit();
                    editor.clear();
                    editor.apply();
                    SharedPreferences.Editor editor2 = AddMember.this.getSharedPreferences("SeatSelectData", MODE_PRIVATE).edit();
                    editor2.clear();
                    editor2.apply();
                    editor2.commit();
                    AddMember.this.readFields();
                    AddMember.this.calculateAmounts();
                    AddMember.this.submitMember(AddMember.this.vip);
                }
            }
        });
        view.findViewById(R.id.btn_allot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // readFields picks up the seat stored by onSeatSelected. If no seat was tapped,
                // seatNo is "" and the sheet stays open with a message.
                AddMember.this.readFields();
                AddMember.this.calculateAmounts();
                if (AddMember.this.seatNo.equals("")) {
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.pls_slct_seat), "e");
                } else if (sheetMode.equals("update")) {
                    // In update mode, Update only records the seat in updateSeatId and
                    // updateSeatNo and shows it. The member is sent later by the main submit
                    // button.
                    AddMember.this.bottomSheetDialog.dismiss();
                    AddMember.this.tvSeatNo.setText(AddMember.this.seatNo);
                    AddMember.this.updateSeatId = AddMember.this.seatId;
                    AddMember.this.updateSeatNo = AddMember.this.seatNo;
                } else {
                    AddMember.this.bottomSheetDialog.dismiss();
                    AddMember.this.submitMember(AddMember.this.vip);
                }
            }
        });
        (bottomSheetDialog = new BottomSheetDialog(this)).setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Shows batchList as it was last loaded, with this activity as the click listener. A tap on a
     * batch goes to onBatchClicked, which also closes this sheet.
     */
    private void showBatchSheet() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.btmsheet_batchlist, null);
        RecyclerView rvBatches = (RecyclerView) view.findViewById(R.id.rv_batchlist);
        ((ProgressBar) view.findViewById(R.id.pbar_batch)).setVisibility(View.GONE);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvBatches.setAdapter(batchAdapter = new BatchAdapter(this, batchList, this, "member"));
        (bottomSheetDialog = new BottomSheetDialog(this)).setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Rebuilds the three entries with a new adapter on every call, placeholder first. Only in
     * update mode is the entry matching selected, compared without case, chosen; its position is
     * then found by the capitalised text.
     */
    private void setupDiscountTypes(String selected) {
        (discountTypes = new ArrayList<>()).add(getResources().getString(R.string.discount_type));
        discountTypes.add(getResources().getString(R.string.prcnt));
        discountTypes.add(getResources().getString(R.string.amount));
        (discountTypeAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, discountTypes))
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDiscountType.setAdapter(discountTypeAdapter);
        if (mode.equals("update")) {
            for (int i = 0; i < discountTypes.size(); i++) {
                if (selected.equalsIgnoreCase(discountTypes.get(i))) {
                    String capitalized = selected.substring(0, 1).toUpperCase() + selected.substring(1);
                    int position = discountTypeAdapter.getPosition(capitalized);
                    spDiscountType.setSelection(position);
                }
            }
        }
    }

    private void loadTaxes(String taxIdList) {
        // Strips the "{," prefix that submitMember adds and splits on commas. "{,3,5," gives ["3",
        // "5"] because split drops trailing empty strings, while "" gives [""], which matches no
        // real tax id.
        String[] ids = taxIdList.replace("{,", "").split(",");
        Collections.addAll(savedTaxIds, ids);
        taxList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // A row missing a key throws before taxList.add, so that row is left out of the
                // list.
                for (int i = 0; i < array.length(); i++) {
                    TaxItem item = new TaxItem();
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        item.setId(jsonObject.getString("id"));
                        item.setTax(jsonObject.getString("tax"));
                        item.setPercentage(jsonObject.getString("percentage"));
                        AddMember.this.taxList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // In update mode, each tax whose id appears in savedTaxIds is added to both
                // selected lists, keeping the percentages and ids in the same order.
                if (AddMember.this.mode.equals("update")) {
                    for (int i = 0; i < AddMember.this.taxList.size(); i++) {
                        for (int j = 0; j < AddMember.this.savedTaxIds.size(); j++) {
                            if (AddMember.this.savedTaxIds.get(j).equals(AddMember.this.taxList.get(i).getId())) {
                                AddMember.this.selectedTaxPercents.add(AddMember.this.taxList.get(i).getPercentage());
                                AddMember.this.selectedTaxIds.add(AddMember.this.taxList.get(i).getId());
                            }
                        }
                    }
                }
                // Runs in every mode. With nothing selected, taxPercent becomes 0.0 and the totals
                // are recomputed through readFields and calculateAmounts.
                AddMember.this.updateTax(AddMember.this.selectedTaxPercents, AddMember.this.selectedTaxIds, "add");
                // The adapter receives the same selectedTaxIds list object, so it sees the
                // preselected ids.
                AddMember.this.taxAdapter = new TaxAdapter(AddMember.this, AddMember.this.taxList, "addmember",
                        AddMember.this, AddMember.this.selectedTaxIds);
                AddMember.this.rvTax.setAdapter(AddMember.this.taxAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        }, params);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    // Fills the form either from an existing member (update) or from an enquiry.
    private void fillForm(String fillMode) {
        // Update mode copies every stored member value into the form and starts the ledger, batch
        // and plan loads. Any other mode fills only name, address, phone and plan from the enquiry
        // and loads the rest with nothing preselected.
        if (fillMode.equals("update")) {
            editId = memberData.getId();
            String doc1Flag = memberData.getDoc1();
            String doc2Flag = memberData.getDoc2();
            String doc3Flag = memberData.getDoc3();
            String savedImage = memberData.getImage();
            String savedName = memberData.getMemberName();
            String savedAddress = memberData.getMemberAddress();
            String savedDob = memberData.getDob();
            String savedFatherName = memberData.getFatherName();
            String savedRemark = memberData.getRemark();
            String savedGender = memberData.getGender();
            String savedHomePhone = memberData.getHomePhone();
            String savedCellPhone = memberData.getCellPhone();
            String savedEmail = memberData.getEmail();
            String savedAnniversary = memberData.getMarriageAnniversary();
            // A non-empty stored VIP value marks the member as VIP. vip and llVip are set by hand
            // because the checkbox listener is attached later in onCreate, so setChecked here
            // fires no callback.
            if (!memberData.getVip().equals("")) {
                vip = "yes";
                chkVip.setChecked(true);
                llVip.setVisibility(View.GONE);
            } else {
                llVip.setVisibility(View.VISIBLE);
                llPayDetail.setVisibility(View.VISIBLE);
            }
            String savedUniqueId = memberData.getUniqueId();
            String savedInstitute = memberData.getInstitute();
            String savedCourse = memberData.getCourse();
            receiptNo = memberData.getReceiptNo();
            receiptPt = memberData.getReceiptPt();
            // Asynchronous. Its response later fills the discount, payment, fee, amount and date
            // fields and calls loadTaxes.
            loadLedger();
            loadBatches(memberData.getBatch());
            String savedStartDate = memberData.getStartDate();
            String savedExpiryDate = memberData.getExpiryDate();
            String savedPlanId = memberData.getPlanId();
            // The optional-details section starts open only if at least one optional value is
            // stored.
            if (savedDob.isEmpty() && savedEmail.isEmpty() && savedHomePhone.isEmpty() && savedUniqueId.isEmpty()
                    && savedInstitute.isEmpty() && savedCourse.isEmpty() && savedAnniversary.isEmpty()) {
                llOther.setVisibility(View.GONE);
            } else {
                llOther.setVisibility(View.VISIBLE);
            }
            etMemberId.setText(memberData.getMemberId());
            etName.setText(savedName);
            etAddress.setText(savedAddress);
            etHomePhone.setText(savedHomePhone);
            etEmail.setText(savedEmail);
            // Masks every digit that has at least four more digits after it, so "1234567890" shows
            // as "******7890". Numbers of five characters or fewer are shown in full. The field is
            // disabled, and readFields sends the stored number instead.
            if (permission.contains("hide_mobile") && savedCellPhone.length() > 5) {
                etCellPhone.setEnabled(false);
                etCellPhone.setText(savedCellPhone.replaceAll("\\d(?=(?:\\D*\\d){4})", "*"));
            } else {
                etCellPhone.setText(savedCellPhone);
            }
            etFatherName.setText(savedFatherName);
            etRemark.setText(savedRemark);
            tvTimeFrom.setText(memberData.getFromTime());
            tvTimeTo.setText(memberData.getToTime());
            tvStartDate.setText(savedStartDate);
            tvExpiryDate.setText(savedExpiryDate);
            etUniqueId.setText(savedUniqueId);
            etInstitute.setText(savedInstitute);
            etCourse.setText(savedCourse);
            // A seat number that is null, empty or the text "null" counts as no seat, and the
            // label asks for an allotment.
            if (memberData.getSeatNo() != null && !memberData.getSeatNo().isEmpty() && !memberData.getSeatNo().equals("null")) {
                tvSeatNo.setText("" + memberData.getSeatNo());
                updateSeatNo = memberData.getSeatNo();
                updateSeatId = memberData.getSeatId();
            } else {
                tvSeatNo.setText(getString(R.string.allot_seat));
            }
            if (savedGender.equalsIgnoreCase("male")) {
                rbMale.setChecked(true);
            } else if (savedGender.equalsIgnoreCase("female")) {
                rbFemale.setChecked(true);
            }
            tvDob.setText(savedDob);
            tvAnniversary.setText(savedAnniversary);
            // The stored plan id is numeric, so loadPlans lists every plan and preselects this
            // one.
            loadPlans(savedPlanId);
            cancelImage.setVisibility(View.VISIBLE);
            // Both caches are skipped so a photo replaced on the server shows at once. If loading
            // fails, the placeholder is drawn as a circle.
            if (!savedImage.equals("")) {
                String imageUrl = ApiConstants.BASE_URL + "upload/" + savedImage;
                RequestCreator creator = Picasso.with(this).load(imageUrl);
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.into(userImage, new Callback() {
                    @Override
                    public void onError() {
                        RequestCreator fallback = Picasso.with(AddMember.this).load(R.drawable.naimage);
                        fallback.transform(new CircleImageTransform());
                        fallback.into(AddMember.this.userImage);
                    }

                    @Override
                    public void onSuccess() {}
                });
            } else {
                RequestCreator creator = Picasso.with(this).load(R.drawable.naimage);
                creator.transform(new CircleImageTransform());
                creator.into(userImage);
                cancelImage.setVisibility(View.GONE);
            }
            // A flag of "1" means the document exists on the server under the member's record id
            // with the suffix -id1.jpg, -id2.jpg or -id3.jpg. Its delete icon is shown so it can
            // be removed.
            if (doc1Flag.equals("1")) {
                ivDeleteDoc1.setVisibility(View.VISIBLE);
                String docUrl = ApiConstants.BASE_URL + "upload/" + memberData.getId() + "-id1.jpg";
                RequestCreator creator = Picasso.with(this).load(docUrl);
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.into(ivDoc1, new Callback() {
                    @Override
                    public void onError() {
                        AddMember.this.ivDoc1.setImageResource(R.drawable.naimage);
                    }

                    @Override
                    public void onSuccess() {}
                });
            }
            if (doc2Flag.equals("1")) {
                ivDeleteDoc2.setVisibility(View.VISIBLE);
                String docUrl = ApiConstants.BASE_URL + "upload/" + memberData.getId() + "-id2.jpg";
                RequestCreator creator = Picasso.with(this).load(docUrl);
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.into(ivDoc2, new Callback() {
                    @Override
                    public void onError() {
                        AddMember.this.ivDoc2.setImageResource(R.drawable.naimage);
                    }

                    @Override
                    public void onSuccess() {}
                });
            }
            if (doc3Flag.equals("1")) {
                ivDeleteDoc3.setVisibility(View.VISIBLE);
                String docUrl = ApiConstants.BASE_URL + "upload/" + memberData.getId() + "-id3.jpg";
                RequestCreator creator = Picasso.with(this).load(docUrl);
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.into(ivDoc3, new Callback() {
                    @Override
                    public void onError() {
                        AddMember.this.ivDoc3.setImageResource(R.drawable.naimage);
                    }

                    @Override
                    public void onSuccess() {}
                });
            }
            // Moves each cursor to the end of the text that was just filled.
            etMemberId.setSelection(etMemberId.getText().length());
            etName.setSelection(etName.getText().length());
            etAddress.setSelection(etAddress.getText().length());
            etHomePhone.setSelection(etHomePhone.getText().length());
            etCellPhone.setSelection(etCellPhone.getText().length());
            etEmail.setSelection(etEmail.getText().length());
            etAmount.setSelection(etAmount.getText().length());
            etFatherName.setSelection(etFatherName.getText().length());
            etRemark.setSelection(etRemark.getText().length());
            etEnrollFee.setSelection(etEnrollFee.getText().length());
            etDiscount.setSelection(etDiscount.getText().length());
            etUniqueId.setSelection(etUniqueId.getText().length());
            etInstitute.setSelection(etInstitute.getText().length());
            etCourse.setSelection(etCourse.getText().length());
            // The enrollment fee cannot be changed while editing, while both dates stay editable.
            etEnrollFee.setEnabled(false);
            tvStartDate.setEnabled(true);
            tvExpiryDate.setEnabled(true);
        } else {
            // The enquiry's plan value is passed to loadPlans as a filter. Digits select a plan
            // id, and other text narrows the list to that plan type.
            String enquiryName = enquiryData.getName();
            String enquiryCellPhone = enquiryData.getCellPhone();
            String enquiryAddress = enquiryData.getAddress();
            String enquiryPlan = enquiryData.getPlan();
            etName.setText(enquiryName);
            etAddress.setText(enquiryAddress);
            etCellPhone.setText(enquiryCellPhone);
            loadPlans(enquiryPlan);
            setupDiscountTypes("");
            setupPaymentTypes("");
            loadBatches("");
            loadTaxes("");
            etName.setSelection(etName.getText().length());
            etAddress.setSelection(etAddress.getText().length());
            etCellPhone.setSelection(etCellPhone.getText().length());
        }
    }

    /**
     * Rebuilds the payment types with a new adapter each call. Unlike discount types, update mode
     * matches selected exactly, with case, so a stored method written in different case leaves the
     * placeholder selected.
     */
    private void setupPaymentTypes(String selected) {
        (paymentTypes = new ArrayList<>()).add(getResources().getString(R.string.slct_pay_typ));
        paymentTypes.add(getResources().getString(R.string.cash));
        paymentTypes.add(getResources().getString(R.string.cheque));
        paymentTypes.add(getResources().getString(R.string.card_payment));
        paymentTypes.add(getResources().getString(R.string.online_payment));
        (paymentTypeAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, paymentTypes))
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaymentType.setAdapter(paymentTypeAdapter);
        if (mode.equals("update")) {
            for (int i = 0; i < paymentTypes.size(); i++) {
                if (selected.equals(paymentTypes.get(i))) {
                    int position = paymentTypeAdapter.getPosition(selected);
                    spPaymentType.setSelection(position);
                }
            }
        }
    }

    /**
     * Posts a new plan from the add-plan dialog. When newPlanType equals the full-day string (case
     * ignored), letters are kept and lowercased, so a type "Full Day" would become "fullday";
     * other types are sent as picked.
     */
    private void addPlan(String planName, String price, String duration, String description) {
        (progressDialog = new ProgressDialog(this)).setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        if (newPlanType.equalsIgnoreCase(getResources().getString(R.string.full_day))) {
            newPlanType = newPlanType.replaceAll("[^A-Za-z]+", "").toLowerCase();
        }
        Request<String> request = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/add_plan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AddMember.this.progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    if (object.getString("error").equals("false")) {
                        AddMember.showMessage(AddMember.this,
                                AddMember.this.getResources().getString(R.string.pln_added_success), "s");
                        // On success the activity restarts with its own intent and no transition
                        // animation, so the plan list is reloaded with the new plan included.
                        AddMember.this.finish();
                        AddMember.this.overridePendingTransition(0, 0);
                        AddMember.this.startActivity(AddMember.this.getIntent());
                    } else {
                        String message = object.getString("msg");
                        AddMember.showMessage(AddMember.this, message, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog closes and a message shows.
                AddMember.this.progressDialog.dismiss();
                AddMember.showMessage(AddMember.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // "duo" carries the duration in days, and "pt_duo" is always sent empty.
                map.put("plan_name", planName);
                map.put("type", AddMember.this.newPlanType);
                map.put("duo", duration);
                map.put("pt_duo", "");
                map.put("description", description);
                map.put("price", price);
                map.put("muid", AddMember.this.muid);
                map.put("log_by", AddMember.this.userId);
                map.put("library_id", AddMember.this.libraryId);
                return map;
            }
        };
        // Same 500,000 ms timeout and rethrowing retry as the other requests.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    // Sets the expiry date to the start date plus the plan duration in days.
    private void setExpiryDate(String start) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // If start does not parse, the exception is only printed and the calendar stays at the
        // current time, so the expiry is counted from today.
        try {
            Date date = format.parse(start);
            Objects.requireNonNull(date);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add rolls over month and year ends, so a duration of "30" always moves 30 days
        // forward. planDuration must be integer text, or parseInt throws.
        calendar.add(Calendar.DATE, Integer.parseInt(planDuration));
        String expiry = format.format(calendar.getTime());
        tvExpiryDate.setText(expiry);
    }

    /**
     * Fetches the next member id and the default enrollment fee while a dialog blocks the screen.
     * Two ids come back: "new_memberid" is shown in the field, and "next_mem_id" is kept for
     * submitMember.
     */
    private void loadNextMemberId() {
        (progressDialog = new ProgressDialog(this)).setMessage(getResources().getString(R.string.ldng));
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/next_mem_id.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AddMember.this.progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    if (object.getString("error").equals("false")) {
                        AddMember.this.nextMemberId = object.getString("next_mem_id");
                        AddMember.this.etMemberId.setText(object.getString("new_memberid"));
                        // The literal text "null" from the server is shown as a fee of "0" so the
                        // calculation can parse it.
                        if (!object.getString("enrollment").equals("null")) {
                            AddMember.this.etEnrollFee.setText(object.getString("enrollment"));
                        } else {
                            AddMember.this.etEnrollFee.setText("0");
                        }
                        AddMember.this.etMemberId.setSelection(AddMember.this.etMemberId.getText().length());
                    } else {
                        String message = object.getString("msg");
                        AddMember.showMessage(AddMember.this, message, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddMember.this.progressDialog.dismiss();
                Snackbar snackbar = Snackbar.make(AddMember.this.rootLayout,
                        AddMember.this.getResources().getString(R.string.smthn_wnt_wrng), Snackbar.LENGTH_INDEFINITE);
                // Reload retries this request and also reloads the unfiltered plan list and the
                // taxes.
                snackbar.setAction("Reload", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                        AddMember.this.loadNextMemberId();
                        AddMember.this.loadPlans("");
                        AddMember.this.loadTaxes("");
                    }
                });
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("muid", AddMember.this.muid);
                map.put("library_id", AddMember.this.libraryId);
                return map;
            }
        };
        // Same 500,000 ms timeout and rethrowing retry as the other requests.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    // An empty filter lists all plans, a numeric filter lists all and preselects that plan id, otherwise plans of that type.
    private void loadPlans(String planFilter) {
        // All five parallel lists are replaced before the request goes out and filled together in
        // the response, which keeps their indexes aligned.
        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planTypes = new ArrayList<>();
        planDurations = new ArrayList<>();
        planPrices = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_plan.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                // Only the unfiltered list gets a placeholder at index 0, with an empty id.
                // Choosing it leaves planId "", which validateAndSubmit refuses for non-VIP
                // members.
                if (planFilter.equals("")) {
                    AddMember.this.planNames.add(AddMember.this.getString(R.string.select_plan));
                    AddMember.this.planIds.add("");
                    AddMember.this.planTypes.add("");
                    AddMember.this.planDurations.add("");
                    AddMember.this.planPrices.add("");
                }
                String selectedLabel = null;
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (planFilter.equalsIgnoreCase("")) {
                            AddMember.this.planNames.add(jsonObject.getString("plan_name") + "(" + jsonObject.getString("type")
                                    + ")");
                            AddMember.this.planIds.add(jsonObject.getString("id"));
                            AddMember.this.planTypes.add(jsonObject.getString("type"));
                            AddMember.this.planDurations.add(jsonObject.getString("duo"));
                            AddMember.this.planPrices.add(jsonObject.getString("price"));
                        } else if (planFilter.matches("-?(0|[1-9]\\d*)")) {
                            if (planFilter.equals(jsonObject.getString("id"))) {
                                // The label is built the same way as the list entries, such as
                                // "Gold(Morning)", so planAdapter.getPosition can find it.
                                // planType is taken from that plan for the seat lookup.
                                selectedLabel = jsonObject.getString("plan_name") + "(" + jsonObject.getString("type") + ")";
                                AddMember.this.planType = jsonObject.getString("type");
                            }
                            AddMember.this.planNames.add(jsonObject.getString("plan_name") + "(" + jsonObject.getString("type")
                                    + ")");
                            AddMember.this.planIds.add(jsonObject.getString("id"));
                            AddMember.this.planTypes.add(jsonObject.getString("type"));
                            AddMember.this.planDurations.add(jsonObject.getString("duo"));
                            AddMember.this.planPrices.add(jsonObject.getString("price"));
                        } else if (planFilter.equalsIgnoreCase(jsonObject.getString("type"))) {
                            AddMember.this.planNames.add(jsonObject.getString("plan_name") + "(" + jsonObject.getString("type")
                                    + ")");
                            AddMember.this.planIds.add(jsonObject.getString("id"));
                            AddMember.this.planTypes.add(jsonObject.getString("type"));
                            AddMember.this.planDurations.add(jsonObject.getString("duo"));
                            AddMember.this.planPrices.add(jsonObject.getString("price"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AddMember.this.planAdapter = new ArrayAdapter<>(AddMember.this.getBaseContext(),
                        R.layout.spinner_item, AddMember.this.planNames);
                AddMember.this.planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AddMember.this.spPlan.setAdapter(AddMember.this.planAdapter);
                // Only update mode preselects: the matching label if one was found, otherwise the
                // placeholder text.
                if (AddMember.this.mode.equals("update")) {
                    if (selectedLabel != null) {
                        int position = AddMember.this.planAdapter.getPosition(selectedLabel);
                        AddMember.this.spPlan.setSelection(position);
                    } else {
                        int position = AddMember.this.planAdapter.getPosition(AddMember.this.getString(R.string.select_plan));
                        AddMember.this.spPlan.setSelection(position);
                    }
                }
                // onCreate disables the spinner, and it is enabled only here or in the error path,
                // once the lists are filled.
                AddMember.this.spPlan.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner gets only the placeholder, and a lasting snackbar offers
                // the add-plan dialog.
                AddMember.this.planNames.add(AddMember.this.getString(R.string.select_plan));
                AddMember.this.planIds.add("");
                AddMember.this.planTypes.add("");
                AddMember.this.planDurations.add("");
                AddMember.this.planPrices.add("");
                AddMember.this.planAdapter = new ArrayAdapter<>(AddMember.this.getBaseContext(),
                        R.layout.spinner_item, AddMember.this.planNames);
                AddMember.this.planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AddMember.this.spPlan.setAdapter(AddMember.this.planAdapter);
                AddMember.this.spPlan.setEnabled(true);
                Snackbar snackbar = Snackbar.make(AddMember.this.rootLayout,
                        AddMember.this.getResources().getString(R.string.no_pln_fnd), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(AddMember.this.getString(R.string.add_plan),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddMember.this.showAddPlanDialog();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(AddMember.this, R.color.White));
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(AddMember.this, R.color.background_footer));
                ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }
        }, params);
        // Same 500,000 ms timeout and rethrowing retry as the other requests.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    private void loadSeats(RecyclerView recyclerView, ProgressBar progressBar) {
        seatList = new ArrayList<>();
        // The list created for this call is captured. If loadSeats runs again before this response
        // arrives, seatList no longer matches and the late response is dropped, so an old reply
        // cannot fill a newer sheet.
        final List<SeatItem> requestSeats = seatList;
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        // The plan type is sent lowercased, for example "Morning" as "morning", with type
        // "availability".
        params.put("plan_type", planType.toLowerCase());
        params.put("type", "availability");
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/seat.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                if (requestSeats != AddMember.this.seatList) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < array.length(); i++) {
                    SeatItem item = new SeatItem();
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        item.setId(jsonObject.getString("id"));
                        item.setSeatNo(jsonObject.getString("seat_no"));
                        item.setStatus(jsonObject.getString("status"));
                        item.setMemberId(jsonObject.getString("member_id"));
                        item.setMemberName(jsonObject.getString("member_name"));
                        item.setPlanType(jsonObject.getString("plan_type"));
                        AddMember.this.seatList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AddMember.this.seatAdapter = new SeatAdapter(AddMember.this, AddMember.this.seatList, AddMember.this,
                        "addMember", "");
                recyclerView.setAdapter(AddMember.this.seatAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.no_seat_found), "e");
            }
        }, params);
        // Same 50 s timeout and rethrowing retry as in verifyMemberId.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        ScreenQueue.of(AddMember.this).add(request);
    }

    // Type "i" info, "s" success, "w" warning, anything else error.
    public static void showMessage(Context context, String message, String type) {
        // The style codes 0 to 3 are passed to StyledToast, so only these four letters pick a
        // style and any other string shows the error style.
        switch (type) {
            case "i":
                StyledToast.makeText(context, message, StyledToast.DEFAULT_DURATION, 0).show();
                break;
            case "s":
                StyledToast.makeText(context, message, StyledToast.DEFAULT_DURATION, 1).show();
                break;
            case "w":
                StyledToast.makeText(context, message, StyledToast.DEFAULT_DURATION, 2).show();
                break;
            default:
                StyledToast.makeText(context, message, StyledToast.DEFAULT_DURATION, 3).show();
                break;
        }
    }

    /**
     * A bottom-aligned dialog for entering a new plan. Its submit button checks the fields in
     * order and calls addPlan, which restarts this screen on success.
     */
    private void showAddPlanDialog() {
        View view = View.inflate(this, R.layout.pop_add_plan, null);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.sp_pType);
        EditText etPlanName = (EditText) dialog.findViewById(R.id.et_planName);
        EditText etPlanAmount = (EditText) dialog.findViewById(R.id.et_planAmount);
        EditText etPlanDuration = (EditText) dialog.findViewById(R.id.et_pDuration_gym);
        EditText etPlanDescription = (EditText) dialog.findViewById(R.id.et_pDesc);
        Button button = (Button) dialog.findViewById(R.id.btn_submit);
        (planTypeOptions = new ArrayList<>()).add("Select Your Plan Type");
        planTypeOptions.add("Morning");
        planTypeOptions.add("Afternoon");
        planTypeOptions.add("Evening");
        planTypeOptions.add("Night");
        planTypeOptions.add("Full Day");
        (planTypeAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, planTypeOptions))
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(planTypeAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                AddMember.this.newPlanType = AddMember.this.planTypeOptions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The checks run in order and stop at the first failure: type, then name, amount,
                // duration presence, and duration form.
                if (AddMember.this.newPlanType.equalsIgnoreCase("Select Your Plan Type")) {
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.slct_pln_typ), "e");
                } else if (etPlanName.getText().toString().trim().equals("")) {
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.entr_pln_nm), "e");
                } else if (etPlanAmount.getText().toString().trim().equals("")) {
                    AddMember.this.hideKeyboard();
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.entr_pln_amt), "e");
                } else if (etPlanDuration.getText().toString().trim().equals("")) {
                    AddMember.this.hideKeyboard();
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.entr_pln_durtn), "e");
                } else if (!etPlanDuration.getText().toString().trim().matches("\\d{1,9}") || Integer.parseInt(etPlanDuration.getText().toString().trim()) == 0) {
                    // Anything but a whole number of at most nine digits is refused here, and so is zero.
                    AddMember.this.hideKeyboard();
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.durtn_vldtn), "e");
                } else {
                    // Here the duration is 1 to 999999999, so the parseInt above could not
                    // overflow, since at most nine digits always fit in an int.
                    AddMember.this.addPlan(etPlanName.getText().toString().trim(), etPlanAmount.getText().toString().trim(),
                            etPlanDuration.getText().toString().trim(), etPlanDescription.getText().toString().trim());
                }
            }
        });
        // The window is placed at the bottom, full width, with its own animation style and
        // background.
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.DialogAnimation_2;
        attributes.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
    }

    /**
     * Checks the values already copied by readFields or the seat-mode handler, re-reading only
     * paidAmount. The first failing rule shows its message, moves focus and returns. If all pass,
     * it either opens the seat sheet or submits.
     */
    private void validateAndSubmit() {
        paidAmount = etPaidAmount.getText().toString();
        String day = "0";
        String month;
        String year;
        try {
            // dob is expected as yyyy-MM-dd. An empty or unparseable value throws, which is
            // caught, and month and year fall back to "0".
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar months are 0-based, so 1 is added here and calculateAge subtracts it again.
            // padTwoDigits leaves four-digit years unchanged.
            month = padTwoDigits(calendar.get(Calendar.MONTH) + 1);
            day = padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
            year = padTwoDigits(calendar.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
            month = "0";
            year = "0";
        }
        // Age is recomputed only for a non-empty dob. Otherwise age keeps its previous value,
        // which starts as "".
        if (!dob.equalsIgnoreCase("")) {
            age = calculateAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        }
        // If neither button is checked, gender keeps its previous value, "" at first, and the
        // gender rule below stops the submit.
        if (rbMale.isChecked()) {
            gender = "male";
        } else if (rbFemale.isChecked()) {
            gender = "female";
        }
        // The identity rules (id, name, gender, cell phone) apply to everyone. The plan, date,
        // payment, discount and amount rules that follow apply only when vip is "no".
        if (memberId.isEmpty()) {
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.empty_id), "e");
            etMemberId.setError(getResources().getString(R.string.empty_id));
            etMemberId.requestFocus();
        } else if (memberName.isEmpty()) {
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.empty_mem_name), "e");
            etName.setError(getResources().getString(R.string.empty_mem_name));
            etName.requestFocus();
        } else if (gender.isEmpty()) {
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.pls_slct_gndr), "e");
            rgGender.requestFocus();
            rgGender.requestFocusFromTouch();
        } else if (cellPhone.isEmpty()) {
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.entr_cll_phn), "e");
            etCellPhone.setError(getResources().getString(R.string.entr_cll_phn));
            etCellPhone.requestFocus();
        } else if (vip.equals("no") && planId.isEmpty()) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.select_plan), "e");
            spPlan.requestFocusFromTouch();
            spPlan.performClick();
        } else if (vip.equals("no") && startDate.isEmpty()) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.slct_strt_date), "e");
            tvStartDate.requestFocusFromTouch();
        } else if (vip.equals("no") && mode.equals("add")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.slct_pay_typ))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.slct_pay_typ), "e");
            spPaymentType.requestFocusFromTouch();
            spPaymentType.performClick();
        } else if (vip.equals("no")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.cheque))
                && chequeNo.isEmpty()) {
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_chk_nmbr), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (vip.equals("no")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.cheque))
                && bankName.isEmpty()) {
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_bnk_nm), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (vip.equals("no")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.cheque))
                && chequeDate.isEmpty()) {
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_chk_dt), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (vip.equals("no")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.card_payment))
                && cardNo.isEmpty()) {
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_crd_nmbr), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (vip.equals("no")
                && paymentType.equalsIgnoreCase(getResources().getString(R.string.online_payment))
                && onlinePaymentMethod.isEmpty()) {
            Snackbar.make(rootLayout, getResources().getString(R.string.insrt_pay_mthd), Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else if (vip.equals("no") && (paidAmount.isEmpty() || paidAmount.equals("."))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.entr_paid_amt), "e");
            etPaidAmount.setError(getResources().getString(R.string.entr_paid_amt));
            etPaidAmount.requestFocus();
        } else if (vip.equals("no") && !discount.isEmpty()
                && discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && (int) dueAmount < 0) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.amt_err_msg), "e");
            etPaidAmount.setError(getResources().getString(R.string.amt_err_msg));
            etPaidAmount.requestFocus();
        } else if (vip.equals("no")
                && discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))
                && (int) dueAmount < 0) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.amt_err_msg), "e");
            etPaidAmount.setError(getResources().getString(R.string.amt_err_msg));
            etPaidAmount.requestFocus();
        } else if (vip.equals("no")
                && discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && (discount.isEmpty() || discount.equals("."))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.entr_dis_amt), "e");
            etDiscount.setError(getResources().getString(R.string.entr_dis_amt));
            etDiscount.requestFocus();
        } else if (vip.equals("no")
                && discountType.equalsIgnoreCase(getResources().getString(R.string.percentage))
                && (discount.isEmpty() || discount.equals("."))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.entr_disc_per), "e");
            etDiscount.setError(getResources().getString(R.string.entr_disc_per));
            etDiscount.requestFocus();
        } else if (vip.equals("no") && (amount.isEmpty() || amount.equals("."))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.entr_amt), "e");
            etAmount.setError(getResources().getString(R.string.entr_amt));
            etAmount.requestFocus();
        } else if (vip.equals("no") && !discount.isEmpty()
                && discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && Double.parseDouble(discount) > Double.parseDouble(amount)) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.disc_is_more), "e");
            etDiscount.setError(getResources().getString(R.string.disc_is_more));
            etDiscount.requestFocus();
        } else if (vip.equals("no") && !discount.isEmpty()
                && discountType.equalsIgnoreCase(getResources().getString(R.string.percentage))
                && Double.parseDouble(discount) > Double.parseDouble("100")) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.disc_per_is_more), "e");
            etDiscount.setError(getResources().getString(R.string.disc_per_is_more));
            etDiscount.requestFocus();
        } else if (vip.equals("no") && !discount.isEmpty() && !discount.equalsIgnoreCase("0")
                && discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))) {
            llPayDetail.setVisibility(View.VISIBLE);
            hideKeyboard();
            showMessage(this, getResources().getString(R.string.slct_disc_typ), "e");
            spDiscountType.requestFocusFromTouch();
            spDiscountType.performClick();
        } else if (dueAmount < 0.0) {
            showMessage(this, getResources().getString(R.string.amt_err_msg), "e");
            etPaidAmount.setError(getResources().getString(R.string.amt_err_msg));
            etPaidAmount.requestFocus();
        } else if (mode.equals("add")) {
            if (vip.equalsIgnoreCase("yes")) {
                submitMember(vip);
            } else {
                showSeatSheet(mode);
            }
        } else {
            submitMember(vip);
        }
    }

    /**
     * Posts the member to the add or update endpoint with fields taken from the snapshots. On a
     * server "error" of "false" it opens the member list (update or VIP) or the invoice screen.
     * Otherwise it shows the server's "msg".
     */
    private void submitMember(String vipFlag) {
        (progressDialog = new ProgressDialog(this)).setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        String url = mode.equalsIgnoreCase("update") ? ApiConstants.BASE_URL + "api_v1/update_member.php"
                : ApiConstants.BASE_URL + "api_v1/add_member.php";
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AddMember.this.progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    if (object.getString("error").equals("false")) {
                        if (AddMember.this.mode.equalsIgnoreCase("update")) {
                            AddMember.showMessage(AddMember.this,
                                    AddMember.this.getResources().getString(R.string.mmbr_updtd_done), "s");
                            Intent intent = new Intent(AddMember.this.getBaseContext(), MemberManagment.class);
                            AddMember.this.startActivity(intent);
                            AddMember.this.overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            AddMember.this.finish();
                        } else if (vipFlag.equals("yes")) {
                            // VIP members get no invoice; position "0" is stored under appSession
                            // before MemberManagment opens.
                            SharedPreferences.Editor editor = AddMember.this.getSharedPreferences("appSession", MODE_PRIVATE).edit();
                            editor.putString("position", "0");
                            editor.apply();
                            editor.commit();
                            AddMember.showMessage(AddMember.this, object.getString("msg"), "s");
                            Intent intent = new Intent(AddMember.this.getBaseContext(), MemberManagment.class);
                            AddMember.this.startActivity(intent);
                            AddMember.this.finish();
                        } else {
                            // Invoice data read by MemberInvoice.
                            SharedPreferences.Editor editor = AddMember.this.getSharedPreferences("mbill", MODE_PRIVATE).edit();
                            // The seat is kept only if the reply has it and it is all digits;
                            // otherwise an empty string is stored.
                            String seat = object.has("seat_no") && object.getString("seat_no").matches("[0-9]+")
                                    ? object.getString("seat_no") : "";
                            editor.putString("m_addmember", "yes");
                            editor.putString("m_invoice_no", object.getString("invoice_no"));
                            editor.putString("m_member_name", object.getString("member_name"));
                            editor.putString("m_member_address", object.getString("member_address"));
                            editor.putString("m_cell_phone", object.getString("cell_phone"));
                            editor.putString("m_gmail", object.getString("gmail"));
                            editor.putString("m_notes", object.getString("notes"));
                            editor.putString("m_seat", seat);
                            editor.putString("m_date", object.getString("date"));
                            editor.putString("m_member_id", object.getString("mem_id"));
                            editor.putString("m_program_name", object.getString("program_name"));
                            editor.putString("m_start_date", object.getString("start_date"));
                            editor.putString("m_expiry_date", object.getString("expiry_date"));
                            editor.putString("m_surcharge", object.getString("surcharge"));
                            editor.putString("m_enrollment_fee", object.getString("enrollment_fee"));
                            editor.putString("m_discount_amount", object.getString("discount_amount"));
                            editor.putString("m_taxable_amount", object.getString("taxable_amount"));
                            editor.putString("m_tax_amount", object.getString("tax_amount"));
                            editor.putString("m_final_amount_debit", object.getString("final_amount_debit"));
                            editor.putString("m_final_amount_credit", object.getString("final_amount_credit"));
                            editor.putString("m_due_amount", object.getString("due_amount"));
                            // The institute value is stored under "m_comp_name" and the course
                            // under "m_comp_gst", keys as they stand.
                            editor.putString("m_comp_name", object.getString("institute"));
                            editor.putString("m_comp_gst", object.getString("course"));
                            editor.putString("m_org_name", object.getString("org_name"));
                            editor.putString("m_org_logo", object.getString("org_logo"));
                            editor.putString("m_gst_no", object.getString("gst_no"));
                            editor.putString("m_address", object.getString("address"));
                            editor.putString("m_address2", object.getString("address2"));
                            editor.putString("m_city", object.getString("city"));
                            editor.putString("m_state", object.getString("state"));
                            editor.putString("m_email", object.getString("email"));
                            editor.putString("m_phone", object.getString("phone"));
                            editor.putString("m_website", object.getString("website"));
                            editor.putString("m_amount", object.getString("amount"));
                            editor.putString("m_tax_id", object.getString("tax_id"));
                            editor.apply();
                            AddMember.showMessage(AddMember.this, object.getString("msg"), "s");
                            Intent intent = new Intent(AddMember.this.getBaseContext(), MemberInvoice.class);
                            AddMember.this.startActivity(intent);
                            AddMember.this.finish();
                        }
                    } else {
                        AddMember.showMessage(AddMember.this, object.getString("msg"), "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddMember.this, AddMember.this.getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddMember.this.progressDialog.dismiss();
                AddMember.showMessage(AddMember.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("date", AddMember.this.billDate);
                // Update sends the stored member id as mem_id and the current field text as
                // newmemid, so an edited id reaches the server as a separate value. The seat comes
                // from updateSeatId and updateSeatNo, and an empty or "null" id sends both blank.
                if (AddMember.this.mode.equals("update")) {
                    map.put("edit", AddMember.this.editId);
                    map.put("mem_id", AddMember.this.memberData.getMemberId());
                    map.put("newmemid", AddMember.this.memberId);
                    if (AddMember.this.updateSeatId != null && !AddMember.this.updateSeatId.isEmpty() && !AddMember.this.updateSeatId.equals("null")) {
                        map.put("seat_id", AddMember.this.updateSeatId);
                        map.put("seat_no", AddMember.this.updateSeatNo);
                    } else {
                        map.put("seat_id", "");
                        map.put("seat_no", "");
                    }
                } else {
                    // Adding sends the typed id as mem_id and nextMemberId as member_id, plus the
                    // seat from seatNo and seatId when seatNo is set.
                    map.put("mem_id", AddMember.this.memberId);
                    map.put("member_id", AddMember.this.nextMemberId);
                    if (AddMember.this.seatNo != null && !AddMember.this.seatNo.isEmpty() && !AddMember.this.seatNo.equals("null")) {
                        map.put("seat_no", AddMember.this.seatNo);
                        map.put("seat_id", AddMember.this.seatId);
                    } else {
                        map.put("seat_no", "");
                        map.put("seat_id", "");
                    }
                }
                map.put("member_name", AddMember.this.memberName);
                map.put("member_address", AddMember.this.memberAddress);
                map.put("age", AddMember.this.age);
                map.put("dob", AddMember.this.dob);
                map.put("gender", AddMember.this.gender);
                map.put("cell_phone", AddMember.this.cellPhone);
                map.put("home_phone", AddMember.this.homePhone);
                map.put("gmail", AddMember.this.email);
                map.put("marriage_anniversary", AddMember.this.anniversary);
                map.put("remark", AddMember.this.remark);
                map.put("from_time", AddMember.this.fromTime);
                map.put("to_time", AddMember.this.toTime);
                map.put("f_name", AddMember.this.fatherName);
                map.put("uid", AddMember.this.uniqueId);
                map.put("institute", AddMember.this.institute);
                map.put("course", AddMember.this.course);
                // Image fields are sent only when non-empty. Untouched images add no key, while
                // the "blank" marker left by a removal is sent as the value.
                if (!AddMember.this.imageData.isEmpty()) {
                    map.put("image", AddMember.this.imageData);
                }
                if (!AddMember.this.doc1Data.isEmpty()) {
                    map.put("id1", AddMember.this.doc1Data);
                }
                if (!AddMember.this.doc2Data.isEmpty()) {
                    map.put("id2", AddMember.this.doc2Data);
                }
                if (!AddMember.this.doc3Data.isEmpty()) {
                    map.put("id3", AddMember.this.doc3Data);
                }
                // VIP members are sent with every payment and plan field blank, zero discounts and
                // type "Credit".
                if (vipFlag.equalsIgnoreCase("yes")) {
                    map.put("vip", "VIP");
                    map.put("cheque_no", "");
                    map.put("bank_name", "");
                    map.put("cheque_date", "");
                    map.put("card_no", "");
                    map.put("card_transaction_detail", "");
                    map.put("online_payment_method", "");
                    map.put("transaction_detail", "");
                    map.put("surcharge", "");
                    map.put("surcharge_persent", "");
                    map.put("type", "Credit");
                    map.put("details", "");
                    map.put("forgin_key", "");
                    map.put("plan_id", "");
                    map.put("start_date", "");
                    map.put("expiry_date", "");
                    map.put("payment_method", "");
                    map.put("reminder_date", "");
                    map.put("tax_id", "");
                    map.put("batch", "");
                    map.put("enrollment_fee", "");
                    map.put("paid_amount", "");
                    map.put("discount_type", "");
                    map.put("discount", "0");
                    map.put("discount_amount", "0");
                    map.put("amount", "");
                    map.put("tax_amount", "");
                    map.put("due_amount", "");
                } else {
                    map.put("vip", "");
                    map.put("cheque_no", AddMember.this.chequeNo);
                    map.put("bank_name", AddMember.this.bankName);
                    map.put("cheque_date", AddMember.this.chequeDate);
                    map.put("card_no", AddMember.this.cardNo);
                    map.put("card_transaction_detail", AddMember.this.cardDetail);
                    map.put("online_payment_method", AddMember.this.onlinePaymentMethod);
                    map.put("transaction_detail", AddMember.this.transactionDetail);
                    map.put("surcharge", "");
                    map.put("surcharge_persent", "");
                    map.put("type", "Credit");
                    map.put("details", "");
                    map.put("forgin_key", "");
                    map.put("plan_id", AddMember.this.planId);
                    map.put("start_date", AddMember.this.startDate);
                    map.put("expiry_date", AddMember.this.expiryDate);
                    map.put("payment_method", AddMember.this.paymentType);
                    map.put("reminder_date", AddMember.this.reminderDate);
                    // The "{," prefix is added here and stripped again by loadTaxes. For example,
                    // "3,5," is sent as "{,3,5,".
                    map.put("tax_id", "{," + AddMember.this.taxIds);
                    map.put("batch", AddMember.this.batch);
                    map.put("enrollment_fee", AddMember.this.enrollmentFee);
                    map.put("paid_amount", AddMember.this.paidAmount);
                    // Compared with the literal "Discount Type", case ignored. A match sends no
                    // discount, and any other type is sent lowercased, for example "percentage".
                    if (AddMember.this.discountType.equalsIgnoreCase("Discount Type")) {
                        map.put("discount_type", "");
                        map.put("discount", "0");
                        map.put("discount_amount", "0");
                    } else {
                        map.put("discount_type", AddMember.this.discountType.toLowerCase());
                        map.put("discount", AddMember.this.discount);
                        map.put("discount_amount", String.valueOf((int) AddMember.this.discountAmount));
                    }
                    // The amounts are truncated to whole numbers, so a due of 997.6 is sent as
                    // "997".
                    map.put("amount", String.valueOf((int) AddMember.this.baseAmount));
                    map.put("tax_amount", String.valueOf((int) AddMember.this.taxAmount));
                    map.put("due_amount", String.valueOf((int) AddMember.this.dueAmount));
                }
                map.put("muid", AddMember.this.muid);
                map.put("log_by", AddMember.this.userId);
                map.put("library_id", AddMember.this.libraryId);
                return map;
            }
        };
        // Same 50 s timeout as in verifyMemberId, but a failed attempt is not tried again.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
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
        ScreenQueue.of(AddMember.this).add(request);
    }

    /**
     * Parses and formats with the same HH:mm pattern, which pads the values from the time picker:
     * "9:5" becomes "09:05". Text that does not parse returns null.
     */
    public String to24Hour(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
        String result;
        try {
            result = format24.format(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public String padTwoDigits(int value) {
        return value <= 9 ? "0" + value : String.valueOf(value);
    }

    /**
     * Returns the marker "empty" for a null bitmap, which callers turn into "" so nothing is sent.
     * PNG is lossless, so the quality value 100 has no effect, and Base64.DEFAULT wraps the output
     * with line breaks.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "empty";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Opens a 24-hour picker starting at defaultHour:defaultMinute and writes the chosen time,
     * padded by to24Hour, into the given TextView.
     */
    public void showTimePicker(TextView target) {
        new TimePickerDialog(this, R.style.MyDialogTheme,
                new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                target.setText(AddMember.this.to24Hour(hourOfDay + ":" + minute));
            }
        }, Integer.parseInt(defaultHour), Integer.parseInt(defaultMinute), true).show();
    }

    /**
     * Stores the tapped seat's id and number in "SeatSelectData", which readFields reads and
     * clears, and the id alone in "SeatSelectPref". The seat adapter is refreshed first.
     */
    @Override
    public void onSeatSelected(String selectedSeatId, String selectedSeatNo, ImageView seatImage, ImageView tickImage, String action,
            String type, String color) {
        seatAdapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = getSharedPreferences("SeatSelectData", MODE_PRIVATE).edit();
        editor.putString("seat_id", selectedSeatId);
        editor.putString("seat_no", selectedSeatNo);
        editor.apply();
        SharedPreferences.Editor editor3 = getSharedPreferences("SeatSelectPref", MODE_PRIVATE).edit();
        editor3.putString("seat_id", selectedSeatId);
        editor3.apply();
        editor3.commit();
    }

    /**
     * Appends to both selected lists, then updateTax rebuilds the totals from the full lists.
     */
    @Override
    public void onTaxAdded(String percentage, String taxId) {
        selectedTaxPercents.add(percentage);
        selectedTaxIds.add(taxId);
        updateTax(selectedTaxPercents, selectedTaxIds, "add");
    }

    @Override
    public void onTaxRemoved(String percentage, String taxId) {
        // List.remove(Object) drops the first equal string. With two taxes of "5", one "5" goes,
        // which leaves the same sum. The ids are removed by value in the same way.
        selectedTaxPercents.remove(percentage);
        selectedTaxIds.remove(taxId);
        updateTax(selectedTaxPercents, selectedTaxIds, "remove");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed to the image picker, which fills whichever views its last
        // pickImage call was given.
        imagePicker.handleResult(requestCode, resultCode, intent);
    }

    /**
     * Back in update mode only closes this screen. In the add modes it opens MainActivity with a
     * slide animation first. onOptionsItemSelected does the same for the home button.
     */
    @Override
    public void onBackPressed() {
        if (mode.equalsIgnoreCase("update")) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Preference names and keys read below: user, muid and permission from "appSession", and
        // library id and plan-type setting from "selectedLib". All requests in this class depend
        // on muid and libraryId being set here first.
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_member);
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");
        SharedPreferences libraryPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libraryPreferences.getString("libId", "");
        planTypeSetting = libraryPreferences.getString("plantype", "");
        imagePicker = new ImagePicker(this);
        userImage = (ImageView) findViewById(R.id.user_img);
        addImage = (ImageView) findViewById(R.id.add_image);
        (cancelImage = (ImageView) findViewById(R.id.cancle_image)).setVisibility(View.GONE);
        // Shows the default member placeholder, cropped to a circle, until a photo is picked or
        // loaded.
        RequestCreator creator = Picasso.with(this).load(R.drawable.male_member);
        creator.transform(new CircleImageTransform());
        creator.into(userImage);
        tvSeatNo = (TextView) findViewById(R.id.tv_seat_no);
        (llSeat = (LinearLayout) findViewById(R.id.ll_seat)).setVisibility(View.GONE);
        etMemberId = (EditText) findViewById(R.id.et_uID);
        (tvChecking = (TextView) findViewById(R.id.tv_checking)).setVisibility(View.GONE);
        etName = (EditText) findViewById(R.id.et_uName);
        etAddress = (EditText) findViewById(R.id.et_uAddress);
        etHomePhone = (EditText) findViewById(R.id.et_uHomePhone);
        etCellPhone = (EditText) findViewById(R.id.et_uCellPhone);
        etEmail = (EditText) findViewById(R.id.et_uEmail);
        etAmount = (EditText) findViewById(R.id.et_uAmount);
        etEnrollFee = (EditText) findViewById(R.id.et_enrollFee);
        etChequeNo = (EditText) findViewById(R.id.et_payChequeno);
        etBankName = (EditText) findViewById(R.id.et_payCBankname);
        etCardNo = (EditText) findViewById(R.id.et_paycardno);
        etCardDetail = (EditText) findViewById(R.id.et_paycardTDetail);
        EditText etSurcharge = (EditText) findViewById(R.id.et_paycardsurcharge);
        etPaymentMethod = (EditText) findViewById(R.id.et_paypmethod);
        etTransactionDetail = (EditText) findViewById(R.id.et_payonlineTDetail);
        etPaidAmount = (EditText) findViewById(R.id.et_uPaidAmount);
        etDiscount = (EditText) findViewById(R.id.et_discountgiven);
        etTaxAmount = (EditText) findViewById(R.id.et_taxAmt);
        etDueAmount = (EditText) findViewById(R.id.et_dueAmt);
        etFatherName = (EditText) findViewById(R.id.et_ufname);
        etRemark = (EditText) findViewById(R.id.et_uremark);
        tvTimeFrom = (TextView) findViewById(R.id.tv_btimeFrom);
        tvTimeTo = (TextView) findViewById(R.id.tv_btimeTo);
        etUniqueId = (EditText) findViewById(R.id.et_uUniqueId);
        etInstitute = (EditText) findViewById(R.id.et_uCompany);
        etCourse = (EditText) findViewById(R.id.et_uCompanyGST);
        (llCheque = (LinearLayout) findViewById(R.id.llpayment_cheque)).setVisibility(View.GONE);
        (llCard = (LinearLayout) findViewById(R.id.llpayment_card)).setVisibility(View.GONE);
        (llOnline = (LinearLayout) findViewById(R.id.llpayment_online)).setVisibility(View.GONE);
        LinearLayout llPayment = (LinearLayout) findViewById(R.id.llpayment);
        chkVip = (CheckBox) findViewById(R.id.chk_vip);
        llVip = (LinearLayout) findViewById(R.id.ll_vip);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        rbMale = (RadioButton) findViewById(R.id.rb_male);
        rbFemale = (RadioButton) findViewById(R.id.rb_female);
        tvDob = (TextView) findViewById(R.id.tv_uDOB);
        tvDueDateReminder = (TextView) findViewById(R.id.tv_dueDateReminder);
        tvBillDate = (TextView) findViewById(R.id.tv_billdate);
        tvChequeDate = (TextView) findViewById(R.id.tv_chequeDate);
        tvAnniversary = (TextView) findViewById(R.id.tv_uanniversary);
        tvStartDate = (TextView) findViewById(R.id.tv_ustartdate);
        tvExpiryDate = (TextView) findViewById(R.id.tv_uExpiryDate);
        tvBatch = (TextView) findViewById(R.id.tv_uBatch);
        spPlan = (CustomSearchableSpinner) findViewById(R.id.sp_uPlan);
        spDiscountType = (Spinner) findViewById(R.id.sp_udiscType);
        spPaymentType = (Spinner) findViewById(R.id.sp_upaymentType);
        // Disabled until loadPlans has filled the parallel lists, since a selection before that
        // would index empty lists.
        spPlan.setEnabled(false);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        (btnSubmitSeat = (Button) findViewById(R.id.btn_submit1)).setVisibility(View.GONE);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        ivDoc1 = (ImageView) findViewById(R.id.iv_doc1);
        ivDoc2 = (ImageView) findViewById(R.id.iv_doc2);
        ivDoc3 = (ImageView) findViewById(R.id.iv_doc3);
        ivDeleteDoc1 = (ImageView) findViewById(R.id.iv_delete_doc1);
        ivDeleteDoc2 = (ImageView) findViewById(R.id.iv_delete_doc2);
        ivDeleteDoc3 = (ImageView) findViewById(R.id.iv_delete_doc3);
        ivDeleteDoc1.setVisibility(View.GONE);
        ivDeleteDoc2.setVisibility(View.GONE);
        ivDeleteDoc3.setVisibility(View.GONE);
        ivUploadDoc1 = (ImageView) findViewById(R.id.iv_upload_doc1);
        ivUploadDoc2 = (ImageView) findViewById(R.id.iv_upload_doc2);
        ivUploadDoc3 = (ImageView) findViewById(R.id.iv_upload_doc3);
        (rvTax = (RecyclerView) findViewById(R.id.rv_mtax)).setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rvTax.setLayoutManager(manager);
        // The bill date defaults to today in yyyy-MM-dd. loadLedger replaces it when editing.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        tvBillDate.setText(today);
        chkPaymentDetail = (CheckBox) findViewById(R.id.chk_payment_detail);
        chkOtherDetails = (CheckBox) findViewById(R.id.chk_other_details);
        ivPlanArrow = (ImageView) findViewById(R.id.iv_plan);
        ivOtherArrow = (ImageView) findViewById(R.id.iv_other);
        llPayDetail = (LinearLayout) findViewById(R.id.pay_detail);
        (llOther = (LinearLayout) findViewById(R.id.ll_other)).setVisibility(View.GONE);
        chkPaymentDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    AddMember.this.llPayDetail.setVisibility(View.VISIBLE);
                    AddMember.this.ivPlanArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    AddMember.this.llPayDetail.setVisibility(View.GONE);
                    AddMember.this.ivPlanArrow.setImageResource(R.drawable.ic_arrow_right);
                }
            }
        });
        chkOtherDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    AddMember.this.llOther.setVisibility(View.VISIBLE);
                    AddMember.this.ivOtherArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    AddMember.this.llOther.setVisibility(View.GONE);
                    AddMember.this.ivOtherArrow.setImageResource(R.drawable.ic_arrow_right);
                }
            }
        });
        // The entry mode depends on which extra is present, checked in this order: memberData
        // (edit), seat_id (add for a given seat), enquiryData (add from an enquiry), or none
        // (plain add).
        if (getIntent().getSerializableExtra("memberData") != null) {
            memberData = (MemberData) getIntent().getSerializableExtra("memberData");
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.edt_mmbr));
            btnSubmit.setText(getResources().getString(R.string.update));
            mode = "update";
            llSeat.setVisibility(View.VISIBLE);
            if (memberData != null) {
                fillForm("update");
            }
        } else if (getIntent().getSerializableExtra("seat_id") != null) {
            // The "seat_id" extra carries a whole SeatItem, and "shift" is used as the plan filter
            // so only plans of that type are listed.
            selectedSeat = (SeatItem) getIntent().getSerializableExtra("seat_id");
            shift = getIntent().getStringExtra("shift");
            String seatNoText = selectedSeat.getSeatNo();
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.add_member));
            btnSubmit.setText(getResources().getString(R.string.allot_seat));
            mode = "addbyseat";
            btnSubmitSeat.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
            loadNextMemberId();
            setupDiscountTypes("");
            setupPaymentTypes("");
            loadPlans(shift);
            loadTaxes("");
            loadBatches("");
            llSeat.setVisibility(View.VISIBLE);
            tvSeatNo.setText("" + seatNoText);
            seatNo = selectedSeat.getSeatNo();
            seatId = selectedSeat.getId();
            // The seat label cannot be tapped in this mode, so the seat from the intent cannot be
            // changed.
            tvSeatNo.setEnabled(false);
        } else if (getIntent().getSerializableExtra("enquiryData") != null) {
            enquiryData = (EnquiryData) getIntent().getSerializableExtra("enquiryData");
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.add_member));
            btnSubmit.setText(getResources().getString(R.string.allot_seat));
            mode = "add";
            if (enquiryData != null) {
                loadNextMemberId();
                fillForm("add");
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.add_member));
            btnSubmit.setText(getResources().getString(R.string.allot_seat));
            mode = "add";
            loadNextMemberId();
            setupDiscountTypes("");
            setupPaymentTypes("");
            loadPlans("");
            loadTaxes("");
            loadBatches("");
        }
        // Checks the typed member id one second after the last change.
        etMemberId.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void afterTextChanged(Editable editable) {
                timer.cancel();
                AddMember.this.tvChecking.setVisibility(View.VISIBLE);
                AddMember.this.tvChecking.setText(AddMember.this.getResources().getString(R.string.chkng));
                (timer = new Timer()).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // run() executes on the Timer's own thread, not the UI thread, and only
                        // non-blank ids are checked.
                        String typedId = AddMember.this.etMemberId.getText().toString().trim();
                        if (!typedId.equals("")) {
                            AddMember.this.verifyMemberId(typedId);
                        }
                    }
                }, 1000L);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        spPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads all five parallel lists at the same position, which needs them to be of
                // equal length.
                AddMember.this.selectedPlan = AddMember.this.planNames.get(position);
                AddMember.this.planId = AddMember.this.planIds.get(position);
                AddMember.this.planType = AddMember.this.planTypes.get(position);
                AddMember.this.planDuration = AddMember.this.planDurations.get(position);
                String price = AddMember.this.planPrices.get(position);
                // On update the first selection keeps the amount loaded from the ledger.
                if (AddMember.this.mode.equalsIgnoreCase("update") && !AddMember.this.initialPlanSelected) {
                    AddMember.this.initialPlanSelected = true;
                } else {
                    // The plan price replaces the amount, except for the first selection in update
                    // mode, which keeps the ledger amount.
                    AddMember.this.etAmount.setText(price);
                }
                if (AddMember.this.selectedPlan.equalsIgnoreCase(AddMember.this.getResources()
                        .getString(R.string.select_plan))) {
                    // No payment can be entered while the placeholder plan is selected.
                    AddMember.this.etPaidAmount.setEnabled(false);
                } else {
                    AddMember.this.etPaidAmount.setEnabled(true);
                }
                // The first selection, which comes from setting the adapter, changes nothing.
                // Later selections outside "addbyseat" clear the seat label and recompute the
                // expiry date when a start date is set and the label is not the literal "Select
                // Plan".
                if (AddMember.this.isFirstPlanSelection.equals("true")) {
                    AddMember.this.isFirstPlanSelection = "false";
                } else if (!AddMember.this.mode.equalsIgnoreCase("addbyseat")) {
                    AddMember.this.tvSeatNo.setText("");
                    if (!AddMember.this.tvStartDate.getText().toString().trim().equals("")
                            && !AddMember.this.selectedPlan.equalsIgnoreCase("Select Plan")) {
                        AddMember.this.setExpiryDate(AddMember.this.tvStartDate.getText().toString().trim());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spDiscountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // discountTypes must be the same list the spinner's current adapter was built
                // from, which setupDiscountTypes ensures by replacing both together.
                AddMember.this.discountType = AddMember.this.discountTypes.get(position);
                if (AddMember.this.discountType.equalsIgnoreCase(AddMember.this.getResources()
                        .getString(R.string.discount_type))) {
                    AddMember.this.etDiscount.setEnabled(false);
                } else {
                    AddMember.this.etDiscount.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AddMember.this.paymentType = AddMember.this.paymentTypes.get(position);
                // Shows only the detail panel that matches the type, with cash showing none. The
                // cheque date is cleared on every change, so a switch never keeps a date from
                // another method.
                if (AddMember.this.paymentType.equalsIgnoreCase(AddMember.this.getString(R.string.cash))) {
                    AddMember.this.llCheque.setVisibility(View.GONE);
                    AddMember.this.llCard.setVisibility(View.GONE);
                    AddMember.this.llOnline.setVisibility(View.GONE);
                }
                if (AddMember.this.paymentType.equalsIgnoreCase(AddMember.this.getString(R.string.cheque))) {
                    AddMember.this.llCheque.setVisibility(View.VISIBLE);
                    AddMember.this.llCard.setVisibility(View.GONE);
                    AddMember.this.llOnline.setVisibility(View.GONE);
                }
                if (AddMember.this.paymentType.equalsIgnoreCase(AddMember.this.getString(R.string.card_payment))) {
                    AddMember.this.llCheque.setVisibility(View.GONE);
                    AddMember.this.llCard.setVisibility(View.VISIBLE);
                    AddMember.this.llOnline.setVisibility(View.GONE);
                }
                if (AddMember.this.paymentType.equalsIgnoreCase(AddMember.this.getString(R.string.online_payment))) {
                    AddMember.this.llCheque.setVisibility(View.GONE);
                    AddMember.this.llCard.setVisibility(View.GONE);
                    AddMember.this.llOnline.setVisibility(View.VISIBLE);
                }
                AddMember.this.tvChequeDate.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set as the picker opens, not when a result comes back, so readFields
                // re-encodes whatever the view then shows.
                AddMember.this.imagePicker.pickImage(AddMember.this.cancelImage, AddMember.this.userImage);
                AddMember.this.imageChanged = 1;
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the photo restores the placeholder and leaves "blank" in imageData. The
                // flag is 0, so readFields does not overwrite it, and submitMember sends "blank".
                AddMember.this.memberPhoto = null;
                AddMember.this.imageChanged = 0;
                AddMember.this.cancelImage.setVisibility(View.GONE);
                RequestCreator placeholder = Picasso.with(AddMember.this).load(R.drawable.male_member);
                placeholder.transform(new CircleImageTransform());
                placeholder.into(AddMember.this.userImage);
                AddMember.this.imageData = "blank";
            }
        });
        ivUploadDoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.imagePicker.pickImage(AddMember.this.ivDeleteDoc1, AddMember.this.ivDoc1);
                AddMember.this.doc1Changed = 1;
            }
        });
        ivUploadDoc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.imagePicker.pickImage(AddMember.this.ivDeleteDoc2, AddMember.this.ivDoc2);
                AddMember.this.doc2Changed = 1;
            }
        });
        ivUploadDoc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.imagePicker.pickImage(AddMember.this.ivDeleteDoc3, AddMember.this.ivDoc3);
                AddMember.this.doc3Changed = 1;
            }
        });
        ivDeleteDoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three document delete buttons work alike: clear the bitmap and flag, hide
                // the icon, show the sample image, and leave "blank" to be sent for that document.
                AddMember.this.doc1Bitmap = null;
                AddMember.this.doc1Changed = 0;
                AddMember.this.ivDeleteDoc1.setVisibility(View.GONE);
                AddMember.this.ivDoc1.setImageResource(R.drawable.upload_doc_sample);
                AddMember.this.doc1Data = "blank";
            }
        });
        ivDeleteDoc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.doc2Bitmap = null;
                AddMember.this.doc2Changed = 0;
                AddMember.this.ivDeleteDoc2.setVisibility(View.GONE);
                AddMember.this.ivDoc2.setImageResource(R.drawable.upload_doc_sample);
                AddMember.this.doc2Data = "blank";
            }
        });
        ivDeleteDoc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.doc3Bitmap = null;
                AddMember.this.doc3Changed = 0;
                AddMember.this.ivDeleteDoc3.setVisibility(View.GONE);
                AddMember.this.ivDoc3.setImageResource(R.drawable.upload_doc_sample);
                AddMember.this.doc3Data = "blank";
            }
        });
        // setOnClickListener keeps only the last listener set, so this one is the handler that
        // runs.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.memberPhoto = null;
                AddMember.this.imageChanged = 0;
                AddMember.this.cancelImage.setVisibility(View.GONE);
                RequestCreator placeholder = Picasso.with(AddMember.this).load(R.drawable.male_member);
                placeholder.transform(new CircleImageTransform());
                placeholder.into(AddMember.this.userImage);
                AddMember.this.imageData = "blank";
            }
        });
        tvDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                // Each date field opens the same fragment, and only the "showDialog" value
                // differs: dob, duedate, billdate, anni, chqdate, sday and expdate.
                arguments.putString("showDialog", "dob");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        tvDueDateReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "duedate");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        tvBillDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "billdate");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        tvBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.showBatchSheet();
            }
        });
        tvAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "anni");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "chqdate");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        tvTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.showTimePicker(AddMember.this.tvTimeFrom);
            }
        });
        tvTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMember.this.showTimePicker(AddMember.this.tvTimeTo);
            }
        });
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "sday");
                // The start-date picker is also given the selected plan name and its duration in
                // days.
                arguments.putString("selectedplan", AddMember.this.selectedPlan);
                arguments.putString("planduo", AddMember.this.planDuration);
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-VIP members need a start date strictly before the expiry date before
                // anything is read. VIP members go straight to reading, calculating and checking.
                if (AddMember.this.vip.equals("no")) {
                    AddMember.this.compareDates(AddMember.this.tvStartDate.getText().toString(),
                            AddMember.this.tvExpiryDate.getText().toString());
                    if (AddMember.this.isStartBeforeExpiry) {
                        AddMember.this.readFields();
                        AddMember.this.calculateAmounts();
                        AddMember.this.validateAndSubmit();
                    } else {
                        AddMember.showMessage(AddMember.this,
                                AddMember.this.getResources().getString(R.string.exp_shd_aftr_strt),
                                "e");
                    }
                } else {
                    AddMember.this.readFields();
                    AddMember.this.calculateAmounts();
                    AddMember.this.validateAndSubmit();
                }
            }
        });
        btnSubmitSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AddMember.this.vip.equals("no")) {
                    AddMember.this.compareDates(AddMember.this.tvStartDate.getText().toString(), AddMember.this.tvExpiryDate.getText().toString());
                    if (AddMember.this.isStartBeforeExpiry) {
                        // The seat-mode button copies the form itself instead of calling
                        // readFields. Its seat comes from selectedSeat and not from the
                        // preferences, so the seat passed in by the intent is always used.
                        if (AddMember.this.imageChanged == 1) {
                            BitmapDrawable drawable = (BitmapDrawable) AddMember.this.userImage.getDrawable();
                            AddMember.this.memberPhoto = drawable.getBitmap();
                            AddMember.this.imageData = AddMember.this.bitmapToBase64(AddMember.this.memberPhoto);
                            if (AddMember.this.imageData.equals("empty")) {
                                AddMember.this.imageData = "";
                            }
                        }
                        if (AddMember.this.doc1Changed == 1) {
                            BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc1.getDrawable();
                            AddMember.this.doc1Bitmap = drawable.getBitmap();
                            AddMember.this.doc1Data = AddMember.this.bitmapToBase64(AddMember.this.doc1Bitmap);
                            if (AddMember.this.doc1Data.equals("empty")) {
                                AddMember.this.doc1Data = "";
                            }
                        }
                        if (AddMember.this.doc2Changed == 1) {
                            BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc2.getDrawable();
                            AddMember.this.doc2Bitmap = drawable.getBitmap();
                            AddMember.this.doc2Data = AddMember.this.bitmapToBase64(AddMember.this.doc2Bitmap);
                            if (AddMember.this.doc2Data.equals("empty")) {
                                AddMember.this.doc2Data = "";
                            }
                        }
                        if (AddMember.this.doc3Changed == 1) {
                            BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc3.getDrawable();
                            AddMember.this.doc3Bitmap = drawable.getBitmap();
                            AddMember.this.doc3Data = AddMember.this.bitmapToBase64(AddMember.this.doc3Bitmap);
                            if (AddMember.this.doc3Data.equals("empty")) {
                                AddMember.this.doc3Data = "";
                            }
                        }
                        AddMember.this.memberId = AddMember.this.etMemberId.getText().toString();
                        AddMember.this.memberName = AddMember.this.etName.getText().toString();
                        AddMember.this.memberAddress = AddMember.this.etAddress.getText().toString().trim();
                        AddMember.this.homePhone = AddMember.this.etHomePhone.getText().toString();
                        AddMember.this.cellPhone = AddMember.this.etCellPhone.getText().toString();
                        AddMember.this.email = AddMember.this.etEmail.getText().toString();
                        AddMember.this.amount = AddMember.this.etAmount.getText().toString();
                        AddMember.this.paidAmount = AddMember.this.etPaidAmount.getText().toString();
                        AddMember.this.dob = AddMember.this.tvDob.getText().toString();
                        AddMember.this.startDate = AddMember.this.tvStartDate.getText().toString();
                        AddMember.this.expiryDate = AddMember.this.tvExpiryDate.getText().toString();
                        AddMember.this.anniversary = AddMember.this.tvAnniversary.getText().toString();
                        // In this branch any non-empty fee text is taken, while the VIP branch
                        // below takes only text that is a plain number.
                        if (!AddMember.this.etEnrollFee.getText().toString().equals("")) {
                            AddMember.this.enrollmentFee = AddMember.this.etEnrollFee.getText().toString();
                        }
                        AddMember.this.chequeNo = AddMember.this.etChequeNo.getText().toString().trim();
                        AddMember.this.bankName = AddMember.this.etBankName.getText().toString().trim();
                        AddMember.this.chequeDate = AddMember.this.tvChequeDate.getText().toString().trim();
                        AddMember.this.cardNo = AddMember.this.etCardNo.getText().toString().trim();
                        AddMember.this.cardDetail = AddMember.this.etCardDetail.getText().toString().trim();
                        AddMember.this.onlinePaymentMethod = AddMember.this.etPaymentMethod.getText().toString().trim();
                        AddMember.this.transactionDetail = AddMember.this.etTransactionDetail.getText().toString().trim();
                        AddMember.this.reminderDate = AddMember.this.tvDueDateReminder.getText().toString().trim();
                        AddMember.this.billDate = AddMember.this.tvBillDate.getText().toString().trim();
                        AddMember.this.discount = AddMember.this.etDiscount.getText().toString().trim();
                        AddMember.this.uniqueId = AddMember.this.etUniqueId.getText().toString().trim();
                        AddMember.this.institute = AddMember.this.etInstitute.getText().toString().trim();
                        AddMember.this.course = AddMember.this.etCourse.getText().toString().trim();
                        AddMember.this.seatId = AddMember.this.selectedSeat.getId();
                        AddMember.this.seatNo = AddMember.this.selectedSeat.getSeatNo();
                        // calculateAmounts must run after the copy above, because it reads amount,
                        // discount, paidAmount and enrollmentFee from the fields just set.
                        AddMember.this.calculateAmounts();
                        AddMember.this.validateAndSubmit();
                    } else {
                        AddMember.showMessage(AddMember.this, AddMember.this.getString(R.string.exp_shd_aftr_strt),
                                "e");
                    }
                } else {
                    if (AddMember.this.imageChanged == 1) {
                        BitmapDrawable drawable = (BitmapDrawable) AddMember.this.userImage.getDrawable();
                        AddMember.this.memberPhoto = drawable.getBitmap();
                        AddMember.this.imageData = AddMember.this.bitmapToBase64(AddMember.this.memberPhoto);
                        if (AddMember.this.imageData.equals("empty")) {
                            AddMember.this.imageData = "";
                        }
                    }
                    if (AddMember.this.doc1Changed == 1) {
                        BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc1.getDrawable();
                        AddMember.this.doc1Bitmap = drawable.getBitmap();
                        AddMember.this.doc1Data = AddMember.this.bitmapToBase64(AddMember.this.doc1Bitmap);
                        if (AddMember.this.doc1Data.equals("empty")) {
                            AddMember.this.doc1Data = "";
                        }
                    }
                    if (AddMember.this.doc2Changed == 1) {
                        BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc2.getDrawable();
                        AddMember.this.doc2Bitmap = drawable.getBitmap();
                        AddMember.this.doc2Data = AddMember.this.bitmapToBase64(AddMember.this.doc2Bitmap);
                        if (AddMember.this.doc2Data.equals("empty")) {
                            AddMember.this.doc2Data = "";
                        }
                    }
                    if (AddMember.this.doc3Changed == 1) {
                        BitmapDrawable drawable = (BitmapDrawable) AddMember.this.ivDoc3.getDrawable();
                        AddMember.this.doc3Bitmap = drawable.getBitmap();
                        AddMember.this.doc3Data = AddMember.this.bitmapToBase64(AddMember.this.doc3Bitmap);
                        if (AddMember.this.doc3Data.equals("empty")) {
                            AddMember.this.doc3Data = "";
                        }
                    }
                    AddMember.this.memberId = AddMember.this.etMemberId.getText().toString();
                    AddMember.this.memberName = AddMember.this.etName.getText().toString();
                    AddMember.this.memberAddress = AddMember.this.etAddress.getText().toString().trim();
                    AddMember.this.homePhone = AddMember.this.etHomePhone.getText().toString();
                    AddMember.this.cellPhone = AddMember.this.etCellPhone.getText().toString();
                    AddMember.this.email = AddMember.this.etEmail.getText().toString();
                    AddMember.this.amount = AddMember.this.etAmount.getText().toString();
                    AddMember.this.paidAmount = AddMember.this.etPaidAmount.getText().toString();
                    AddMember.this.dob = AddMember.this.tvDob.getText().toString();
                    AddMember.this.startDate = AddMember.this.tvStartDate.getText().toString();
                    AddMember.this.expiryDate = AddMember.this.tvExpiryDate.getText().toString();
                    AddMember.this.anniversary = AddMember.this.tvAnniversary.getText().toString();
                    if (AddMember.this.etEnrollFee.getText().toString().matches("-?\\d+(\\.\\d+)?")) {
                        AddMember.this.enrollmentFee = AddMember.this.etEnrollFee.getText().toString();
                    }
                    AddMember.this.chequeDate = AddMember.this.tvChequeDate.getText().toString().trim();
                    AddMember.this.cardNo = AddMember.this.etCardNo.getText().toString().trim();
                    AddMember.this.onlinePaymentMethod = AddMember.this.etPaymentMethod.getText().toString().trim();
                    AddMember.this.chequeNo = AddMember.this.etChequeNo.getText().toString().trim();
                    AddMember.this.bankName = AddMember.this.etBankName.getText().toString().trim();
                    AddMember.this.cardDetail = AddMember.this.etCardDetail.getText().toString().trim();
                    AddMember.this.transactionDetail = AddMember.this.etTransactionDetail.getText().toString().trim();
                    AddMember.this.reminderDate = AddMember.this.tvDueDateReminder.getText().toString().trim();
                    AddMember.this.discount = AddMember.this.etDiscount.getText().toString().trim();
                    AddMember.this.course = AddMember.this.etCourse.getText().toString().trim();
                    AddMember.this.uniqueId = AddMember.this.etUniqueId.getText().toString().trim();
                    AddMember.this.billDate = AddMember.this.tvBillDate.getText().toString().trim();
                    AddMember.this.institute = AddMember.this.etInstitute.getText().toString().trim();
                    AddMember.this.seatNo = AddMember.this.selectedSeat.getSeatNo();
                    AddMember.this.seatId = AddMember.this.selectedSeat.getId();
                    AddMember.this.calculateAmounts();
                    AddMember.this.validateAndSubmit();
                }
            }
        });
        chkVip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checking VIP hides the plan and payment section and relabels the button to
                // submit. Unchecking shows it again and relabels the button to seat allotment.
                if (isChecked) {
                    AddMember.this.vip = "yes";
                    AddMember.this.llVip.setVisibility(View.GONE);
                    AddMember.this.btnSubmit.setText(AddMember.this.getString(R.string.submit));
                } else {
                    AddMember.this.vip = "no";
                    AddMember.this.llVip.setVisibility(View.VISIBLE);
                    AddMember.this.btnSubmit.setText(AddMember.this.getString(R.string.allot_seat));
                }
            }
        });
        etPaidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every change to the paid amount re-reads the whole form and recomputes, so the
                // due and tax fields follow the typing. The discount watcher below does the same.
                AddMember.this.readFields();
                AddMember.this.calculateAmounts();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                AddMember.this.readFields();
                AddMember.this.calculateAmounts();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        viewEndDate = findViewById(R.id.view_enddate);
        viewPlanAmount = findViewById(R.id.view_planamount);
        tvExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("showDialog", "expdate");
                fragment.setArguments(arguments);
                fragment.show(AddMember.this.getFragmentManager(), "Date Picker");
            }
        });
        // Plan type "1" lets the amount and expiry date be edited by hand.
        if (planTypeSetting.equals("1")) {
            viewEndDate.setVisibility(View.GONE);
            viewPlanAmount.setVisibility(View.GONE);
            etAmount.setEnabled(true);
            tvExpiryDate.setEnabled(true);
        } else {
            viewEndDate.setVisibility(View.VISIBLE);
            viewPlanAmount.setVisibility(View.VISIBLE);
            etAmount.setEnabled(false);
            tvExpiryDate.setEnabled(false);
        }
        tvSeatNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the seat sheet in the current mode. In "update" it only records the
                // choice, and in other modes its buttons submit.
                AddMember.this.showSeatSheet(AddMember.this.mode);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notice, menu);
        // Reuses a shared menu resource with its view item hidden.
        menu.findItem(R.id.menu_view).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the home button. Every item returns true, so the selection is never passed
        // on.
        if (item.getItemId() == android.R.id.home) {
            if (mode.equalsIgnoreCase("update")) {
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                finish();
            }
        }
        return true;
    }

    /**
     * Loads the batches into a new batchList. If an id equals selectedBatch, onBatchClicked
     * selects it, which sets batch and the label. This request keeps Volley's default retry
     * policy.
     */
    private void loadBatches(final String selectedBatch) {
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        ScreenQueue.of(AddMember.this).add(new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/batch_list.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                batchList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    BatchItem item = new BatchItem();
                    try {
                        JSONObject object = array.getJSONObject(i);
                        item.setId(object.getString("id"));
                        item.setBatch(object.getString("batch"));
                        item.setFromTime(object.getString("from_time"));
                        item.setToTime(object.getString("to_time"));
                        item.setAvailable(object.getString("available"));
                        batchList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The id is checked even when the row failed to parse. The null check covers
                    // an item whose id was never set, and "" as selectedBatch matches only an
                    // empty id.
                    if (item.getId() != null && item.getId().equals(selectedBatch)) {
                        onBatchClicked(item, "member");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        }, params));
    }

    @Override
    public void onBatchClicked(BatchItem item, String action) {
        // The batch id goes into batch for submitMember, and the name is shown. bottomSheetDialog
        // is dismissed if set, whichever sheet it last held.
        batch = item.getId();
        tvBatch.setText(item.getBatch());
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }
}
