/*
 * Renews a library member's plan, starting from the member record passed in the launching intent.
 * onCreate reads session and library ids from shared preferences, then fetches the plan list and
 * the tax list from the server. The user picks a plan, start date, seat, discount, taxes and
 * payment method, and due and tax amounts are recomputed live. On submit the form is posted; the
 * returned invoice fields are stored in the "mbill" preferences and the invoice screen opens. The
 * string fields are snapshots filled by readInputs and the double fields are set by
 * calculateAmounts, so callers run readInputs before calculateAmounts before anything reads the
 * results.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.seat.view.adapter.SeatAdapter;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;
import com.fenbevex.golibrary.tax.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the tax and seat list listener. TaxAdapter calls onTaxAdded and onTaxRemoved, and
 * SeatAdapter calls onSeatSelected, which feed back into the amount and seat state held here.
 */
public class RenewPlan extends AppCompatActivity implements TaxAdapter.TaxSelectionListener, SeatAdapter.SeatSelectionListener {

    /**
     * Read from the "plantype" key of the "selectedLib" preferences in onCreate. Only the value
     * "1" is checked: it hides the end date and plan amount rows and makes the amount and end date
     * editable, and any other value shows those rows but locks both fields.
     */
    String planType = "0";

    BottomSheetDialog sheetDialog;

    Spinner planSpinner, discountTypeSpinner, paymentTypeSpinner;

    TextView seatNoView, dateView, chequeDateView, startDateView, endDateView;

    RecyclerView taxListView;

    MemberData memberData;

    Button submitButton;

    EditText userNameField, amountField, paidAmountField, chequeNoField, bankNameField, cardNoField,
            cardDetailField, paymentMethodField, onlineDetailField, discountField, dueAmountField, taxAmountField;

    /**
     * Text snapshots of the form, overwritten by readInputs and read by calculateAmounts,
     * validateAndSubmit and the request parameters. surcharge keeps its initial "0" in the shown
     * code, so it adds nothing to the sums, and paidAmount is reset to "0" by calculateAmounts
     * when the field is empty or only ".".
     */
    String userName = "", amount = "", paidAmount = "0",
            chequeNo = "", bankName = "", surcharge = "0", cardNo = "", cardDetail = "", onlineMethod = "",
            transactionDetail = "", disc = "", date = "",
            startDate = "", paymentMethod = "", userId = "", makerId = "", library_id = "", planDuration = "",
            selectedPlanName = "", planTypeName = "", mem_id = "", prevPlanName = "", prevPlanAmount = "",
            selectedPlanId = "", discountType = "", tax_id = "";

    /**
     * Money values derived by calculateAmounts, except total_tax_percentagelist, which updateTaxes
     * sums from the selected taxes. They stay doubles during the arithmetic and are cast to int
     * only when shown or sent, which drops the fraction: a due amount of 562.9 appears as 562.
     */
    double total_tax_percentagelist = 0, base_fees_amount = 0, extra_plan_amount = 0,
            remaining_due_amount = 0, tax_total_amount = 0, discount_amount = 0;

    /**
     * Parallel lists of the taxes ticked in the tax list, appended by onTaxAdded and removed by
     * onTaxRemoved; selectedTaxIds is also handed to TaxAdapter in loadTaxes.
     */
    private List<String> selectedTaxPercentages = new ArrayList<>();
    private List<String> selectedTaxIds = new ArrayList<>();

    ProgressDialog progressDialog;
    DatePickerDialog picker;
    String chequeDate = "", expiryDate = "";
    LinearLayout chequeLayout, cardLayout, onlineLayout;
    /**
     * Parallel lists filled by loadPlans, so one spinner position indexes all five; position 0 is
     * the "Select Plan" placeholder with empty id, duration, price and type.
     */
    ArrayList<String> planNames, planIds, planDurations, planPrices, planTypes;
    ArrayAdapter<String> planAdapter;

    ArrayList<String> discountTypes;
    ArrayAdapter<String> discountAdapter;

    ArrayList<String> paymentTypes;
    ArrayAdapter<String> paymentAdapter;

    List<TaxItem> taxItemList;
    TaxAdapter adapter;

    List<SeatItem> seatItemList;
    SeatAdapter seatAdapter;
    /**
     * pickedSeatNo and pickedSeatId hold what the seat sheet read from preferences, while
     * selectedSeat_no and selectedSeat_id are what the request sends; an empty selectedSeat_id
     * means no seat.
     */
    String pickedSeatNo = "";
    String pickedSeatId;
    String selectedSeat_no = "";
    String selectedSeat_id = "";

    /**
     * Row containers shown or hidden together according to planType at the end of onCreate.
     */
    View endDateViewHolder, planAmountViewHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityHelper.setup(RenewPlan.this, "");

        setContentView(R.layout.a_renew_plan);

        // The "appSession" preferences give userId, sent as log_by, and makerId, sent as muid on
        // every request from this screen.
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = pref.getString("uid", "");
        makerId = pref.getString("muid", "");
        String permission = pref.getString("permission", "");

        // library_id scopes the plan, tax, seat and renewal requests to the chosen library.
        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", MODE_PRIVATE);
        library_id = libraryPrefs.getString("libId", "");
        planType = libraryPrefs.getString("plantype", "");

