/*
 * Shows a library's details screen built from a LibraryModel passed in the launching intent: name,
 * address, contact shortcuts, a top image slider and an enquiry form. onCreate binds the views and
 * copies phone, memberId, libraryId and plans out of the model. It then requests slider images
 * from the server and falls back to two bundled images if that request errors. The enquiry form
 * can reveal a plan list whose adapter calls back into addPlan and removePlan, which keep
 * selectedPlansText and selectedPlans in step. Submitting checks the three inputs and trims the
 * selection string before showing a message.
 */
package com.fenbevex.golibrary.allOrg.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.PlanSliderView;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.library.details.model.LibraryModel;
import com.fenbevex.golibrary.common.plan.Plan;
import com.fenbevex.golibrary.library.details.plans.PlanAdapter;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both PlanAdapter listener interfaces, so the adapter created in the plan-list handler
 * reports selections straight back to this activity.
 */
public class LibDetails extends AppCompatActivity implements PlanAdapter.PlanClickListener, PlanAdapter.PlanActionListener {
    LibraryModel libDetails;
    ProgressBar progressBar;
    TextView tvName, tvAddress, enquireNowView, enquirePlanView, submitEnquiryView;
    /**
     * phone, memberId and libraryId come from the intent's model and stay null without it;
     * contactMode stays null until a radio button is tapped, even though the call radio starts
     * checked.
     */
    String phone, memberId, libraryId, contactMode;
    /**
     * selectedPlansText holds the chosen plan ids, each preceded by a comma, for example ",12,7".
     */
    String title = "", selectedPlansText = "";
    SliderLayout slider;
    NestedScrollView scrollView;
    HashMap<String, String> sliderImages;
    LinearLayout callLayout, whatsappLayout, smsLayout, shareLayout, enquireForm;
    EditText nameInput, mobileInput, emailInput;
    RecyclerView plansRecycler;
    RadioButton callRadio, messageRadio, whatsappRadio;
    /**
     * Rebuilt from selectedPlansText on every add or remove; a leading comma yields a leading
     * empty element, so ",12,7" gives ["", "12", "7"].
     */
    List<String> selectedPlans = new ArrayList<String>();
    /**
     * Empty unless the model carries a non-empty plan list; its size decides whether the plan
     * enquiry option is shown.
     */
    List<Plan> plans;
    PlanAdapter planAdapter;

