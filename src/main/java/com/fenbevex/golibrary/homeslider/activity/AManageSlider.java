/*
 * Activity that lists a library's home-screen sliders in two lists, lets rows be deleted, hidden
 * or shown, and records which of the two slider sets is chosen. onCreate reads session and library
 * ids from preferences, prepares both RecyclerViews and calls loadSliders, which posts to
 * view_slider.php and splits the returned array between the default and the managed list. Row
 * actions come back through SliderActionListener into updateSlider, which posts to
 * update_slider.php and, on success, clears both lists and calls loadSliders again. Two check
 * boxes act as an exclusive pair, and each change writes "def" or "mng" under sliderType in the
 * appDash preferences, which onCreate reads back to set the starting state. Back and up navigation
 * both open MainActivity and finish this screen.
 */
package com.fenbevex.golibrary.homeslider.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.homeslider.adapter.SliderAdapter;
import com.fenbevex.golibrary.homeslider.adapter.SliderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to both SliderAdapter instances as their action listener, so a row's delete, hide or show
 * reaches updateSlider with that row's id.
 */
public class AManageSlider extends AppCompatActivity implements SliderAdapter.SliderActionListener {

    /**
     * Session uid from appSession preferences, sent only as log_by when updating a slider.
     */
    String userId;

    /**
     * Sent as muid in both the load and the update request, and is an empty string when no session
     * value is stored.
     */
    String memberUid;
    /**
     * Selected library id from selectedLib preferences, sent as library_id in both requests.
     */
    String libraryId;
    /**
     * Rows built from the trailing four response entries; loadSliders only appends, so
     * updateSlider clears this list before reloading.
     */
    List<SliderData> defaultSliders;

    RecyclerView defaultSliderList;

    /**
     * Recreated and rebound to defaultSliderList on every successful load response.
     */
    SliderAdapter defaultSliderAdapter;

    List<SliderData> manageSliders;

    RecyclerView manageSliderList;

    /**
     * Stays null until a response has more than four entries, which is why updateSlider checks it
     * before notifying.
     */
    SliderAdapter manageSliderAdapter;

    ProgressBar defaultProgress;
    ProgressBar manageProgress;

    LinearLayout mainLayout;

    TextView addSliderText;


    CheckBox defaultCheckBox;
    CheckBox manageCheckBox;

    /**
     * Saved choice read in onCreate: "def" checks the default box, and any other value, including
     * the empty fallback, checks the managed box.
     */
    String sliderType="";


