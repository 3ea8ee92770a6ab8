/*
 * Lists the selected library's plans, lets the user delete one and opens the add screen. onCreate
 * reads the session and library ids, sets up the list and calls loadPlans. loadPlans posts the ids
 * to the view endpoint and builds a new adapter from the returned array. The adapter reports
 * deletes through OnPlanActionListener; after the user confirms, deletePlan posts to the update
 * endpoint and, on success, calls loadPlans again. Swipe-to-refresh restarts the activity, and the
 * options menu offers adding a plan only when the stored permission contains "edit".
 */
package com.fenbevex.golibrary.planmaster.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.common.plan.Plan;
import com.fenbevex.golibrary.common.plan.PlanAdapter;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the listener to each new PlanAdapter built in loadPlans, so the adapter calls back
 * into onDelete.
 */
public class ManagePlan extends AppCompatActivity implements PlanAdapter.OnPlanActionListener{

    /**
     * Filled from preferences in onCreate; permission decides whether the add item appears in the
     * menu.
     */
    String logBy ="", memberUid = "", permission = "", libraryId = "";
    /**
     * Shared by the load, delete and add-plan flows; each one replaces it with a new dialog before
     * showing it.
     */
    ProgressDialog progressDialog;
    LinearLayout mainLayout;
    RecyclerView planList;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Both the adapter and the list are replaced on every load rather than updated in place.
     */
    PlanAdapter planAdapter;
    List< Plan > plans;

