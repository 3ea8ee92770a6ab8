/*
 * Lists a library's plans for a member and lets the member send an enquiry for one of them.
 * onCreate takes the member's name, uid, address and phone and the library id from intent extras,
 * then calls loadPlans. loadPlans fills a PlanAdapter that reports taps back to this screen.
 * onPlanSelected asks for confirmation, then submitEnquiry posts the enquiry and shows the outcome
 * while the screen stays open. progressDialog is shared: each request replaces it with a new one,
 * and its listeners dismiss whichever one is current.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.common.plan.Plan;
import com.fenbevex.golibrary.plans.common.adapter.PlanAdapter;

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

public class MemPlan extends AppCompatActivity implements PlanAdapter.PlanClickListener, PlanAdapter.PlanActionListener {

    RecyclerView plansRecyclerView;
    List<Plan> plans;
    PlanAdapter plansAdapter;
    /**
     * onCreate overwrites these from the intent, so each becomes null when its extra is missing.
     */
    String memberName = "", memberUid = "", libraryId = "", address = "", phone = "";
    ProgressDialog progressDialog;

    /**
     * planId is the plan's "id" value as parsed in loadPlans and handed back by the adapter
     * through onPlanSelected.
     */
    private void submitEnquiry(final String planId){
        progressDialog = new ProgressDialog(MemPlan.this);
        progressDialog.show();
        // replaceAll applies only to the path literal, which holds no spaces, so the URL is
        // BASE_URL plus the path unchanged.
        String url = ApiConstants.BASE_URL + "api_v1/add_enquiry.php".replaceAll(" ", "%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject json = parser.parse();
                try {
                    String errorResult = json.getString("error");
                    // On success a message is shown and the screen stays open, so the member can
                    // pick another plan.
                    if (errorResult.equals("false")) {
                      AddMember.showMessage(MemPlan.this, getResources().getString(R.string.qry_submitted),"s");
                    } else {
                        String errorMessage = json.getString("error_msg");
                        // The isFinishing check keeps the dialog off a screen that is closing. The
                        // dialog is cancelable, and OK only dismisses it.
                        if (!isFinishing()) {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MemPlan.this, R.style.MyDialogTheme);
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setMessage(errorMessage);
                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            dialogBuilder.create().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(MemPlan.this, "Enquiry status could not be confirmed. Please try again.", "e");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(MemPlan.this, "Enquiry could not be sent. Please try again.", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the follow-up date below is
                // counted from the moment of sending.
                Map<String, String> parmas = new HashMap<>();
                parmas.put("name", memberName);
                parmas.put("number", phone);
                parmas.put("address", address);
                parmas.put("ientry", "Direct Enquiry by the member");
                parmas.put("iinq_type", "");
                parmas.put("icust_type", "");
                parmas.put("package", planId);
                // Adding one to DAY_OF_YEAR rolls over into the next month or year as needed, so
                // the last day of a month gives the first of the next. The follow-up time is fixed
                // at "12:00".
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, 1);
                Date dateAfterOneDay = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(dateAfterOneDay);
                parmas.put("ifollowup", date);
                parmas.put("ifollowuptime", "12:00");
                parmas.put("muid", memberUid);
                parmas.put("log_by", "");
                parmas.put("library_id", libraryId);

                return parmas;
            }
        };

        // The timeout is 50000 ms (50 s), and retry rethrows the error, so a failed enquiry is not
        // resent and goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                int socketTimeout = 50000;
                return socketTimeout;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(MemPlan.this).add(stringRequest);
    }
    private void loadPlans(){

        String url = ApiConstants.BASE_URL + "api_v1/view_plan.php";
        // A fresh list is started on each call, so a reload does not duplicate plans.
        plans = new ArrayList<>();
        progressDialog = new ProgressDialog(MemPlan.this);
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        // Plans are requested for this member uid and library id, both taken from the intent in
        // onCreate.
        params.put("muid",memberUid);
        params.put("library_id",libraryId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                // A row that fails to parse is skipped.
                for (int i=0;i< response.length();i++){

                    Plan plan = new Plan();
                    JSONObject json = null;
                    try {
                        json = response.getJSONObject(i);
                        plan.setId(json.getString("id"));
                        plan.setPlanName(json.getString("plan_name"));
                        plan.setType(json.getString("type"));
                        plan.setDuo(json.getString("duo"));
                        plan.setDescription(json.getString("description"));
                        plan.setPrice(json.getString("price"));
                        plans.add(plan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This screen is passed as the context and as both listener types, together with
                // the "memberplan" string.
                plansAdapter = new PlanAdapter(MemPlan.this,plans,MemPlan.this,"memberplan", MemPlan.this);
                plansRecyclerView.setAdapter(plansAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On error the list is hidden and the no-data message is shown; nothing on this
                // screen loads the plans again.
                plansRecyclerView.setVisibility(View.GONE);
                AddMember.showMessage(MemPlan.this,getResources().getString(R.string.no_data_found),"e");
            }
        },params);
        // Here the timeout is 500000 ms (500 s), ten times the enquiry timeout. retry again
        // rethrows, so nothing is resent.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                int socketTimeout = 500000;
                return socketTimeout;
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
        ScreenQueue.of(MemPlan.this).add(jsonArrayRequest);
    }


    @Override
    public void onPlanSelected(final String planId, String planType) {
        // Skipped while the screen is finishing. The dialog is not cancelable, so the member must
        // answer, and only yes sends the enquiry.
        if (!isFinishing()) {
            new AlertDialog.Builder(MemPlan.this, R.style.MyDialogTheme)
                    .setMessage(getResources().getString(R.string.cnfrm_enq_pln))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            submitEnquiry(planId);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onPlanOpen(String planId) {

    }
    @Override
    public void onPlanOption(String s) {

    }
    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow to onBackPressed, which only closes this screen.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {

            finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mem_plan);

        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.lib_pln));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getIntent().getStringExtra("mem_id");
        memberName = getIntent().getStringExtra("name");
        memberUid = getIntent().getStringExtra("muid");
        libraryId = getIntent().getStringExtra("lib_id");
        address = getIntent().getStringExtra("address");
        phone = getIntent().getStringExtra("phone");
        plansRecyclerView = (RecyclerView)findViewById(R.id.rv_plans);
        loadPlans();
    }}
