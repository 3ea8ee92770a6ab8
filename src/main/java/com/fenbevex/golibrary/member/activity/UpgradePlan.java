/*
 * Upgrades an existing library member to a higher-priced plan and posts the new plan, payment
 * details, taxes and seat to the server. The member arrives as a serialized MemberData extra;
 * loadPlanPrice finds the current plan's price, then loadUpgradePlans fills the plan spinner with
 * only the plans priced above it. Choosing a plan sets the invoice amount to the price difference
 * and derives the expiry date from the plan's day count. Text watchers and the tax callbacks run
 * readInputs then calculateTotals, which keep shared string and double fields current. Submitting
 * checks the dates, recomputes, validates and opens a seat sheet, whose Allot or Skip button
 * finally calls submitUpgrade.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.tax.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.seat.view.adapter.SeatAdapter;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;

import java.text.DateFormat;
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
 * Implements both adapter listener interfaces so that the tax list calls onTaxAdded and
 * onTaxRemoved, and the seat grid calls onSeatSelected, on this activity.
 */
public class UpgradePlan extends AppCompatActivity implements TaxAdapter.TaxSelectionListener, SeatAdapter.SeatSelectionListener {

    TextView invoiceDateView, chequeDateView, startDateView, endDateView;
    MemberData memberData;
    LinearLayout chequeLayout, cardLayout, onlineLayout, rootLayout;
    Spinner planSpinner, discountSpinner, paymentSpinner;
    RecyclerView taxRecycler;
    TaxAdapter taxAdapter;

    /**
     * The five plan lists stay index-aligned: index 0 is the placeholder with empty id, duration,
     * price and type, and each later index is one upgrade plan. The plan spinner's position is
     * used to read all five lists at once.
     */
    ArrayList<String> planNames, planIds, planDuos, planPrices, planTypes, discountTypes, paymentTypes;
    ArrayAdapter<String> planAdapter, discountAdapter, paymentAdapter;
    List<TaxItem> taxes;

    DatePickerDialog datePickerDialog;
    EditText memberNameInput, amountInput, chequeNoInput, chequeBankInput, cardNoInput;
    EditText cardDetailInput, paymentMethodInput, onlineDetailInput, paidAmountInput;
    EditText invoiceAmountInput, discountInput, dueAmountView, taxAmountView;

    Button submitButton;

    View endDateLayout, planAmountView;

    /**
     * These strings hold the last values copied from the form by readInputs and are the values
     * submitUpgrade posts. additionalAmountText is added into every subtotal in calculateTotals.
     */
    String memberName = "", amount = "", paidAmount = "0", invoiceAmount = "0", chequeNumber = "";
    String bankName = "", startDate = "", expiryDate = "", additionalAmountText = "0", chequeDate = "";
    String cardNumber = "", cardDetail = "", onlinePaymentMethod = "", onlineDetail = "", invoiceDate = "";
    String discountText = "", userId = "", libraryId = "", libraryPlanType = "", memberUid = "";
    String selectedPlanName = "", selectedPlanType = "", selectedPlanPrice = "";
    String selectedPlanId = "", selectedPaymentType = "", selectedDiscountType = "", formMode = "";
    String memberId = "", durationDays = "", currentPlanName = "", currentPlanPrice = "";
    String taxIdsText = "";

    /**
     * taxRate is the sum of the selected tax percentages; subtotal, taxAmount, dueAmount and
     * discountAmount are only written by calculateTotals.
     */
    double taxRate = 0.0, subtotal, dueAmount, taxAmount, discountAmount;

    /**
     * Percentages and ids of the ticked taxes, appended and removed together by the tax callbacks;
     * the id list is also handed to the TaxAdapter when it is built.
     */
    private List<String> selectedTaxPercentagesList;
    private List<String> selectedTaxIds;

    /**
     * Counts the plans priced above the current one while the plan list is built; zero triggers
     * the no-greater-plan snackbar.
     */
    int planCount = 0;

    /**
     * Set by checkExpiryAfterStart and read by the submit button; it keeps its previous value when
     * either date fails to parse.
     */
    boolean expiryAfterStartValid = false;

    SeatAdapter seatAdapter;
    List<SeatItem> seats;
    /**
     * seatNo and seatId are the values posted with the upgrade; the Allot button copies them from
     * the stored seat selection.
     */
    String pendingSeatNo = "", pendingSeatId, seatNo = "", seatId = "";

    BottomSheetDialog bottomSheetDialog;

