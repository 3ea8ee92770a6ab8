/*
 * Lists coupons fetched from the coupon endpoint and lets the user pick one or type a code, then
 * finishes with RESULT_OK and a "result" extra of the form "code,discount". onCreate reads the
 * order amount, coupon type, country and plan name from the launching intent and stores today's
 * date. It then calls loadCoupons to fill a CouponAdapter; a tap in the list reaches
 * onCouponSelected. The apply button sends the typed code through applyCoupon, which checks expiry
 * and plan before computing the discount. The fields set in onCreate are read later by the network
 * callbacks, so onCreate must finish before any request returns.
 */
package com.fenbevex.golibrary.coupons.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.coupons.adapter.Coupon;
import com.fenbevex.golibrary.coupons.adapter.CouponAdapter;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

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

public class CouponsActivity extends AppCompatActivity implements CouponAdapter.CouponSelectListener {
    /**
     * Replaced by each request; the callbacks dismiss whichever dialog the field holds when they
     * run.
     */
    ProgressDialog progressDialog;

    TextView applyButton;
    EditText codeInput;
    RecyclerView recyclerView;
    /**
     * Parsed with Double.parseDouble in every discount calculation, so it must hold a number
     * string by then.
     */
    String amount = "";
    /**
     * Sent as the "apply" form field by both the list request and the code request.
     */
    String couponType = "";
    /**
     * Any value other than "India" (case-insensitive) adds type=other to the list request.
     */
    String country = "";
    /**
     * Compared case-insensitively with the plan part of each "app~plan" entry, and passed to the
     * adapter.
     */
    String planName;
    /**
     * Set once in onCreate as yyyy-MM-dd and used as the reference day for expiry checks.
     */
    String today;
    /**
     * Reset to false for every successful code lookup before the plan list is scanned.
     */
    boolean planValid = false;
    List<Coupon> coupons;
    CouponAdapter couponAdapter;

