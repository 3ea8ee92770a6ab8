/*
 * Runs the subscription purchase screen: a slider, support contacts, and three radio modes (plan
 * list, SMS pack, WhatsApp pack), each of which ends by opening PaymentOption with plan extras. If
 * the device is online at creation, loadSubscription posts the library id from the selectedLib
 * preferences and writes the returned subscription fields back to those preferences. It then sets
 * country, the currency and the pack prices, and calls loadPlans to fill the horizontal plan list.
 * country, currency and the price fields are shared state written by that reply and read by every
 * pay path, so a click before the reply sees the defaults and an empty country. selectedAmount is
 * written by both the SMS text watcher and the WhatsApp radio listener, and each pay handler reads
 * whatever was written last.
 */
package com.fenbevex.golibrary.subscription.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.global.ActivityRedirect;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.PlanSliderView;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.subscription.adapter.PlanAdapter;
import com.fenbevex.golibrary.subscription.adapter.PlanItem;
import com.fenbevex.golibrary.subscription.extra.PlanSelectListener;
import com.fenbevex.golibrary.subscription.extra.ZoomInLayoutManager;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to PlanAdapter as its PlanSelectListener, so choosing a plan card calls back into
 * onPlanSelected.
 */
public class Subscription extends AppCompatActivity implements PlanSelectListener {
    Toolbar toolbar;
    /**
     * Filled by onPlanSelected from the chosen card and read back when the delayed intent is
     * built; startDate and endDate use the yyyy-MM-dd HH:mm:ss pattern.
     */
    String libraryId, planId, planType, startDate, endDate, planPrice, planDays, planDetails;
    CollapsingToolbarLayout collapsingToolbar;
    SliderLayout topSlider;
    private RecyclerView planList;
    private PlanAdapter planAdapter;
    List<PlanItem> planItems;
    LinearLayout smsLayout, whatsappLayout, noInternetLayout;
    RadioButton smsRadioButton, planRadioButton, whatsappRadioButton, whatsapp2kRadio, whatsapp5kRadio, whatsapp10kRadio, whatsapp25kRadio, whatsapp50kRadio;
    RadioGroup planGroup, whatsappGroup;
    EditText smsCountEdit;
    String selectedAmount;
    Button amountButton, whatsappPayButton, retryButton;
    ProgressBar progressBar;
    /**
     * selectedPrice stays empty until a WhatsApp radio change or a pay handler fills it; currency
     * and country come from the loadSubscription reply, and country stays empty until that reply
     * succeeds.
     */
    String selectedPrice = "", currency = "\u20b9", country = "";
    /**
     * Pack prices in the default currency; loadSubscription replaces all five with the dollar set
     * when country is not India.
     */
    String price2k = "199", price5k = "449", price10k = "799", price25k = "1799", price50k = "2999";

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returning super's result after finish keeps the default handling for any other menu
        // item.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(Subscription.this, "tool");
        setContentView(R.layout.a_subscription);

        SharedPreferences sharedPreferences = getSharedPreferences("appSession", 0);
        sharedPreferences.getString("uid", "");
        sharedPreferences.getString("muid", "");
        sharedPreferences.getString("permission", "");
        SharedPreferences sharedPreferences1 = getSharedPreferences("selectedLib", 0);
        // Falls back to an empty string when no library was stored; loadSubscription and the retry
        // button send this value unchanged as library_id.
        libraryId = sharedPreferences1.getString("libId", "");

