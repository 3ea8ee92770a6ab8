/*
 * Shows a paged history of sent messages for the selected library, fetched from smsw_history.php
 * with muid, library_id and a page number. loadHistory requests page 1, builds the list and the
 * HistoryAdapter, and registers a load-more callback. Later pages are fetched by loadHistoryPage,
 * which appends to the same historyItems list and notifies the existing adapter. currentPage,
 * loadingMarker and historyItems are shared between the two, so loadHistory must succeed before
 * any later page is requested. A null row stands in for the loading indicator while a page is
 * pending.
 */
package com.fenbevex.golibrary.whatsapp;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.history.adapter.HistoryAdapter;
import com.fenbevex.golibrary.history.adapter.HistoryItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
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

public class WhatsappHistory extends AppCompatActivity {


    /**
     * loadingMarker is empty when no extra page is pending; onLoadMore sets it, and only a
     * successful page reply clears it. An error reply therefore leaves it set and stops further
     * paging. currentPage starts at 1 because loadHistory already fetches page 1.
     */
    String muid, libraryId, loadingMarker = "";
    int currentPage = 1;
    RecyclerView historyRecyclerView;
    List<HistoryItem> historyItems;
    ProgressDialog progressDialog;
    HistoryAdapter historyAdapter;

    /**
     * Requests one page and appends its rows; it reuses the historyItems list and historyAdapter
     * created by loadHistory.
     */
    private void loadHistoryPage(int pageNumber) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("page", String.valueOf(pageNumber));

        String historyUrl = ApiConstants.BASE_URL + "api_v1/smsw_history.php";

        JsonArrayRequest request = new JsonArrayRequest(historyUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Cleared as soon as a reply arrives, before parsing, so the next scroll to the
                // end may request another page.
                loadingMarker = "";
                for (int i = 0; i < response.length(); i++) {
                    HistoryItem history = new HistoryItem();
                    try {
                        JSONObject json = response.getJSONObject(i);

                        // A non-empty date_time is cut at its first space and only the part before
                        // it is kept; for example "day time" is stored as "day". An empty value is
                        // stored unchanged, and both branches set the same other fields.
                        if(!json.getString("date_time").equals("")) {
                            String[] dateTime = json.getString("date_time").split(" ");
                            String dateOnly = dateTime[0];
                            history.setId(json.getString("id"));
                            history.setDateTime(dateOnly);
                            history.setMobileNo(json.getString("mobile_no"));
                            history.setType(json.getString("type"));
                            history.setMessage(json.getString("message"));
                            history.setStatus("");
                        }else{
                            history.setId(json.getString("id"));
                            history.setDateTime(json.getString("date_time"));
                            history.setMobileNo(json.getString("mobile_no"));
                            history.setType(json.getString("type"));
                            history.setMessage(json.getString("message"));
                            history.setStatus("");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    historyItems.add(history);
                }
                // The whole list is redrawn, and only then is setLoaded called on the adapter.
                historyAdapter.notifyDataSetChanged();
                historyAdapter.setLoaded();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors on later pages show the loading-complete message with type "s" rather
                // than an error message.
                AddMember.showMessage(WhatsappHistory.this, getResources().getString(R.string.ldng_cmplt), "s");
            }
        }, params);

        // No retries: retry() rethrows, so the first failure reaches the error listener, and each
        // attempt may wait up to 500000 ms.
        request.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(WhatsappHistory.this).add(request);

    }

    /**
     * Loads page 1, creates the adapter and wires up paging; it is called once from onCreate.
     */
    private void loadHistory() {

        // A fresh list, so this call starts paging from scratch; later pages append to it.
        historyItems = new ArrayList<HistoryItem>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("page", String.valueOf(1));

        String historyUrl = ApiConstants.BASE_URL + "api_v1/smsw_history.php";

        JsonArrayRequest request = new JsonArrayRequest(historyUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for (int i = 0; i < response.length(); i++) {
                    HistoryItem history = new HistoryItem();
                    try {
                        JSONObject json = response.getJSONObject(i);

                        if(!json.getString("date_time").equals("")) {
                            String[] dateTime = json.getString("date_time").split(" ");
                            String dateOnly = dateTime[0];
                            history.setId(json.getString("id"));
                            history.setDateTime(dateOnly);
                            history.setMobileNo(json.getString("mobile_no"));
                            history.setType(json.getString("type"));
                            history.setMessage(json.getString("message"));
                            history.setStatus("");
                        }else{
                            history.setId(json.getString("id"));
                            history.setDateTime(json.getString("date_time"));
                            history.setMobileNo(json.getString("mobile_no"));
                            history.setType(json.getString("type"));
                            history.setMessage(json.getString("message"));
                            history.setStatus("");
                        }

                        // Dismissing inside the loop repeats for each row; the call after the loop
                        // also covers an empty reply.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    historyItems.add(history);
                }

                progressDialog.dismiss();
                // The adapter is created only after the first page arrives, so on an error no
                // adapter or load-more callback is set.
                historyAdapter = new HistoryAdapter(historyItems, "mms", historyRecyclerView);
                historyRecyclerView.setAdapter(historyAdapter);

                historyAdapter.setOnLoadMoreListener(new HistoryAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // More than 19 rows means the first page held at least 20; with 19 or
                        // fewer, no further page is ever requested. The marker check prevents a
                        // second request while one is pending.
                        if (historyItems.size() > 19 && loadingMarker.equals("")) {
                            loadingMarker = "one Time";
                            // Placeholder row shown while the next page loads
                            historyItems.add(null);
                            // The placeholder sits at the last index; for example, 20 rows plus
                            // the null put it at position 20.
                            historyAdapter.notifyItemInserted(historyItems.size() - 1);

                            // Waits three seconds before removing the placeholder and asking for
                            // the next page.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {

                                            // Removes the last row, the placeholder. After removal
                                            // size() equals its old index, so with 20 real rows
                                            // the removed position reported is 20.
                                            historyItems.remove(historyItems.size() - 1);
                                            historyAdapter.notifyItemRemoved(historyItems.size());

                                            // Pre-increment means the first load-more asks for
                                            // page 2 and the next for page 3.
                                            loadHistoryPage(++currentPage);


                                        }
                                    }, 3000);
                        }
                    }
                });

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed first page the dialog closes and the list stays without an adapter.
                progressDialog.dismiss();
                AddMember.showMessage(WhatsappHistory.this, getResources().getString(R.string.no_data_found), "e");
            }
        }, params);

        request.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(WhatsappHistory.this).add(request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_whatsapp_history);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getResources().getString(R.string.wsap_hist));


        // Session values default to empty strings when absent; muid and libraryId are sent with
        // every page request.
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        muid = sp.getString("muid", "");
        String permission = sp.getString("permission", "");

        SharedPreferences sharedPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPreferences.getString("libId", "");

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainll);

        historyRecyclerView = (RecyclerView) findViewById(R.id.rv_smshistory);
        historyRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        historyRecyclerView.setLayoutManager(layoutManager);


        // Runs after the RecyclerView has its layout manager, since the success listener sets the
        // adapter on it.
        loadHistory();

    }
}
