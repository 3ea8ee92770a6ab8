/*
 * Shows a logged-in library member's dashboard. It reads the session values saved in the
 * "memDetails" preferences, then queues Volley requests through ScreenQueue for notices, member
 * details and slider images. Only a successful member-details reply fills the profile fields and
 * the server muid and then requests the invoice list, so invoices never load before that reply.
 * Replies land in shared String and widget fields, which the options menu later copies into
 * intents for the plans, profile, ID card and complaint screens. Logging out clears the
 * preferences and restarts at the login screen; the same path runs when the server returns an
 * error or a trash value other than "null".
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.about.AboutUs;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.PlanSliderView;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.memcomplaint.activity.VComplainMember;
import com.fenbevex.golibrary.notice.activity.ViewNotice;
import com.fenbevex.golibrary.shared.invoice.InvoiceAdapter;
import com.fenbevex.golibrary.shared.invoice.InvoiceItem;
import com.fenbevex.golibrary.shared.invoicelist.InvoiceListAdapter;
import com.fenbevex.golibrary.shared.refresh.RefreshListener;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.ExitActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the invoice-select listener and the refresh listener; loadInvoices passes this
 * activity into the InvoiceAdapter constructor.
 */
public class MemDash extends AppCompatActivity implements
        InvoiceListAdapter.InvoiceSelectListener, RefreshListener {


    /**
     * Every field starts as "" so intents built from the menu carry empty strings, not nulls, if
     * the member-details reply has not arrived. muid, memId, memberName, libraryId, memberRowId,
     * expDate and libName come from preferences in onCreate; most of the rest, plus serverMuid,
     * come from the member_details reply, which also overwrites memberName.
     */
    String muid = "", planId = "", memId = "", memberName = "", libraryId = "", memberRowId = "", serverMuid = "",
            planType = "", planName = "", expDate = "", libName = "", address = "", phone = "", startDate = "",
            endDate = "", dob = "", gender = "", email = "", institute = "", course = "", anniversary = "", homePhone = "",
            image = "", seatNo = "", seatId = "";

    TextView nameView, titleView, noInvoiceView, expiredView, noticeText;
    ProgressBar progressBar;
    ImageView userImage, noticeIcon;
    RecyclerView invoiceList;
    /**
     * Replaced with a new list on each loadInvoices call and handed to a new InvoiceAdapter.
     */
    List<InvoiceItem> invoices;
    InvoiceAdapter invoiceAdapter;
    SliderLayout sliderLayout;
    LinearLayout noticeLayout;
    /**
     * Created on each loadMemberDetails call and dismissed in both its success and error
     * listeners.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced with a new ArrayList at the start of loadNotices, so the ArrayList casts in the
     * notice click handlers hold. It fills asynchronously, so a tap before the reply passes an
     * empty or partial list.
     */
    List<String> notices;

    /**
     * Compares the stored expiry date with today, both reduced to whole days through the
     * "yyyy-MM-dd" pattern. An expiry equal to today still hides the banner; only a date strictly
     * before today shows it. memberName here is still the preferences value, because onCreate
     * calls this before the details request is queued.
     */
    private void checkExpiry() {
        Date dtAdmission = null;
        DateFormat dfstore = new SimpleDateFormat("yyyy-MM-dd");

        Date currentTime = new Date();
        // Formatting today and parsing it back drops the time of day, so the equals test below can
        // match a same-day expiry.
        String entryDate = new SimpleDateFormat("yyyy-MM-dd").format(currentTime);
        Date dtStoreRegister = null;
        DateFormat dfCurrentDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dtAdmission = dfstore.parse(expDate);
            dtStoreRegister = dfCurrentDate.parse(entryDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if(dtAdmission.after(dtStoreRegister)||dtAdmission.equals(dtStoreRegister)){
            expiredView.setVisibility(View.GONE);
        }
        else {
            expiredView.setVisibility(View.VISIBLE);
            // The message is the "dear" string, a space, the member name, then the expiry string,
            // with no space added between the name and that last string.
            expiredView.setText(getResources().getString(R.string.dear) + " "+ memberName + getResources().getString(R.string.mmbrshp_exp));
            expiredView.setSelected(true);
        }
    }

    /**
     * Posts muid, the fixed type "view_to", visibility "member" and library_id to notice.php
     * through the project's JsonArrayRequest helper, which takes the params map as its last
     * argument. Each element's "notice" text is appended to notices for the ViewNotice screen.
     */
    private void loadNotices() {

        notices = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("type", "view_to");
        params.put("visible", "member");
        params.put("library_id", libraryId);

        Request<JSONArray> noticeRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/notice.php",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject post = response.getJSONObject(i);
                                // The notice bar is shown once an element parses; an empty array
                                // leaves its visibility as the layout set it.
                                noticeLayout.setVisibility(View.VISIBLE);
                                notices.add(post.getString("notice"));

                            } catch (JSONException e) {
                                // A malformed element is skipped and the loop moves on to the next
                                // one.
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error hides the notice bar.
                        noticeLayout.setVisibility(View.GONE);
                    }
                }, params);

        // Allows 500000 ms per attempt. Because retry rethrows the error straight away, a failed
        // request is not resent, whatever getCurrentRetryCount reports. The member-details and
        // slider requests use the same policy.
        noticeRequest.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(MemDash.this).add(noticeRequest);

    }

    /**
     * Clears every key in "memDetails", the same store onCreate reads the session from. It then
     * shows the message as a toast and starts AppLogin with NEW_TASK and CLEAR_TASK, so the
     * existing task and its back stack, this dashboard included, are removed.
     */
    private void logout(String message) {

        SharedPreferences prefs = getSharedPreferences("memDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        editor.commit();

        Toast.makeText(MemDash.this, message, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(getBaseContext(), AppLogin.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the member row id as "id" to member_details.php. When the reply's "error" is the
     * string "false", it copies the profile fields, checks the trash flag, stores the server muid,
     * loads the photo and then calls loadInvoices. Any other "error" value logs out with the
     * server's "msg".
     */
    private void loadMemberDetails() {

        progressDialog = new ProgressDialog(MemDash.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/member_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when a JSONException
                        // follows.
                        progressDialog.dismiss();

                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            if (obj.getString("error").equals("false")) {

                                // getString throws JSONException for a missing key. The catch
                                // below then leaves the fields set so far updated and skips
                                // everything after, including the invoice load.
                                memberName = obj.getString("member_name");
                                address = obj.getString("member_address");
                                phone = obj.getString("cell_phone");
                                startDate = obj.getString("start_date");
                                endDate = obj.getString("expiry_date");
                                dob = obj.getString("dob");
                                gender = obj.getString("gender");
                                email = obj.getString("gmail");
                                institute = obj.getString("institute");
                                course = obj.getString("course");
                                anniversary = obj.getString("marriage_anniversary");
                                homePhone = obj.getString("home_phone");
                                image = obj.getString("image");
                                seatNo = obj.getString("seat_no");
                                seatId = obj.getString("seat_id");
                                planId = obj.getString("plan_id");
                                planType = obj.getString("plan_type");
                                planName = obj.getString("plan_name");

                                String trash = obj.getString("trash");

                                // The member counts as current only while "trash" reads as the
                                // text null. Any other value logs out and returns before
                                // serverMuid is set or invoices are requested.
                                if (!trash.equals("null")) {
                                    logout("Member not found! Logout Successfully");
                                    return;
                                }

                                // Must be set before the loadInvoices call below, which sends
                                // serverMuid as "muid".
                                serverMuid = obj.getString("muid");

                                // image is a file name under upload/. An empty or unreachable name
                                // makes Picasso fail and fall into onError.
                                String imgUrl = ApiConstants.BASE_URL + "upload/" + image;

                                // NO_CACHE on both the memory and network policies makes every
                                // visit fetch the photo again, so a newly uploaded image replaces
                                // an older copy. The male drawable shows while loading.
                                Picasso.with(MemDash.this).load(imgUrl)
                                        .transform(new CircleImageTransform())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .placeholder(R.drawable.male_member).into(userImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    // On a failed load, a gender of "female" in any letter case
                                    // picks the female drawable; every other value, including "",
                                    // picks the male one.
                                    @Override
                                    public void onError() {
                                        //IF ICON DID NOT LOAD THEN GENDER BASED DP APPEARS
                                        if (gender.equalsIgnoreCase("female")) {
                                            Picasso.with(MemDash.this).load(R.drawable.female_member)
                                                    .transform(new CircleImageTransform()).into(userImage);
                                        } else {
                                            Picasso.with(MemDash.this).load(R.drawable.male_member)
                                                    .transform(new CircleImageTransform()).into(userImage);
                                        }
                                    }
                                });

                                // memId here is the preferences value, not a field from the reply.
                                titleView.setText("Invoice for " + memberName + "/" + memId);
                                // memberRowId is sent as the invoice lookup "id"; memId and the
                                // name are passed through to the adapter.
                                loadInvoices(memberRowId, memId, memberName, progressBar, invoiceList, noInvoiceView);

                            } else {
                                //IF ERROR OCCURED
                                logout(obj.getString("msg"));

                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error only the dialog closes, so fields keep their preferences or ""
                        // values and invoices are never requested.
                        progressDialog.dismiss();
                    }
                }) {
            // For a POST StringRequest, Volley form-encodes this map as the request body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", memberRowId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(MemDash.this).add(stringRequest);

    }

    /**
     * Posts serverMuid, library_id and the row id to member_invoice.php and turns each element
     * into an InvoiceItem with whole-number money strings plus a computed total and balance. It
     * then sets a new InvoiceAdapter on the given list. The list, progress bar and empty-state
     * view are parameters, though the only caller passes this activity's own widgets.
     */
    private void loadInvoices(final String memberRowId, final String memberNo, final String name, final ProgressBar progressBar, final RecyclerView
            availiedList, final TextView textView) {


        progressBar.setVisibility(View.VISIBLE);
        // A new list on each call keeps repeated calls from appending to earlier invoices.
        invoices = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", serverMuid);
        params.put("library_id", libraryId);
        params.put("id", memberRowId);

        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/member_invoice.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final org.json.JSONArray response) {

                        // The progress bar hides as soon as any reply arrives, before parsing
                        // starts.
                        progressBar.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            InvoiceItem item = new InvoiceItem();
                            try {
                                JSONObject post = response.getJSONObject(i);
                                item.setId(post.getString("id"));
                                item.setEntryDate(post.getString("entry_date"));
                                // The plan name is appended in parentheses: invoice_no "12" with
                                // plan_name "Gold" gives "12 (Gold)".
                                item.setInvoiceNo(post.getString("invoice_no")+" ("+post.getString("plan_name")+")");
                                //PARSING FEES FOR INVOICE AMOUNT,PAID,BALANCE ,DISCOUNT,TOTAL
                                String getAmount, getTax, getFees, getDiscount, getPaid, getTotal, getBalance;
                                // An empty string becomes "0". Otherwise 0.5 is added and the
                                // value cast to int, which rounds half up for non-negative
                                // amounts: "149.5" gives 150 and "149.4" gives 149. Tax, discount
                                // and paid use the same rule.
                                if (post.getString("amount").equals("")) {
                                    getAmount = "0";
                                } else {
                                    getAmount = String.valueOf((int) (Double.parseDouble(post.getString("amount")) + 0.5));
                                }
                                if (post.getString("tax_amount").equals("")) {
                                    getTax = "0";
                                } else {
                                    getTax = String.valueOf((int) (Double.parseDouble(post.getString("tax_amount")) + 0.5));
                                }
                                if (post.getString("enrollment_fee").equals("")) {
                                    getFees = "0";
                                } else {
                                    // The enrollment fee is truncated, not rounded: "99.9" gives
                                    // 99.
                                    getFees = String.valueOf((int) (Double.parseDouble(post.getString("enrollment_fee"))));
                                }
                                if (post.getString("discount_amount").equals("")) {
                                    getDiscount = "0";
                                } else {
                                    getDiscount = String.valueOf((int) (Double.parseDouble(post.getString("discount_amount")) + 0.5));
                                }
                                if (post.getString("paid_amount").equals("")) {
                                    getPaid = "0";
                                } else {
                                    getPaid = String.valueOf((int) (Double.parseDouble(post.getString("paid_amount")) + 0.5));
                                }
                                item.setAmount(getAmount);
                                item.setDiscount(getDiscount);
                                item.setTax(getTax);
                                item.setEnrollmentFee(getFees);
                                item.setPaid(getPaid);

                                //COMBINED AMOUNT TAX AND FEES AND SUBTRACT DISCOUNT
                                double dAmount = Double.parseDouble(getAmount);
                                double dTax = Double.parseDouble(getTax);
                                double dDisc = Double.parseDouble(getDiscount);
                                double dFees = Double.parseDouble(getFees);
                                // The total is amount plus tax minus discount plus enrollment fee,
                                // all on the already rounded whole values. For example, 1000 + 180
                                // − 100 + 50 = 1130; with 1100 paid, the balance is 30.
                                double TotalAmount = (dAmount + dTax - dDisc) + dFees;
                                getTotal = String.valueOf((int) TotalAmount);
                                double dTotal = Double.parseDouble(getTotal);
                                double dPaid = Double.parseDouble(getPaid);
                                // The int cast truncates toward zero.
                                getBalance = String.valueOf((int) (dTotal - dPaid));

                                //IF DUE IS LESS THEN ZERO IT WILL BE 0 NOT -0.0 TO -2.0
                                if (Integer.valueOf(getBalance) > 0 || Integer.valueOf(getBalance) < -2) {
                                    item.setBalance(getBalance);
                                } else {
                                    getBalance = "0";
                                    item.setBalance(getBalance);
                                }
                                item.setTotal(getTotal);

                            } catch (JSONException e) {
                                // A missing key leaves the item partly filled, but it is still
                                // added below, so a bad element appears as an incomplete row
                                // instead of being dropped.
                                e.printStackTrace();
                            }
                            invoices.add(item);
                        }

                        //PASSING VALUES BACK TO ADAPTER
                        invoiceAdapter = new InvoiceAdapter(MemDash.this, invoices, memberRowId,
                                memberNo, name, "gym", MemDash.this, "View_Only");
                        availiedList.setAdapter(invoiceAdapter);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No custom retry policy is set on this request, so Volley's default
                        // policy applies.
                        progressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }
                }, params);
        ScreenQueue.of(MemDash.this).add(request);
    }


    /**
     * Hides the slider, then posts muid and library_id to view_slider.php. The slider is shown
     * only when the reply has more than four entries.
     */
    private void loadSlider() {
        sliderLayout.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> sliderRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_slider.php",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Only the first length − 4 entries become slides. Six entries give count
                        // 2, so indexes 0 and 1 are used; four or fewer give count 0 and the
                        // slider stays hidden.
                        int count = 0;
                        if (response.length() > 4) {
                            count = response.length() - 4;
                        }

                        if (count > 0) {
                            sliderLayout.setVisibility(View.VISIBLE);
                            // Stores "sliderType" as "mng" in the "appDash" preferences whenever
                            // slides are shown; nothing in this activity reads it back.
                            SharedPreferences prefs = getSharedPreferences("appDash", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("sliderType", "mng");
                            editor.apply();
                            for (int i = 0; i < count; i++) {
                                try {
                                    JSONObject post = response.getJSONObject(i);
                                    String name = post.getString("name");
                                    // Spaces in the file name become %20 so the URL stays valid;
                                    // no other character is escaped.
                                    String url = ApiConstants.BASE_URL + "upload/slider/" + post.getString("image").replace(" ", "%20");

                                    // The map holds one entry per element, so the inner loop adds
                                    // exactly one slide each pass.
                                    HashMap<String, String> url_maps = new HashMap<String, String>();
                                    url_maps.put(name, url);

                                    for (String n : url_maps.keySet()) {
                                        BaseSliderView sliderView = new PlanSliderView(MemDash.this);
                                        sliderView.image(url_maps.get(n));
                                        // slider1 is the drawable set for the empty-image case.
                                        sliderView.empty(R.drawable.slider1);
                                        sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                        sliderView.bundle(new Bundle());
                                        sliderView.getBundle().putString("extra", "");
                                        sliderLayout.addSlider(sliderView);
                                    }
                                    // The transformer, indicator, animation and 6000 ms duration
                                    // are set again on every pass; the values are the same each
                                    // time.
                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
                                    sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    sliderLayout.setCustomAnimation(new DescriptionAnimation());
                                    sliderLayout.setDuration(6000);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            sliderLayout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the slider hidden.
                        sliderLayout.setVisibility(View.GONE);
                    }
                }, params);
        sliderRequest.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(MemDash.this).add(sliderRequest);
    }

    /**
     * ONCLICK ON BACK BUTTON PRESS
     */
    @Override
    public void onBackPressed() {

        // Skips the dialog while the activity is finishing, since a dialog cannot attach to a
        // window that is being torn down.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            // Not cancelable, so a back press or outside touch does not dismiss it; the user must
            // pick Yes or No.
            builder.setCancelable(false);
            builder.setMessage("Do you want to Exit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the app is handed to ExitActivity.exitApplication.
                    ExitActivity.exitApplication(MemDash.this);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: noticeLayout is found before loadNotices, sliderLayout is found
        // just before loadSlider, and expiredView is found before checkExpiry, because each of
        // those methods uses its view directly.
        setContentView(R.layout.a_mem_dash);
        //INITIALIZING WIDGETS AND GETTING SHARED PREFS VALUES FROM LOGIN MEMBER
        SharedPreferences prefs = getSharedPreferences("memDetails", Context.MODE_PRIVATE);
        // Missing keys give "", which the empty checks on expDate later rely on.
        memId = prefs.getString("mem_id", "");
        prefs.getString("invoice_no", "");
        muid = prefs.getString("muid", "");
        memberName = prefs.getString("member_name", "");
        libraryId = prefs.getString("library_id", "");
        memberRowId = prefs.getString("id", "");
        expDate = prefs.getString("stExpDate", "");
        libName = prefs.getString("lib_name", "");
        nameView = findViewById(R.id.tv_mem_name);
        userImage = findViewById(R.id.userimg);

        ActionBar ab = getSupportActionBar();
        // requireNonNull throws if the theme provides no support action bar.
        Objects.requireNonNull(ab).setTitle(libName);
        // The greeting uses the preferences name; the details reply updates memberName but never
        // this view.
        nameView.setText(getResources().getString(R.string.wlcm) + " " + memberName);

        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        expiredView = findViewById(R.id.tv_mem_expired);
        //FOR INVOICE LIST
        titleView = findViewById(R.id.tv_title);
        noInvoiceView = findViewById(R.id.tv_noinv);
        noInvoiceView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        invoiceList = findViewById(R.id.rv_printMember);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        invoiceList.setLayoutManager(layoutManager);
        noticeText = findViewById(R.id.tv_notice);
        noticeIcon = findViewById(R.id.iv_view_notice);
        noticeLayout = findViewById(R.id.ll_notice);
        // The icon and the text both open ViewNotice with "for" set to "member" and the notices
        // collected so far.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemDash.this, ViewNotice.class);
                intent.putExtra("for", "member");
                intent.putStringArrayListExtra("message", (ArrayList<String>) notices);
                startActivity(intent);
            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemDash.this, ViewNotice.class);
                intent.putExtra("for", "member");
                intent.putStringArrayListExtra("message", (ArrayList<String>) notices);
                startActivity(intent);
            }
        });
        //FOR EXPIRY
        expiredView.setVisibility(View.GONE);
        // With no stored expiry the check is skipped and the banner stays hidden.
        if (expDate !=null && !expDate.isEmpty()){
            checkExpiry();
        }

        //GET MEMBER ,NOTICES AND INVOICE DETAILS
        loadNotices();
        loadMemberDetails();

        AdView mAdView = findViewById(R.id.adView);

        // The ad view is hidden and never loaded here.
        mAdView.setVisibility(View.GONE);
        sliderLayout =
                (SliderLayout) findViewById(R.id.top_slider);
        // CALLING SLIDER MENTHOD
        loadSlider();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_member, menu);

        return true;
    }

    /**
     * Every branch returns true, and so does the final return for unknown ids, so no selection is
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_lib_plans: {
                // address and phone come from the details reply, so they are "" if the menu is
                // used before it arrives.
                Intent intent = new Intent(getBaseContext(), MemPlan.class);
                intent.putExtra("lib_id", libraryId);
                intent.putExtra("muid", muid);
                intent.putExtra("mem_id", memId);
                intent.putExtra("name", memberName);
                intent.putExtra("address", address);
                intent.putExtra("phone", phone);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

            case R.id.menu_mem_about_us: {
                startActivity(new Intent(getBaseContext(), AboutUs.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                return true;
            }

            case R.id.menu_mem_rate: {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the Play Store listing, built from this app's package name.
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(i);
                return true;
            }
            case R.id.menu_mem_share: {
                String shareIntro = "\nLet me recommend you this application \n ";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the intro line followed by the same Play Store link.
                String shareBody = shareIntro + "https://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                return true;
            }
            case R.id.menu_mem_log_out: {
                // Logout needs confirmation; only Yes clears the session through logout.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MemDash.this, R.style.MyDialogTheme);
                    builder.setTitle(getResources().getString(R.string.lg_ot));
                    builder.setMessage(getResources().getString(R.string.cnfrm_lgot))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    logout("Logout Successfully");
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                // No only closes the dialog, which AlertDialog buttons do by
                                // default.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                }
                return true;
            }
            case R.id.menu_mem_profile: {
                // The profile screen gets memberRowId under "mid" and memId under "mem_id".
                Intent intent = new Intent(getBaseContext(), MemViewProfile.class);
                intent.putExtra("name", memberName);
                intent.putExtra("address", address);
                intent.putExtra("phone", phone);
                intent.putExtra("mem_id", memId);
                intent.putExtra("admission_date", startDate);
                intent.putExtra("dob", dob);
                intent.putExtra("email", email);
                intent.putExtra("gender", gender);
                intent.putExtra("institute", institute);
                intent.putExtra("course", course);
                intent.putExtra("w_anniversary", anniversary);
                intent.putExtra("home", homePhone);
                intent.putExtra("image", image);
                intent.putExtra("seat_no", seatNo);
                intent.putExtra("seat_id", seatId);
                intent.putExtra("plan_id", planId);
                intent.putExtra("mid", memberRowId);
                intent.putExtra("muid", muid);
                intent.putExtra("lib_id", libraryId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

            case R.id.menu_mem_id_card: {
                Intent intent = new Intent(this, MemId.class);
                intent.putExtra("name", memberName);
                // When no expiry is stored, both dates go out as "NA"; otherwise the start and end
                // dates from the details reply are sent.
                if (expDate ==null || expDate.isEmpty()){
                    intent.putExtra("start_date", "NA");
                    intent.putExtra("end_date", "NA");
                }
                else {
                intent.putExtra("start_date", startDate);
                intent.putExtra("end_date", endDate);}
                intent.putExtra("lib_id", libraryId);
                intent.putExtra("image", image);
                intent.putExtra("phone", phone);
                intent.putExtra("gender", gender);
                intent.putExtra("muid", muid);
                intent.putExtra("plan_name", planName);
                intent.putExtra("plan_type", planType);
                intent.putExtra("mem_id", memId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

            case R.id.menu_mem_log_complaint: {
                Intent intent = new Intent(this, VComplainMember.class);
                intent.putExtra("name", memberName);
                intent.putExtra("start_date", startDate);
                intent.putExtra("end_date", endDate);
                intent.putExtra("lib_id", libraryId);
                intent.putExtra("image", image);
                intent.putExtra("phone", phone);
                intent.putExtra("gender", gender);
                intent.putExtra("muid", muid);
                intent.putExtra("plan_name", planName);
                intent.putExtra("plan_type", planType);
                // The complaint screen gets memberRowId under "mem_id", whereas the plans, profile
                // and ID card screens send memId under that key.
                intent.putExtra("mem_id", memberRowId);
                intent.putExtra("stlibName", libName);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }
        }

        return true;
    }

    /**
     * Required by InvoiceListAdapter.InvoiceSelectListener; selecting an invoice runs no code
     * here.
     */
    @Override
    public void onInvoiceSelected(String id, String invoiceNo, String name) {

    }

    /**
     * Required by RefreshListener; a refresh request runs no code here and reloads nothing.
     */
    @Override
    public void onRefresh() {

    }

}