        seatNoView = findViewById(R.id.tv_seat_no);
        userNameField = findViewById(R.id.et_uName);
        amountField = findViewById(R.id.et_uAmount);
        chequeNoField = findViewById(R.id.et_payChequeno);
        bankNameField = findViewById(R.id.et_payCBankname);
        cardNoField = findViewById(R.id.et_paycardno);
        cardDetailField = findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeField = findViewById(R.id.et_paycardsurcharge);
        paymentMethodField = findViewById(R.id.et_paypmethod);
        onlineDetailField = findViewById(R.id.et_payonlineTDetail);
        paidAmountField = findViewById(R.id.et_uPaidAmount);
        discountField = findViewById(R.id.et_discountgiven);
        dueAmountField = findViewById(R.id.et_dueAmt);
        taxAmountField = findViewById(R.id.et_taxAmt);

        // The cheque, card and online detail rows start hidden; the payment spinner listener
        // reveals the one matching the chosen method.
        chequeLayout = findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout payment_layout = findViewById(R.id.llpayment);
        LinearLayout discount_layout = findViewById(R.id.llDisc);

        chequeDateView = findViewById(R.id.tv_chequeDate);
        dateView = findViewById(R.id.tv_udate);
        startDateView = findViewById(R.id.tv_ustartdate);
        endDateView = findViewById(R.id.tv_uExpiryDate);

        planSpinner = findViewById(R.id.sp_uPlan);
        discountTypeSpinner = findViewById(R.id.sp_udiscType);
        paymentTypeSpinner = findViewById(R.id.sp_upaymentType);

        // Kept disabled until loadPlans fills the adapter, so no selection can index into the
        // still empty plan lists.
        planSpinner.setEnabled(false);

        submitButton = findViewById(R.id.btn_submit);

        LinearLayout layout = findViewById(R.id.root);

        taxListView = findViewById(R.id.rv_mtax);
        taxListView.setNestedScrollingEnabled(false);

        // The tax list sits inside the page scroll, hence the vertical linear manager with nested
        // scrolling turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxListView.setLayoutManager(layoutManager);