    @Override
    public void onDelete(String planId, String planName) {

        // Shows nothing while the activity is finishing.
        if (!ManagePlan.this.isFinishing()) {

            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(ManagePlan.this);
            confirmDialog.setTitle(getResources().getString(R.string.confirm) + "?");
            // The plan name is inserted after the resource text and followed by "' ?"; for a plan
            // named Gold the message ends with "Gold' ?".
            confirmDialog.setMessage(getResources().getString(R.string.dlt_exp_cnfrmtn) + planName + "' ?");
            confirmDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {

                    //delete plan
                    deletePlan(planId);
                }
            });
            confirmDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                }
            });
            // Not cancelable, so the dialog closes only when the user picks yes or no.
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }
    }

    /**
     * Deletes through the update endpoint by sending a "delete" field with the plan id instead of
     * "edit", together with the same session and library ids.
     */
    private void deletePlan(final String planId) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
            ApiConstants.BASE_URL + "api_v1/update_plan.php", new Response.Listener < String >  ()
            {
                @Override
                public void onResponse(String response) {

                    //dismiss progress
                    progressDialog.dismiss();

                    JsonResponseParser parser = new JsonResponseParser(response);
                    JSONObject serverResp = parser.parse();

                    try {
                        //get api response
                        if (serverResp.getString("error").equals("false")) {

                            //show success msg
                            AddMember.showMessage(ManagePlan.this,
                                    getResources().getString(R.string.pln_dlt_done), "s");

                            //reload plans
                            loadPlans();

                        } else {
                            // Rejection text comes from "error_msg" and is shown in a long
                            // snackbar anchored on the main layout.
                            String responseMsg = serverResp.getString("error_msg");

                            //show error msg
                            Snackbar.make(mainLayout, responseMsg, Snackbar.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when a rejection reply has no "error_msg" key, because
                        // getString throws for a missing key.
                        AddMember.showMessage(ManagePlan.this, "Could not delete plan, please try again", "e");
                    }
                }
            }
            ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    //hide pbar
                    progressDialog.dismiss();

                    //show error
                    AddMember.showMessage(ManagePlan.this,
                        "Could not delete plan, please try again", "e");
                }
            }){
            @Override
            protected Map< String , String > getParams() {
                Map< String, String> params = new HashMap < > ();
                params.put("delete", planId);
                params.put("muid", memberUid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);

                return params;
            }
        };

        //set retry policy
        int socketTimeOut = 500000;
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeOut;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };

        // Uses the same 500 s per attempt retry policy as the other requests here.
        request.setRetryPolicy(retryPolicy);
        ScreenQueue.of(ManagePlan.this).add(request);


    }

    /**
     * Hides the list and starts a new empty list before the request, so the old rows stay out of
     * view until a reply arrives.
     */
    private void loadPlans() {

        //hide plans
        planList.setVisibility(View.GONE);

        plans = new ArrayList< Plan >();

        //show p.b
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        //prepare data to param
        HashMap< String, String> params = new HashMap < > ();
        // The request carries only the member and library ids.
        params.put("muid", memberUid);
        params.put("library_id", libraryId);

        // JsonArrayRequest here is the project's helper class, which takes the params map as its
        // last argument; its listener receives the reply as a JSONArray of plan objects.
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_plan.php",
                new Response.Listener< JSONArray > () {
            @Override
            public void onResponse(JSONArray response) {

                //show plans
                planList.setVisibility(View.VISIBLE);

                //hide p.b
                progressDialog.dismiss();

                //start loop
                for (int i = 0; i < response.length(); i++) {

                    // A plan with a missing field is skipped.
                    Plan plan = new Plan();

                    try {

                        JSONObject plansObj = response.getJSONObject(i);

                        //read plan fields
                        plan.setId(plansObj.getString("id"));
                        plan.setPlanName(plansObj.getString("plan_name"));
                        plan.setType(plansObj.getString("type"));
                        // The duration is read from "duo", the same key AddPlan uses when it posts
                        // a plan.
                        plan.setDuration(plansObj.getString("duo"));
                        plan.setDescription(plansObj.getString("description"));
                        plan.setPrice(plansObj.getString("price"));

                        //add to list
                        plans.add(plan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                    //set data to adapter
                planAdapter = new PlanAdapter(getBaseContext(), plans, ManagePlan.this
                ,"plan");

                //set rv
                planList.setAdapter(planAdapter);


            }
        }, new Response.ErrorListener() {
            // A failed request leaves the list hidden and shows the no-data message, whereas an
            // empty array goes to onResponse and produces an empty adapter.
            @Override
            public void onErrorResponse(VolleyError error) {

                //hide progressdialog
                progressDialog.dismiss();

                //hid plans
                planList.setVisibility(View.GONE);

                //show error
                AddMember.showMessage(ManagePlan.this,
                    getResources().getString(R.string.no_data_found), "e");
            }
        }, params);

        //set retry policy
        int socketTimeOut = 500000;
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeOut;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        // Same one-attempt, 500 s policy as deletePlan, since retry rethrows the error.
        request.setRetryPolicy(retryPolicy);
        ScreenQueue.of(ManagePlan.this).add(request);
    }

    //override on back press
    @Override
    public void onBackPressed() {
        //start main activity
        Intent start = new Intent(this, MainActivity.class);
        // Back opens a new MainActivity and finishes this screen rather than returning to whatever
        // opened it.
        startActivity(start);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(ManagePlan.this, "");
        //set content view
        setContentView(R.layout.a_manage_plan);

        //set action bar title
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_pln));

        //get session details
        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = prefs.getString("uid", "");
        memberUid = prefs.getString("muid", "");
        // Read here before the menu is built, because the platform calls onCreateOptionsMenu after
        // onCreate.
        permission = prefs.getString("permission", "");

        SharedPreferences selectedLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId  = selectedLib.getString("libId", "");



        //views
        mainLayout = (LinearLayout) findViewById(R.id.mainll);
        planList = (RecyclerView) findViewById(R.id.rv_managePlan);
        planList.setNestedScrollingEnabled(false);

        //set layout manager
        planList.setLayoutManager(new LinearLayoutManager(getBaseContext(),
                LinearLayoutManager.VERTICAL, false));

        //fetch plans
        loadPlans();

        //initialize swipe to refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.
                OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //recreate activity
                        finish();
                        // Refresh restarts the activity with the same intent and no transition, so
                        // onCreate runs again and reloads the plans; the indicator is then
                        // switched off on the finishing instance.
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                        swipeRefresh.setRefreshing(false);
                    }
                });

        //recyclerview listeners
        planList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Calculate the scroll’s progress
                int firstRowTop = 0;

                if (recyclerView.getChildCount() == 0) {
                    firstRowTop = 0;
                } else {
                    firstRowTop = recyclerView.getChildAt(0).getTop();
                }
                // Enables pull-to-refresh only when the first attached row's top is at or below
                // the list's top edge, meaning the list is scrolled to its start. With no rows the
                // top counts as 0 and refresh stays enabled; a top of -40 after scrolling down
                // disables it.
                swipeRefresh.setEnabled(firstRowTop >= 0);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        //check permission to show menu items
        if (permission.contains("edit")) {
            // This is a substring match: any stored permission text that contains "edit" shows the
            // add item, and otherwise this method adds no items.
            inflater.inflate(R.menu.menu_add_item, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_addItem:

                //get view type
                SharedPreferences userDetails = getSharedPreferences("stViewType", MODE_PRIVATE);
                // The "stViewType" preference file and key hold the viewing mode, and "viewOnly",
                // compared ignoring case, blocks adding.
                String viewType = userDetails.getString("stViewType", "");

                //check if viewType is viewOnly
                if (viewType.equalsIgnoreCase("viewOnly")) {

                    //show toast
                    AddMember.showMessage(ManagePlan.this, "You can only view Plans while managing all libraries",
                        "i");
                }
                else {

                    //show p.b
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getResources().getString(R.string.pls_wait));
                    progressDialog.show();

                    //wait for 1 sec
                    final Handler handler = new Handler();
                    // After one second (1000 ms) the dialog is dismissed and AddPlan is opened
                    // with no extras, so it starts in add mode; this screen is not finished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //hide dialog
                            progressDialog.dismiss();

                            //start add plan
                            Intent start = new Intent(getBaseContext(), AddPlan.class);
                            startActivity(start);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }, 1000);
                }

                break;

            case android.R.id.home:

                // navigateUpFromSameTask goes to the parent activity declared for this one; since
                // this case has no break, it then falls into default.
                NavUtils.navigateUpFromSameTask(this);

            default:
                break;

        }

        // Returns true for every item, including ones not listed in the switch, so each selection
        // is reported as handled.
        return true;
    }
}
