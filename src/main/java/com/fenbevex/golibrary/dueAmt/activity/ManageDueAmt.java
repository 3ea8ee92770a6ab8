/*
 * Fetches the due-amount report for the stored member and library from the server and shows it as
 * a vertical list, or a not-found text when the reply is empty or the request fails. onCreate
 * reads both identifiers from shared preferences into fields and looks up the views, then calls
 * loadDueAmounts, which depends on those fields and views already being set. loadDueAmounts shows
 * a progress dialog, sends the request with the two identifiers as parameters, and leaves the rest
 * to the Volley callbacks. The success callback turns each JSON object into a DueAmount and hands
 * the list to an adapter. Both callbacks dismiss the dialog and make exactly one of the list or
 * the text visible.
 */
package com.fenbevex.golibrary.dueAmt.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.lists.due.DueAmount;
import com.fenbevex.golibrary.lists.due.DueAmountAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageDueAmt extends AppCompatActivity {
    /**
     * Member id from the appSession preferences, sent as the muid parameter; an empty string when
     * the key is absent.
     */
    String memberUid;
    /**
     * Library id from the selectedLib preferences, sent as library_id; an empty string when the
     * key is absent.
     */
    String libraryId;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    /**
     * A new list is created on every load, so rows from an earlier load never carry over.
     */
    List<DueAmount> dueAmounts;
    DueAmountAdapter dueAmountAdapter;
    TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_due_amt);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Due Amount");
        // Both preference files must be read before loadDueAmounts runs, because it copies
        // memberUid and libraryId into the request parameters.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        String useruid = sharedPreferences.getString("uid", "");
        memberUid = sharedPreferences.getString("muid", "");
        String userpermission = sharedPreferences.getString("permission", "");
        sharedPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPreferences.getString("libId", "");

        RelativeLayout relativeLayout = findViewById(R.id.mainrl);
        emptyTextView = findViewById(R.id.tv_notfound);
        // Stays hidden until a response or an error decides whether the list or this text is
        // shown.
        emptyTextView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_dueAmtRv);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Called last because it uses recyclerView and emptyTextView, which are only set by the
        // findViewById calls above.
        loadDueAmounts();

    }

    private void loadDueAmounts() {
        // Both views are hidden while the request is in flight, so only the progress dialog shows
        // until a callback picks one view.
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        dueAmounts = new ArrayList<>();
        progressDialog = new ProgressDialog(ManageDueAmt.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        String URL = ApiConstants.BASE_URL + "api_v1/due_report.php";
        HashMap<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Made visible before parsing; the empty branch below hides it again when no rows
                // were built.
                recyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                // Each array element becomes one DueAmount in the order received, so a
                // three-element array gives three rows.
                for (int i = 0; i < response.length(); i++) {
                    DueAmount dueAmount = new DueAmount();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // Every field, including the amounts and the tax, is stored as a string,
                        // so values are shown as the server's text.
                        dueAmount.setId(jsonObject.getString("id"));
                        dueAmount.setDate(jsonObject.getString("date"));
                        dueAmount.setImage(jsonObject.getString("image"));
                        dueAmount.setMemberName(jsonObject.getString("member_name"));
                        dueAmount.setMemberAddress(jsonObject.getString("member_address"));
                        dueAmount.setCellPhone(jsonObject.getString("cell_phone"));
                        dueAmount.setExpiryDate(jsonObject.getString("expiry_date"));
                        dueAmount.setAmount(jsonObject.getString("amount"));
                        dueAmount.setPaidAmount(jsonObject.getString("paid_amount"));
                        dueAmount.setGender(jsonObject.getString("gender"));
                        dueAmount.setTax(jsonObject.getString("tax"));
                        dueAmount.setDueAmount(jsonObject.getString("due_amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    dueAmounts.add(dueAmount);
                }

                // An empty array hides the list and shows the empty text, as the error listener
                // does.
                if (dueAmounts.size() != 0) {
                    //Create the adapter for the due amounts
                    dueAmountAdapter = new DueAmountAdapter(getBaseContext(), dueAmounts);
                    recyclerView.setAdapter(dueAmountAdapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {//Create an error listener
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed here as well as in onResponse, so it does not stay on
                // screen after a failure or timeout.
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }, params);

        //Use a long timeout for the report request
        jsArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley timeouts are in milliseconds, so this allows about 8 minutes 20 seconds
                // before the request fails.
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            // This always throws, so the error listener runs after the first failure.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // One request queue per screen, stopped when the screen is destroyed.
        ScreenQueue.of(ManageDueAmt.this).add(jsArrayRequest);
    }
}