        new ActivityRedirect(Subscription.this, "com.fenbevex.golibrary.dashborad.activity.MainActivity");

        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.CollapsingTBlayout);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle("Subscription");


        TextView emailSupportView = findViewById(R.id.tv_email_support);
        TextView phoneSupportView1 = findViewById(R.id.tv_call_one);
        TextView phoneSupportView2 = findViewById(R.id.tv_call_two);

        topSlider = findViewById(R.id.top_slider);
        setupSlider();


        emailSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@company.example", null));
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });

        phoneSupportView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The number dialled is whatever text the view shows, trimmed, so the layout text
                // and the dialled number cannot drift apart.
                intent.setData(Uri.parse("tel:" + phoneSupportView1.getText().toString().trim()));
                startActivity(intent);
            }
        });

        phoneSupportView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:" + phoneSupportView2.getText().toString().trim()));
                startActivity(intent);
            }
        });


        planList = findViewById(R.id.manage_rec_view);
        OverScrollDecoratorHelper.setUpOverScroll(planList, 1);
        // Horizontal, non-reversed layout for the plan cards; loadPlans later scrolls it to the
        // active plan.
        ZoomInLayoutManager layoutManager = new ZoomInLayoutManager(getBaseContext(), RecyclerView.HORIZONTAL, false);
        planList.setLayoutManager(layoutManager);

        smsRadioButton = findViewById(R.id.chk_sms);
        planRadioButton = findViewById(R.id.chk_plan);

        smsLayout = findViewById(R.id.cvsms);
        // The SMS and WhatsApp panels start hidden because plan mode is the checked default.
        smsLayout.setVisibility(View.GONE);

        whatsappRadioButton = findViewById(R.id.chk_whatsapp);
        whatsappLayout = findViewById(R.id.cvwhatsapp);
        whatsappLayout.setVisibility(View.GONE);

        planGroup = findViewById(R.id.r_group);

        noInternetLayout = findViewById(R.id.internet_not);
        noInternetLayout.setVisibility(View.GONE);
        retryButton = findViewById(R.id.btn_retry);
        progressBar = findViewById(R.id.pbar_plan);
        progressBar.setVisibility(View.GONE);
        // Retry re-runs the whole chain: loadSubscription, then loadPlans when that reply
        // succeeds.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubscription(libraryId);
            }
        });

        smsCountEdit = findViewById(R.id.et_smscount);
        amountButton = findViewById(R.id.smschoose);

        // Checked before the listener is attached, so the listener does not run for this default;
        // the network check at the end of onCreate sets the starting visibility instead.
        planRadioButton.setChecked(true);
        planGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // SMS and WhatsApp modes hide the plan list and the no-internet layout. Plan mode
                // re-checks the network but starts no reload, so a user who was offline needs the
                // retry button to fetch plans.
                if (smsRadioButton.isChecked()) {
                    smsLayout.setVisibility(View.VISIBLE);
                    whatsappLayout.setVisibility(View.GONE);
                    planList.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                } else if (whatsappRadioButton.isChecked()) {
                    smsLayout.setVisibility(View.GONE);
                    whatsappLayout.setVisibility(View.VISIBLE);
                    planList.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                } else if (planRadioButton.isChecked()) {
                    smsLayout.setVisibility(View.GONE);
                    whatsappLayout.setVisibility(View.GONE);
                    boolean isConnected = isNetworkAvailable();

                    if (!isConnected) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else {
                        planList.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // whatsapp

        whatsappGroup = findViewById(R.id.r_group_whatsapp);
        whatsapp10kRadio = findViewById(R.id.rb_10k);
        whatsapp25kRadio = findViewById(R.id.rb_25k);
        whatsapp50kRadio = findViewById(R.id.rb_50k);
        whatsapp2kRadio = findViewById(R.id.rb_2k);
        whatsapp5kRadio = findViewById(R.id.rb_5k);

        whatsappPayButton = findViewById(R.id.whatsappchoose);

        // Checked before its listener exists, so selectedPrice stays empty here; the pay handler's
        // fallback to price2k and 2000 matches this default.
        whatsapp2kRadio.setChecked(true);
        whatsappGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each option sets the label, selectedPrice and the pack size in selectedAmount.
                // For example, rb_10k gives the label Pay plus currency plus price10k,
                // selectedPrice price10k and selectedAmount 10000. After a non-India reply that
                // label reads Pay $12.
                if (whatsapp10kRadio.isChecked()) {
                    whatsappPayButton.setText("Pay " + currency + price10k);
                    selectedPrice = price10k;
                    selectedAmount = "10000";
                } else if (whatsapp25kRadio.isChecked()) {
                    whatsappPayButton.setText("Pay " + currency + price25k);
                    selectedPrice = price25k;
                    selectedAmount = "25000";
                } else if (whatsapp50kRadio.isChecked()) {
                    whatsappPayButton.setText("Pay " + currency + price50k);
                    selectedPrice = price50k;
                    selectedAmount = "50000";
                } else if (whatsapp2kRadio.isChecked()) {
                    whatsappPayButton.setText("Pay " + currency + price2k);
                    selectedPrice = price2k;
                    selectedAmount = "2000";
                } else if (whatsapp5kRadio.isChecked()) {
                    whatsappPayButton.setText("Pay " + currency + price5k);
                    selectedPrice = price5k;
                    selectedAmount = "5000";
                }
            }
        });


        whatsappPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The start is the current time in the default locale; the end comes from addDays
                // with 365, which lands 364 days later.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                final Date currentDate = new Date();
                final String startDateText = dateFormat.format(currentDate);

                final String endDateText = addDays(startDateText, 365);

                // Proceeds only when the label contains Pay, which both the radio listener and the
                // loadSubscription reply set.
                if (whatsappPayButton.getText().toString().contains("Pay")) {


                    // Covers a click with no radio change yet, since the 2k default was checked
                    // before the listener was attached.
                    if (selectedPrice.equalsIgnoreCase("")) {
                        selectedPrice = price2k;
                        selectedAmount = "2000";
                    }

                    ProgressDialog progressDialog = new ProgressDialog(Subscription.this);
                    progressDialog.setTitle(getResources().getString(R.string.pls_wait));
                    progressDialog.show();

                    // After one second the dialog closes and PaymentOption opens with planId mms.
                    // planDays and planShowDays both carry the pack size. cntry is India or other,
                    // and an empty country also sends other.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();

                            if (country.equalsIgnoreCase("India")) {
                                Intent i = new Intent(getBaseContext(), PaymentOption.class);
                                i.putExtra("planId", "mms");
                                i.putExtra("planType", "MMS");
                                i.putExtra("planPrice", selectedPrice);
                                i.putExtra("planDetails", "Free Support");
                                i.putExtra("planDays", selectedAmount);
                                i.putExtra("planShowDays", selectedAmount);
                                i.putExtra("cDate", startDateText);
                                i.putExtra("eDate", endDateText);
                                i.putExtra("cntry", "India");

                                startActivity(i);
                            } else {

                                Intent i = new Intent(getBaseContext(), PaymentOption.class);
                                i.putExtra("planId", "mms");
                                i.putExtra("planType", "MMS");
                                i.putExtra("planPrice", selectedPrice);
                                i.putExtra("planDetails", "Free Support");
                                i.putExtra("planDays", selectedAmount);
                                i.putExtra("planShowDays", selectedAmount);
                                i.putExtra("cDate", startDateText);
                                i.putExtra("eDate", endDateText);
                                i.putExtra("cntry", "other");

                                startActivity(i);
                            }


                        }
                    }, 1000L);


                }
            }
        });

        // Applies the same rule as afterTextChanged once to any text already in the field, because
        // the watcher fires only on later edits.
        selectedAmount = smsCountEdit.getText().toString().trim();

        if (!selectedAmount.equals("")) //check if it contains value or not (true or false)
        {

            // The button appears only from 3000 upward, and its label is the count times 0.18
            // printed as a double, so 3000 shows about 540. 2999 hides the button and labels it
            // Continue.
            if (Integer.parseInt(selectedAmount) >= 3000) {
                amountButton.setVisibility(View.VISIBLE);
                amountButton.setText("Pay Rs " + Integer.parseInt(selectedAmount) * 0.18);
            } else {
                amountButton.setText("Continue");
                amountButton.setVisibility(View.GONE);
            }




        } else {
            amountButton.setVisibility(View.GONE);
        }
        smsCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // parseInt below expects the trimmed field to hold digits within int range; an
                // empty field only hides the button.
                selectedAmount = smsCountEdit.getText().toString().trim();


                if (!selectedAmount.equals("")) //check if it contains value or not (true or false)
                {

                    if (Integer.parseInt(selectedAmount) >= 3000) {
                        amountButton.setVisibility(View.VISIBLE);
                        amountButton.setText("Pay Rs " + Integer.parseInt(selectedAmount) * 0.18);
                    } else {
                        amountButton.setText("Continue");
                        amountButton.setVisibility(View.GONE);
                    }


                } else {
                    amountButton.setVisibility(View.GONE);

                }


            }
        });

        amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                final Date currentDate = new Date();
                final String startDateText = dateFormat.format(currentDate);

                final String endDateText = addDays(startDateText, 365);

                // Only a Pay label proceeds, and the watcher sets that label only for counts of
                // 3000 or more. The price is recomputed from selectedAmount at click time rather
                // than read from the label.
                if (amountButton.getText().toString().contains("Pay")) {
                    selectedPrice = String.valueOf(Integer.parseInt(selectedAmount) * 0.18);

                    ProgressDialog progressDialog = new ProgressDialog(Subscription.this);
                    progressDialog.setTitle(getResources().getString(R.string.pls_wait));
                    progressDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();

                            // SMS packs go to PaymentOption only when country is India; any other
                            // value, including an empty one before the reply, shows an error
                            // message through AddMember.showMessage.
                            if (country.equalsIgnoreCase("India")) {
                                Intent i = new Intent(getBaseContext(), PaymentOption.class);
                                i.putExtra("planId", "sms");
                                i.putExtra("planType", "SMS");
                                i.putExtra("planPrice", selectedPrice);
                                i.putExtra("planDetails", "Free Support");
                                i.putExtra("planDays", selectedAmount);
                                i.putExtra("planShowDays", selectedAmount);
                                i.putExtra("cDate", startDateText);
                                i.putExtra("eDate", endDateText);
                                i.putExtra("cntry", "India");

                                startActivity(i);
                            } else {
                                AddMember.showMessage(Subscription.this, getResources().getString(R.string.srvc_nt_alvbl_in_ur_cntry), "e");
                            }


                        }
                    }, 1000L);


                }
            }
        });

        // Starting state for plan mode: offline shows the no-internet layout and loads nothing,
        // while online hides it and starts loadSubscription.
        boolean isConnected = isNetworkAvailable();

        if (!isConnected) {
            noInternetLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetLayout.setVisibility(View.GONE);
            loadSubscription(libraryId);

        }

    }

    /**
     * True only when an active network exists and reports itself connected; this does not check
     * whether the server answers.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }


    /**
     * c selects which price keys are read and is passed on to PlanAdapter, and ap names the active
     * plan used for the scroll. The only caller is the loadSubscription success path, after
     * country is set.
     */
    private void loadPlans(final String c, final String ap) {
        // A new list on each call, so a retry replaces the previous plans instead of appending to
        // them.
        planItems = new ArrayList<PlanItem>();
        // The spinner shows and the list hides until either listener below runs, and both of them
        // hide the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        planList.setVisibility(View.GONE);

        Map<String, String> stringMap = new HashMap<>();

        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/purchase_plan.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progressBar.setVisibility(View.GONE);
                        planList.setVisibility(View.VISIBLE);
                        noInternetLayout.setVisibility(View.GONE);

                        for (int i = 0; i < response.length(); i++) {

                            PlanItem planItem = new PlanItem();

                            try {

                                JSONObject result = response.getJSONObject(i);

                                // India reads disc_price, o_price and off_price; any other country
                                // reads the same keys with an _O suffix.
                                if (c.equalsIgnoreCase("India")) {
                                    planItem.setDiscountPrice(result.getString("disc_price"));
                                    planItem.setOriginalPrice(result.getString("o_price"));
                                    planItem.setOffPrice(result.getString("off_price"));
                                } else {
                                    planItem.setDiscountPrice(result.getString("disc_price_O"));
                                    planItem.setOriginalPrice(result.getString("o_price_O"));
                                    planItem.setOffPrice(result.getString("off_price_O"));
                                }

                                planItem.setName(result.getString("name"));
                                planItem.setNiceName(result.getString("nicename"));
                                planItem.setDays(result.getString("days"));
                                planItem.setDayStatement(result.getString("day_stmt"));
                                planItem.setContent(result.getString("content"));


                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                            // Added even when a key was missing and the try block stopped early,
                            // so the list has one item per response element, some possibly partly
                            // filled.
                            planItems.add(planItem);
                        }

                        planAdapter = new PlanAdapter(Subscription.this, planItems, Subscription.this, c);
                        planList.setAdapter(planAdapter);

                        // scroll to the currently active plan
                        if (ap.equalsIgnoreCase("month")) {
                            // Positions are fixed per plan name, so quarterly scrolls to index 2
                            // and platinum to 6; any other name, including an empty one, leaves
                            // the list at its start.
                            planList.scrollToPosition(1);
                        } else if (ap.equalsIgnoreCase("quarterly")) {
                            planList.scrollToPosition(2);
                        } else if (ap.equalsIgnoreCase("starter")) {
                            planList.scrollToPosition(3);
                        } else if (ap.equalsIgnoreCase("business")) {
                            planList.scrollToPosition(4);
                        } else if (ap.equalsIgnoreCase("gold")) {
                            planList.scrollToPosition(5);
                        } else if (ap.equalsIgnoreCase("platinum")) {
                            planList.scrollToPosition(6);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                planList.setVisibility(View.GONE);

                // Separates lost connectivity, which brings back the retry layout, from any other
                // failure, which shows a generic error message and leaves the list hidden.
                boolean isConnected = isNetworkAvailable();

                if (!isConnected) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    AddMember.showMessage(Subscription.this, "Something Went Wrong", "e");
                }

            }
        }, stringMap);


        // Every call uses the screen's one RequestQueue, stopped when the screen is destroyed.
        ScreenQueue.of(Subscription.this).add(request);
    }


    private void setupSlider() {

        // The keys only label the loop; HashMap iteration order is unspecified, so insertion order
        // does not fix the slide order.
        HashMap<String, Integer> url_maps = new HashMap<String, Integer>();
        url_maps.put("Lib 1", R.drawable.slider1);
        url_maps.put("Lib 2", R.drawable.slider2);

        for (String name : url_maps.keySet()) {

            PlanSliderView textSliderView = new PlanSliderView(this);
            textSliderView
                    .image(url_maps.get(name));

            textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);

            //add your extra information
            textSliderView.bundle(new Bundle());

            textSliderView.getBundle().putString("extra", "");

            topSlider.addSlider(textSliderView);

        }

        // Stack transition, centred bottom indicator and description animation apply to every
        // slide added above.
        topSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
        topSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        topSlider.setCustomAnimation(new DescriptionAnimation());

        // Each slide stays for 6000 ms before the slider moves on.
        topSlider.setDuration(6000);

    }

    @Override
    public void onPlanSelected(String planid, String plantype, String planprice, String planname, String plandays, String planshowdays, String plandetails) {

        // Stored in fields because the delayed runnable reads them one second later.
        planId = planid;
        planType = plantype;
        planPrice = planprice;
        planDays = plandays;
        planDetails = plandetails;

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final Date currentDate = new Date();
        startDate = dateFormat.format(currentDate);

        // plandays must be an integer string for parseInt; with 30, addDays returns a date 29 days
        // after the start.
        endDate = addDays(startDate, Integer.parseInt(plandays));

        final ProgressDialog progressDialog = new ProgressDialog(Subscription.this);
        progressDialog.setTitle("Please wait..");
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressDialog.dismiss();

                // An empty country, as before any successful loadSubscription reply, opens no
                // payment screen and only shows a toast.
                if (country.equals("")) {
                    Toast.makeText(Subscription.this, "Sorry! Try Again or Contact Us", Toast.LENGTH_SHORT).show();
                } else {

                    if (country.equalsIgnoreCase("India")) {
                        // Unlike the SMS and WhatsApp paths, planShowDays here comes from its own
                        // argument rather than repeating planDays.
                        Intent i = new Intent(getBaseContext(), PaymentOption.class);
                        i.putExtra("planId", planId);
                        i.putExtra("planType", planType);
                        i.putExtra("planPrice", planPrice);
                        i.putExtra("planDetails", planDetails);
                        i.putExtra("planDays", planDays);
                        i.putExtra("planShowDays", planshowdays);
                        i.putExtra("cDate", startDate);
                        i.putExtra("eDate", endDate);
                        i.putExtra("cntry", "India");

                        startActivity(i);
                    } else {

                        Intent i = new Intent(getBaseContext(), PaymentOption.class);
                        i.putExtra("planId", planId);
                        i.putExtra("planType", planType);
                        i.putExtra("planPrice", planPrice);
                        i.putExtra("planDetails", planDetails);
                        i.putExtra("planDays", planDays);
                        i.putExtra("planShowDays", planshowdays);
                        i.putExtra("cDate", startDate);
                        i.putExtra("eDate", endDate);
                        i.putExtra("cntry", "other");

                        startActivity(i);


                    }

                }

            }
        }, 1000L);


    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    private void loadSubscription(final String id) {

        Map<String, String> stringMap = new HashMap<>();
        // The only parameter sent; getParams below returns this map, which Volley encodes as the
        // POST body.
        stringMap.put("library_id", id);

        Request<String> request = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/get_sub_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String server_response) {

                JsonResponseParser jsonResponseParser = new JsonResponseParser(server_response);
                JSONObject response = jsonResponseParser.parse();

                // error stays null when the key is absent, and the null-safe equals then skips the
                // whole block, so only an explicit "false" applies the reply.
                String error = null;
                try {
                    if (response.has("error")) {
                        error = response.getString("error");
                    }
                    if ("false".equals(error)) {

                        country = response.getString("country");

                        // prices outside India are in dollars
                        if (!country.equalsIgnoreCase("India")) {
                            price2k = "3";
                            price5k = "7";
                            price10k = "12";
                            price25k = "26";
                            price50k = "42";
                            currency = "$";
                        }

                        // Refreshes the WhatsApp label once currency and price2k are final, for
                        // example Pay $3 outside India.
                        whatsappPayButton.setText("Pay " + currency + price2k);

                        SharedPreferences sharedPreferences1 = getSharedPreferences("selectedLib", 0);
                        SharedPreferences.Editor editor = sharedPreferences1.edit();

                        // A success status stores the trimmed subscription id, order id and
                        // payment mode; any other status blanks those three keys.
                        if (response.getString("status").trim().equalsIgnoreCase("success")) {
                            String subproid = response.getString("sub_pro_id").trim();
                            String suborderid = response.getString("sub_id").trim();
                            String payment_mode = response.getString("payment_mode").trim();

                            editor.putString("user_Sub_ID", subproid);
                            editor.putString("user_Sub_Ord_ID", suborderid);
                            editor.putString("user_Sub_P_Mode", payment_mode);

                            if (!response.getString("expiry_date").equals("")) {
                                // Keeps the text before the first space, dropping any time part;
                                // an empty expiry leaves any stored value unchanged.
                                editor.putString("user_Sub_Expire", response.getString("expiry_date").split(" ")[0]);
                            }

                        } else {

                            editor.putString("user_Sub_ID", "");
                            editor.putString("user_Sub_Ord_ID", "");
                            editor.putString("user_Sub_P_Mode", "");

                            if (!response.getString("expiry_date").equals("")) {
                                editor.putString("user_Sub_Expire", response.getString("expiry_date").split(" ")[0]);
                            }
                        }

                        // Written in both branches from the untrimmed sub_pro_id, unlike
                        // user_Sub_ID, which is trimmed and blanked on a non-success status.
                        editor.putString("user_last_plan", response.getString("sub_pro_id"));
                        // apply commits asynchronously, so the activity does not wait on the disk
                        // write.
                        editor.apply();

                        // Plans load only after country is known, since loadPlans picks its price
                        // keys from it.
                        loadPlans(country, response.getString("active_plan"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return stringMap;
            }
        };

        // retry rethrows the error, so Volley does not resend after a failure or timeout, and each
        // attempt waits up to 50000 ms.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError exception) throws VolleyError {
                throw exception;
            }
        });


        // The screen's one queue, as in loadPlans.
        ScreenQueue.of(Subscription.this).add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Adds days to a date string, counting the start day as the first day.
    private String addDays(String dateInString, int days) {

        // Same pattern the callers format with; on a parse failure the input string is returned
        // unchanged.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = sdf.parse(dateInString);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // With days = 1 the date stays the same, and with 365 it moves 364 days; Calendar
            // rolls months and years over as needed.
            c.add(Calendar.DATE, days - 1);
            return sdf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInString;

    }
}
