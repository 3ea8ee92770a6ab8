/*
 * Shows a library's enquiry list fetched from the backend and lets the user search it, open
 * today's follow-ups, add an enquiry or delete one. onCreate reads the user, member, permission
 * and library ids from SharedPreferences; every request sends them, so it must run before any load
 * or delete. loadEnquiries picks an endpoint from its keyword, fills a fresh list and binds a new
 * EnquiryAdapter. That adapter calls back onDeleteEnquiry, which confirms with the user, then
 * calls deleteEnquiry, which reloads the full list on success. screenType, taken from the
 * launching intent, decides between the manage screen and the follow-up screen.
 */
package com.fenbevex.golibrary.enquiry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.manage.adapter.EnquiryAdapter;
import com.fenbevex.golibrary.enquiry.model.EnquiryData;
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
 * Implements the adapter's action listener so each row's delete action is routed back here to be
 * confirmed and sent.
 */
public class ManageEnquiry extends AppCompatActivity implements EnquiryAdapter.OnEnquiryActionListener {
    /**
     * userId, memberId, libraryId and permission are filled in onCreate and reused by every
     * request; searchKeyword holds the trimmed search text, which is a separate value from
     * loadEnquiries' parameter of the same name.
     */
    String userId, memberId, libraryId,permission, screenType, searchKeyword;
    LinearLayout mainLayout, resultsLayout, noSearchLayout;
    EditText searchField;
    ImageView clearSearchIcon;
    RelativeLayout searchLayout;
    RecyclerView enquiryList;
    EnquiryAdapter enquiryAdapter;
    /**
     * Replaced by a new list on every load; the listener of a request compares against this
     * reference to drop responses from older requests.
     */
    List<EnquiryData> enquiries;
    ProgressDialog progressDialog;
    Snackbar snackbar;
    /**
     * Set only when the manage-mode menu is inflated, so they stay null on the follow-up screen.
     */
    MenuItem  searchMenuItem, cancelSearchMenuItem,addMemberMenuItem,addEnquiryMenuItem;
    SwipeRefreshLayout swipeRefresh;

    /**
     * An empty screenType marks the manage screen; it changes only when the launching intent
     * carries extras.
     */
    public ManageEnquiry() {
        screenType = "";
    }