        // Member details, plans and the discount and payment spinners are set up only when the
        // intent carries a memberData extra.
        if (getIntent().getSerializableExtra("memberData") != null) {

            memberData = (MemberData) getIntent().getSerializableExtra("memberData");

            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mmbr_rwnl));

            submitButton.setText(getResources().getString(R.string.submit));

            if (memberData != null) {

                fillMemberData();

                // The member's current plan id is passed so the response handler can preselect
                // that plan and record its name and price for the old plan sheet.
                loadPlans(memberData.getPlanId());

                setupDiscountSpinner();
                setupPaymentSpinner();

                // The renewal start date defaults to the member's current expiry date, so the new
                // term continues from the end of the old one.
                startDateView.setText(memberData.getExpiryDate());
            }
        }

        // Today's date in yyyy-MM-dd goes into the date field, which readInputs later sends as the
        // "date" parameter.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);
        dateView.setText(formattedDate);

        loadTaxes();

        // Fires both on user choice and on the setSelection call in loadPlans, so the preselected
        // current plan runs the same seat and expiry logic.
        planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i lines up with all five parallel lists; the price is written into the
                // amount field even for the placeholder, where it is empty.
                selectedPlanName = planNames.get(i);
                selectedPlanId = planIds.get(i);
                planTypeName = planTypes.get(i);
                planDuration = planDurations.get(i);
                String planPrice = planPrices.get(i);
                amountField.setText(planPrice);

                // The paid amount cannot be typed while the placeholder is selected, since there
                // is no price to pay against.
                if (selectedPlanName.equalsIgnoreCase(getResources().getString(R.string.select_plan))) {

                    paidAmountField.setEnabled(false);

                } else {

                    paidAmountField.setEnabled(true);
                }

                // A different plan drops the seat so it must be allotted again; the same plan
                // restores the member's seat unless it is null, empty or the text "null".
                if (!memberData.getPlanId().equalsIgnoreCase(selectedPlanId)) {

                    seatNoView.setText(getString(R.string.allot_seat));
                    selectedSeat_no = "";
                    selectedSeat_id = "";

                } else {

                    if (memberData.getSeatNo() == null || memberData.getSeatNo().isEmpty() || memberData.getSeatNo().equals("null")) {
                        seatNoView.setText(getString(R.string.allot_seat));
                        selectedSeat_no = "";
                        selectedSeat_id = "";

                    } else {
                        seatNoView.setText("" + memberData.getSeatNo());
                        selectedSeat_no = memberData.getSeatNo();
                        selectedSeat_id = memberData.getSeatId();
                    }
                }

                // Recomputes the expiry when a start date exists and a real plan is chosen; the
                // literal matches the placeholder label that loadPlans inserts. For example, a
                // plan whose duration is "30" sets the end date 30 calendar days after the start
                // date.
                if (!startDateView.getText().toString().trim().equals("") && !selectedPlanName.equalsIgnoreCase("Select Plan")) {
                    String date_ = startDateView.getText().toString().trim();
                    calculateExpiryDate(date_);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Stores the label text itself; calculateAmounts and validateAndSubmit choose their branch
        // by comparing it with the discount string resources.
        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                discountType = discountTypes.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The four checks are independent; the placeholder label matches none of them, so
                // the detail rows keep whatever visibility they had.
                paymentMethod = paymentTypes.get(i);

                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cash))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.cheque))) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.card_payment))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.online_payment))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);
                }

                // Any change of payment method clears the cheque date, so a date picked for a
                // cheque is not sent with another method.
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The tag passed to showDatePicker decides the handling: only "sday" checks the plan and
        // recomputes the expiry, while "date" and "chqdate" just store the picked date.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateView, "date");
            }
        });

        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(chequeDateView, "chqdate");
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(startDateView, "sday");
            }
        });

        // The order matters: readInputs refreshes the text snapshots, calculateAmounts derives the
        // numbers from them, and validateAndSubmit checks both.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                readInputs();
                calculateAmounts();
                validateAndSubmit();
            }
        });

        // Each edit of the paid amount recomputes due and tax. calculateAmounts writes only to the
        // due and tax fields, so this watcher does not trigger itself.
        paidAmountField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                readInputs();
                calculateAmounts();
            }
        });

        // A changed discount value changes discount_amount and therefore the taxable base, tax and
        // due amounts.
        discountField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                readInputs();
                calculateAmounts();
            }
        });

        endDateViewHolder = findViewById(R.id.view_enddate);
        planAmountViewHolder = findViewById(R.id.view_planamount);

        // Opens the fragment based picker tagged "expdate"; the field only accepts clicks when
        // planType is "1", as set just below.
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment date = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putString("showDialog", "expdate");
                date.setArguments(args);
                date.show(getFragmentManager(), "Date Picker");
            }
        });

        // With plan type "1" the amount and end date are edited by hand; otherwise both come from
        // the chosen plan and its duration and stay locked.
        if (planType.equals("1")) {

            endDateViewHolder.setVisibility(View.GONE);
            planAmountViewHolder.setVisibility(View.GONE);

            amountField.setEnabled(true);
            endDateView.setEnabled(true);

        } else {

            endDateViewHolder.setVisibility(View.VISIBLE);
            planAmountViewHolder.setVisibility(View.VISIBLE);

            amountField.setEnabled(false);
            endDateView.setEnabled(false);
        }

        // Tapping the seat label opens the seat sheet that allots or removes a seat.
        seatNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSeatSheet();
            }
        });
    }

    /**
     * Posts the renewal form. A reply with error "false" is copied into the "mbill" preferences
     * for the invoice screen, which is then opened while this screen finishes; any other reply
     * shows its error_msg.
     */
    private void submitRenewal() {

        // The dialog is dismissed in both the success and the error listener, so every outcome
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/member_renewal.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject jsonObject = parser.parse();

                        try {

                            String error = jsonObject.getString("error");

                            // The error flag arrives as a string, so only the exact text "false"
                            // counts as success.
                            if (error.equals("false")) {

                                String seat_no = "";

                                SharedPreferences pref = getSharedPreferences("mbill", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();

                                // A seat number is kept only when it is all digits: "12" is
                                // stored, while "null", "" or "A1" is stored as an empty seat.
                                if (jsonObject.has("seat_no") && jsonObject.getString("seat_no").matches("[0-9]+")) {

                                    seat_no = jsonObject.getString("seat_no");

                                } else {

                                    seat_no = "";
                                }

                                // Each getString throws JSONException on a missing key, which
                                // jumps to the catch before apply runs, so then none of these
                                // values are saved and the invoice screen is not opened.
                                editor.putString("m_addmember", "yes");
                                editor.putString("m_invoice_no", jsonObject.getString("invoice_no"));
                                editor.putString("m_member_name", jsonObject.getString("member_name"));
                                editor.putString("m_member_address", jsonObject.getString("member_address"));
                                editor.putString("m_cell_phone", jsonObject.getString("cell_phone"));
                                editor.putString("m_gmail", jsonObject.getString("gmail"));
                                editor.putString("m_notes", jsonObject.getString("notes"));
                                editor.putString("m_seat", seat_no);
                                editor.putString("m_date", jsonObject.getString("date"));
                                editor.putString("m_member_id", jsonObject.getString("mem_id"));
                                editor.putString("m_program_name", jsonObject.getString("program_name"));
                                editor.putString("m_start_date", jsonObject.getString("start_date"));
                                editor.putString("m_expiry_date", jsonObject.getString("expiry_date"));
                                editor.putString("m_surcharge", jsonObject.getString("surcharge"));
                                editor.putString("m_enrollment_fee", jsonObject.getString("enrollment_fee"));
                                editor.putString("m_discount_amount", jsonObject.getString("discount_amount"));
                                editor.putString("m_taxable_amount", jsonObject.getString("taxable_amount"));
                                editor.putString("m_tax_amount", jsonObject.getString("tax_amount"));
                                editor.putString("m_final_amount_debit", jsonObject.getString("final_amount_debit"));
                                editor.putString("m_final_amount_credit", jsonObject.getString("final_amount_credit"));
                                editor.putString("m_due_amount", jsonObject.getString("due_amount"));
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

                                editor.putString("m_amount", jsonObject.getString("amount"));
                                editor.putString("m_tax_id", jsonObject.getString("tax_id"));
                                editor.apply();

                                // The success message is shown before the invoice screen opens,
                                // and finish removes this screen so back does not return to the
                                // submitted form.
                                AddMember.showMessage(RenewPlan.this, jsonObject.getString("msg"), "s");

                                Intent intent = new Intent(getBaseContext(), MemberInvoice.class);

                                startActivity(intent);

                                finish();


                            } else {

                                String msg = jsonObject.getString("error_msg");
                                AddMember.showMessage(RenewPlan.this, msg, "e");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            // Volley builds these parameters when the request is sent, reading the fields as the
            // last readInputs and calculateAmounts left them.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("date", date);
                params.put("member_id", mem_id);

                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);

                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardDetail);

                params.put("online_payment_method", onlineMethod);
                params.put("transaction_detail", transactionDetail);

                params.put("plan_id", selectedPlanId);

                params.put("start_date", startDate);
                params.put("expiry_date", expiryDate);

                params.put("payment_method", paymentMethod);

                params.put("sir_charge", "");
                params.put("sir_charge_amt", "");

                // The tax list is sent as "{," followed by tax_id. With tax ids A and B this
                // gives "{,A,B,", and with none just "{,".
                params.put("tax_string", "{," + tax_id);
                params.put("expiry_date_pt", "");

                params.put("paid_amount", paidAmount);

                // The placeholder label means no discount, so zeros and an empty type are sent
                // whatever is typed in the discount field.
                if (discountType.equalsIgnoreCase("Discount Type")) {

                    params.put("discount_type", "");
                    params.put("discount", "0");
                    params.put("discount_amount", "0");

                } else {

                    // The discount type goes as the lowercased label, the raw typed value as
                    // "discount", and the computed amount truncated to int: 10 percent of 999
                    // gives 99.9, sent as "99".
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", disc);
                    params.put("discount_amount", String.valueOf((int) discount_amount));
                }

                // The int casts drop fractions: a tax of 162.45 is sent as "162" and a due of 0.8
                // as "0".
                params.put("amount", String.valueOf((int) base_fees_amount));
                params.put("tax_amount", String.valueOf((int) tax_total_amount));
                params.put("due_amount", String.valueOf((int) remaining_due_amount));

                params.put("muid", makerId);
                params.put("log_by", userId);
                params.put("library_id", library_id);

                // A seat id that is null, empty or the text "null" sends both seat fields empty,
                // so the server gets no half filled seat.
                if (selectedSeat_id == null || selectedSeat_id.isEmpty() || selectedSeat_id.equals("null")) {

                    params.put("seat_no", "");
                    params.put("seat_id", "");

                } else {

                    params.put("seat_no", selectedSeat_no);
                    params.put("seat_id", selectedSeat_id);
                }

                return params;
            }
        };

        // retry rethrows the error, so a failed request is reported at once instead of being
        // resent; the timeout is 50000 milliseconds.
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
            public void retry(VolleyError volleyError) throws VolleyError {

                throw volleyError;
            }
        });

        ScreenQueue.of(RenewPlan.this).add(stringRequest);
    }

    /**
     * Checks run in order and the first failing one shows its message, marks the field and stops;
     * only when all pass is the form submitted. Paid limits use the computed totals: with amount
     * 1000, an amount discount of 100 and 10 percent tax on 900, a paid value above 990 is
     * rejected.
     */
    private void validateAndSubmit() {

        if (userName.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.empty_mem_name), "e");

        } else if (selectedPlanId.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.select_plan), "e");

        } else if (startDate.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.slct_strt_date), "e");

        } else if (paymentMethod.equalsIgnoreCase(getResources().getString(R.string.slct_pay_typ))) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.slct_pay_typ), "e");

        } else if (amount.isEmpty() || amount.equals(".")) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.entr_amt), "e");
            amountField.setError(getResources().getString(R.string.entr_amt));
            amountField.requestFocus();

        } else if (paidAmount.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.entr_paid_amt), "e");
            paidAmountField.setError(getResources().getString(R.string.entr_paid_amt));
            paidAmountField.requestFocus();

        } else if (!disc.isEmpty() && discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && Double.parseDouble(paidAmount) > Double.parseDouble(amount) - discount_amount + tax_total_amount) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.amt_err_msg), "e");
            paidAmountField.setError(getResources().getString(R.string.amt_err_msg));
            paidAmountField.requestFocus();

        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))
                && Double.parseDouble(paidAmount) > Double.parseDouble(amount) + tax_total_amount) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.amt_err_msg), "e");
            paidAmountField.setError(getResources().getString(R.string.amt_err_msg));
            paidAmountField.requestFocus();

        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && disc.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.entr_dis_amt), "e");
            discountField.setError(getResources().getString(R.string.entr_dis_amt));
            discountField.requestFocus();

        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))
                && disc.isEmpty()) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.entr_disc_per), "e");
            discountField.setError(getResources().getString(R.string.entr_disc_per));
            discountField.requestFocus();

        } else if (!disc.isEmpty() && discountType.equalsIgnoreCase(getResources().getString(R.string.amount))
                && discount_amount > Double.parseDouble(amount)) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.disc_is_more), "e");
            discountField.setError(getResources().getString(R.string.disc_is_more));
            discountField.requestFocus();

        } else if (!disc.isEmpty() && !disc.equals(".") && discountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))
                && Double.parseDouble(disc) > Double.parseDouble("100")) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.disc_per_is_more), "e");
            discountField.setError(getResources().getString(R.string.disc_per_is_more));
            discountField.requestFocus();

        } else if (!disc.isEmpty()
                && discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.slct_disc_typ), "e");
            discountTypeSpinner.requestFocusFromTouch();
            discountTypeSpinner.performClick();
        } else if (remaining_due_amount < 0) {

            AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.amt_err_msg), "e");
            paidAmountField.setError(getResources().getString(R.string.amt_err_msg));
            paidAmountField.requestFocus();

        } else {

            // The inputs are read and amounts recomputed again so the parameters use exactly the
            // values that passed validation.
            readInputs();
            calculateAmounts();
            submitRenewal();
        }
    }

    /**
     * Derives the money fields from the text snapshots. The taxable base is price plus surcharge
     * minus discount, tax is that base times the summed percentage over 100, and due is base plus
     * tax minus paid. For example 1000 with a 10 percent discount gives base 900, 18 percent tax
     * gives 162, and paying 500 leaves 562. If the amount is empty or "." or the discount type
     * matches no label, the previous values are kept and shown again.
     */
    private void calculateAmounts() {

        // No discount branch: the base is price plus surcharge with no discount subtracted.
        if (discountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))) {

            if (!amount.equals("") && !amount.equals(".")) {

                base_fees_amount = Double.parseDouble(amount);
                extra_plan_amount = Double.parseDouble(amount) + Double.parseDouble(surcharge);

                if (paidAmount.equals("") || paidAmount.equals(".")) {

                    paidAmount = "0";
                }

                // With no taxes selected the tax is 0 and the due is simply base minus paid,
                // matching the general formula.
                if (total_tax_percentagelist == 0) {

                    tax_total_amount = 0;
                    remaining_due_amount = extra_plan_amount - Double.parseDouble(paidAmount);

                } else {

                    tax_total_amount = ((extra_plan_amount * total_tax_percentagelist) / 100);
                    remaining_due_amount = (extra_plan_amount + tax_total_amount) - Double.parseDouble(paidAmount);
                }
            }

        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))) {

            // Percentage branch: the discount is that percentage of the price, so 15 percent of
            // 2000 is 300.
            if (!amount.equals("") && !amount.equals(".")) {

                // A lone "." or an empty field counts as no discount, so typing a leading decimal
                // point does not make parseDouble throw.
                if (disc.equals(".")) {

                    discount_amount = 0;

                } else {

                    if (!disc.equals("")) {

                        discount_amount = ((Double.parseDouble(amount) * Double.parseDouble(disc)) / 100);

                    } else {

                        discount_amount = 0;
                    }
                }

                base_fees_amount = Double.parseDouble(amount);
                extra_plan_amount = Double.parseDouble(amount) + Double.parseDouble(surcharge) - discount_amount;

                if (paidAmount.equals("") || paidAmount.equals(".")) {

                    paidAmount = "0";
                }

                if (total_tax_percentagelist == 0) {

                    tax_total_amount = 0;
                    remaining_due_amount = extra_plan_amount - Double.parseDouble(paidAmount);

                } else {

                    tax_total_amount = ((extra_plan_amount * total_tax_percentagelist) / 100);
                    remaining_due_amount = (extra_plan_amount + tax_total_amount) - Double.parseDouble(paidAmount);
                }

            }

        } else if (discountType.equalsIgnoreCase(getResources().getString(R.string.amount))) {

            // Amount branch: the typed value is subtracted from the price as is, so 250 off 2000
            // leaves a base of 1750.
            if (!amount.equals("") && !amount.equals(".")) {

                if (disc.equals(".")) {

                    discount_amount = 0;

                } else {

                    if (!disc.equals("")) {

                        discount_amount = Double.parseDouble(disc);

                    } else {

                        discount_amount = 0;
                    }
                }

                base_fees_amount = Double.parseDouble(amount);
                extra_plan_amount = Double.parseDouble(amount) + Double.parseDouble(surcharge) - discount_amount;

                if (paidAmount.equals("") || paidAmount.equals(".")) {

                    paidAmount = "0";
                }

                if (total_tax_percentagelist == 0) {

                    tax_total_amount = 0;
                    remaining_due_amount = extra_plan_amount - Double.parseDouble(paidAmount);

                } else {

                    tax_total_amount = ((extra_plan_amount * total_tax_percentagelist) / 100);
                    remaining_due_amount = (extra_plan_amount + tax_total_amount) - Double.parseDouble(paidAmount);
                }
            }
        }

        // Shown as truncated ints; an overpayment shows as a negative due, which validateAndSubmit
        // later rejects.
        dueAmountField.setText(String.valueOf((int) remaining_due_amount));
        taxAmountField.setText(String.valueOf((int) tax_total_amount));
    }

    // Recomputes the total tax percentage and the tax string from the currently selected taxes
    private void updateTaxes(List<String> percentages, List<String> taxIds, String operation) {

        // Both totals are rebuilt from scratch on every call, and both operations sum every entry
        // still in the list, so the result is always the total of the current selection. Taxes of
        // 5 and 12 give 17, and removing the 5 leaves 12.
        total_tax_percentagelist = 0;
        tax_id = "";
        for (String taxPercentage : percentages) {

            double percentage = Double.parseDouble(taxPercentage);

            if (operation.equals("add")) {

                total_tax_percentagelist += percentage;

            } else if (operation.equals("remove")) {

                if (percentages.size() == 0) {

                    total_tax_percentagelist = 0;
                }
                total_tax_percentagelist += percentage;
            }
        }

        // Amounts are recomputed with the new percentage right away so the due and tax fields
        // follow each tick; tax_id is not used by calculateAmounts, so building it afterwards is
        // fine.
        readInputs();
        calculateAmounts();

        for (String taxId : taxIds) {

            if (operation.equals("add")) {

                // Each id is followed by a comma, so A and B give "A,B,".
                tax_id += taxId + ",";

            }  else if (operation.equals("remove")) {

                if (taxIds.size() == 0) {

                    tax_id = "";
                }
                tax_id += taxId + ",";
            }
        }
    }

    /**
     * Copies every form field into the string snapshots. The payment detail fields and discount
     * are trimmed, while the date, name, amount and paid amount are taken as typed.
     */
    private void readInputs() {

        date = dateView.getText().toString();
        userName = userNameField.getText().toString();
        amount = amountField.getText().toString();
        paidAmount = paidAmountField.getText().toString();

        startDate = startDateView.getText().toString();
        expiryDate = endDateView.getText().toString();

        chequeNo = chequeNoField.getText().toString().trim();
        bankName = bankNameField.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNo = cardNoField.getText().toString().trim();
        cardDetail = cardDetailField.getText().toString().trim();
        onlineMethod = paymentMethodField.getText().toString().trim();
        transactionDetail = onlineDetailField.getText().toString().trim();
        disc = discountField.getText().toString().trim();
    }

    /**
     * Opens a picker set to today; the tag decides what happens after a date is chosen, and the
     * picked date is always stored as yyyy-MM-dd.
     */
    private void showDatePicker(final TextView textView, final String date) {

        // calender class's instance and get current date , month and year from calender
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        picker = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month index starts at 0, hence the plus one. The built text
                        // has no zero padding, for example day 5 of month index 2 gives "5-3-" and
                        // the year, which the dd-MM-yyyy parse accepts and the formatter turns
                        // into "-03-05" after the year.
                        String yourDate = dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year;

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date testDate = null;
                        try {
                            testDate = sdf.parse(yourDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        String finalFormattedDate = formatter.format(testDate);

                        // A start date is accepted only once a real plan is chosen, since the
                        // expiry needs that plan's duration; otherwise the field is left
                        // unchanged.
                        if (date.equals("sday")) {

                            if (selectedPlanName.equalsIgnoreCase(getResources().getString(R.string.select_plan)) || selectedPlanName.isEmpty()) {
                                AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.select_plan), "e");
                            } else {

                                textView.setText(finalFormattedDate);

                                calculateExpiryDate(finalFormattedDate);
                            }

                        } else {

                            textView.setText(finalFormattedDate);
                        }

                    }
                }, mYear, mMonth, mDay);
        picker.show();
    }

    /**
     * Shows the member's current plan read only: id, start and expiry come from memberData, while
     * the plan name and price were recorded by loadPlans and stay empty until the plan list has
     * loaded or if the current plan is not in it.
     */
    private void showOldPlanSheet() {

        final View view = getLayoutInflater().inflate(R.layout.bottomsheet_oldplan, null);

        EditText memberId = view.findViewById(R.id.et_mID);
        EditText oldPlanName = view.findViewById(R.id.et_oldplanName);
        EditText oldPlanAmount = view.findViewById(R.id.et_oldplanAmount);
        EditText oldStartDate = view.findViewById(R.id.et_oldsDate);
        EditText oldExpDate = view.findViewById(R.id.et_oldeDate);

        memberId.setText(memberData.getMemberId());
        oldStartDate.setText(memberData.getStartDate());
        oldExpDate.setText(memberData.getExpiryDate());
        oldPlanName.setText(prevPlanName);
        oldPlanAmount.setText(prevPlanAmount);

        View closeButton = view.findViewById(R.id.closeDialogImg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sheetDialog is shared by both bottom sheets and is read at click time, so this
                // closes whichever sheet was opened last.
                sheetDialog.dismiss();
            }
        });

        sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(view);
        sheetDialog.show();
    }

    /**
     * Lists available seats for the chosen plan's type in a bottom sheet. A tapped seat is stored
     * by onSeatSelected in the "SeatSelectData" preferences; Allot reads it back into the
     * selection and Remove clears it.
     */
    private void showSeatSheet() {

        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottomsheet_seat, null);

        Button allotButton = view.findViewById(R.id.btn_allot);
        Button skipButton = view.findViewById(R.id.btn_skip);
        RecyclerView seatList = view.findViewById(R.id.rv_available_seat);
        ProgressBar pbar = view.findViewById(R.id.pbar);

        pbar.setVisibility(View.GONE);

        seatList.setNestedScrollingEnabled(false);
        seatList.setNestedScrollingEnabled(false);
        // Seats are laid out four to a row.
        seatList.setLayoutManager(new GridLayoutManager(RenewPlan.this, 4));

        loadSeats(seatList, pbar);

        skipButton.setText("Remove");
        allotButton.setText("Allot");

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove clears the stored pick in both seat preference files and the in memory
                // selection, resets the label, then recomputes amounts.
                pickedSeatNo = "";

                SharedPreferences pref = getSharedPreferences("SeatSelectPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.apply();

                SharedPreferences seatDataPrefs = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
                SharedPreferences.Editor seatDataEditor = seatDataPrefs.edit();
                seatDataEditor.clear();
                seatDataEditor.apply();
                seatDataEditor.commit();

                sheetDialog.dismiss();

                seatNoView.setText(getString(R.string.allot_seat));
                selectedSeat_no = "";
                selectedSeat_id = "";
                readInputs();
                calculateAmounts();
            }
        });

        allotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The seat comes from what onSeatSelected last stored; the selection fields are
                // set before the empty check, so with nothing tapped they become empty and the
                // error is shown.
                SharedPreferences pref = getSharedPreferences("SeatSelectData", MODE_PRIVATE);

                pickedSeatNo = pref.getString("seat_no", "");
                pickedSeatId = pref.getString("seat_id", "");
                selectedSeat_no = pref.getString("seat_no", "");
                selectedSeat_id = pref.getString("seat_id", "");

                if (pickedSeatNo.equals("")) {

                    AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.pls_slct_seat), "e");

                } else {

                    sheetDialog.dismiss();

                    seatNoView.setText(pickedSeatNo);

                    readInputs();
                    calculateAmounts();
                }
            }
        });

        sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(view);
        sheetDialog.show();
    }

    /**
     * The first label is the placeholder that calculateAmounts and validateAndSubmit treat as no
     * discount; the others select the percentage and the amount branches.
     */
    private void setupDiscountSpinner() {

        discountTypes = new ArrayList<>();
        discountTypes.add(getResources().getString(R.string.discount_type));
        discountTypes.add(getResources().getString(R.string.prcnt));
        discountTypes.add(getResources().getString(R.string.amount));

        discountAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, discountTypes);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountAdapter);
    }

    /**
     * Fetches the library's taxes into a fresh list and attaches the tax adapter, sharing
     * selectedTaxIds with it. The error listener does nothing, so on failure the tax list simply
     * stays empty.
     */
    private void loadTaxes() {

        taxItemList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", makerId);
        params.put("library_id", library_id);

        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        // An entry whose fields fail to parse is skipped, so no tax without an id
                        // can be picked.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            TaxItem item = new TaxItem();

                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String tid = jsonObject.getString("id");
                                String tname = jsonObject.getString("tax");
                                String tper = jsonObject.getString("percentage");

                                item.setId(tid);
                                item.setTax(tname);
                                item.setPercentage(tper);
                                taxItemList.add(item);

                            } catch (JSONException er) {
                                er.printStackTrace();
                            }
                        }

                        // The adapter receives this activity twice, as context and as the
                        // TaxSelectionListener that gets onTaxAdded and onTaxRemoved.
                        adapter = new TaxAdapter(RenewPlan.this, taxItemList, "addmember", RenewPlan.this, selectedTaxIds);
                        taxListView.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {

            }
        }, params);

        // As with the renewal request, retry rethrows so a failure is not retried; only the
        // timeout value differs.
        request.setRetryPolicy(new RetryPolicy() {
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

        ScreenQueue.of(RenewPlan.this).add(request);

    }

    /**
     * mem_id comes from the record's id and is what the renewal sends as member_id; the name field
     * is locked because renewal keeps the same member.
     */
    private void fillMemberData() {

        mem_id = memberData.getId();
        String memberName = memberData.getName();
        userNameField.setText(memberName);
        userNameField.setEnabled(false);
    }

    /**
     * The first label is the placeholder that validateAndSubmit rejects; the other four drive the
     * detail row visibility in the payment listener.
     */
    private void setupPaymentSpinner() {

        paymentTypes = new ArrayList<>();
        paymentTypes.add(getResources().getString(R.string.slct_pay_typ));
        paymentTypes.add(getResources().getString(R.string.cash));
        paymentTypes.add(getResources().getString(R.string.cheque));
        paymentTypes.add(getResources().getString(R.string.card_payment));
        paymentTypes.add(getResources().getString(R.string.online_payment));

        paymentAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, paymentTypes);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Parses the start date as yyyy-MM-dd and adds the plan's duration in days, letting Calendar
     * roll over month and year ends. If parsing throws ParseException the calendar keeps the
     * current time, so the count starts from now. Callers run this only with a real plan chosen,
     * because the placeholder's empty duration would fail parseInt.
     */
    private void calculateExpiryDate(String dt) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(Objects.requireNonNull(format.parse(dt)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.add(Calendar.DATE, Integer.parseInt(planDuration));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String se_date = formatter.format(cal.getTime());
        endDateView.setText(se_date);
    }

    /**
     * Builds the plan lists with the placeholder at index 0, then one entry per plan labelled as
     * name with its type in brackets. The plan whose id matches pln_id is remembered for
     * preselection and for the old plan sheet.
     */
    private void loadPlans(String pln_id) {

        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planDurations = new ArrayList<>();
        planPrices = new ArrayList<>();
        planTypes = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", makerId);
        params.put("library_id", library_id);

        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_plan.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        // This local shadows the field of the same name and only holds the label
                        // of the member's current plan for the preselection below.
                        String selectedPlanName = null;

                        planNames.add("Select Plan");
                        planIds.add("");
                        planDurations.add("");
                        planPrices.add("");
                        planTypes.add("");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Ids are compared as strings, so the member's plan id must match
                                // the server's "id" text exactly to be found.
                                if (pln_id.equals(jsonObject.getString("id"))) {

                                    prevPlanName = jsonObject.getString("plan_name");
                                    prevPlanAmount = jsonObject.getString("price");
                                    selectedPlanName = jsonObject.getString("plan_name") + "(" + jsonObject.getString("type") + ")";
                                }

                                planNames.add(jsonObject.getString("plan_name") + "(" + jsonObject.getString("type") + ")");
                                planIds.add(jsonObject.getString("id"));
                                planDurations.add(jsonObject.getString("duo"));
                                planPrices.add(jsonObject.getString("price"));
                                planTypes.add(jsonObject.getString("type"));


                            } catch (JSONException er) {
                                er.printStackTrace();
                            }
                        }

                        planAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, planNames);
                        planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        planSpinner.setAdapter(planAdapter);

                        // Set the selection using setSelection (for both cases)
                        if (selectedPlanName != null) {
                            // getPosition returns the first equal label, so if two plans share
                            // name and type the earlier one is selected.
                            int selectedIndex = planAdapter.getPosition(selectedPlanName);
                            planSpinner.setSelection(selectedIndex);
                        } else {
                            int defaultIndex = planAdapter.getPosition(getResources().getString(R.string.select_plan));
                            planSpinner.setSelection(defaultIndex);
                        }

                        // Enabled only after the adapter and selection are in place, which is what
                        // made the early disable in onCreate safe.
                        planSpinner.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {

                // On failure the placeholder entries are added but no adapter is set, so the
                // spinner stays empty and disabled.
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDurations.add("");
                planPrices.add("");
                planTypes.add("");

                AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, params);

        request.setRetryPolicy(new RetryPolicy() {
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

        ScreenQueue.of(RenewPlan.this).add(request);

    }

    /**
     * Each call installs a new list, and the handler compares against that captured list. If the
     * sheet is opened twice, the first response sees seatItemList replaced and returns without
     * touching the newer sheet.
     */
    private void loadSeats(RecyclerView seatList, ProgressBar pbar) {

        seatItemList = new ArrayList<>();
        final List<SeatItem> requestSeats = seatItemList;

        pbar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("muid", makerId);
        params.put("library_id", library_id);
        // Seats are requested by the chosen plan's type in lower case, so the plan must be picked
        // before the list is meaningful.
        params.put("plan_type", planTypeName.toLowerCase());
        params.put("type", "availability");

        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/seat.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        if (requestSeats != seatItemList) {
                            return;
                        }

                        pbar.setVisibility(View.GONE);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            SeatItem item = new SeatItem();

                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String seat_id = jsonObject.getString("id");
                                String seat_no = jsonObject.getString("seat_no");
                                String statusSeat = jsonObject.getString("status");
                                String mId = jsonObject.getString("member_id");
                                String mName = jsonObject.getString("member_name");
                                String seatPlanType = jsonObject.getString("plan_type");

                                item.setId(seat_id);
                                item.setSeatNo(seat_no);
                                item.setStatus(statusSeat);
                                item.setMemberId(mId);
                                item.setMemberName(mName);
                                item.setPlanType(seatPlanType);

                            } catch (JSONException er) {
                                er.printStackTrace();
                            }

                            // The item is added even when a field fails to parse, holding whatever
                            // setters ran before the failure.
                            seatItemList.add(item);
                        }

                        // Passes this activity as the SeatSelectionListener, so taps reach
                        // onSeatSelected.
                        seatAdapter = new SeatAdapter(RenewPlan.this, seatItemList, RenewPlan.this, "addMember", "");
                        seatList.setAdapter(seatAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {

                pbar.setVisibility(View.GONE);

                AddMember.showMessage(RenewPlan.this, getResources().getString(R.string.no_seat_found), "e");
            }
        }, params);

        request.setRetryPolicy(new RetryPolicy() {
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

        ScreenQueue.of(RenewPlan.this).add(request);
    }

    /**
     * Refreshes the seat grid, then stores the tapped seat's id and number in "SeatSelectData",
     * which Allot reads, and its id in "SeatSelectPref".
     */
    @Override
    public void onSeatSelected(String seatId, String seatNo, ImageView seatImage, ImageView tickImage, String action, String type, String color) {

        seatAdapter.refresh();

        SharedPreferences seatDataPrefs = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
        SharedPreferences.Editor seatDataEditor = seatDataPrefs.edit();

        seatDataEditor.putString("seat_id", seatId);
        seatDataEditor.putString("seat_no", seatNo);
        seatDataEditor.apply();

        SharedPreferences pref = getSharedPreferences("SeatSelectPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("seat_id", seatId);
        editor.apply();
        editor.commit();
    }

    /**
     * Appends to both parallel lists, then rebuilds the percentage total, the amounts and tax_id
     * from the full lists.
     */
    @Override
    public void onTaxAdded(String taxPercentage, String taxId) {

        selectedTaxPercentages.add(taxPercentage);
        selectedTaxIds.add(taxId);

        updateTaxes(selectedTaxPercentages, selectedTaxIds, "add");
    }

    /**
     * remove(Object) drops the first equal entry from each list. Two taxes both at "18" leave one
     * "18", so the sum stays right even if a different list position is removed.
     */
    @Override
    public void onTaxRemoved(String taxPercentage, String taxId) {

        selectedTaxPercentages.remove(taxPercentage);
        selectedTaxIds.remove(taxId);

        updateTaxes(selectedTaxPercentages, selectedTaxIds, "remove");
    }

    /**
     * Inflates the menu that carries the old plan action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_upgrade, menu);
        return true;
    }

    /**
     * Home navigates up to the parent screen, the old plan item opens the old plan sheet, and
     * every other item is reported as handled without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menu_oldplan:
                showOldPlanSheet();
                return  true;

            default:
                return true;
        }
    }
}
