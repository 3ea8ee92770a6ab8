/*
 * Reads the chosen item's extras and shows its name, details, period and a total of price minus
 * any coupon discount. On Pay it asks PaymentGateway.charge for an order id, and a null order id
 * stops there with an error. Otherwise a Volley POST goes out with the library id from the
 * "selectedLib" preferences, the plan data, the same total, the coupon code and the order id. The
 * coupon is a round trip: CouponsActivity is started for COUPON_REQUEST, and its result string
 * sets couponCode and discount, which total() reads on each call.
 */
package com.fenbevex.golibrary.subscription.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.coupons.activity.CouponsActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.subscription.payment.PaymentGateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Payment of what Subscription picked (a plan, or an SMS / WhatsApp pack): shows it, takes an
 * optional coupon from CouponsActivity, charges through the payment gateway and, only when the
 * charge is paid, records the purchase (purchase_plan.php with the library), then goes back to
 * Subscription. An unpaid charge records nothing.
 */
public class PaymentOption extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to tell the coupon result from any other.
     */
    static final int COUPON_REQUEST = 7;
    String planId, planType, planPrice, planDetails, planDays, planShowDays, startDate, endDate, country;
    /**
     * An empty code with a zero discount means no coupon, and the empty code is still sent as the
     * "coupon" parameter.
     */
    String couponCode = "";
    double discount = 0;
    TextView totalView, couponView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_payment_option);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.payment_adminb));
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        planType = intent.getStringExtra("planType");
        planPrice = intent.getStringExtra("planPrice");
        planDetails = intent.getStringExtra("planDetails");
        planDays = intent.getStringExtra("planDays");
        planShowDays = intent.getStringExtra("planShowDays");
        startDate = intent.getStringExtra("cDate");
        endDate = intent.getStringExtra("eDate");
        // Each extra comes from getStringExtra, so a missing one is null. planPrice in particular
        // must parse as a number for total().
        country = intent.getStringExtra("cntry");

        ((TextView) findViewById(R.id.tv_pay_plan)).setText(planType + " (" + planShowDays + ")");
        ((TextView) findViewById(R.id.tv_pay_details)).setText(planDetails);
        ((TextView) findViewById(R.id.tv_pay_period)).setText(startDate + " - " + endDate);
        totalView = findViewById(R.id.tv_pay_total);
        couponView = findViewById(R.id.tv_pay_coupon);
        // The first display is the full price, since discount is still 0.
        showTotal();
        couponView.setOnClickListener(v -> {
            Intent coupons = new Intent(this, CouponsActivity.class);
            // The coupon screen receives the undiscounted price, not the current total.
            coupons.putExtra("finalAmt", planPrice);
            coupons.putExtra("ctype", planType);
            coupons.putExtra("cntry", country);
            coupons.putExtra("splanName", planId);
            startActivityForResult(coupons, COUPON_REQUEST);
        });
        Button pay = findViewById(R.id.btn_pay);
        pay.setOnClickListener(v -> pay());
    }

    private String total() {
        double total = Double.parseDouble(planPrice) - discount;
        // Whole totals print without a decimal part: 499 - 50 = 449.0 shows as "449", while 499 -
        // 49.5 = 449.5 stays "449.5".
        return total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total);
    }

    private void showTotal() {
        // The rupee sign is used for India in any letter case, and the dollar sign for any other
        // or null country.
        String currency = "India".equalsIgnoreCase(country) ? "\u20B9" : "$";
        totalView.setText(getResources().getString(R.string.pay_total_adminb, currency + total()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful coupon pick carrying a "result" extra changes anything. Cancelling
        // leaves any earlier coupon in place.
        if (requestCode == COUPON_REQUEST && resultCode == RESULT_OK && data != null && data.getStringExtra("result") != null) {
            // The result has the form "code,discount", e.g. "SAVE10,50" sets couponCode to SAVE10
            // and discount to 50.
            String[] result = data.getStringExtra("result").split(",");
            couponCode = result[0];
            discount = Double.parseDouble(result[1]);
            couponView.setText(getResources().getString(R.string.cpn_applied_adminb, couponCode));
            showTotal();
        }
    }

    private void pay() {
        // The gateway is charged the discounted total. A null return means no payment was made,
        // and nothing is recorded.
        final String orderId = PaymentGateway.charge(total());
        if (orderId == null) {
            AddMember.showMessage(this, getResources().getString(R.string.pay_not_done_adminb), "e");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        final Map<String, String> params = new HashMap<>();
        // An empty library id is sent when none was stored.
        params.put("library_id", getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", ""));
        params.put("plan_id", planId);
        params.put("plan_type", planType);
        params.put("days", planDays);
        params.put("start_date", startDate);
        params.put("expiry_date", endDate);
        // Recomputed from the same planPrice and discount, so it matches the amount just charged.
        params.put("amount", total());
        params.put("coupon", couponCode);
        params.put("order_id", orderId);
        params.put("payment_mode", "online");
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/purchase_plan.php", response -> {
            progressDialog.dismiss();
            JSONObject json = new JsonResponseParser(response).parse();
            try {
                if (json.getString("error").equals("false")) {
                    AddMember.showMessage(this, json.getString("msg"), "s");
                    // CLEAR_TOP brings back an existing Subscription and closes the screens above
                    // it, then this screen finishes.
                    startActivity(new Intent(this, Subscription.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    // On an error reply the message comes from "error_msg" rather than "msg", and
                    // the screen stays open.
                    AddMember.showMessage(this, json.getString("error_msg"), "e");
                }
            } catch (JSONException e) {
                // A reply missing the expected keys is only logged, with the dialog already
                // dismissed.
                e.printStackTrace();
            }
        }, (VolleyError error) -> {
            progressDialog.dismiss();
            AddMember.showMessage(this, getResources().getString(R.string.smthn_wnt_wrng), "e");
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body.
                return params;
            }
        };
        // A new request queue is created for each payment.
        Volley.newRequestQueue(this).add(request);
    }
}
