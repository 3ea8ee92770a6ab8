/*
 * Shows the selected library's SMS history as a vertical list, fetched page by page from the
 * sms_history endpoint with Volley. loadFirstPage runs once from onCreate, builds the shared
 * historyItems list and, only after page 1 arrives, creates the HistoryAdapter and its load-more
 * listener. Each later page goes through loadPage, which appends rows to the same list and
 * notifies the adapter; lastLoadState lets only one such request run at a time, and page counts
 * the pages asked for. Pull-to-refresh restarts the activity rather than reloading in place, and
 * is enabled only while the list sits at its top.
 */
package com.fenbevex.golibrary.sms.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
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

public class SmsHistory extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; both load paths append to it, and the load-more path
     * briefly adds a null loading row.
     */
    List<HistoryItem> historyItems;
    HistoryAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Empty means another page may be requested; onLoadMore sets it to a non-empty value and only
     * a successful loadPage response clears it, so after a failed page no further pages are
     * fetched.
     */
    String lastLoadState="";
    /**
     * Number of the last page requested; starts at 1 because loadFirstPage asks for page 1, and
     * the pre-increment in onLoadMore makes the first extra request ask for page 2.
     */
    int page=1;
    String muid,libraryId;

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
        ActivityHelper.setup(this,"");

        setContentView(R.layout.a_sms_history);

        // Reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if the theme provides no action bar, before any title or up
        // button is set.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getResources().getString(R.string.sms_hist));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /*---------------------Session data----------------------*/
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        sharedPreferences.getString("uid", "");
        // Both ids fall back to an empty string when the session holds none, and are sent as is in
        // every request.
        muid = sharedPreferences.getString("muid", "");
        sharedPreferences.getString("permission", "");
        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libraryPrefs.getString("libId", "");

        LinearLayout LL = findViewById(R.id.mainll);

        recyclerView=(RecyclerView)this.findViewById(R.id.rv_smshistory);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Runs before swipeRefresh is looked up, but its callbacks do not use swipeRefresh, so
        // this order is harmless.
        loadFirstPage();
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart the activity without animation to reload the list
                finish();
                // The first zero transition suppresses the exit animation of finish, the second
                // the entry animation of the restarted copy started with the same intent.
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                // Clears the spinner on this finishing instance; the new instance shows its own
                // progress dialog while page 1 loads.
                swipeRefresh.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top of the first visible child in pixels; zero when no rows are laid out.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                // Refresh is allowed only when the first row is not scrolled above the top, e.g.
                // top 0 enables it and top -40 disables it, so a downward swipe mid-list scrolls
                // instead of restarting.
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Fetches one later page and appends its rows; it assumes loadFirstPage already created
     * historyItems and adapter, which holds because only the adapter's load-more listener calls
     * it.
     */
    private void loadPage(int nextPage) {
        Map<String, String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("library_id", libraryId);
        params.put("page",String.valueOf(nextPage));
        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/sms_history.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Reopens load-more on success, even when the page comes back empty.
                lastLoadState="";
                for (int i = 0; i <response.length() ; i++) {
                    HistoryItem item=new HistoryItem();
                    JSONObject jresponse;
                    try {
                        jresponse=response.getJSONObject(i);
                        if(!jresponse.getString("date_time").equals("")){
                            String monthstr=jresponse.getString("date_time");
                            // A value with a space keeps only the text before the first space, so
                            // the date part stays and anything after it is dropped; a value with
                            // no space is kept whole.
                            String[] date1 = monthstr.split(" ");
                            String expactdate= date1[0];
                            item.setId(jresponse.getString("id"));
                            item.setDateTime(expactdate);
                            item.setMobileNo(jresponse.getString("mobile_no"));
                            item.setNoOfMsg(jresponse.getString("no_of_msg"));
                            item.setMessage(jresponse.getString("message"));
                        }else {
                            item.setId(jresponse.getString("id"));
                            item.setDateTime(jresponse.getString("date_time"));
                            item.setMobileNo(jresponse.getString("mobile_no"));
                            item.setNoOfMsg(jresponse.getString("no_of_msg"));
                            item.setMessage(jresponse.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added even when parsing fails, so a bad row still appears, holding only the
                    // fields set before the JSONException.
                    historyItems.add(item);
                }
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of a later page, including the server having no more rows, shows the
                // load-complete text as a success-style message and leaves lastLoadState set.
                AddMember.showMessage(SmsHistory.this,getResources().getString(R.string.load_complete),"s");
            }
        }, params) ;


        // Both overrides return 500000, and retry rethrows the error, so nothing is retried.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                // Volley uses this as the timeout in milliseconds, here 500 seconds per attempt.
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

        // Every call uses the screen's one request queue.
        ScreenQueue.of(SmsHistory.this).add(request);
    }

    /**
     * Resets the list, shows a blocking progress dialog and requests page 1; the adapter does not
     * exist until this request succeeds.
     */
    private void loadFirstPage() {

        historyItems = new ArrayList<>() ;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("library_id", libraryId);
        params.put("page",String.valueOf(1));

        Request<JSONArray> reguestFirst = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/sms_history.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // The dialog is closed first so it is gone even if every row fails to parse.
                progressDialog.dismiss();
                for (int i = 0; i <response.length(); i++) {
                    HistoryItem item = new HistoryItem();
                    JSONObject jresponse;
                    try {
                        jresponse = response.getJSONObject(i);

                        if(!jresponse.getString("date_time").equals("")) {
                            String monthstr = jresponse.getString("date_time");
                            String[] date1 = monthstr.split(" ");
                            String expactdate = date1[0];
                            item.setId(jresponse.getString("id"));
                            item.setDateTime(expactdate);
                            item.setMobileNo(jresponse.getString("mobile_no"));
                            item.setNoOfMsg(jresponse.getString("no_of_msg"));
                            item.setMessage(jresponse.getString("message"));
                        }else {
                            item.setId(jresponse.getString("id"));
                            item.setDateTime(jresponse.getString("date_time"));
                            item.setMobileNo(jresponse.getString("mobile_no"));
                            item.setNoOfMsg(jresponse.getString("no_of_msg"));
                            item.setMessage(jresponse.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    historyItems.add(item);
                }

                // A new adapter is built only here, over the same list object that loadPage later
                // appends to.
                adapter=new HistoryAdapter(historyItems,"sms",recyclerView);
                recyclerView.setAdapter(adapter);

                adapter.setOnLoadMoreListener(new HistoryAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Needs at least 20 rows loaded, so a first page with 19 or fewer rows
                        // never triggers a further request, and no request may already be pending.
                        if(historyItems.size()>19 && lastLoadState.equals("") ){
                            lastLoadState="one Time";
                            // A null entry stands for the loading row at the end of the list
                            historyItems.add(null);
                            adapter.notifyItemInserted(historyItems.size()-1);

                            // Keeps the loading row visible for 3000 ms on the main thread before
                            // the real request is sent.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the null loading row, which is still the last entry
                                    // because nothing else appends during the delay.
                                    historyItems.remove(historyItems.size()-1);
                                    // After removal the size equals the removed row's old index,
                                    // e.g. 21 entries with the null at 20 leave size 20.
                                    adapter.notifyItemRemoved(historyItems.size());
                                    loadPage(++page);
                                }
                            },3000);

                        }

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Page 1 failures report no data found as an error; the list then has no adapter,
                // so load-more never starts.
                AddMember.showMessage(SmsHistory.this,getResources().getString(R.string.no_data_found),"e");
            }
        }, params) ;

        // Same policy as loadPage: one attempt with a 500 second timeout, the first error goes
        // straight to the error listener.
        reguestFirst.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(SmsHistory.this).add(reguestFirst);
    }
}