    /**
     * Fills the slider with two bundled drawables when the server request errors; the names sit in
     * a HashMap, so the slide order follows the map's iteration order, not insertion order.
     */
    private void loadDefaultSlider() {
        HashMap<String, Integer> files = new HashMap<>();
        files.put("lib", R.drawable.slider1);
        files.put("lib 2", R.drawable.slider2);
        for (String name : files.keySet()) {
            PlanSliderView textSliderView = new PlanSliderView(this);
            textSliderView.image(files.get(name));
            textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", "");
            slider.addSlider(textSliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Stack);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.setDuration(6000L);
    }

    /**
     * Posts memberId and libraryId to the view_slider endpoint and adds one slide per chosen
     * object, recording which branch ran under sliderType in the appDash preferences.
     */
    private void loadSlidersFromServer() {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("muid", memberId);
        jsonParams.put("library_id", libraryId);
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // With more than four entries, only those before the last four are shown
                int count = response.length() > 4 ? response.length() - 4 : 0;
                // Example: 6 entries give count 2, so objects 0 and 1 become slides and "mng" is
                // stored; with 4 or fewer entries the else branch shows all of them and stores
                // "def".
                if (count > 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("appDash", MODE_PRIVATE).edit();
                    editor.putString("sliderType", "mng");
                    editor.apply();
                    for (int i = 0; i < count; i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            String sliderName = obj.getString("name");
                            // Spaces in the file name become %20 so the URL under upload/slider/
                            // stays valid; slider1 is set as the slide's empty-state image.
                            String url = ApiConstants.BASE_URL + "upload/slider/" + obj.getString("image").replace(" ", "%20");
                            // A fresh one-entry map is made per object, so the inner loop runs
                            // once per entry; a JSONException from a missing name or image skips
                            // only that entry.
                            sliderImages = new HashMap<>();
                            sliderImages.put(sliderName, url);
                            for (String name : sliderImages.keySet()) {
                                PlanSliderView textSliderView = new PlanSliderView(LibDetails.this);
                                textSliderView.image(sliderImages.get(name));
                                textSliderView.empty(R.drawable.slider1);
                                textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle().putString("extra", "");
                                slider.addSlider(textSliderView);
                            }
                            slider.setPresetTransformer(SliderLayout.Transformer.Stack);
                            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            slider.setCustomAnimation(new DescriptionAnimation());
                            slider.setDuration(6000L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("appDash", MODE_PRIVATE).edit();
                    editor.putString("sliderType", "def");
                    editor.apply();
                    // An empty response adds no slides here, and the bundled defaults are not
                    // loaded in that case.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            String sliderName = obj.getString("name");
                            String url = ApiConstants.BASE_URL + "upload/slider/" + obj.getString("image").replace(" ", "%20");
                            sliderImages = new HashMap<>();
                            sliderImages.put(sliderName, url);
                            for (String name : sliderImages.keySet()) {
                                PlanSliderView textSliderView = new PlanSliderView(LibDetails.this);
                                textSliderView.image(sliderImages.get(name));
                                textSliderView.empty(R.drawable.slider1);
                                textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle().putString("extra", "");
                                slider.addSlider(textSliderView);
                            }
                            slider.setPresetTransformer(SliderLayout.Transformer.Stack);
                            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            slider.setCustomAnimation(new DescriptionAnimation());
                            slider.setDuration(6000L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error delivered by Volley, including a timeout, puts the two bundled images
                // in the slider.
                loadDefaultSlider();
            }
        }, jsonParams);
        // Each attempt may take 500000 ms, and retry rethrows the error at once, so Volley makes a
        // single attempt and passes any failure to the error listener above.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(LibDetails.this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_lib_details);

        progressBar = findViewById(R.id.pbOption);
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);

        callLayout = findViewById(R.id.ll_call);
        whatsappLayout = findViewById(R.id.ll_whatsapp);
        smsLayout = findViewById(R.id.ll_sms);
        shareLayout = findViewById(R.id.ll_share);

        enquireNowView = findViewById(R.id.tv_enquire_now);

        nameInput = findViewById(R.id.et_name);
        mobileInput = findViewById(R.id.et_mobile);
        emailInput = findViewById(R.id.et_email);
        enquirePlanView = findViewById(R.id.tv_enquire_plan);
        submitEnquiryView = findViewById(R.id.tv_submit_enquiry);
        plansRecycler = findViewById(R.id.rv_plans);

        callRadio = findViewById(R.id.rb_call);
        messageRadio = findViewById(R.id.rb_message);
        whatsappRadio = findViewById(R.id.rb_whatsapp);

        enquireForm = findViewById(R.id.ll_enq_form);
        scrollView = findViewById(R.id.scroll_view);

        plans = new ArrayList<>();

        // The model is read only when the extra is present; otherwise name, address, phone and ids
        // stay unset and plans stays empty.
        if (getIntent().getSerializableExtra("libDetails") != null) {
            libDetails = (LibraryModel) getIntent().getSerializableExtra("libDetails");
            if (libDetails != null) {
                title = libDetails.getName();

                tvName.setText(title);
                // requireNonNull throws if the activity's theme provides no action bar.
                Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                // Produces "Address, City" on the first line and "State (Pin)" on the second.
                tvAddress.setText(libDetails.getAddress() + ", " + libDetails.getCity() + "\n" + libDetails.getState() + " (" + libDetails.getPinCode() + ")");

                phone = libDetails.getPhone();
                memberId = libDetails.getMemberId();
                libraryId = libDetails.getLibraryId();

                // A null or empty plan list keeps the empty list created above, so plans is never
                // null.
                if (libDetails.getPlans() != null && libDetails.getPlans().size() > 0) {
                    plans = libDetails.getPlans();
                }
            }
        }



        // On click listeners
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        });

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the WhatsApp send link with the digits 91 prepended to phone and an empty
                // text parameter.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + "91" + phone + "&text=" + ""));
                startActivity(sendIntent);
            }
        });

        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a default SMS app the intent is pinned to it; when that lookup returns
                // null, the system picks any app accepting text/plain. The address extra carries
                // the recipient number.
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(LibDetails.this);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.putExtra("address", phone);

                if (defaultSmsPackageName != null) {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
                startActivity(sendIntent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Need to code for this
                AddMember.showMessage(LibDetails.this, getResources().getString(R.string.under_development), "i");
            }
        });

        enquireNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enquireForm.setVisibility(View.VISIBLE);
                enquireNowView.setVisibility(View.GONE);
                // Posting defers the scroll until the form just made visible has been laid out;
                // run inline, nameInput.getBottom would still reflect the hidden layout.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, nameInput.getBottom());
                    }
                });
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        plansRecycler.setLayoutManager(linearLayoutManager);

        enquirePlanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and a new adapter are set up only when the recycler is hidden; nothing
                // in this class hides it again, so later taps do nothing.
                if (plansRecycler.getVisibility() == View.GONE) {
                    enquirePlanView.setText(getResources().getString(R.string.slct_pln_to_enq));
                    plansRecycler.setVisibility(View.VISIBLE);
                    planAdapter = new PlanAdapter(LibDetails.this, plans, LibDetails.this, "", LibDetails.this);
                    plansRecycler.setAdapter(planAdapter);
                }
            }
        });

        // slider must be assigned before the request starts, since both response paths add slides
        // to it.
        slider = findViewById(R.id.top_slider);
        loadSlidersFromServer();

        // Animates the progress value from 0 to 9 over one second, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 9);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        progressBar.clearAnimation();

        enquireForm.setVisibility(View.GONE);

        if (plans.size() > 0)
            enquirePlanView.setVisibility(View.VISIBLE);
        else
            enquirePlanView.setVisibility(View.GONE);

        callRadio.setChecked(true);

        // Each radio click sets contactMode and unchecks the other two by hand, keeping exactly
        // one checked.
        callRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactMode = "call";
                callRadio.setChecked(true);
                messageRadio.setChecked(false);
                whatsappRadio.setChecked(false);
            }
        });

        messageRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactMode = "message";
                callRadio.setChecked(false);
                messageRadio.setChecked(true);
                whatsappRadio.setChecked(false);
            }
        });

        whatsappRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactMode = "whatsapp";
                callRadio.setChecked(false);
                messageRadio.setChecked(false);
                whatsappRadio.setChecked(true);
            }
        });

        // Fields are checked in the order name, mobile, email, and only the first empty one is
        // reported; only emptiness is tested.
        submitEnquiryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.getText().toString().isEmpty()) {
                    AddMember.showMessage(LibDetails.this, getResources().getString(R.string.entr_name), "e");
                } else if (mobileInput.getText().toString().isEmpty()) {
                    AddMember.showMessage(LibDetails.this, getResources().getString(R.string.entr_nmbr), "e");
                } else if (emailInput.getText().toString().isEmpty()) {
                    AddMember.showMessage(LibDetails.this, getResources().getString(R.string.entr_eml), "e");
                } else {
                    // Drops the leading comma that addPlan writes, so ",12,7" becomes "12,7";
                    // substring(0, 0) is empty, so only the first character goes.
                    if (!selectedPlansText.equals("")){
                       if (Character.toString(selectedPlansText.charAt(0)).equals(","))
                           selectedPlansText = selectedPlansText.substring(0, 0) + selectedPlansText.substring(1);
                    }
                    // Once the checks pass, only an informational message is shown; the inputs and
                    // plan ids are not sent from this method.
                    AddMember.showMessage(LibDetails.this, getResources().getString(R.string.soon), "i");
                }
            }
        });


    }

    @Override
    public void onPlanUpdated(String count, String id) {
    }

    @Override
    public void addPlan(String planId) {
       // Padding with commas matches whole ids only: with text ",12", adding "1" tests ",12," for
       // ",1,", finds none, and appends to give ",12,1". Adding an id already present changes
       // nothing.
       if (!(selectedPlansText + ",").contains("," + planId + ",")) {
           selectedPlansText += "," + planId;
           selectedPlans = new ArrayList<>();
           String[] splitedString = selectedPlansText.split(",");
           selectedPlans.addAll(Arrays.asList(splitedString));
       }
    }

    @Override
    public void removePlan(String planId) {
        // Example: removing "12" from ",12,1" pads to ",12,1,", replaces ",12," with "," to get
        // ",1,", then drops the trailing comma to leave ",1". Removing "1" then leaves "", which
        // splits to one empty string. An absent id is ignored.
        if ((selectedPlansText + ",").contains("," + planId + ",")) {
            String padded = (selectedPlansText + ",").replace("," + planId + ",", ",");
            selectedPlansText = padded.substring(0, padded.length() - 1);
            selectedPlans = new ArrayList<>();
            String[] splitedString = selectedPlansText.split(",");
            selectedPlans.addAll(Arrays.asList(splitedString));
        }
    }
}