    /**
     * Writes the current state of the pair under sliderType in appDash, with apply saving in the
     * background; if neither box is checked nothing is written.
     */
    private void saveSliderType() {

        if (manageCheckBox.isChecked()) {
            SharedPreferences sharedPreferences = getSharedPreferences("appDash", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sliderType", "mng");
            editor.apply();
        }
        if (defaultCheckBox.isChecked()) {
            SharedPreferences sharedPreferences = getSharedPreferences("appDash", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sliderType", "def");
            editor.apply();
        }

    }

    private void loadSliders() {

        // Both bars stay visible until the single request finishes, since one response fills both
        // lists.
        defaultProgress.setVisibility(View.VISIBLE);
        manageProgress.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("muid", memberUid);
        map.put("library_id", libraryId);

        // The helper request receives muid and library_id through map, and its callbacks fill the
        // lists when the response arrives.
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                defaultProgress.setVisibility(View.GONE);
                manageProgress.setVisibility(View.GONE);

                // The last four entries are the default sliders, the ones before them were added
                int totalSlider=0;
                // Example: 6 entries give totalSlider 2, so indices 0 and 1 become managed rows
                // and 2 to 5 default rows; 4 or fewer entries give no managed rows.
                if (response.length()>4){
                    totalSlider=response.length()-4;
                }


                if (totalSlider>0){
                    for (int i = 0; i < totalSlider; i++) {
                        SliderData sliderData = new SliderData();
                        try {
                            // A missing key or non-object entry throws JSONException, which skips
                            // only this entry while the loop goes on with the next index.
                            JSONObject jsonObject = response.getJSONObject(i);
                            sliderData.setId(jsonObject.getString("id"));
                            sliderData.setName(jsonObject.getString("name"));
                            sliderData.setHeading(jsonObject.getString("heading"));
                            sliderData.setHeading1(jsonObject.getString("heading1"));

                            // Only the exact string "1" maps to Showing; "0" or any other value is
                            // shown as Hidden.
                            if (jsonObject.getString("show").equals("1")) {
                                sliderData.setStatus("Showing");
                            } else {
                                sliderData.setStatus("Hidden");
                            }
                            String imageName = jsonObject.getString("image");
                            // The API returns only the file name, so the full image URL is built
                            // from the base URL and the upload/slider/ folder.
                            String imageURL = ApiConstants.BASE_URL + "upload/slider/" + imageName;
                            sliderData.setImageUrl(imageURL);
                            // Added only once every field was read, so no half-filled slider is
                            // listed for delete, hide or show.
                            manageSliders.add(sliderData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Created only inside this branch, so with no managed entries the managed list
                    // keeps whatever adapter it already had, or none.
                    manageSliderAdapter = new SliderAdapter(AManageSlider.this, manageSliders, "added", AManageSlider.this);
                    manageSliderList.setAdapter(manageSliderAdapter);
                }





                // Always reads the last four entries. With fewer than four, the first indices are
                // negative, getJSONObject throws, the catch logs it, and that entry is skipped.
                for (int i = response.length()-4; i < response.length(); i++) {
                    SliderData sliderData = new SliderData();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        sliderData.setId(jsonObject.getString("id"));
                        sliderData.setName(jsonObject.getString("name"));
                        sliderData.setHeading(jsonObject.getString("heading"));
                        sliderData.setHeading1(jsonObject.getString("heading1"));

                        if (jsonObject.getString("show").equals("1")) {
                            sliderData.setStatus("Showing");
                        } else {
                            sliderData.setStatus("Hidden");
                        }
                        String imageName = jsonObject.getString("image");
                        String imageURL = ApiConstants.BASE_URL + "upload/slider/" + imageName;
                        sliderData.setImageUrl(imageURL);
                        defaultSliders.add(sliderData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Bound even when some entries failed to parse, so the default list shows whatever
                // rows were read.
                defaultSliderAdapter = new SliderAdapter(AManageSlider.this, defaultSliders, "def", AManageSlider.this);
                defaultSliderList.setAdapter(defaultSliderAdapter);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                // On failure both lists are left as they were; after an update they were already
                // cleared, so both then show empty.
                AddMember.showMessage(AManageSlider.this, getResources().getString(R.string.no_data_found), "e");
                defaultProgress.setVisibility(View.GONE);
                manageProgress.setVisibility(View.GONE);

            }
        }, map);

        // Volley reads the timeout in milliseconds, so 500000 allows about 500 seconds; retry
        // rethrows the error, so a timed-out request fails at once instead of being resent.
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
        ScreenQueue.of(AManageSlider.this).add(request);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up always opens a fresh MainActivity and finishes this one, as onBackPressed does, with
        // a left-slide transition.
        Intent i = new Intent(AManageSlider.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();


        return super.onSupportNavigateUp();
    }

    /**
     * Handles the actions "delete", "hide" and "show" from an adapter row. The dialog is dismissed
     * in the two branches of the parsed response and in the error handler, which also shows a
     * message.
     */
    @Override
    public void updateSlider(final String id, final String action) {
        // The dialog is a local captured by the callbacks, so each update call gets its own
        // dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        // 1 = POST
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/update_slider.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonResponseParser jp = new JsonResponseParser(response);
                JSONObject jsonObject = jp.parse();
                try {
                    // The API reports status as the string "false" under error; any other value is
                    // treated as failure and its error_msg is shown.
                    if (jsonObject.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        // loadSliders appends to these lists, so without clearing them each reload
                        // would list every row twice.
                        manageSliders.clear();
                        defaultSliders.clear();

                        // The adapters still hold these same list objects, now empty, until
                        // loadSliders binds new ones, so they must be told the data changed.
                        if (manageSliderAdapter != null) {
                            manageSliderAdapter.notifyDataSetChanged();
                        }
                        defaultSliderAdapter.notifyDataSetChanged();

                        // Reloads for every action; a hidden or shown row gets its new status text
                        // only from this fresh data.
                        loadSliders();

                        // Only a delete gets a snackbar, tinted with colorAccent and white text.
                        if (action.equals("delete")) {
                            Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(mainLayout, "Well Done! Deleted Successfully.", com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();

                            sbView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(AManageSlider.this, R.color.colorAccent));
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.show();
                        }
                    } else {
                        progressDialog.dismiss();
                        String errorMsg = jsonObject.getString("error_msg");
                        AddMember.showMessage(AManageSlider.this, errorMsg, "e");
                    }

                } catch (JSONException e) {
                    // Reached when error, or error_msg in the failure branch, is missing from the
                    // parsed object.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    AddMember.showMessage(AManageSlider.this, "Update failed. Please try again.", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AManageSlider.this, "Update failed. Please try again.", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Example for hide: id, muid, log_by and library_id plus type=show and show=0;
                // delete adds delete=id instead, and an unknown action sends only the four shared
                // keys.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("muid", memberUid);
                map.put("log_by", userId);
                map.put("library_id", libraryId);
                if (action.equals("delete")) {
                    map.put("delete", id);
                }
                if (action.equals("hide")) {
                    map.put("type", "show");
                    map.put("show", "0");
                }

                if (action.equals("show")) {
                    map.put("type", "show");
                    map.put("show", "1");
                }

                return map;
            }
        };

        // Same policy as in loadSliders: one attempt, with a timeout of about 500 seconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        ScreenQueue.of(AManageSlider.this).add(stringRequest);

    }


    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens MainActivity and finishes this
        // activity.
        Intent i = new Intent(AManageSlider.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_slider);

        // requireNonNull makes a missing action bar fail here with a NullPointerException rather
        // than at a later call.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_sldr));

        // Missing keys fall back to empty strings, which are then sent unchanged as request
        // parameters.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uid", "");
        memberUid = sharedPreferences.getString("muid", "");
        sharedPreferences.getString("permission", "");
        SharedPreferences libPrefs = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = libPrefs.getString("libId", "");

        SharedPreferences sharedPreferences1 = getSharedPreferences("appDash", Context.MODE_PRIVATE);
        // Read before the check boxes are set below, since the stored value decides which one
        // starts checked.
        sliderType=sharedPreferences1.getString("sliderType","");

        defaultProgress=findViewById(R.id.pbarDef);
        manageProgress=findViewById(R.id.pbarMng);
        defaultProgress.setVisibility(View.GONE);
        manageProgress.setVisibility(View.GONE);


        mainLayout = findViewById(R.id.mainll);
        addSliderText = findViewById(R.id.tv_addslider);
        //////////////////////////////////////default sliders

        defaultSliders = new ArrayList<>();
        defaultSliderList = findViewById(R.id.rv_defaultslider);
        defaultSliderList.setNestedScrollingEnabled(false);

        LinearLayoutManager lim = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        defaultSliderList.setLayoutManager(lim);

        /////////////////////////////manage sliders
        manageSliders = new ArrayList<>();
        manageSliderList = findViewById(R.id.rv_manageslider);

        LinearLayoutManager llm1 = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        manageSliderList.setLayoutManager(llm1);
        // Called only after both lists and both RecyclerViews exist, because the response callback
        // fills and binds them.
        loadSliders();


        defaultCheckBox=findViewById(R.id.chk_defslider);
        manageCheckBox=findViewById(R.id.chk_manageslider);



        // AAddSlider is started without finishing this screen.
        addSliderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AManageSlider.this, AAddSlider.class);
                startActivity(i);
            }
        });


        // These calls come before the listeners are attached, so restoring the saved state does
        // not write it back to preferences.
        if (sliderType.equals("def")){
            defaultCheckBox.setChecked(true);
            manageCheckBox.setChecked(false);
        }else {
            defaultCheckBox.setChecked(false);
            manageCheckBox.setChecked(true);
        }

        // The two listeners keep exactly one box checked. A check box only notifies on an actual
        // change, so each cross call stops after one step: checking default unchecks managed,
        // whose listener sets default to true, which it already is.
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked){
                   manageCheckBox.setChecked(false);
                   defaultCheckBox.setChecked(true);
               }else {
                   manageCheckBox.setChecked(true);
                   defaultCheckBox.setChecked(false);
               }
               // Runs after the pair has settled, so the saved value matches the box now checked;
               // the nested listener may already have saved the same value.
               saveSliderType();
            }
        });

        manageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    manageCheckBox.setChecked(true);
                    defaultCheckBox.setChecked(false);
                }else {
                    manageCheckBox.setChecked(false);
                    defaultCheckBox.setChecked(true);
                }
                // Example: checking managed saves "mng", which onCreate later reads to start with
                // the managed box checked.
                saveSliderType();
            }
        });





    }
}