    /**
     * Both strings are parsed as yyyy-MM-dd, so they compare as whole days. An expiry on the same
     * day as today counts as expired, as does any earlier day. A string that fails to parse is
     * logged, and the method returns false, treating the coupon as not expired.
     */
    private boolean isExpired(String expiry_date, String today) {
        boolean hasExpired = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date strDate, strDate2;
        try {
            strDate = sdf.parse(expiry_date);
            strDate2 = sdf.parse(today);
            if (strDate.before(strDate2)) {
                hasExpired = true;

            } else if (strDate.equals(strDate2)) {
                hasExpired = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hasExpired;
    }
    /**
     * Posts the typed code, then checks the reply in this order: server error flag, expiry, plan,
     * and finally the amount limits. On success it returns the result to the caller and finishes.
     */
    private void applyCoupon(String code) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        // method 1 = POST
        StringRequest stringRequest = new StringRequest(1, ApiConstants.COUPON_URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (response != null && response.length() > 0) {
                    JsonResponseParser parser = new JsonResponseParser(response);
                    JSONObject jsonObject=parser.parse();
                    try {
                        // The flag is compared as the string "false"; any other value takes the
                        // branch that shows the server's "msg".
                        if (jsonObject.getString("error").equals("false"))
                        {
                            String cCode= jsonObject.getString("code");
                            String cType= jsonObject.getString("type");
                            String cVal= jsonObject.getString("value");
                            String cUpto= jsonObject.getString("upto");
                            String cExpiryDate= jsonObject.getString("expiry_date");
                            String cPlans= jsonObject.getString("app_plans");
                            boolean expired=false;
                            planValid=false;
                            // An empty plan list means the coupon applies to every plan.
                            if (cPlans.equalsIgnoreCase("")){
                                planValid=true;
                            }else {
                                // app_plans entries look like "app~plan", comma separated
                                String[] plans = cPlans.split(",");
                                if (plans.length > 0) {
                                    for (int i = 0; i < plans.length; i++) {
                                        // Entries without "~" are skipped. The app part is
                                        // trimmed, but the plan part is not, so "golibrary~Gold"
                                        // matches plan "gold" while "golibrary~Gold " does not.
                                        // One match is enough, and later entries cannot undo it.
                                        String ps[] = plans[i].split("~");
                                        if (ps.length > 1) {
                                            if (ps[0].trim().equalsIgnoreCase("golibrary")) {
                                                if (ps[1].equalsIgnoreCase(planName)) {
                                                    planValid = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An empty expiry date means the coupon never expires.
                            if (!cExpiryDate.equals(""))
                            {
                                expired=isExpired(cExpiryDate, today);
                            }
                            // Expiry is checked before the plan, so an expired coupon for the
                            // wrong plan shows only the expiry dialog.
                            if (expired)
                            {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(CouponsActivity.this, R.style.MyDialogTheme);
                                builder.setTitle("Coupon Expired");
                                builder.setMessage("Sorry! This Coupon has been expired.");
                                builder.setPositiveButton(
                                        "Try Another",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                builder.setCancelable(false);
                                builder.show();
                            }else {
                                if (!planValid){
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(CouponsActivity.this, R.style.MyDialogTheme);
                                    builder.setTitle("Coupon Invalid");
                                    builder.setMessage("Sorry! This Coupon is not valid for this plan.");
                                    builder.setPositiveButton(
                                            "Try Another",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                    builder.setCancelable(false);
                                    builder.show();
                                }else {
                                    // An empty cap becomes "0", which the branches below treat as
                                    // no cap.
                                    if (cUpto.equals(""))
                                    {
                                        cUpto="0";
                                    }
                                    if (cType.equalsIgnoreCase("percentage")) {
                                        // Discount is the given percentage of the amount; for
                                        // example, amount 500 at value 10 gives 50.0. The coupon
                                        // is refused if that exceeds the amount, or if the cap
                                        // itself exceeds the amount; for example, cap 600 on
                                        // amount 500 is refused.
                                        double discVal = Double.parseDouble(amount) * Double.valueOf(cVal) / 100;
                                        if (discVal > Double.parseDouble(amount) || Double.parseDouble(cUpto) > Double.parseDouble(amount)) {
                                            AddMember.showMessage(CouponsActivity.this, getResources().getString(R.string.sry_cpn_na), "i");
                                        } else {
                                            // With no cap, or a cap above the discount, the
                                            // discount is returned with its fraction dropped, so
                                            // 49.9 becomes 49. Otherwise the cap itself is
                                            // returned, also with its fraction dropped.
                                            if (Double.valueOf(cUpto) > discVal || Double.valueOf(cUpto) == 0) {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", cCode+","+(int)discVal);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", cCode+","+(int)Double.parseDouble(cUpto));
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        // A flat coupon is refused when its value or its cap
                                        // exceeds the amount.
                                        if (Double.parseDouble(cVal) > Double.parseDouble(amount) || Double.parseDouble(cUpto) > Double.parseDouble(amount)) {
                                            AddMember.showMessage(CouponsActivity.this, getResources().getString(R.string.sry_cpn_na), "i");
                                        } else {
                                            // A positive cap below the value wins. For example,
                                            // value 100 with cap 60 returns "CODE,60", and cap 0
                                            // returns "CODE,100". Both are the server strings as
                                            // given, so any fraction is kept, unlike in the
                                            // percentage branch.
                                            if (Double.valueOf(cUpto) > 0 && Double.valueOf(cUpto) < Double.valueOf(cVal)) {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", cCode+","+cUpto);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", cCode+","+cVal);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }

                                        }

                                    }
                                }
                            }

                        } else  {
                            // Server-side rejection: the server's own message is shown, unless the
                            // activity is already closing.
                            String message = jsonObject.getString("msg");
                            if(!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CouponsActivity.this, R.style.MyDialogTheme);
                                builder.setTitle(getResources().getString(R.string.sry));
                                builder.setMessage(message);
                                builder.setPositiveButton(getResources().getString(R.string.try_again),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });

                                builder.setCancelable(false);
                                builder.show();
                            }
                        }


                    } catch (JSONException e) {
                        // A missing field or bad JSON is only logged; the dialog is already
                        // dismissed, so the user sees no message.
                        e.printStackTrace();
                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure only closes the dialog and shows nothing else.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST: the trimmed code and the coupon type.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("code", code);
                map.put("apply", couponType);
                return map;
            }
        };
        ScreenQueue.of(CouponsActivity.this).add(stringRequest);
    }
    /**
     * Fetches all offered coupons and rebuilds the list from scratch; the list is made visible
     * first and hidden again if nothing comes back.
     */
    private void loadCoupons() {
        recyclerView.setVisibility(View.VISIBLE);
        coupons = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("app", "GoLib");
        params.put("apply", couponType);
        if (!country.equalsIgnoreCase("India")) {
            params.put("type", "other");
        }

        JsonArrayRequest jsonArrayRequest= new JsonArrayRequest(ApiConstants.COUPON_URL, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                if (response != null && response.length() > 0) {
                    // Parsing json
                    for (int i = 0; i < response.length(); i++) {
                        Coupon coupon = new Coupon();
                        try {
                            // If a key is missing, the fields set before it are kept and the
                            // coupon is still added, partly filled.
                            JSONObject obj = response.getJSONObject(i);

                            coupon.setId(obj.getString("id"));
                            coupon.setName(obj.getString("name"));
                            coupon.setCode(obj.getString("code"));
                            coupon.setDescription(obj.getString("description"));
                            coupon.setType(obj.getString("type"));
                            coupon.setValue(obj.getString("value"));
                            coupon.setMaxUser(obj.getString("max_user"));
                            coupon.setStartDate(obj.getString("start_date"));
                            coupon.setExpiryDate(obj.getString("expiry_date"));
                            coupon.setForceClose(obj.getString("force_close"));
                            coupon.setUpto(obj.getString("upto"));
                            coupon.setApplied(obj.getString("applied"));
                            coupon.setAppPlans(obj.getString("app_plans"));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // adding coupon to the list
                        coupons.add(coupon);
                    }
                    // A new adapter is built on every load; this activity is passed as the
                    // selection listener, along with the plan name.
                    couponAdapter=new CouponAdapter(CouponsActivity.this,coupons,CouponsActivity.this,planName );
                    recyclerView.setAdapter(couponAdapter);
                } else {

                    // An empty array hides the list and shows the no-coupon message.
                    progressDialog.dismiss();
                    recyclerView.setVisibility(View.GONE);
                    AddMember.showMessage(CouponsActivity.this, getResources().
                            getString(R.string.no_cpn_found), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request is treated like an empty list.
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                AddMember.showMessage(CouponsActivity.this, getResources().
                        getString(R.string.no_cpn_found), "e");

            }
        }, params);
        ScreenQueue.of(CouponsActivity.this).add(jsonArrayRequest);

    }

    /**
     * Applies a coupon chosen from the list using the same discount rules as applyCoupon, but
     * without the expiry and plan checks made there. It also shows its refusal as type "e" rather
     * than "i".
     */
    @Override
    public void onCouponSelected(String id, String cCode, String cType, String cValue, String cUpto) {
        if (cUpto.equals("")) {
            cUpto = "0";
        }
        if (cType.equalsIgnoreCase("percentage")) {
            // For example, amount 1000 at 15 gives 150.0. With cap 100 it returns "CODE,100"; with
            // cap 0 or 200 it returns "CODE,150".
            double discVal = Double.parseDouble(amount) * Double.valueOf(cValue) / 100;
            if (discVal > Double.parseDouble(amount) || Double.parseDouble(cUpto) > Double.parseDouble(amount)) {
                AddMember.showMessage(CouponsActivity.this, getResources().getString(R.string.sry_cpn_na), "e");
            } else {
                if (Double.valueOf(cUpto) > discVal || Double.valueOf(cUpto) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result", cCode+","+(int)discVal);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", cCode+","+(int)Double.parseDouble(cUpto));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            if (Double.parseDouble(cValue) > Double.parseDouble(amount) || Double.parseDouble(cUpto) > Double.parseDouble(amount)) {
                AddMember.showMessage(CouponsActivity.this, getResources().getString(R.string.sry_cpn_na), "e");
            } else {
                // A cap equal to the value takes the else branch, which returns the value string;
                // the amount is the same either way.
                if (Double.valueOf(cUpto) > 0 && Double.valueOf(cUpto) < Double.valueOf(cValue)) {
                    Intent intent = new Intent();
                    intent.putExtra("result", cCode+","+cUpto);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", cCode+","+(cValue));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }

        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {

        // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no result
        // extra.
        finish();
    }    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so that the layout inflates with it.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterialComponents);
        setContentView(R.layout.a_coupans);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.available_coupon));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final SharedPreferences getprefs = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String admin=getprefs.getString("uid","");
        String member=getprefs.getString("muid","");
        String permission=getprefs.getString("permission","");
        SharedPreferences getprefs2;
        getprefs2 = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        String selectedLib=getprefs2.getString("libId","");

        Date time = Calendar.getInstance().getTime();
        // Same format as isExpired expects, so the two dates compare day to day.
        today = new SimpleDateFormat("yyyy-MM-dd").format(time);

        // Without extras, the fields keep their defaults, and amount stays "", which any discount
        // calculation cannot parse.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();

            amount = intent.getStringExtra("finalAmt");
            couponType = intent.getStringExtra("ctype");
            country = intent.getStringExtra("cntry");
            planName = intent.getStringExtra("splanName");


        }

        LinearLayout mainll=(LinearLayout) findViewById(R.id.mainll);
        applyButton=(TextView)findViewById(R.id.tv_apply);
        codeInput=(EditText) findViewById(R.id.et_ccode);
        recyclerView=(RecyclerView)findViewById(R.id.rv_coupans);
        // Turns off the list's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Runs only after recyclerView has been looked up, because loadCoupons changes its
        // visibility and sets its adapter.
        loadCoupons();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only code shows a prompt and sends no request.
                if (codeInput.getText().toString().trim().equals("")) {
                    AddMember.showMessage(CouponsActivity.this, getResources().getString(R.string.pls_entr_code), "e");
                } else {
                    applyCoupon(codeInput.getText().toString().trim());
                }
            }
        });
    }
}