    /**
     * All four amounts start at zero, so the due and tax fields show 0 before anything is
     * calculated.
     */
    public UpgradePlan() {
        this.selectedTaxPercentagesList = new ArrayList<>();
        this.selectedTaxIds = new ArrayList<>();
        this.subtotal = 0.0;
        this.dueAmount = 0.0;
        this.taxAmount = 0.0;
        this.discountAmount = 0.0;
    }

    ProgressDialog progressDialog;


    /**
     * Shows a progress dialog and posts the upgrade; every outcome dismisses the dialog. On
     * success it reports, opens MemberManagment and finishes this screen; otherwise it shows the
     * server's error_msg or a generic failure message.
     */
    private void submitUpgrade() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/upgrade_member.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject serverResponse = new JsonResponseParser(response).parse();
                        try {
                            // getString also turns a JSON boolean into text, so both false and
                            // "false" count as success.
                            String serverMessage = serverResponse.getString("error");
                            if (serverMessage.equals("false")) {
                                AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.pln_upgrd_done), "s");
                                Intent intent = new Intent(getBaseContext(), MemberManagment.class);
                                startActivity(intent);
                                finish();
                            } else {
                                serverMessage = serverResponse.getString("error_msg");
                                AddMember.showMessage(UpgradePlan.this, serverMessage, "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Values come from the fields as they were when the request is sent, so readInputs
                // and calculateTotals must run before submitUpgrade is called.
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberId);
                params.put("start_date", startDate);
                params.put("expiry_date", expiryDate);
                params.put("expiry_date_pt", "");
                params.put("date", invoiceDate);
                params.put("sir_charge_amt", "");
                params.put("sir_charge", "");
                params.put("paid_amount", paidAmount);
                params.put("plan_id", selectedPlanId);
                params.put("payment_method", selectedPaymentType);
                params.put("cheque_no", chequeNumber);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNumber);
                params.put("card_transaction_detail", cardDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", onlineDetail);
                params.put("details", "");
                // The ids are built by updateTaxSelection with a trailing comma, so ticked taxes 3
                // and 5 are sent as "{,3,5,", and no taxes as "{,".
                params.put("tax_string", "{," + taxIdsText);
                // When the discount spinner still shows its placeholder, both discount fields are
                // sent empty; otherwise the type name goes in lower case with the raw discount
                // text.
                if (selectedDiscountType.equalsIgnoreCase("Discount Type")) {
                    params.put("discount_type", "");
                    params.put("discount", "");
                } else {
                    params.put("discount_type", selectedDiscountType.toLowerCase());
                    params.put("discount", discountText);
                }
                // Amounts are cast to int, which drops the fraction: a due of 561.6 is posted as
                // 561 and one of -0.4 as 0.
                params.put("amount", String.valueOf((int) baseAmount));
                params.put("tax_amount", String.valueOf((int) taxAmount));
                params.put("due_amount", String.valueOf((int) dueAmount));
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                params.put("seat_no", seatNo);
                params.put("seat_id", seatId);
                return params;
            }
        };
        // retry rethrows the error, so Volley makes one attempt with a 50000 ms timeout; the retry
        // count returned here is never used to loop.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(UpgradePlan.this).add(stringRequest);
    }

    /**
     * Checks run in order and only the first failure is shown. When they all pass, the seat sheet
     * opens unless formMode is "add", and the sheet's buttons do the actual submit.
     */
    private void validateForm() {
        if (memberName.isEmpty()) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.empty_mem_name), "e");
        } else if (selectedPlanId.isEmpty()) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.select_plan), "e");
        } else if (startDate.isEmpty()) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.slct_strt_date), "e");
        } else if (selectedPaymentType.equals(getResources().getString(R.string.slct_pay_typ))) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.slct_pay_typ), "e");
        } else if (paidAmount.isEmpty()) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.entr_paid_amt), "e");
        } else if (amount.isEmpty()) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.entr_amt), "e");
        } else if ((int) dueAmount < 0) {
            AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.paid_is_greater), "e");
        } else {
            if (!formMode.equals("add")) {
                showSeatSheet();
            }
        }
    }

    /**
     * The invoice amount before the additional amount, discount and tax; it is what the request
     * posts as "amount".
     */
    double baseAmount = 0;

    // Recomputes subtotal, tax and due amount from the inputs and the selected discount type
    private void calculateTotals() {
        // A lone "." typed in the field would make Double.parseDouble throw, so it is treated as
        // zero.
        if (paidAmount.equals(".")) {
            paidAmount = "0";
        }
        // The three branches differ only in the discount: the placeholder means none, percent
        // takes a share of the invoice amount, amount subtracts the typed value. With an empty
        // invoice amount no branch recomputes, and the views show the previous totals.
        if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.discount_type))) {
            if (!invoiceAmount.equals("")) {
                baseAmount = Double.parseDouble(invoiceAmount);
                subtotal = Double.parseDouble(invoiceAmount) + Double.parseDouble(additionalAmountText);
                if (paidAmount.equals("")) {
                    paidAmount = "0";
                }
                if (taxRate == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = subtotal - Double.parseDouble(paidAmount);
                } else {
                    // Tax is charged on the subtotal after the discount, for example 18 percent of
                    // 900 gives 162.
                    taxAmount = (taxRate * subtotal) / 100.0;
                    dueAmount = subtotal + taxAmount - Double.parseDouble(paidAmount);
                }
            }
        } else if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.prcnt))) {
            if (!invoiceAmount.equals("")) {
                if (discountText.equals(".")) {
                    discountAmount = 0;
                } else {
                    if (!discountText.equals("")) {
                        // Example: invoice 1000 with discount text "10" gives 100, so the subtotal
                        // is 900; at a tax rate of 18 the tax is 162, and with 500 paid the due
                        // amount is 562.
                        discountAmount = (Double.parseDouble(invoiceAmount) * Double.parseDouble(discountText)) / 100;
                    } else {
                        discountAmount = 0;
                    }
                }
                baseAmount = Double.parseDouble(invoiceAmount);
                subtotal = Double.parseDouble(invoiceAmount) + Double.parseDouble(additionalAmountText) - discountAmount;
                if (paidAmount.equals("")) {
                    paidAmount = "0";
                }
                if (taxRate == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = subtotal - Double.parseDouble(paidAmount);
                } else {
                    taxAmount = (taxRate * subtotal) / 100.0;
                    dueAmount = subtotal + taxAmount - Double.parseDouble(paidAmount);
                }
            }
        } else if (selectedDiscountType.equalsIgnoreCase(getResources().getString(R.string.amount))) {
            if (!invoiceAmount.equals("")) {
                if (discountText.equals(".")) {
                    discountAmount = 0;
                } else {
                    if (!discountText.equals("")) {
                        // The typed value is subtracted whole, so a discount larger than the
                        // invoice amount makes the subtotal and due amount negative.
                        discountAmount = Double.parseDouble(discountText);
                    } else {
                        discountAmount = 0;
                    }
                }
                baseAmount = Double.parseDouble(invoiceAmount);
                subtotal = Double.parseDouble(invoiceAmount) + Double.parseDouble(additionalAmountText) - discountAmount;
                if (paidAmount.equals("")) {
                    paidAmount = "0";
                }
                if (taxRate == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = subtotal - Double.parseDouble(paidAmount);
                } else {
                    taxAmount = (taxRate * subtotal) / 100.0;
                    dueAmount = subtotal + taxAmount - Double.parseDouble(paidAmount);
                }
            }
        }
        // Both views show truncated whole numbers, so a due amount of 561.6 displays as 561.
        dueAmountView.setText(String.valueOf((int) dueAmount));
        taxAmountView.setText(String.valueOf((int) taxAmount));
    }

    /**
     * Both dates must be yyyy-MM-dd; the check is strict, so an expiry on the same day as the
     * start fails. An empty or unparsable date leaves the flag unchanged.
     */
    private void checkExpiryAfterStart(String startDate, String expiryDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dateStart = sdf.parse(startDate);
            Date dateExpiry = sdf.parse(expiryDate);

            expiryAfterStartValid = dateStart.compareTo(dateExpiry) < 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Rebuilds the total tax rate and the tax id string from the currently selected taxes
    private void updateTaxSelection(List<String> selectedPercentages, List<String> selectedIds, String status) {
        taxRate = 0.0;
        taxIdsText = "";
        // Both statuses add every remaining percentage, so the rate is always the plain sum of the
        // selection: taxes of 5 and 12 give 17, and removing the 12 leaves 5.
        for (String percentage : selectedPercentages) {
            double taxRateValue = Double.parseDouble(percentage);

            if (status.equals("add")) {
                taxRate += taxRateValue;
            } else if (status.equals("remove")) {
                if (selectedPercentages.size() == 0)
                    taxRate = 0.0;
                taxRate += taxRateValue;
            }
        }

        // The totals are recomputed with the new rate before the id string is rebuilt;
        // calculateTotals does not read taxIdsText.
        readInputs();
        calculateTotals();

        // Each remaining id is appended with a trailing comma, giving "3,5," for ids 3 and 5, or
        // an empty string when nothing is ticked.
        for (String id : selectedIds) {
            if (status.equals("add")) {
                taxIdsText = taxIdsText + id + ",";
            } else if (status.equals("remove")) {
                if (selectedIds.size() == 0)
                    taxIdsText = "";
                taxIdsText = taxIdsText + id + ",";
            }
        }
    }

    /**
     * Pulls every form field into the string fields used by calculateTotals and the request.
     * expiryDate is read from endDateView. Payment and discount
     * fields are trimmed, while the amount fields are not.
     */
    private void readInputs() {
        invoiceDate = invoiceDateView.getText().toString();
        memberName = memberNameInput.getText().toString();
        amount = amountInput.getText().toString();
        paidAmount = paidAmountInput.getText().toString();
        invoiceAmount = invoiceAmountInput.getText().toString();
        startDate = startDateView.getText().toString();
        expiryDate = endDateView.getText().toString();
        chequeNumber = chequeNoInput.getText().toString().trim();
        bankName = chequeBankInput.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNumber = cardNoInput.getText().toString().trim();
        cardDetail = cardDetailInput.getText().toString().trim();
        onlinePaymentMethod = paymentMethodInput.getText().toString().trim();
        onlineDetail = onlineDetailInput.getText().toString().trim();
        discountText = discountInput.getText().toString().trim();
    }

    /**
     * The dialog opens on today's date. The picked day is formatted as day-month-year with the
     * zero-based month plus one, then re-parsed and reformatted to yyyy-MM-dd, the format the date
     * fields and computeExpiryDate use.
     */
    private void showDatePicker(final TextView target, final String mode) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(UpgradePlan.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String dob_string = dayOfMonth + "-" + (month + 1) + "-" + year;
                Date date = null;
                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date = sdf.parse(dob_string);
                } catch (ParseException e){
                    e.printStackTrace();
                }
                String str = new SimpleDateFormat("yyyy-MM-dd").format(date);

                // A start date is accepted only once a real plan is chosen, because
                // computeExpiryDate needs that plan's day count; the expiry date is then moved
                // along with it.
                if (mode.equals("sday")) {
                    if (!selectedPlanName.equalsIgnoreCase(getResources().getString(R.string.select_plan))) {
                        target.setText(str);
                        computeExpiryDate(str);
                    } else {
                        AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.select_plan), "e");
                    }
                } else {
                    target.setText(str);
                }
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Shows the member's current plan for reference: id and dates from memberData, name and price
     * as loaded by loadUpgradePlans and loadPlanPrice, so the last two are empty until those
     * requests have answered.
     */
    private void showOldPlanSheet() {
        View bottomSheetContent = getLayoutInflater().inflate(R.layout.bottomsheet_oldplan, null);
        EditText et_mID = bottomSheetContent.findViewById(R.id.et_mID);
        EditText et_oldplanName = bottomSheetContent.findViewById(R.id.et_oldplanName);
        EditText et_oldplanAmount = bottomSheetContent.findViewById(R.id.et_oldplanAmount);
        EditText et_oldsDate = bottomSheetContent.findViewById(R.id.et_oldsDate);
        EditText et_oldeDate = bottomSheetContent.findViewById(R.id.et_oldeDate);
        et_mID.setText(memberData.getMemberId());
        et_oldsDate.setText(memberData.getStartDate());
        et_oldeDate.setText(memberData.getExpiryDate());

        et_oldplanName.setText(currentPlanName);
        et_oldplanAmount.setText(currentPlanPrice);

        View iv_back = bottomSheetContent.findViewById(R.id.closeDialogImg);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog = new BottomSheetDialog(UpgradePlan.this);
        bottomSheetDialog.setContentView(bottomSheetContent);
        bottomSheetDialog.show();
    }

    /**
     * Builds a four-column seat grid filled by loadSeats. Skip clears both stored seat selections
     * and submits; Allot submits only if a seat was stored by onSeatSelected, otherwise it shows a
     * message and keeps the sheet open.
     */
    private void showSeatSheet() {
        View bottomSheetContent = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottomsheet_seat, null);
        Button button = bottomSheetContent.findViewById(R.id.btn_allot);
        RecyclerView recyclerView = bottomSheetContent.findViewById(R.id.rv_available_seat);
        ProgressBar progressBar = bottomSheetContent.findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(UpgradePlan.this, 4));
        loadSeats(recyclerView, progressBar);

        button.setText("Allot");
        bottomSheetContent.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping clears the stored seat so a later Allot cannot pick up this choice.
                pendingSeatNo = "";
                SharedPreferences preferences = getSharedPreferences("SeatSelectPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                SharedPreferences seatDataPrefs = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
                SharedPreferences.Editor seatDataEditor = seatDataPrefs.edit();
                seatDataEditor.clear();
                seatDataEditor.apply();
                seatDataEditor.commit();
                bottomSheetDialog.dismiss();
                readInputs();
                calculateTotals();
                submitUpgrade();
            }
        });
        bottomSheetContent.findViewById(R.id.btn_allot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInputs();
                calculateTotals();
                // SeatSelectData is written by onSeatSelected whenever a seat is tapped in the
                // grid.
                SharedPreferences sharedPreferences = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
                pendingSeatNo = sharedPreferences.getString("seat_no", "");
                pendingSeatId = sharedPreferences.getString("seat_id", "");

                seatNo = sharedPreferences.getString("seat_no", "");
                seatId = sharedPreferences.getString("seat_id", "");
                if (pendingSeatNo.equals("")) {
                    AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.pls_slct_seat), "e");
                } else {
                    bottomSheetDialog.dismiss();
                    submitUpgrade();
                }
            }
        });
        bottomSheetDialog = new BottomSheetDialog(UpgradePlan.this);
        bottomSheetDialog.setContentView(bottomSheetContent);
        bottomSheetDialog.show();
    }

    /**
     * The placeholder must stay at index 0: calculateTotals treats it as "no discount" and the
     * spinner listener reads this list by position.
     */
    private void setupDiscountSpinner() {
        discountTypes = new ArrayList<>();
        discountTypes.add(getResources().getString(R.string.discount_type));
        discountTypes.add(getResources().getString(R.string.prcnt));
        discountTypes.add(getResources().getString(R.string.amount));

        discountAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountTypes);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountSpinner.setAdapter(discountAdapter);
    }

    /**
     * Posts the member and library ids and builds a fresh tax list for the recycler. Error
     * handling and retry follow the same single-attempt policy, with a 500000 ms timeout.
     */
    private void loadTaxes() {
        final String url = ApiConstants.BASE_URL + "api_v1/view_tax.php";
        taxes = new ArrayList<>();
        Map<String, String> postParam = new HashMap<>();
        postParam.put("muid", memberUid);
        postParam.put("library_id", libraryId);

        // A row whose fields fail to parse is skipped, so no tax without an id can be picked.
        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    TaxItem tax = new TaxItem();
                    JSONObject obj = null;
                    try {
                        obj = response.getJSONObject(i);
                        tax.setId(obj.getString("id"));
                        tax.setTax(obj.getString("tax"));
                        tax.setPercentage(obj.getString("percentage"));
                        taxes.add(tax);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The adapter is given the live selectedTaxIds list, the same one the add and
                // remove callbacks change.
                taxAdapter = new TaxAdapter(UpgradePlan.this, taxes, "addmember", UpgradePlan.this, selectedTaxIds);
                taxRecycler.setAdapter(taxAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A ParseError is the "No data found" answer of a library without taxes.
                if (!(error instanceof com.android.volley.ParseError))
                    AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, postParam);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(UpgradePlan.this).add(request);
    }

    /**
     * Finds the member's current plan among the library's plans and stores its price.
     * loadUpgradePlans starts only from here, after the price is known, since it filters on that
     * price; if no plan matches, the plan spinner stays disabled.
     */
    private void loadPlanPrice() {
        String url = ApiConstants.BASE_URL + "api_v1/view_plan.php";
        final String planId = memberData.getPlanId();
        Map<String, String> postParam = new HashMap<>();
        postParam.put("muid", memberUid);
        postParam.put("library_id", libraryId);

        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        if (planId.equals(obj.getString("id"))) {
                            currentPlanPrice = obj.getString("price");
                            loadUpgradePlans(planId);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, postParam);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(UpgradePlan.this).add(request);
    }

    /**
     * member_id in the request comes from getId, while the old-plan sheet shows getMemberId. Name,
     * invoice amount and start date are locked so only the plan and payment can change.
     */
    private void fillMemberDetails() {
        memberId = memberData.getId();
        String fetchName = memberData.getName();
        String fetchSdate = memberData.getStartDate();
        memberData.getEndDate();

        memberNameInput.setText(fetchName);
        startDateView.setText(fetchSdate);

        memberNameInput.setEnabled(false);
        invoiceAmountInput.setEnabled(false);
        startDateView.setEnabled(false);
    }

    /**
     * Index 0 is the placeholder that validateForm rejects; the other entries are matched by the
     * payment listener to choose which detail section to show.
     */
    private void setupPaymentSpinner() {
        paymentTypes = new ArrayList<>();
        paymentTypes.add(getResources().getString(R.string.slct_pay_typ));
        paymentTypes.add(getResources().getString(R.string.cash));
        paymentTypes.add(getResources().getString(R.string.cheque));
        paymentTypes.add(getResources().getString(R.string.card_payment));
        paymentTypes.add(getResources().getString(R.string.online_payment));

        paymentAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentTypes);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Adds the selected plan's day count to the start date, so a duration of 30 gives an expiry 30
     * days later. If the start date fails to parse, the count runs from today instead.
     */
    private void computeExpiryDate(String startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            Date date = sdf.parse(startDate);
            Objects.requireNonNull(date);
            c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, Integer.parseInt(durationDays));
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String expDate = sdf.format(c.getTime());
        endDateView.setText(expDate);
    }

    /**
     * Rebuilds the five plan lists with the placeholder first, then adds each plan whose
     * whole-number price is strictly above the current plan's: with a current price of 500, a 500
     * plan is left out and an 800 plan is offered. The current plan's name is taken whatever its
     * price.
     */
    private void loadUpgradePlans(final String planId) {
        String url = ApiConstants.BASE_URL + "api_v1/view_plan.php";
        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planDuos = new ArrayList<>();
        planPrices = new ArrayList<>();
        planTypes = new ArrayList<>();

        Map<String, String> postParam = new HashMap<>();
        postParam.put("muid", memberUid);
        postParam.put("library_id", libraryId);

        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDuos.add("");
                planPrices.add("");
                planTypes.add("");

                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = null;
                    try {
                        obj = response.getJSONObject(i);
                        if (planId.equals(obj.getString("id"))) {
                            currentPlanName = obj.getString("plan_name");
                        }
                        if (Integer.parseInt(currentPlanPrice) < Integer.parseInt(obj.getString("price"))) {
                            planCount++;
                            planNames.add(obj.getString("plan_name") + "(" + obj.getString("type") + ")");
                            planIds.add(obj.getString("id"));
                            planDuos.add(obj.getString("duo"));
                            planPrices.add(obj.getString("price"));
                            planTypes.add(obj.getString("type"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                planAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, planNames);
                planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                planSpinner.setAdapter(planAdapter);
                // The spinner was disabled in onCreate and becomes usable only once this list
                // exists.
                planSpinner.setEnabled(true);
                if (planCount == 0) {
                    Snackbar.make(rootLayout, getResources().getString(R.string.no_grtr_pln_found), Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                planNames.add(getResources().getString(R.string.select_plan));
                planIds.add("");
                planDuos.add("");
                planPrices.add("");
                AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, postParam);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(UpgradePlan.this).add(request);
    }

    /**
     * The list of available seats depends on the selected plan's type, which is sent in lower
     * case. A row whose fields fail to parse is skipped, so no seat without an id can be picked.
     */
    private void loadSeats(final RecyclerView recyclerView, final ProgressBar progressBar) {
        // The seat list depends on the chosen plan's type, sent in lower case, and is rebuilt each
        // time the sheet opens.
        String url = ApiConstants.BASE_URL + "api_v1/seat.php";
        seats = new ArrayList<>();
        final List<SeatItem> requestSeats = seats;
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> postParam = new HashMap<>();
        postParam.put("muid", memberUid);
        postParam.put("library_id", libraryId);
        postParam.put("plan_type", selectedPlanType.toLowerCase());
        postParam.put("type", "availability");

        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each call replaces seats with a new list, so an answer to an earlier request
                // finds a different list and is dropped instead of being merged into the current
                // grid.
                if (requestSeats != seats) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < response.length(); i++) {
                    SeatItem seat = new SeatItem();
                    JSONObject obj = null;
                    try {
                        obj = response.getJSONObject(i);

                        seat.setId(obj.getString("id"));
                        seat.setSeatNo(obj.getString("seat_no"));
                        seat.setStatus(obj.getString("status"));
                        seat.setMemberId(obj.getString("member_id"));
                        seat.setMemberName(obj.getString("member_name"));
                        seat.setPlanType(obj.getString("plan_type"));
                        seats.add(seat);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                seatAdapter = new SeatAdapter(UpgradePlan.this, seats, UpgradePlan.this, "addMember", "");
                recyclerView.setAdapter(seatAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.no_seat_found), "e");
            }
        }, postParam);
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(UpgradePlan.this).add(request);
    }

    /**
     * Stores the tapped seat's id and number in SeatSelectData, which the Allot button reads, and
     * the id alone in SeatSelectPref; Skip clears both.
     */
    @Override
    public void onSeatSelected(String seatId, String seatNo, ImageView seatImage, ImageView tickImage, String action, String type, String color) {
        seatAdapter.refresh();
        SharedPreferences seatDataPrefs = getSharedPreferences("SeatSelectData", MODE_PRIVATE);
        SharedPreferences.Editor seatDataEditor = seatDataPrefs.edit();
        seatDataEditor.putString("seat_id", seatId);
        seatDataEditor.putString("seat_no", seatNo);
        seatDataEditor.apply();
        SharedPreferences sharedPreferences = getSharedPreferences("SeatSelectPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("seat_id", seatId);
        editor.apply();
        editor.commit();
    }

    @Override
    public void onTaxAdded(String taxPercentage, String id) {
        // Appends the tax, then rebuilds the rate and id string and recomputes totals.
        selectedTaxPercentagesList.add(taxPercentage);
        selectedTaxIds.add(id);
        updateTaxSelection(selectedTaxPercentagesList, selectedTaxIds, "add");
    }

    @Override
    public void onTaxRemoved(String taxPercentage, String id) {
        // remove(Object) drops the first equal entry; with two taxes of the same percentage it
        // does not matter which goes, since the list only feeds a sum.
        selectedTaxPercentagesList.remove(taxPercentage);
        selectedTaxIds.remove(id);
        updateTaxSelection(selectedTaxPercentagesList, selectedTaxIds, "remove");
    }

    /**
     * Reads the user, member uid and library from stored preferences, wires the views and
     * listeners, and starts the network loads. The member-dependent setup, spinners and update
     * mode run only when the memberData extra is present.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_upgrade_plan);

        SharedPreferences settings = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = settings.getString("uid", "");
        memberUid = settings.getString("muid", "");
        settings.getString("sType", "");
        SharedPreferences sharedPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPref.getString("libId", "");
        libraryPlanType = sharedPref.getString("plantype", "");

        memberNameInput = (EditText) findViewById(R.id.et_uName);
        amountInput = (EditText) findViewById(R.id.et_uAmount);
        chequeNoInput = (EditText) findViewById(R.id.et_payChequeno);
        chequeBankInput = (EditText) findViewById(R.id.et_payCBankname);
        cardNoInput = (EditText) findViewById(R.id.et_paycardno);
        cardDetailInput = (EditText) findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeInput = (EditText) findViewById(R.id.et_paycardsurcharge);
        paymentMethodInput = (EditText) findViewById(R.id.et_paypmethod);
        onlineDetailInput = (EditText) findViewById(R.id.et_payonlineTDetail);
        paidAmountInput = (EditText) findViewById(R.id.et_uPaidAmount);
        invoiceAmountInput = (EditText) findViewById(R.id.et_uInvAmount);
        discountInput = (EditText) findViewById(R.id.et_discountgiven);

        dueAmountView = (EditText) findViewById(R.id.et_dueAmt);
        taxAmountView = (EditText) findViewById(R.id.et_taxAmt);
        chequeLayout = (LinearLayout) findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = (LinearLayout) findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = (LinearLayout) findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.llpayment);
        LinearLayout discountLayout = (LinearLayout) findViewById(R.id.llDisc);
        chequeDateView = (TextView) findViewById(R.id.tv_chequeDate);
        invoiceDateView = (TextView) findViewById(R.id.tv_udate);

        startDateView = (TextView) findViewById(R.id.tv_ustartdate);
        endDateView = (TextView) findViewById(R.id.tv_uExpiryDate);
        planSpinner = (Spinner) findViewById(R.id.sp_uPlan);
        discountSpinner = (Spinner) findViewById(R.id.sp_udiscType);
        paymentSpinner = (Spinner) findViewById(R.id.sp_upaymentType);
        // Kept disabled until loadUpgradePlans has filled the spinner with the eligible plans.
        planSpinner.setEnabled(false);
        submitButton = (Button) findViewById(R.id.btn_submit);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        taxRecycler = (RecyclerView) findViewById(R.id.rv_mtax);
        taxRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxRecycler.setLayoutManager(linearLayoutManager);

        if (getIntent().getSerializableExtra("memberData") != null) {
            memberData = (MemberData) getIntent().getSerializableExtra("memberData");
            ActionBar ab = getSupportActionBar();
            Objects.requireNonNull(ab).setTitle(getResources().getString(R.string.upgrd_mmbrshp));
            fillMemberDetails();
            loadPlanPrice();
            setupDiscountSpinner();
            setupPaymentSpinner();
            submitButton.setText(getResources().getString(R.string.update));
            formMode = "update";
        }

        Calendar ci = Calendar.getInstance();
        Date curdate = ci.getTime();
        String intDate = new SimpleDateFormat("yyyy-MM-dd").format(curdate);
        // The invoice date defaults to today in yyyy-MM-dd.
        invoiceDateView.setText(intDate);

        loadTaxes();
        planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One position reads all five aligned lists. For a real plan the expiry is
                // computed from the member's original start date, and the invoice amount is the
                // truncated price difference, so moving from 800 to 1200 gives 400.
                selectedPlanName = planNames.get(position);
                selectedPlanId = planIds.get(position);
                durationDays = planDuos.get(position);
                selectedPlanType = planTypes.get(position);
                selectedPlanPrice = planPrices.get(position);
                amountInput.setText(selectedPlanPrice);
                if (!selectedPlanName.equalsIgnoreCase(getResources().getString(R.string.select_plan))) {
                    computeExpiryDate(memberData.getStartDate());
                    invoiceAmountInput.setText(String.valueOf((int) (Double.parseDouble(selectedPlanPrice) - Double.parseDouble(currentPlanPrice))));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the type is stored; totals are recomputed on the next text change, tax
                // change or submit.
                selectedDiscountType = discountTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows only the detail section for the chosen method; the placeholder leaves the
                // sections as they were. The cheque date is cleared on every selection.
                selectedPaymentType = paymentTypes.get(position);

                if (selectedPaymentType.equalsIgnoreCase(getResources().getString(R.string.cash))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (selectedPaymentType.equalsIgnoreCase(getResources().getString(R.string.cheque))) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (selectedPaymentType.equalsIgnoreCase(getResources().getString(R.string.card_payment))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (selectedPaymentType.equalsIgnoreCase(getResources().getString(R.string.online_payment))) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);
                }
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The mode string tells showDatePicker how to handle the result; only "sday" also
        // recomputes the expiry date.
        invoiceDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(invoiceDateView, "date");
            }
        });
        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(chequeDateView, "chqdate");
            }
        });
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateView, "sday");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dates are checked first; only then are inputs re-read, totals recomputed and
                // the form validated, which may open the seat sheet.
                checkExpiryAfterStart(startDateView.getText().toString(), endDateView.getText().toString());
                if (expiryAfterStartValid) {
                    readInputs();
                    calculateTotals();
                    validateForm();
                } else {
                    AddMember.showMessage(UpgradePlan.this, getResources().getString(R.string.exp_shd_aftr_strt), "e");
                }
            }
        });

        // Each edit re-reads every field and recomputes, so the due and tax views track typing.
        paidAmountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                readInputs();
                calculateTotals();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        discountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                readInputs();
                calculateTotals();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        endDateLayout = findViewById(R.id.view_enddate);
        planAmountView = findViewById(R.id.view_planamount);

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This picker is a DatePickerFragment started with "expdate" as its mode, instead
                // of the DatePickerDialog used for the other dates.
                DialogFragment dialogFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("showDialog", "expdate");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "Date Picker");
            }
        });
        // Plan type "1" hides the end-date and plan-amount views but leaves amount and end date
        // editable; any other type shows them locked.
        if (libraryPlanType.equals("1")) {
            endDateLayout.setVisibility(View.GONE);
            planAmountView.setVisibility(View.GONE);

            amountInput.setEnabled(true);
            endDateView.setEnabled(true);
        } else {
            endDateLayout.setVisibility(View.VISIBLE);
            planAmountView.setVisibility(View.VISIBLE);

            amountInput.setEnabled(false);
            endDateView.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_upgrade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int menuId = item.getItemId();
        // Home goes up to the parent activity and the old-plan item opens the current-plan sheet;
        // true is returned for every item.
        switch (menuId) {
            case android.R.id.home:
                androidx.core.app.NavUtils.navigateUpFromSameTask(UpgradePlan.this);
                break;
            case R.id.menu_oldplan:
                showOldPlanSheet();
                break;
        }
        return true;
    }

}
