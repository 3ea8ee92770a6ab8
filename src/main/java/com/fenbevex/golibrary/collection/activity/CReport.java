/*
 * Lists the individual collection entries for one month, after a pie slice is tapped on the
 * collection graph. onCreate reads the month name, year and rounded amount from the Intent and
 * shows the month and amount at the top. It then maps the localized month name to a two-digit
 * month number and sets up a vertical list. loadMembers posts the member, library, month, year and
 * the "memberdetails" type to the same endpoint the graph uses. It turns each JSON array element
 * into a CollectionEntry for the adapter, or hides the list and shows a no-data message on error.
 */
package com.fenbevex.golibrary.collection.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.report.adapter.CollectionEntry;
import com.fenbevex.golibrary.report.adapter.CollectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CReport extends AppCompatActivity {

    TextView monthText, collectionText;
    RecyclerView reportList;
    List<CollectionEntry> members;
    CollectionAdapter adapter;
    ProgressDialog progressDialog;
    String memberUid, libraryId;
    /**
     * monthNumber holds the two-digit form ("01" to "12") of the month extra and is sent as the
     * request's month.
     */
    String month = "", collection = "", monthNumber, year = "";

    @Override
    public boolean onSupportNavigateUp() {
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
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_c_report);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // requireNonNull fails fast if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.clctn_rprt));

        // Of the session values, only muid is used later, as the request's member id.
        SharedPreferences sharedPref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("uid", "");
        memberUid = sharedPref.getString("muid", "");
        String permission = sharedPref.getString("permission", "");

        SharedPreferences sharedPrefLibAction = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = sharedPrefLibAction.getString("libId", "");
        String libraryName = sharedPrefLibAction.getString("libName", "");

        monthText = findViewById(R.id.tv_month);
        collectionText = findViewById(R.id.tv_collection);

        // These extras are set by the graph screen, and the "collertion" key must match the one it
        // writes.
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        collection = getIntent().getStringExtra("collertion");

        monthText.setText(month+" "+getResources().getString(R.string.cl_spc_col));
        collectionText.setText(collection);

        // The received name is matched against the same localized resources the graph used. For
        // example, the march string gives "03"; a name matching none leaves monthNumber null.
        if (month.equals(getResources().getString(R.string.january))) {
            monthNumber = "01";
        } else if (month.equals(getResources().getString(R.string.february))) {
            monthNumber = "02";
        } else if (month.equals(getResources().getString(R.string.march))) {
            monthNumber = "03";
        } else if (month.equals(getResources().getString(R.string.april))) {
            monthNumber = "04";
        } else if (month.equals(getResources().getString(R.string.may))) {
            monthNumber = "05";
        } else if (month.equals(getResources().getString(R.string.june))) {
            monthNumber = "06";
        } else if (month.equals(getResources().getString(R.string.july))) {
            monthNumber = "07";
        } else if (month.equals(getResources().getString(R.string.august))) {
            monthNumber = "08";
        } else if (month.equals(getResources().getString(R.string.september))) {
            monthNumber = "09";
        } else if (month.equals(getResources().getString(R.string.october))) {
            monthNumber = "10";
        } else if (month.equals(getResources().getString(R.string.november))) {
            monthNumber = "11";
        } else if (month.equals(getResources().getString(R.string.december))) {
            monthNumber = "12";
        }

        reportList = findViewById(R.id.rv_c_report);
        // With nested scrolling off, the list does not keep its own scroll momentum inside a
        // scrolling parent.
        reportList.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);

        loadMembers();
    }

    /**
     * Creates a new entry list, shows a wait dialog, builds the request parameters and queues the
     * request. The list is filled and attached to an adapter only when the response arrives.
     */
    private void loadMembers() {
        members = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        SharedPreferences sharedPrefSTAccess = getSharedPreferences("stViewType", Context.MODE_PRIVATE);
        // The view mode saved in preferences decides whether the request is tied to the selected
        // library.
        String viewType = sharedPrefSTAccess.getString("stViewType", "");

        Map<String, String> params = new HashMap();
        params.put("muid", memberUid);

        // In "viewOnly" mode library_id is left out, so the request carries only the member,
        // month, year and type.
        if (!viewType.equals("viewOnly")) {
            params.put("library_id", libraryId);
        }

        params.put("month", monthNumber);
        params.put("year", year);
        // The graph screen sends no "type" to this URL. This value is what sets the per-entry
        // request apart from the monthly totals request.
        params.put("type", "memberdetails");

        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/coll_all.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                for (int i = 0; i < response.length(); i++) {
                    CollectionEntry member = new CollectionEntry();
                    try {
                        // Each element's fields are read as strings under these keys.
                        JSONObject jsonObject = response.getJSONObject(i);
                        member.setId(jsonObject.getString("id"));
                        member.setEntryDate(jsonObject.getString("entry_date"));
                        member.setMemberName(jsonObject.getString("member_name"));
                        member.setInvoiceNo(jsonObject.getString("invoice_no"));
                        member.setAmount(jsonObject.getString("amount"));
                        member.setPaymentMethod(jsonObject.getString("payment_method"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    members.add(member);
                }
                // The adapter is created only after every element has been converted, and it
                // replaces any earlier one.
                adapter = new CollectionAdapter(members, reportList);
                reportList.setAdapter(adapter);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any request error hides the list and shows the no-data message with the "i"
                // type.
                reportList.setVisibility(View.GONE);
                AddMember.showMessage(CReport.this, getResources().getString(R.string.no_data_found), "i");
            }
        }, params);
        // retry rethrows, so a failed or timed-out attempt reaches the error listener without a
        // second try.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000; // Set the desired timeout duration in milliseconds
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000; // Set the desired number of retry attempts
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Add the request to the request queue
        ScreenQueue.of(CReport.this).add(jsonArrayRequest);
    }
}