    /**
     * Posts a delete for one enquiry number with the session ids, showing a progress dialog until
     * the server answers or the request fails.
     */
    private void deleteEnquiry(String enqNo) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        String url = ApiConstants.BASE_URL + "api_v1/update_enquiry.php";
        StringRequest
                stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject json = parser.parse();
                        try {
                            // The server reports success as the string "false" in "error", not as
                            // a JSON boolean.
                            if (json.getString("error").equals("false")) {
                                AddMember.showMessage(ManageEnquiry.this,getResources().getString(R.string.enq_dltd_success),"s");
                                // Reloads the unfiltered list even when the delete came from
                                // search results, so the search keyword is dropped.
                                loadEnquiries("");
                            } else {
                                String errorMsg = json.getString("error_msg");
                                Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(ManageEnquiry.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        progressDialog.dismiss();
                        AddMember.showMessage(ManageEnquiry.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }
        ) {
            // Volley calls this when building the POST body; enqNo goes under "delete" and the
            // current user under "log_by".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("delete", enqNo);
                params.put("muid", memberId);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };

        // Gives each attempt a 500000 ms timeout; retry rethrows the error, so Volley gives up
        // after the first failure instead of repeating the request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(ManageEnquiry.this).add(stringRequest);
    }

    /**
     * Fetches enquiries for a keyword and rebuilds the list screen; the listeners below capture
     * this parameter, not the searchKeyword field.
     */
    private void loadEnquiries(String searchKeyword) {
        resultsLayout.setVisibility(View.GONE);
        noSearchLayout.setVisibility(View.GONE);
        // Each call starts a new list; requestEnquiries keeps this call's reference so a slower,
        // older response can tell it has been superseded, as happens when typing fires one load
        // per keystroke.
        enquiries = new ArrayList<>();
        final List<EnquiryData> requestEnquiries = enquiries;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        String url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", memberId);
        params.put("library_id", libraryId);

        // "" loads all enquiries, "today" (any case) loads today's follow-ups with no keyword
        // param, and any other text, e.g. "ram", goes to the search endpoint with keyword=ram.
        if (searchKeyword.equalsIgnoreCase("")) {
            url = ApiConstants.BASE_URL + "api_v1/view_enquiry.php";
        } else {
            if (searchKeyword.equalsIgnoreCase("today")) {
                url = ApiConstants.BASE_URL + "api_v1/tfollow_up.php";
            } else {
                url = ApiConstants.BASE_URL + "api_v1/search_enquiry.php";
                params.put("keyword", searchKeyword);
            }
        }

        Request<JSONArray> volleyRequest = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Another load started after this one, so this response is ignored and the
                        // newer list is left untouched.
                        if (requestEnquiries != enquiries) {
                            return;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            EnquiryData ed = new EnquiryData();
                            // If a field is missing, the entry is still added with whatever was
                            // set before the exception, so a bad row shows partly filled rather
                            // than being skipped.
                            try {
                                JSONObject jObj = response.getJSONObject(i);
                                ed.setId(jObj.getString("id"));
                                ed.setLogBy(jObj.getString("log_by"));
                                ed.setEnquiryNo(jObj.getString("enquiry_no"));
                                ed.setName(jObj.getString("name"));
                                ed.setNumber(jObj.getString("number"));
                                ed.setAddress(jObj.getString("address"));
                                ed.setEntry(jObj.getString("ientry"));
                                ed.setInquiryType(jObj.getString("iinq_type"));
                                ed.setCustomerType(jObj.getString("icust_type"));
                                ed.setFollowUp(jObj.getString("ifollowup") + " " + jObj.getString("ifollowuptime"));
                                ed.setDate(jObj.getString("date"));
                                ed.setPackage(jObj.getString("package"));
                                ed.setLastInquiryThread(jObj.getString("last_inq_thread"));

                                // Dismissing here runs once per element; for an empty array the
                                // loop never runs and the else branch below dismisses instead.
                                progressDialog.dismiss();
                                resultsLayout.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                resultsLayout.setVisibility(View.VISIBLE);
                            }
                            enquiries.add(ed);
                        }
                        // A new adapter is built per load with the keyword, rather than updating
                        // the old one.
                        if (enquiries.size() != 0) {
                            enquiryAdapter = new EnquiryAdapter(getBaseContext(), enquiries, searchKeyword,ManageEnquiry.this);
                            enquiryList.setAdapter(enquiryAdapter);
                            // The empty keyword shows the total enquiry count; any other keyword
                            // shows the follow-up count message.
                            if (searchKeyword.equalsIgnoreCase("")) {
                                snackbar = Snackbar.make(mainLayout, "Total: " + enquiries.size() + " Enquiry", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            } else {
                                snackbar = Snackbar.make(mainLayout, "Today Total: " + enquiries.size() + " Follow Up", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        } else {
                            progressDialog.dismiss();
                            resultsLayout.setVisibility(View.GONE);
                            noSearchLayout.setVisibility(View.VISIBLE);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        resultsLayout.setVisibility(View.GONE);
                        // On failure the full-list view hides the no-results panel and reports the
                        // current list size, while a keyword load shows the no-results panel.
                        if (searchKeyword.equalsIgnoreCase("")) {
                            Snackbar.make(mainLayout, "Total: " + enquiries.size() + " Enquiry", Snackbar.LENGTH_LONG).show();
                            noSearchLayout.setVisibility(View.GONE);
                        } else {
                            noSearchLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, params);

        volleyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(ManageEnquiry.this).add(volleyRequest);
    }


    /**
     * Called by the adapter; asks for confirmation and only then sends the delete.
     */
    @Override
    public void onDeleteEnquiry(final String enqNO, String enqName) {
        // Skips the dialog when the activity is closing, since a dialog cannot be attached to a
        // finishing window.
        if (!isFinishing()) {
            // The dialog cannot be dismissed by back or outside taps, so the user must choose;
            // "No" just closes it.
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("Confirm?")
                    .setMessage("Do you want to Delete '" + enqName + "' ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteEnquiry(enqNO);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).setCancelable(false).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_enquiry);
        // Session values default to "", which the requests then send as empty parameters.
        SharedPreferences userInfo = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = userInfo.getString("uid", "");
        memberId = userInfo.getString("muid", "");
        permission = userInfo.getString("permission", "");

        SharedPreferences selectedLibdata = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId= selectedLibdata.getString("libId","");

        mainLayout = (LinearLayout) findViewById(R.id.mainll);
        searchField = (EditText) findViewById(R.id.etsearch);

        clearSearchIcon = (ImageView) findViewById(R.id.iv_cross);
        clearSearchIcon.setVisibility(View.GONE);

        searchLayout = (RelativeLayout) findViewById(R.id.rlsearch);

        resultsLayout = (LinearLayout) findViewById(R.id.llrv);
        noSearchLayout = (LinearLayout) findViewById(R.id.llNoSearch);
        noSearchLayout.setVisibility(View.GONE);

        // Initial state: search bar hidden, results shown, no-results panel and clear icon hidden
        // until a load or typing changes them.
        searchLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);


        enquiryList = (RecyclerView) findViewById(R.id.rv_manageEnquiry);
        // The list is laid out vertically inside a swipe-to-refresh container; nested scrolling is
        // turned off for the RecyclerView.
        enquiryList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayout.VERTICAL, false);
        enquiryList.setLayoutManager(mLayoutManager);

        // Any extras switch to the follow-up screen, and the "type" extra becomes the load
        // keyword, so "today" selects the follow-up endpoint.
        if (getIntent().getExtras() != null) {
            screenType = getIntent().getStringExtra("type");
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.tdy_flwp));
            loadEnquiries(screenType);
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_enq));
            loadEnquiries("");
        }

        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs after every edit; each non-empty change starts a new search, and older
                // responses are discarded by the guard in loadEnquiries.
                searchKeyword = searchField.getText().toString().trim();
                if (!searchKeyword.equals("")) {
                    loadEnquiries(searchKeyword);
                    clearSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    clearSearchIcon.setVisibility(View.GONE);
                    // Clearing the text only hides results; it does not reload the full list.
                    resultsLayout.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting empty text triggers the watcher's empty branch, which hides the icon and
                // the results.
                searchField.setText("");
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reload the screen by restarting the activity without animation
                finish();
                // Both transitions are zeroed so the restart looks like an in-place refresh;
                // reusing getIntent() keeps the same extras and thus the same screen mode.
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);

               // Stops the spinner because the restarted activity shows its own progress dialog.
               swipeRefresh.setRefreshing(false);
            }
        });

        enquiryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only enabled while the list is at its top
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                // An empty list counts as being at the top, so refresh stays enabled.
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Only the manage screen gets a menu; the follow-up screen shows none and its menu item
        // fields remain null.
        if (screenType.equals("")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            MenuItem sortPlan = menu.findItem(R.id.menu_sort);
            MenuItem filterPlan = menu.findItem(R.id.menu_filter_plan);
            searchMenuItem = menu.findItem(R.id.menu_searchmember);
            cancelSearchMenuItem = menu.findItem(R.id.menu_cancleSearch);
            addMemberMenuItem = menu.findItem(R.id.menu_addMember);
            MenuItem filterAmt = menu.findItem(R.id.menu_filter_amt);
            addEnquiryMenuItem = menu.findItem(R.id.menu_addEnq);

            sortPlan.setVisible(false);
            filterPlan.setVisible(false);
            searchMenuItem.setVisible(true);
            cancelSearchMenuItem.setVisible(false);
            addMemberMenuItem.setVisible(false);
            filterAmt.setVisible(false);
            // A plain substring check, so any permission string containing "edit" allows adding.
            if (permission.contains("edit")) {
                addEnquiryMenuItem.setVisible(true);
            } else {
                addEnquiryMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_addEnq:
                // The "viewOnly" view type blocks adding and shows an info message instead of
                // opening AddEnquiry.
                SharedPreferences s = getSharedPreferences("stViewType", Context.MODE_PRIVATE);
                String vt = s.getString("stViewType", "");
                if (!vt.equals("viewOnly")) {
                    Intent addEnq = new Intent(getBaseContext(), AddEnquiry.class);
                    startActivity(addEnq);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else{
                    AddMember.showMessage(ManageEnquiry.this, "You can not add enquiry while managing all libraries", "i");
                }
                break;

            case R.id.menu_searchmember:
                // Enters search mode: menu items swap, the search bar appears and results stay
                // hidden until text is typed.
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.srch_enq));
                searchMenuItem.setVisible(false);
                cancelSearchMenuItem.setVisible(true);
                addEnquiryMenuItem.setVisible(false);
                searchLayout.setVisibility(View.VISIBLE);
                resultsLayout.setVisibility(View.GONE);

                snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.srch_enq), Snackbar.LENGTH_SHORT);
                snackbar.show();

                break;
            case R.id.menu_cancleSearch:
                // Clearing the field first lets the watcher hide results, then the full list is
                // reloaded and shown.
                searchField.setText("");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_enq));
                searchMenuItem.setVisible(true);
                cancelSearchMenuItem.setVisible(false);
                if (permission.contains("edit")) {
                    addEnquiryMenuItem.setVisible(true);
                }
                searchLayout.setVisibility(View.GONE);
                loadEnquiries("");
                resultsLayout.setVisibility(View.VISIBLE);
                break;
            case android.R.id.home:
                // Search mode is detected by the action bar title matching "Search Enquiry"
                // ignoring case; in that case the back arrow leaves search like the cancel item,
                // otherwise it navigates to the parent screen.
                if (Objects.requireNonNull(Objects.requireNonNull(getSupportActionBar()).getTitle()).toString().equalsIgnoreCase("Search Enquiry")) {
                    searchField.setText("");
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_enq));
                    searchMenuItem.setVisible(true);
                    cancelSearchMenuItem.setVisible(false);
                    if (permission.contains("edit")) {
                        addEnquiryMenuItem.setVisible(true);
                    }
                    searchLayout.setVisibility(View.GONE);
                    loadEnquiries("");
                    resultsLayout.setVisibility(View.VISIBLE);
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                break;
        }
        // Returns true for every item, including ones not handled above, so all menu selections
        // are treated as consumed.
        return true;
    }

}
