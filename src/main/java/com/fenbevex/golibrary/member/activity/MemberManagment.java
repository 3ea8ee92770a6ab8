/*
 * Drives a member list screen backed by a Volley request queue. onCreate reads login and library
 * ids from SharedPreferences, works out the expiry date windows and picks the list type, then
 * loadDashboard fetches the header counts and, on success, calls loadMemberList. Header taps, the
 * search box, the plan and sort sheet and the due amount filter all end in loadMemberList, which
 * replaces the members list, while loadMoreMembers appends further pages to it. Every request
 * builder reads the shared type, splan_id, sortData and searchScope fields. Member actions pass
 * through confirmation dialogs to blockMember, unblockMember or deleteMember, and deleting can
 * open an invoice sheet that ends in deleteInvoice.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ImagePicker;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.LinearLayoutPagerManager;
import com.fenbevex.golibrary.lists.header.HeaderStat;
import com.fenbevex.golibrary.lists.header.HeaderStatAdapter;
import com.fenbevex.golibrary.invoicelist.adapter.Invoice;
import com.fenbevex.golibrary.lists.invoice.InvoiceAdapter;
import com.fenbevex.golibrary.lists.member.MemberAdapter;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.lists.refresh.RefreshListener;
import com.fenbevex.golibrary.common.plan.Plan;
import com.fenbevex.golibrary.plans.list.PlanAdapter;
import com.fenbevex.golibrary.rangebar.listener.RangeChangeListener;
import com.fenbevex.golibrary.seekbar.helper.RangeSeekbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/** @noinspection ALL*/
public class MemberManagment extends AppCompatActivity implements MemberAdapter.MemberActionListener, HeaderStatAdapter.HeaderClickListener, RefreshListener, InvoiceAdapter.InvoiceSelectionListener, PlanAdapter.OnPlanActionListener {
    /**
     * Screen state: type selects which list loadMemberList fetches.
     * splan_id and sortData are the plan filter and sort added to every list request.
     */
    ImageView fabExpired, fabTotal, fabLive;
    /**
     * Rebuilt by each loadMemberList response. loadMoreMembers notifies this same instance after
     * appending rows, so a page response needs a first-page response to have arrived before it.
     */
    MemberAdapter memberAdapter;
    /**
     * True while the three scope icons are raised; the fab click reads it to choose between
     * showFabMenu and hideFabMenu, and those two methods are the only writers.
     */
    boolean fabOpen;
    /**
     * Each loadMemberList call assigns a new list here. The response handlers compare the list
     * they captured with this field by identity and return early when they differ, so only the
     * latest request can fill the screen.
     */
    List<MemberData> members;
    RecyclerView recvAllmember, headerList;
    RelativeLayout rlfilter;
    HeaderStatAdapter headerAdapter;
    RangeSeekbar seekbar;
    List<HeaderStat> headerItems;
    TextView tvMin, tvMax;
    ProgressDialog progressDialog;
    RelativeLayout rlMain;
    BottomSheetDialog bottomSheetDueFilter;
    /**
     * Current list type. onCreate restores it from the sType preference or takes it from the
     * intent extra, header taps replace it, and every reload after a block, unblock, delete or
     * filter change passes it on again.
     */
    String type;
    EditText etSearch;
    RelativeLayout rlfilter_bottom;
    ImageView cancleRefreshId;
    TextView tv_pname;
    ImageView iv_closefilter;
    PlanAdapter planAdapter;
    LinearLayout llrv, llNoSearch;
    RelativeLayout rlsearch;
    /**
     * Assigned only in onCreateOptionsMenu, and only when type is one of the paged types or
     * dueamount; for any other type these fields stay null.
     */
    MenuItem searchMember, cancelSearch, addMember, addEnq, filterAmt, filterPlan;
    MenuItem sort;
    String planId, planNameValue, planType, planDuration, planDescription, planPrice;
    /**
     * Day bounds in yyyy-MM-dd for the expired13, expired47 and expired815 lists. They are
     * computed once in onCreate from the device clock and not recomputed while the activity lives.
     */
    String today = "", due_13th = "", from_47th = "", due_47th = "", from_815th = "", due_815th = "";
    SwipeRefreshLayout swipeToRefresh;
    LinearLayoutPagerManager pagerManager;
    ImageView iv_previous, iv_next;
    LinearLayout llHeader;
    GifImageView gif_loader;
    GifImageView gif_loader_head;
    TextView tv_notfound;
    ImageView iv_reload;
    ProgressBar srch_pbar;
    InvoiceAdapter invoiceAdapter;
    List<Invoice> invoiceList;
    BottomSheetDialog actionSheet;
    ImageView fab;
    /**
     * Filled from the appSession and selectedLib preferences in onCreate, falling back to empty
     * text. muid and library_id go with every request, and logBy is sent as log_by on block,
     * unblock, member delete and invoice delete calls.
     */
    String logBy = "", muid = "", permission = "", libraryId = "";
    /**
     * Trimmed search text, written on the search timer's thread and then handed to loadMemberList
     * on the UI thread.
     */
    String mSearch_key = "";
    String loadedKey = "";
    int page = 1;
    /**
     * Invoice numbers to delete, each followed by a comma, sent as delete_invoice by
     * deleteInvoice. With selected numbers 101 and 102 it reads "101,102,".
     */
    String invoiceDelete = "";
    /**
     * Sent as type with every search request. It starts as the list type, then the three fab icons
     * and entering search mode on total, live or expired replace it with total, live or expired.
     */
    String searchScope = "";
    /**
     * Bounds from the due range bar, stored as the text form of the bar's Number values. The range
     * branch of both response parsers turns them back into doubles, so they must hold numeric text
     * when a range load runs.
     */
    String minimum = "", maximum = "";
    /**
     * Smallest and largest nonzero due seen in loaded rows. The start values let the first nonzero
     * due replace both: with dues 300 then 1200, minmnt goes from 2000000 to 300 and maxmnt from 0
     * to 300 and then 1200. They are never reset, so later loads can only widen the range, and
     * minmnt still at 2000000 means no nonzero due has been seen.
     */
    double minmnt = 2000000, maxmnt = 0;
    String userSubID = "";
    List<Plan> planList = new ArrayList<>();
    /**
     * The plan filter id is also kept as plan_id in appSession. onCreate, the filter bar's close
     * icon and the sheet's close button remove that key whenever they blank this field, and the
     * sheet's OK button reads the key back into it.
     */
    String splan_id = "";
    String sortData = "";
    /**
     * Invoice numbers returned when a member is deleted. deleteMember creates a fresh list each
     * time; the invoice selection callbacks add and remove entries and need it to exist already.
     */
    private List<String> invoiceNos;
    /**
     * Receives every onActivityResult call made to this activity.
     */
    ImagePicker activityResultHandler = new ImagePicker(this);
    /**
     * Static, so one Volley queue built from the application context serves every instance of this
     * activity; getRequestQueue creates it on first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Wires the views and listeners, computes the date windows and starts the first loadDashboard.
     * The list type comes from the intent extra when the intent has extras, otherwise from the
     * sType preference, so opening the screen without extras shows the last list chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_member_managment);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mmbrs));
        // appSession holds the login ids and the screen state read here and below: sType, plan_id,
        // splan_name and position.
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sp.getString("uid", "");
        muid = sp.getString("muid", "");
        permission = sp.getString("permission", "");
        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libraryPrefs.getString("libId", "");
        userSubID = libraryPrefs.getString("user_Sub_ID", "");
        // A fresh screen starts with no plan filter and no sort: the stored plan_id is removed and
        // both fields are blanked, so the first dashboard and list requests carry no plan_id,
        // fieldName or sorting.
        sp.edit().remove("plan_id").apply();
        splan_id = "";
        sortData = "";
        // Default type when the intent has no extras. An empty value matches none of
        // loadMemberList's named types and reaches its search branch as an empty keyword, and
        // onCreateOptionsMenu then inflates no menu.
        type = sp.getString("sType", "");
        rlMain = findViewById(R.id.mainll);
        etSearch = findViewById(R.id.etsearch);
        headerList = findViewById(R.id.rv_mHeader);
        headerList.setNestedScrollingEnabled(false);
        headerList.setHasFixedSize(true);
        tv_notfound = findViewById(R.id.tv_notfound);
        tv_notfound.setVisibility(View.GONE);
        iv_reload = findViewById(R.id.iv_reload);
        iv_reload.setVisibility(View.GONE);
        llHeader = findViewById(R.id.llHeader);
        gif_loader = findViewById(R.id.gif_loader);
        gif_loader_head = findViewById(R.id.gif_loader_head);
        gif_loader_head.setVisibility(View.VISIBLE);
        gif_loader.setVisibility(View.GONE);

        // The header holds 8 stat cards. canScrollHorizontally returning false turns off swiping,
        // so only the previous and next arrows move the header, through scrollToPosition.
        pagerManager = new LinearLayoutPagerManager(this, LinearLayoutManager.HORIZONTAL, false, 3.2f) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        headerList.setLayoutManager(pagerManager);

        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);
        // Moves back by three cards, clamped at the first. With the first visible card at index 5
        // it scrolls to 2; at index 1 it scrolls to 0.
        iv_previous.setOnClickListener(v -> {
            int position = pagerManager.findFirstVisibleItemPosition();
            if (position >= 3) {
                headerList.scrollToPosition(position - 3);
            } else {
                headerList.scrollToPosition(0);
            }
        });

        // Moves forward by three cards while the first visible index is at most 4. At 4 it scrolls
        // to 7, the last of the 8 header cards; at 5 or more the click does nothing.
        iv_next.setOnClickListener(v -> {
            int position = pagerManager.findFirstVisibleItemPosition();
            if (position <= 4) {
                int nextPage = position + 3;
                headerList.scrollToPosition(nextPage);
            }
        });

        cancleRefreshId = findViewById(R.id.iv_cross);
        cancleRefreshId.setVisibility(View.GONE);
        rlsearch = findViewById(R.id.rlsearch);
        llrv = findViewById(R.id.llrv);
        llNoSearch = (LinearLayout) findViewById(R.id.llNoSearch);
        llNoSearch.setVisibility(View.GONE);
        srch_pbar = findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(View.GONE);
        rlsearch.setVisibility(View.GONE);
        llrv.setVisibility(View.VISIBLE);
        recvAllmember = findViewById(R.id.rv_manageMember);
        recvAllmember.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recvAllmember.setLayoutManager(mLayoutManager);
        // Captured once here, before any adapter is attached, and not read again when the user
        // pulls to refresh. With no children laid out the call returns -1, the NO_POSITION value.
        final int firstCompletelyVisible = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // When the captured position is -1, a pull reloads through refreshIfNoSearch and stops the
        // spinner at once, without waiting for the response; any other value leaves the spinner
        // running.
        swipeToRefresh.setOnRefreshListener(() -> {
            if (firstCompletelyVisible == -1) {
                refreshIfNoSearch();
                swipeToRefresh.setRefreshing(false);
            } else {
                swipeToRefresh.setRefreshing(true);
            }
        });
        // Walks a calendar forward from today, D. The first add is formatted but the result is not
        // stored, so the calendar already stands at D+1 when due_13th is taken at D+2. The rest
        // follow as from_47th D+3, due_47th D+6, from_815th D+7 and due_815th D+14, which
        // loadMemberList and loadMoreMembers send as date1 and date2.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        today = simpledateformat.format(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        date = calendar.getTime();
        simpledateformat.format(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        due_13th = simpledateformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        from_47th = simpledateformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 3);
        due_47th = simpledateformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        from_815th = simpledateformat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        due_815th = simpledateformat.format(calendar.getTime());
        // An intent with extras must carry a type string, since equalsIgnoreCase is called on it
        // below. It is saved as sType so a later launch without extras reopens the same list.
        if(getIntent().getExtras() != null){
            final Bundle extras = getIntent().getExtras();
            type = extras.getString("type");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sType", type);
            editor.apply();
            restoreScrollPosition();
            // The four alert types get their own title and hide the stat header; every other type
            // keeps the members title and the header. The branch without extras below applies the
            // same rules to the stored type.
            if (type.equalsIgnoreCase("dAmtReminder")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.due_amount_reminder));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("birthday")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.brthdy));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("dueamount")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.due_amount));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("anni")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.anivrsry));
                llHeader.setVisibility(View.GONE);
            }
            // The member list is not requested directly; loadDashboard asks for it only after the
            // header counts arrive successfully.
            loadDashboard(type, splan_id);
        } else {
            if (type.equalsIgnoreCase("dAmtReminder")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.due_amount_reminder));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("birthday")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.brthdy));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("dueamount")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.due_amount));
                llHeader.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("anni")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.anivrsry));
                llHeader.setVisibility(View.GONE);
            }
            loadDashboard(type, splan_id);
        }
        // Reruns the dashboard and list load; the icon becomes visible when a dashboard response
        // reports an error.
        iv_reload.setOnClickListener(v -> loadDashboard(type, splan_id));
        // Waits 800 ms after the last keystroke before searching
        etSearch.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(final Editable s) {
                // A cancelled java.util.Timer cannot schedule again, so each keystroke cancels the
                // pending timer and builds a new one. The spinner shows from the first keystroke
                // until a timer task finishes.
                timer.cancel();
                srch_pbar.setVisibility(View.VISIBLE);
                cancleRefreshId.setVisibility(View.GONE);
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread, not the UI thread, which is why
                                // both outcomes below post their view changes through
                                // runOnUiThread.
                                mSearch_key = etSearch.getText().toString().trim();
                                if (!mSearch_key.equals("")) {
                                    runOnUiThread(() -> {
                                        // The search text is passed in as loadMemberList's type
                                        // argument. It matches none of the named list types, so it
                                        // reaches the final branch and is sent as keyword, with
                                        // searchScope as the scope. Matching is case-insensitive, so
                                        // typing a word equal to a list type, such as "vip" or
                                        // "Total", loads that list instead of searching.
                                        loadMemberList(mSearch_key, splan_id);
                                        cancleRefreshId.setVisibility(View.VISIBLE);
                                        srch_pbar.setVisibility(View.GONE);
                                    });
                                } else {
                                    // Empty text, including the clear done by the cross icon and
                                    // by leaving search, hides the results. The list and not-found
                                    // views are only touched while the search box is on screen.
                                    runOnUiThread(() -> {
                                        if (etSearch.isShown()) {
                                            llrv.setVisibility(View.GONE);
                                            tv_notfound.setVisibility(View.GONE);
                                        }
                                        cancleRefreshId.setVisibility(View.GONE);
                                        srch_pbar.setVisibility(View.GONE);
                                    });
                                }
                            }
                        },
                        800);
            }
        });
        // Clearing the text goes through the watcher just like typing, so the empty branch runs
        // after the 800 ms delay.
        cancleRefreshId.setOnClickListener(v -> etSearch.setText(""));

        rlfilter = findViewById(R.id.rlfilter);
        rlfilter.setVisibility(View.GONE);
        fab = findViewById(R.id.fab);
        fabExpired = findViewById(R.id.fab_exp);
        fabTotal = findViewById(R.id.fab_total);
        fabLive = findViewById(R.id.fab_live);
        // The fab raises or lowers three icons that choose the search scope.
        fab.setOnClickListener(v -> {
            if (!fabOpen) {
                showFabMenu();
            } else {
                hideFabMenu();
            }
        });
        // Until a scope is picked, searches use the list type as scope, for example expired13 when
        // that list is open.
        searchScope = type;
        // Picking a scope only changes searchScope and the hint and closes the menu; the list is
        // not reloaded until the next search runs.
        fabExpired.setOnClickListener(v -> {
            searchScope = "expired";
            etSearch.setHint(getResources().getString(R.string.srch_in_exp_mem));
            hideFabMenu();
        });
        fabTotal.setOnClickListener(v -> {
            searchScope = "total";
            etSearch.setHint(getResources().getString(R.string.srch_in_ttl_mem));
            hideFabMenu();
        });
        fabLive.setOnClickListener(v -> {
            searchScope = "live";
            etSearch.setHint(getResources().getString(R.string.srch_in_live_mem));
            hideFabMenu();
        });

        rlfilter_bottom = findViewById(R.id.rlfilter_bottom);
        rlfilter_bottom.setVisibility(View.GONE);
        tv_pname = findViewById(R.id.tv_pname);
        iv_closefilter = findViewById(R.id.iv_closefilter);
        // Clears both plan filter and sort, hides the filter bar and reloads the dashboard, which
        // then reloads the list without plan_id, fieldName or sorting.
        iv_closefilter.setOnClickListener(v -> {
            sp.edit().remove("plan_id").apply();
            splan_id = "";
            sortData = "";
            rlfilter_bottom.setVisibility(View.GONE);
            loadDashboard(type, splan_id);
        });

        // The ads layout is hidden whether or not a user_Sub_ID is stored.
        RelativeLayout ads_layout = findViewById(R.id.r_ads_layout);
        if (userSubID.equalsIgnoreCase("")) {
            ads_layout.setVisibility(View.GONE);
        } else {
            ads_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to dashboard.php for the header counts, adding plan_id only when a plan is chosen.
     * When error is "false" it rebuilds the eight header cards and then calls loadMemberList with
     * the same type and plan, so every dashboard reload also reloads the list. An error response
     * shows the reload icon and a message; a transport failure shows only the message.
     */
    private void loadDashboard(final String type, final String planId) {
        gif_loader_head.setVisibility(View.VISIBLE);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/dashboard.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A missing key makes getString throw. The catch below only prints the
                        // trace, which leaves the header loader on screen and the list not
                        // requested.
                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            if (obj.getString("error").equals("false")) {
                                gif_loader_head.setVisibility(View.GONE);
                                String ttl_mmbr = obj.getString("total_member");
                                String live_mmbr = obj.getString("live_member");
                                String expired_mmbr = obj.getString("expired_member");
                                String exp_1_3 = obj.getString("mem_exp_1_3");
                                String exp_4_7 = obj.getString("mem_exp_4_7");
                                String exp_8_15 = obj.getString("mem_exp_8_15");
                                String vip_mmbr = obj.getString("member_vip");
                                String block_mmbr = obj.getString("member_block");
                                // Each card's last argument is a list type that loadMemberList
                                // recognizes, in the order total, live, expired, the three expiry
                                // windows, vip and block. The counts are shown exactly as the
                                // server sent them.
                                headerItems = new ArrayList<>();
                                headerItems.add(new HeaderStat("1", MemberManagment.this.getResources().getString(R.string.ttl_mmbr), ttl_mmbr, "total"));
                                headerItems.add(new HeaderStat("2", MemberManagment.this.getResources().getString(R.string.live_member), live_mmbr, "live"));
                                headerItems.add(new HeaderStat("3", MemberManagment.this.getResources().getString(R.string.exp_mmbr), expired_mmbr, "expired"));
                                headerItems.add(new HeaderStat("4", MemberManagment.this.getResources().getString(R.string.exp_1_3), exp_1_3, "expired13"));
                                headerItems.add(new HeaderStat("5", MemberManagment.this.getResources().getString(R.string.exp_4_7), exp_4_7, "expired47"));
                                headerItems.add(new HeaderStat("6", MemberManagment.this.getResources().getString(R.string.exp_8_15), exp_8_15, "expired815"));
                                headerItems.add(new HeaderStat("7", MemberManagment.this.getResources().getString(R.string.vip_mem), vip_mmbr, "vip"));
                                headerItems.add(new HeaderStat("8", MemberManagment.this.getResources().getString(R.string.block_mem), block_mmbr, "block"));
                                headerAdapter = new HeaderStatAdapter(MemberManagment.this, headerItems, MemberManagment.this, "member");
                                headerList.setAdapter(headerAdapter);
                                // Scrolls the new header back to the saved position before the
                                // list request starts.
                                restoreScrollPosition();
                                MemberManagment.this.loadMemberList(type, planId);
                            } else {
                                gif_loader_head.setVisibility(View.GONE);
                                iv_reload.setVisibility(View.VISIBLE);
                                AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        gif_loader_head.setVisibility(View.GONE);
                        AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("muid", muid);
                params.put("library_id", libraryId);
                if (!planId.equals("")) {
                    params.put("plan_id", planId);
                }
                return params;
            }
        };
        // Volley calls retry after a timeout or failure. Rethrowing at once means there is no
        // second attempt, and the error listener fires after the first failure. getCurrentTimeout
        // is in milliseconds, so one attempt may wait up to 500 seconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(stringRequest);
    }
    /**
     * Builds the shared queue lazily from the application context, so the static field holds no
     * reference to an activity. It is not synchronized, and every call in this class runs on the
     * UI thread.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
    /**
     * Used by pull to refresh. Outside search mode it reloads the header counts and, through
     * loadDashboard, the list as well.
     */
    private void refreshIfNoSearch() {
        // Compares getSupportActionBar().getTitle() with the search_member string, which menu_searchmember passes to setTitle().
        // While they are equal, a refresh reloads nothing.
        if (!Objects.equals(Objects.requireNonNull(getSupportActionBar()).getTitle(), getResources().getString(R.string.search_member)))
            loadDashboard(type, splan_id);
    }
    /**
     * Scrolls the header list to the index stored as position in appSession, 0 when the key is
     * absent. The stored value must be numeric text, or Integer.parseInt throws.
     */
    private void restoreScrollPosition() {
        SharedPreferences sessionPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
        String position = sessionPrefs.getString("position", "0");
        Objects.requireNonNull(headerList.getLayoutManager()).scrollToPosition(Integer.parseInt(position));
    }
    /**
     * Loads the first page for the given type and plan, hiding the list and not-found views and
     * showing the loader until the response arrives. The type string picks the endpoint and extra
     * params, and any string not matched below is sent as a search keyword. The response installs
     * a new adapter rather than appending.
     */
    private void loadMemberList(final String type, final String planId) {
        llrv.setVisibility(View.GONE);
        llNoSearch.setVisibility(View.GONE);
        // Replacing the list, rather than just clearing it, gives this request its own token. Each
        // response compares requestMembers with members and returns early on a mismatch, so a
        // slower answer from an older call, including a pending loadMoreMembers page, is dropped.
        // The clear on the fresh list has no effect.
        members = new ArrayList<>();
        final List<MemberData> requestMembers = members;
        members.clear();
        // The page field goes back to 1; the paged branches below send page 1 explicitly rather
        // than reading it.
        page = 1;
        gif_loader.setVisibility(View.VISIBLE);
        tv_notfound.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        String strQuery;
        if (!planId.equals("")) {
            params.put("plan_id", planId);
        }
        // Maps the sheet's sort label to a column and direction, for example "Expiry Desc" sends
        // fieldName expiry_date and sorting desc. A label not listed adds neither key. The same
        // table appears in loadMoreMembers and as radio button states in showPlanSheet, so a new
        // label needs all three places.
        if (!sortData.equals("")) {
            switch (sortData) {
                case "ID Asc":
                    params.put("fieldName", "mem_id");
                    params.put("sorting", "asc");
                    break;
                case "ID Desc":
                    params.put("fieldName", "mem_id");
                    params.put("sorting", "desc");
                    break;
                case "Name Asc":
                    params.put("fieldName", "member_name");
                    params.put("sorting", "asc");
                    break;
                case "Name Desc":
                    params.put("fieldName", "member_name");
                    params.put("sorting", "desc");
                    break;
                case "Expiry Asc":
                    params.put("fieldName", "expiry_date");
                    params.put("sorting", "asc");
                    break;
                case "Expiry Desc":
                    params.put("fieldName", "expiry_date");
                    params.put("sorting", "desc");
                    break;
                case "DOJ Asc":
                    params.put("fieldName", "start_date");
                    params.put("sorting", "asc");
                    break;
                case "DOJ Desc":
                    params.put("fieldName", "start_date");
                    params.put("sorting", "desc");
                    break;
            }
        }
        // total, live and expired share view_member.php with page 1 and differ only in the type
        // param, which total leaves out. Only the types sending a page here later get the
        // load-more listener.
        if (type.equalsIgnoreCase("total")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
            params.put("page", String.valueOf(1));
        } else if (type.equalsIgnoreCase("live")) {
            params.put("page", String.valueOf(1));
            params.put("type", "live");
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("expired")) {
            params.put("page", String.valueOf(1));
            params.put("type", "expired");
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("expired13")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            params.put("date1", today);
            params.put("date2", due_13th);
            params.put("page", String.valueOf(1));
        } else if (type.equalsIgnoreCase("expired47")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            params.put("date1", from_47th);
            params.put("date2", due_47th);
            params.put("page", String.valueOf(1));
        } else if (type.equalsIgnoreCase("expired815")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            params.put("date1", from_815th);
            params.put("date2", due_815th);
            params.put("page", String.valueOf(1));
        } else if (type.equalsIgnoreCase("dAmtReminder")) {
            // dAmtReminder sends only the common ids plus any plan and sort params.
            strQuery = ApiConstants.BASE_URL + "api_v1/due_amount_reminder.php";
        } else if (type.equalsIgnoreCase("birthday")) {
            // birthday and anni share birth_marriage_alert.php and differ only in type, dob or
            // marriage_anni.
            strQuery = ApiConstants.BASE_URL + "api_v1/birth_marriage_alert.php";
            params.put("type", "dob");
        } else if (type.equalsIgnoreCase("anni")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/birth_marriage_alert.php";
            params.put("type", "marriage_anni");
        } else if (type.equalsIgnoreCase("dueamount") || type.equalsIgnoreCase("range")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/due_report.php";
        } else if (type.equalsIgnoreCase("vip")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
            params.put("type", "vip");
        } else if (type.equalsIgnoreCase("block")) {
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
            params.put("type", "block");
        } else {
            strQuery = ApiConstants.BASE_URL + "api_v1/search_member.php";
            params.put("keyword", type);
            params.put("type", searchScope);
        }
        // Added last for every type; no branch above writes these two keys.
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(strQuery,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (requestMembers != members) {
                            return;
                        }
                        gif_loader.setVisibility(View.GONE);
                        loadedKey = "";
                        // Each array element becomes one MemberData. The three branches fill the
                        // same fields and differ in how due_amount is treated: dAmtReminder labels
                        // zero dues, range filters by the chosen bounds, and the default branch
                        // also feeds the amount filter's range.
                        for (int i = 0; i < response.length(); i++) {
                            MemberData member = new MemberData();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                if (obj.has("last_invoice_amt")) {
                                    member.setLastInvoiceAmt(obj.getString("last_invoice_amt"));
                                } else {
                                    member.setLastInvoiceAmt("");
                                }
                                // Only an exact "0" gets the label, so "0" becomes "0(No Due)"
                                // while "0.00" or "250" are kept as sent.
                                if (type.equalsIgnoreCase("dAmtReminder")) {
                                    if (obj.getString("due_amount").equals("0")) {
                                        member.setDueAmount(obj.getString("due_amount") + "(No Due)");
                                    } else {
                                        member.setDueAmount(obj.getString("due_amount"));
                                    }
                                    member.setId(obj.getString("id"));
                                    member.setMemId(obj.getString("mem_id"));
                                    member.setMemberName(obj.getString("member_name"));
                                    member.setMemberAddress(obj.getString("member_address"));
                                    member.setCellPhone(obj.getString("cell_phone"));
                                    member.setVip(obj.getString("vip"));
                                    member.setGender(obj.getString("gender"));
                                    member.setStartDate(obj.getString("start_date"));
                                    member.setExpiryDate(obj.getString("expiry_date"));
                                    member.setImage(obj.getString("image"));
                                    // f_name and remark may be absent and default to empty, and
                                    // batch uses optString, which gives empty text when missing.
                                    // Every other key is required; a missing one throws
                                    // JSONException and leaves the row with only the fields set
                                    // before it.
                                    if (obj.has("f_name")) {
                                        member.setFName(obj.getString("f_name"));
                                    } else {
                                        member.setFName("");
                                    }
                                    if (obj.has("remark")) {
                                        member.setRemark(obj.getString("remark"));
                                    } else {
                                        member.setRemark("");
                                    }
                                    member.setFreezeDate(obj.getString("freeze_date"));
                                    member.setPlanId(obj.getString("plan_id"));
                                    member.setPlanName(obj.getString("plan_name"));
                                    member.setPaidAmount(obj.getString("paid_amount"));
                                    member.setTrash(obj.getString("trash"));
                                    member.setDate(obj.getString("date"));
                                    member.setId1(obj.getString("id1"));
                                    member.setId2(obj.getString("id2"));
                                    member.setId3(obj.getString("id3"));
                                    member.setHomePhone(obj.getString("home_phone"));
                                    member.setDob(obj.getString("dob"));
                                    member.setGmail(obj.getString("gmail"));
                                    member.setAmount(obj.getString("amount"));
                                    member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                    member.setDesignation(obj.getString("designation"));
                                    member.setEmergencyName(obj.getString("emergency_name"));
                                    member.setEmergencyPhone(obj.getString("emergency_phone"));
                                    member.setReferred(obj.getString("referred"));
                                    member.setInstitute(obj.getString("institute"));
                                    member.setCourse(obj.getString("course"));
                                    member.setUid(obj.getString("uid"));
                                    member.setReceiptNo(obj.getString("receipt_no"));
                                    member.setReceiptPt(obj.getString("receipt_pt"));
                                    member.setPlanType(obj.getString("plan_type"));
                                    member.setSeatId(obj.getString("seat_id"));
                                    member.setSeatNo(obj.getString("seat_no"));
                                    member.setBatch(obj.optString("batch"));
                                } else if (type.equalsIgnoreCase("range")) {
                                    // Both bounds are inclusive. With minimum "100" and maximum
                                    // "500", dues of 100 and 500 both pass. due_amount and the two
                                    // bounds must all parse as numbers. A NumberFormatException
                                    // skips the row.
                                    if (Double.parseDouble(obj.getString("due_amount")) >= Double.parseDouble(minimum) && Double.parseDouble(obj.getString("due_amount")) <= Double.parseDouble(maximum)) {
                                        member.setId(obj.getString("id"));
                                        member.setMemId(obj.getString("mem_id"));
                                        member.setMemberName(obj.getString("member_name"));
                                        member.setMemberAddress(obj.getString("member_address"));
                                        member.setCellPhone(obj.getString("cell_phone"));
                                        member.setVip(obj.getString("vip"));
                                        member.setGender(obj.getString("gender"));
                                        member.setStartDate(obj.getString("start_date"));
                                        member.setExpiryDate(obj.getString("expiry_date"));
                                        member.setImage(obj.getString("image"));
                                        if (obj.has("f_name")) {
                                            member.setFName(obj.getString("f_name"));
                                        } else {
                                            member.setFName("");
                                        }
                                        if (obj.has("remark")) {
                                            member.setRemark(obj.getString("remark"));
                                        } else {
                                            member.setRemark("");
                                        }
                                        member.setFreezeDate(obj.getString("freeze_date"));
                                        member.setPlanId(obj.getString("plan_id"));
                                        member.setPlanName(obj.getString("plan_name"));
                                        member.setPaidAmount(obj.getString("paid_amount"));
                                        member.setDueAmount(obj.getString("due_amount"));
                                        member.setTrash(obj.getString("trash"));
                                        member.setDate(obj.getString("date"));
                                        member.setId1(obj.getString("id1"));
                                        member.setId2(obj.getString("id2"));
                                        member.setId3(obj.getString("id3"));
                                        member.setHomePhone(obj.getString("home_phone"));
                                        member.setDob(obj.getString("dob"));
                                        member.setGmail(obj.getString("gmail"));
                                        member.setAmount(obj.getString("amount"));
                                        member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                        member.setDesignation(obj.getString("designation"));
                                        member.setEmergencyName(obj.getString("emergency_name"));
                                        member.setEmergencyPhone(obj.getString("emergency_phone"));
                                        member.setReferred(obj.getString("referred"));
                                        member.setInstitute(obj.getString("institute"));
                                        member.setCourse(obj.getString("course"));
                                        member.setUid(obj.getString("uid"));
                                        member.setReceiptNo(obj.getString("receipt_no"));
                                        member.setReceiptPt(obj.getString("receipt_pt"));
                                        member.setPlanType(obj.getString("plan_type"));
                                        member.setSeatId(obj.getString("seat_id"));
                                        member.setSeatNo(obj.getString("seat_no"));
                                        member.setBatch(obj.optString("batch"));
                                    }
                                } else {
                                    member.setId(obj.getString("id"));
                                    member.setMemId(obj.getString("mem_id"));
                                    member.setMemberName(obj.getString("member_name"));
                                    member.setMemberAddress(obj.getString("member_address"));
                                    member.setCellPhone(obj.getString("cell_phone"));
                                    member.setVip(obj.getString("vip"));
                                    member.setGender(obj.getString("gender"));
                                    member.setStartDate(obj.getString("start_date"));
                                    member.setExpiryDate(obj.getString("expiry_date"));
                                    member.setImage(obj.getString("image"));
                                    if (obj.has("f_name")) {
                                        member.setFName(obj.getString("f_name"));
                                    } else {
                                        member.setFName("");
                                    }
                                    if (obj.has("remark")) {
                                        member.setRemark(obj.getString("remark"));
                                    } else {
                                        member.setRemark("");
                                    }
                                    member.setFreezeDate(obj.getString("freeze_date"));
                                    member.setPlanId(obj.getString("plan_id"));
                                    member.setPlanName(obj.getString("plan_name"));
                                    member.setPaidAmount(obj.getString("paid_amount"));
                                    member.setDueAmount(obj.getString("due_amount"));
                                    member.setTrash(obj.getString("trash"));
                                    member.setDate(obj.getString("date"));
                                    // Track the due range offered by the amount filter
                                    if (!obj.getString("due_amount").equals("0")) {
                                        // A nonzero due that is not a number throws
                                        // NumberFormatException here; the catch keeps the row, but
                                        // the fields from id1 onward stay unset.
                                        double due_amnt = Double.parseDouble(obj.getString("due_amount"));
                                        if (due_amnt < minmnt) {
                                            minmnt = due_amnt;
                                        }
                                        if (due_amnt > maxmnt) {
                                            maxmnt = due_amnt;
                                        }
                                    }
                                    member.setId1(obj.getString("id1"));
                                    member.setId2(obj.getString("id2"));
                                    member.setId3(obj.getString("id3"));
                                    member.setHomePhone(obj.getString("home_phone"));
                                    member.setDob(obj.getString("dob"));
                                    member.setGmail(obj.getString("gmail"));
                                    member.setAmount(obj.getString("amount"));
                                    member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                    member.setDesignation(obj.getString("designation"));
                                    member.setEmergencyName(obj.getString("emergency_name"));
                                    member.setEmergencyPhone(obj.getString("emergency_phone"));
                                    member.setReferred(obj.getString("referred"));
                                    member.setInstitute(obj.getString("institute"));
                                    member.setCourse(obj.getString("course"));
                                    member.setUid(obj.getString("uid"));
                                    member.setReceiptNo(obj.getString("receipt_no"));
                                    member.setReceiptPt(obj.getString("receipt_pt"));
                                    member.setPlanType(obj.getString("plan_type"));
                                    member.setSeatId(obj.getString("seat_id"));
                                    member.setSeatNo(obj.getString("seat_no"));
                                    member.setBatch(obj.optString("batch"));
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Outside the range type every row is added, even one left partly
                            // filled by an exception. For range, a row without an id is dropped,
                            // because its due fell outside the bounds or a parse failed: with
                            // bounds 100 and 500, rows due 50 and 700 are skipped.
                            if (!type.equalsIgnoreCase("range") || member.getId() != null) members.add(member);
                        }
                        // An empty result, including one where every range row was filtered out,
                        // shows the not-found text instead of the list.
                        if (members.isEmpty()) {
                            tv_notfound.setVisibility(View.VISIBLE);
                        } else {
                            llrv.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built on every load and kept in memberAdapter, which
                        // loadMoreMembers notifies after appending.
                        memberAdapter = new MemberAdapter(members, MemberManagment.this, MemberManagment.this);
                        recvAllmember.setAdapter(memberAdapter);
                        // The paged types load their next pages when the list is scrolled to its end.
                        if (type.matches("(?i)total|live|expired|expired13|expired47|expired815")) memberAdapter.setOnLoadMoreListener(new LoadMoreListener(new MemberListListener(MemberManagment.this, type, planId)));
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a timeout, ends with the loader and the list
                        // hidden and the not-found text shown.
                        gif_loader.setVisibility(View.GONE);
                        llrv.setVisibility(View.GONE);
                        tv_notfound.setVisibility(View.VISIBLE);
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
        getRequestQueue().add(request);
    }

    /**
     * Fetches page pageNo of a list already on screen and appends it to members. It builds the
     * same plan and sort params as loadMemberList but never hides the list or shows a loader. It
     * is package-private, so other classes in this package can call it.
     */
    final void loadMoreMembers(final String type, int pageNo, String planId) {
        // Captured so that a page arriving after a newer loadMemberList call is dropped rather
        // than appended to the new list.
        final List<MemberData> pageMembers = members;
        Map<String, String> params = new HashMap<>();
        if (!planId.equals("")) {
            params.put("plan_id", planId);
        }
        if (!sortData.equals("")) {
            switch (sortData) {
                case "ID Asc":
                    params.put("fieldName", "mem_id");
                    params.put("sorting", "asc");
                    break;
                case "ID Desc":
                    params.put("fieldName", "mem_id");
                    params.put("sorting", "desc");
                    break;
                case "Name Asc":
                    params.put("fieldName", "member_name");
                    params.put("sorting", "asc");
                    break;
                case "Name Desc":
                    params.put("fieldName", "member_name");
                    params.put("sorting", "desc");
                    break;
                case "Expiry Asc":
                    params.put("fieldName", "expiry_date");
                    params.put("sorting", "asc");
                    break;
                case "Expiry Desc":
                    params.put("fieldName", "expiry_date");
                    params.put("sorting", "desc");
                    break;
                case "DOJ Asc":
                    params.put("fieldName", "start_date");
                    params.put("sorting", "asc");
                    break;
                case "DOJ Desc":
                    params.put("fieldName", "start_date");
                    params.put("sorting", "desc");
                    break;
            }
        }
        // The default endpoint serves the three expiry windows, whose branches only add dates and
        // a page. expired815 at page 3, for example, sends date1 D+7, date2 D+14 and page 3.
        String strQuery = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
        if (type.equalsIgnoreCase("total")) {
            params.put("page", String.valueOf(pageNo));
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("live")) {
            params.put("page", String.valueOf(pageNo));
            params.put("type", "live");
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("expired")) {
            params.put("page", String.valueOf(pageNo));
            params.put("type", "expired");
            strQuery = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("expired13")) {
            params.put("date1", today);
            params.put("date2", due_13th);
            params.put("page", String.valueOf(pageNo));
        } else if (type.equalsIgnoreCase("expired47")) {
            params.put("date1", from_47th);
            params.put("date2", due_47th);
            params.put("page", String.valueOf(pageNo));
        } else if (type.equalsIgnoreCase("expired815")) {
            params.put("date1", from_815th);
            params.put("date2", due_815th);
            params.put("page", String.valueOf(pageNo));
        } else {
            params.put("keyword", type);
            params.put("type", searchScope);
            strQuery = ApiConstants.BASE_URL + "api_v1/search_member.php";
        }
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> request = new JsonArrayRequest(strQuery,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (pageMembers != members) {
                            return;
                        }
                        loadedKey = "";
                        // Rows are parsed exactly as in loadMemberList, but here every row is
                        // appended, including range rows whose due fell outside the bounds and so
                        // carry no id.
                        for (int i = 0; i < response.length(); i++) {
                            MemberData member = new MemberData();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                if (obj.has("last_invoice_amt")) {
                                    member.setLastInvoiceAmt(obj.getString("last_invoice_amt"));
                                } else {
                                    member.setLastInvoiceAmt("");
                                }
                                if (type.equalsIgnoreCase("dAmtReminder")) {
                                    if (obj.getString("due_amount").equals("0")) {
                                        member.setDueAmount(obj.getString("due_amount") + "(No Due)");
                                    } else {
                                        member.setDueAmount(obj.getString("due_amount"));
                                    }
                                    member.setId(obj.getString("id"));
                                    member.setMemId(obj.getString("mem_id"));
                                    member.setMemberName(obj.getString("member_name"));
                                    member.setMemberAddress(obj.getString("member_address"));
                                    member.setCellPhone(obj.getString("cell_phone"));
                                    member.setVip(obj.getString("vip"));
                                    member.setGender(obj.getString("gender"));
                                    member.setStartDate(obj.getString("start_date"));
                                    member.setExpiryDate(obj.getString("expiry_date"));
                                    member.setImage(obj.getString("image"));
                                    if (obj.has("f_name")) {
                                        member.setFName(obj.getString("f_name"));
                                    } else {
                                        member.setFName("");
                                    }
                                    if (obj.has("remark")) {
                                        member.setRemark(obj.getString("remark"));
                                    } else {
                                        member.setRemark("");
                                    }
                                    member.setFreezeDate(obj.getString("freeze_date"));
                                    member.setPlanId(obj.getString("plan_id"));
                                    member.setPlanName(obj.getString("plan_name"));
                                    member.setPaidAmount(obj.getString("paid_amount"));
                                    member.setTrash(obj.getString("trash"));
                                    member.setDate(obj.getString("date"));
                                    member.setId1(obj.getString("id1"));
                                    member.setId2(obj.getString("id2"));
                                    member.setId3(obj.getString("id3"));
                                    member.setHomePhone(obj.getString("home_phone"));
                                    member.setDob(obj.getString("dob"));
                                    member.setGmail(obj.getString("gmail"));
                                    member.setAmount(obj.getString("amount"));
                                    member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                    member.setDesignation(obj.getString("designation"));
                                    member.setEmergencyName(obj.getString("emergency_name"));
                                    member.setEmergencyPhone(obj.getString("emergency_phone"));
                                    member.setReferred(obj.getString("referred"));
                                    member.setInstitute(obj.getString("institute"));
                                    member.setCourse(obj.getString("course"));
                                    member.setUid(obj.getString("uid"));
                                    member.setReceiptNo(obj.getString("receipt_no"));
                                    member.setReceiptPt(obj.getString("receipt_pt"));
                                    member.setPlanType(obj.getString("plan_type"));
                                    member.setSeatId(obj.getString("seat_id"));
                                    member.setSeatNo(obj.getString("seat_no"));
                                    member.setBatch(obj.optString("batch"));
                                } else if (type.equalsIgnoreCase("range")) {
                                    if (Double.parseDouble(obj.getString("due_amount")) >= Double.parseDouble(minimum) && Double.parseDouble(obj.getString("due_amount")) <= Double.parseDouble(maximum)) {
                                        member.setId(obj.getString("id"));
                                        member.setMemId(obj.getString("mem_id"));
                                        member.setMemberName(obj.getString("member_name"));
                                        member.setMemberAddress(obj.getString("member_address"));
                                        member.setCellPhone(obj.getString("cell_phone"));
                                        member.setVip(obj.getString("vip"));
                                        member.setGender(obj.getString("gender"));
                                        member.setStartDate(obj.getString("start_date"));
                                        member.setExpiryDate(obj.getString("expiry_date"));
                                        member.setImage(obj.getString("image"));
                                        if (obj.has("f_name")) {
                                            member.setFName(obj.getString("f_name"));
                                        } else {
                                            member.setFName("");
                                        }
                                        if (obj.has("remark")) {
                                            member.setRemark(obj.getString("remark"));
                                        } else {
                                            member.setRemark("");
                                        }
                                        member.setFreezeDate(obj.getString("freeze_date"));
                                        member.setPlanId(obj.getString("plan_id"));
                                        member.setPlanName(obj.getString("plan_name"));
                                        member.setPaidAmount(obj.getString("paid_amount"));
                                        member.setDueAmount(obj.getString("due_amount"));
                                        member.setTrash(obj.getString("trash"));
                                        member.setDate(obj.getString("date"));
                                        member.setId1(obj.getString("id1"));
                                        member.setId2(obj.getString("id2"));
                                        member.setId3(obj.getString("id3"));
                                        member.setHomePhone(obj.getString("home_phone"));
                                        member.setDob(obj.getString("dob"));
                                        member.setGmail(obj.getString("gmail"));
                                        member.setAmount(obj.getString("amount"));
                                        member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                        member.setDesignation(obj.getString("designation"));
                                        member.setEmergencyName(obj.getString("emergency_name"));
                                        member.setEmergencyPhone(obj.getString("emergency_phone"));
                                        member.setReferred(obj.getString("referred"));
                                        member.setInstitute(obj.getString("institute"));
                                        member.setCourse(obj.getString("course"));
                                        member.setUid(obj.getString("uid"));
                                        member.setReceiptNo(obj.getString("receipt_no"));
                                        member.setReceiptPt(obj.getString("receipt_pt"));
                                        member.setPlanType(obj.getString("plan_type"));
                                        member.setSeatId(obj.getString("seat_id"));
                                        member.setSeatNo(obj.getString("seat_no"));
                                        member.setBatch(obj.optString("batch"));
                                    }
                                } else {
                                    member.setId(obj.getString("id"));
                                    member.setMemId(obj.getString("mem_id"));
                                    member.setMemberName(obj.getString("member_name"));
                                    member.setMemberAddress(obj.getString("member_address"));
                                    member.setCellPhone(obj.getString("cell_phone"));
                                    member.setVip(obj.getString("vip"));
                                    member.setGender(obj.getString("gender"));
                                    member.setStartDate(obj.getString("start_date"));
                                    member.setExpiryDate(obj.getString("expiry_date"));
                                    member.setImage(obj.getString("image"));
                                    if (obj.has("f_name")) {
                                        member.setFName(obj.getString("f_name"));
                                    } else {
                                        member.setFName("");
                                    }
                                    if (obj.has("remark")) {
                                        member.setRemark(obj.getString("remark"));
                                    } else {
                                        member.setRemark("");
                                    }
                                    member.setFreezeDate(obj.getString("freeze_date"));
                                    member.setPlanId(obj.getString("plan_id"));
                                    member.setPlanName(obj.getString("plan_name"));
                                    member.setPaidAmount(obj.getString("paid_amount"));
                                    member.setDueAmount(obj.getString("due_amount"));
                                    member.setTrash(obj.getString("trash"));
                                    member.setDate(obj.getString("date"));
                                    // Track the due range offered by the amount filter
                                    if (!obj.getString("due_amount").equals("0")) {
                                        double due_amnt = Double.parseDouble(obj.getString("due_amount"));
                                        if (due_amnt < minmnt) {
                                            minmnt = due_amnt;
                                        }
                                        if (due_amnt > maxmnt) {
                                            maxmnt = due_amnt;
                                        }
                                    }
                                    member.setId1(obj.getString("id1"));
                                    member.setId2(obj.getString("id2"));
                                    member.setId3(obj.getString("id3"));
                                    member.setHomePhone(obj.getString("home_phone"));
                                    member.setDob(obj.getString("dob"));
                                    member.setGmail(obj.getString("gmail"));
                                    member.setAmount(obj.getString("amount"));
                                    member.setMarriageAnniversary(obj.getString("marriage_anniversary"));
                                    member.setDesignation(obj.getString("designation"));
                                    member.setEmergencyName(obj.getString("emergency_name"));
                                    member.setEmergencyPhone(obj.getString("emergency_phone"));
                                    member.setReferred(obj.getString("referred"));
                                    member.setInstitute(obj.getString("institute"));
                                    member.setCourse(obj.getString("course"));
                                    member.setUid(obj.getString("uid"));
                                    member.setReceiptNo(obj.getString("receipt_no"));
                                    member.setReceiptPt(obj.getString("receipt_pt"));
                                    member.setPlanType(obj.getString("plan_type"));
                                    member.setSeatId(obj.getString("seat_id"));
                                    member.setSeatNo(obj.getString("seat_no"));
                                    member.setBatch(obj.optString("batch"));
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            members.add(member);
                        }
                        // The whole list is redrawn after the new rows are appended, and setLoaded
                        // is then called on the adapter.
                        memberAdapter.notifyDataSetChanged();
                        memberAdapter.setLoaded();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page request is reported with the ldng_cmplt string as an info
                        // message. In that case neither notifyDataSetChanged() nor setLoaded runs.
                        AddMember.showMessage(MemberManagment.this, getResources().getString(R.string.ldng_cmplt), "i");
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
        getRequestQueue().add(request);
    }
    /**
     * Switches the list type from a header card. The type is saved as sType so reopening the
     * screen shows it again, then only the list reloads, not the header counts. The index argument
     * is not used, and the options menu built for the previous type is not rebuilt.
     */
    @Override
    public void onHeaderClick(String qryType, Integer index) {
        type = qryType;
        loadedKey = "";
        page = 1;
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sType", type);
        editor.apply();
        loadMemberList(type, splan_id);
    }
    /**
     * Dispatches a row action by the text in qryType: a space then block, a space then unblock,
     * giftdays, or an empty member id. Anything else is treated as a delete, with qryType quoted
     * in the confirm message. Block, unblock and delete run only after Yes in a dialog that cannot
     * be cancelled, and no dialog opens once the activity is finishing.
     */
    @Override
    public void onMemberAction(final String membId, String qryType) {
        // Tested before unblock. " unblock" does not contain " block", because "un" sits between
        // the space and the b, so an unblock action never matches this branch.
        if (qryType.contains(" block")) {
            if (!this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberManagment.this);
                builder.setTitle(MemberManagment.this.getResources().getString(R.string.confirm) + "?");
                // The message removes a space followed by the blck string from qryType before
                // quoting it, so qryType is expected to be the display text followed by that
                // suffix.
                builder.setMessage(MemberManagment.this.getResources().getString(R.string.cnfrm_block) + qryType.replace(" " + MemberManagment.this.getResources().getString(R.string.blck), "") + "' ?");
                builder.setPositiveButton("Yes", (dialog, which) -> blockMember(membId));
                builder.setNegativeButton(android.R.string.no, (dialog, which) -> { });
                builder.setCancelable(false);
                builder.show();
            }
        } else if (qryType.contains(" unblock")) {
            if (!this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberManagment.this, R.style.MyDialogTheme);
                builder.setTitle(MemberManagment.this.getResources().getString(R.string.confirm) + "?");
                builder.setMessage(MemberManagment.this.getResources().getString(R.string.cnfrm_unblk) + qryType.replace(" " + MemberManagment.this.getResources().getString(R.string.unblk), "") + "' ?");
                builder.setPositiveButton("Yes", (dialog, which) -> unblockMember(membId));
                builder.setNegativeButton(android.R.string.no, (dialog, which) -> { });
                builder.setCancelable(false);
                builder.show();
            }
        } else if (qryType.contains("giftdays")) {
            loadDashboard(type, splan_id);
            restoreScrollPosition();
        } else if (membId.equals("")) {
            loadDashboard(type, splan_id);
            restoreScrollPosition();
        } else {
            if (!this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberManagment.this, R.style.MyDialogTheme);
                builder.setTitle(MemberManagment.this.getResources().getString(R.string.confirm) + "?");
                builder.setMessage(MemberManagment.this.getResources().getString(R.string.cnfrm_dlt_inv) + qryType + "' ?");
                builder.setPositiveButton(MemberManagment.this.getResources().getString(R.string.yes), (dialog, which) -> deleteMember(membId));
                builder.setNegativeButton(MemberManagment.this.getResources().getString(R.string.no), (dialog, which) -> { });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }
    /**
     * The menu depends on type when it is created. The paged list types get search, plan filter
     * and sort, plus add member with an edit permission; dueamount gets only the amount filter.
     * Every other type inflates nothing, so the menu item fields stay null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (type.equalsIgnoreCase("total") || type.equalsIgnoreCase("live") || type.equalsIgnoreCase("expired") || type.equalsIgnoreCase("expired13") || type.equalsIgnoreCase("expired47") || type.equalsIgnoreCase("expired815")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            searchMember = menu.findItem(R.id.menu_searchmember);
            cancelSearch = menu.findItem(R.id.menu_cancleSearch);
            addMember = menu.findItem(R.id.menu_addMember);
            addEnq = menu.findItem(R.id.menu_addEnq);
            filterPlan = menu.findItem(R.id.menu_filter_plan);
            sort = menu.findItem(R.id.menu_sort);
            filterAmt = menu.findItem(R.id.menu_filter_amt);
            cancelSearch.setVisible(false);
            addEnq.setVisible(false);
            filterAmt.setVisible(false);
            searchMember.setVisible(true);
            filterPlan.setVisible(true);
            sort.setVisible(true);
            // A substring test: any permission text that contains edit anywhere shows the add
            // member item.
            if (permission.contains("edit")) {
                addMember.setVisible(true);
            } else {
                addMember.setVisible(false);
            }
        } else if (type.equalsIgnoreCase("dueamount")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            searchMember = menu.findItem(R.id.menu_searchmember);
            cancelSearch = menu.findItem(R.id.menu_cancleSearch);
            addMember = menu.findItem(R.id.menu_addMember);
            addEnq = menu.findItem(R.id.menu_addEnq);
            filterPlan = menu.findItem(R.id.menu_filter_plan);
            sort = menu.findItem(R.id.menu_sort);
            filterAmt = menu.findItem(R.id.menu_filter_amt);
            filterAmt.setVisible(true);
            cancelSearch.setVisible(false);
            addEnq.setVisible(false);
            searchMember.setVisible(false);
            filterPlan.setVisible(false);
            sort.setVisible(false);
            addMember.setVisible(false);
        }
        return true;
    }
    /**
     * Always returns true, so every item, including ones with no case here, is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_searchmember:
                // The search title doubles as the search mode flag: refreshIfNoSearch and the home
                // button both read the action bar title to decide what to do.
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.search_member));
                searchMember.setVisible(false);
                addMember.setVisible(false);
                sort.setVisible(false);
                filterPlan.setVisible(false);
                cancelSearch.setVisible(true);
                tv_notfound.setVisibility(View.GONE);
                rlsearch.setVisibility(View.VISIBLE);
                llrv.setVisibility(View.GONE);
                llHeader.setVisibility(View.GONE);
                rlfilter.setVisibility(View.VISIBLE);
                // The scope follows the current list only for total, live and expired. For the
                // expired date ranges, searchScope keeps its previous value.
                if (type.equalsIgnoreCase("total")) {
                    etSearch.setHint(getResources().getString(R.string.srch_in_ttl_mem));
                    searchScope = "total";
                } else if (type.equalsIgnoreCase("live")) {
                    etSearch.setHint(getResources().getString(R.string.srch_in_live_mem));
                    searchScope = "live";
                }
                if (type.equalsIgnoreCase("expired")) {
                    etSearch.setHint(getResources().getString(R.string.srch_in_exp_mem));
                    searchScope = "expired";
                }
                break;
            // Leaving search clears the text, restores the title, menu and header, and reloads the
            // current type. The add item only comes back with an edit permission.
            case R.id.menu_cancleSearch:
                etSearch.setText("");
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mmbrs));
                searchMember.setVisible(true);
                cancelSearch.setVisible(false);
                filterPlan.setVisible(true);
                sort.setVisible(true);
                if (permission.contains("edit")) {
                    addMember.setVisible(true);
                }
                rlsearch.setVisibility(View.GONE);
                llHeader.setVisibility(View.VISIBLE);
                rlfilter.setVisibility(View.GONE);
                loadMemberList(type, splan_id);
                break;
            case R.id.menu_addMember:
                // stViewType holds a view mode; viewOnly blocks adding a member with an info
                // message instead of opening AddMember.
                SharedPreferences sharedPreferences = getSharedPreferences("stViewType", MODE_PRIVATE);
                String readOnlyType = sharedPreferences.getString("stViewType", "");
                if (readOnlyType.equals("viewOnly")) {
                    AddMember.showMessage(MemberManagment.this, "You can not add member while managing all libraries", "i");
                } else {
                    startActivity(new Intent(getBaseContext(), AddMember.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case android.R.id.home:
                // Only while the title from getTitle() is "Search Member" does home leave
                // search mode. Otherwise it goes to the other call.
                final CharSequence subTitle = Objects.requireNonNull(getSupportActionBar()).getTitle();
                if (Objects.requireNonNull(subTitle).toString().equalsIgnoreCase("Search Member")) {
                    etSearch.setText("");
                    hideKeyboard();
                    getSupportActionBar().setTitle(getResources().getString(R.string.mmbrs));
                    searchMember.setVisible(true);
                    cancelSearch.setVisible(false);
                    if (permission.contains("edit")) {
                        addMember.setVisible(true);
                    }
                    rlfilter.setVisibility(View.GONE);
                    rlsearch.setVisibility(View.GONE);
                    llHeader.setVisibility(View.VISIBLE);
                    loadMemberList(type, splan_id);
                    llrv.setVisibility(View.VISIBLE);
                } else {
                    androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                }
                break;
            case R.id.menu_filter_plan:
                showPlanSheet("filter");
                break;
            case R.id.menu_sort:
                showPlanSheet("sort");
                break;
            case R.id.menu_filter_amt:
                // The amount filter opens only after some loaded row had a nonzero due, since
                // minmnt keeps its start value 2000000 until then.
                if(minmnt != 2000000){
                    showDueFilter();
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Builds a bottom sheet whose range bar spans the smallest to largest nonzero due seen, cut to
     * whole numbers: minmnt 300.75 and maxmnt 1200.5 give a bar from 300 to 1200. Submitting loads
     * the list as type range, which fetches the due report and keeps only rows between minimum and
     * maximum. The sheet cannot be cancelled, so its two buttons close it.
     */
    private void showDueFilter() {
        View view1 = getLayoutInflater().inflate(R.layout.btm_due_filter, null);
        seekbar = view1.findViewById(R.id.rangeSeekbar5);
        tvMin = view1.findViewById(R.id.textMin5);
        tvMax = view1.findViewById(R.id.textMax5);
        Button button_close = view1.findViewById(R.id.button_cancel);
        Button submit = view1.findViewById(R.id.submit);
        int amt_min = (int)minmnt;
        int amt_max = (int)maxmnt;
        seekbar.setMinValue(amt_min);
        seekbar.setMaxValue(amt_max);

        button_close.setOnClickListener(v -> bottomSheetDueFilter.dismiss());

        // Each change stores both bounds as the text of the reported Number and mirrors them into
        // the two labels after a fixed prefix.
        seekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(Number MinValue, Number MaxValue) {
                minimum = String.valueOf(MinValue);
                maximum = String.valueOf(MaxValue);
                tvMin.setText("\u20B9" + minimum);
                tvMax.setText("\u20B9" + maximum);
            }
        });
        // The upper thumb starts at amt_max, the top of the bar.
        seekbar.setMaxStartValue(amt_max);
        seekbar.apply();

        submit.setOnClickListener(view -> {
            // Equal labels mean a zero width range, such as 300 to 300, which is rejected. The
            // comparison is on the label text, not on the numbers.
            if (tvMin.getText().toString().equals(tvMax.getText().toString())) {
                AddMember.showMessage(this, getResources().getString(R.string.pls_entr_valid_rng), "e");
            } else {
                // The type field stays as it was, so a later refresh or header tap loads the
                // normal list; only this call uses range.
                loadMemberList("range", splan_id);
                bottomSheetDueFilter.dismiss();
            }
        });

        bottomSheetDueFilter = new BottomSheetDialog(this);
        bottomSheetDueFilter.setContentView(view1);
        bottomSheetDueFilter.setCancelable(false);
        bottomSheetDueFilter.show();
    }

    /**
     * Moves the three scope icons back onto the fab and shows the filter icon again.
     */
    private void hideFabMenu() {
        fabOpen = false;
        fab.setImageResource(R.drawable.ic_filter_list);
        fabExpired.animate().translationY(0);
        fabLive.animate().translationY(0);
        fabTotal.animate().translationY(0);
    }
    /**
     * Raises the expired, live and total icons by three different dimension resources so they
     * stand apart above the fab, and switches the fab to a close icon.
     */
    private void showFabMenu() {
        fabOpen = true;
        fab.setImageResource(R.drawable.ic_close);
        fabExpired.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLive.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        fabTotal.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
    }
    // Rebuilds the comma separated list of invoice numbers to delete
    private void updateSelectedInvoices(final List<String> invoice, final String type) {
        // Both the add and the remove path rebuild from the whole list, so the result depends only
        // on its current contents: ["101", "102"] gives "101,102," and an empty list gives "".
        invoiceDelete = "";
        for (String iNo : invoice) {
            if (type.equals("add")) {
                invoiceDelete = invoiceDelete + iNo + ",";
            } else if (type.equals("remove")) {
                if (invoice.size() == 0) {
                    invoiceDelete = "";
                }
                invoiceDelete = invoiceDelete + iNo + ",";
            }
        }
    }
    /**
     * Called as an invoice row is unselected. invoiceNos must already exist, and only deleteMember
     * creates it; remove drops only the first matching entry.
     */
    @Override
    public void onInvoiceRemoved(String inNum) {
        invoiceNos.remove(inNum);
        updateSelectedInvoices(invoiceNos, "remove");
    }
    /**
     * Called as an invoice row is selected. Adding a number already present keeps two copies, and
     * both appear in invoiceDelete.
     */
    @Override
    public void onInvoiceAdded(String inNum) {
        invoiceNos.add(inNum);
        updateSelectedInvoices(invoiceNos, "add");
    }
    /**
     * One bottom sheet serves both sort and plan filter; sType decides which half is visible, and
     * the plan list is fetched either way. A sort pick is written to sortData as soon as a radio
     * button changes, but nothing reloads until OK or the close button.
     */
    private void showPlanSheet(final String sType) {
        final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottomsheet_plans, null);
        LinearLayout llsort = view.findViewById(R.id.llsort);
        LinearLayout llfilter = view.findViewById(R.id.llfilter);
        if (sType.equals("sort")) {
            llsort.setVisibility(View.VISIBLE);
            llfilter.setVisibility(View.GONE);
        } else {
            llsort.setVisibility(View.GONE);
            llfilter.setVisibility(View.VISIBLE);
        }
        RadioGroup rgroup = view.findViewById(R.id.rg_sort);
        RadioButton nameAsc = view.findViewById(R.id.rb_nameasc);
        RadioButton nameDesc = view.findViewById(R.id.rb_namedesc);
        RadioButton expAsc = view.findViewById(R.id.rb_expAsc);
        RadioButton expDesc = view.findViewById(R.id.rb_expDesc);
        RadioButton doj_asc = view.findViewById(R.id.rb_dojasc);
        RadioButton doj_desc = view.findViewById(R.id.rb_dojdesc);
        RadioButton memId_asc = view.findViewById(R.id.rb_midasc);
        RadioButton memId_desc = view.findViewById(R.id.rb_middesc);
        // Preselects the radio button for the current sortData, so reopening the sheet shows the
        // active sort.
        if (!sortData.equals("")) {
            switch (sortData) {
                case "ID Asc":
                    memId_asc.setChecked(true);
                    break;
                case "ID Desc":
                    memId_desc.setChecked(true);
                    break;
                case "Name Asc":
                    nameAsc.setChecked(true);
                    break;
                case "Name Desc":
                    nameDesc.setChecked(true);
                    break;
                case "Expiry Asc":
                    expAsc.setChecked(true);
                    break;
                case "Expiry Desc":
                    expDesc.setChecked(true);
                    break;
                case "DOJ Asc":
                    doj_asc.setChecked(true);
                    break;
                case "DOJ Desc":
                    doj_desc.setChecked(true);
                    break;
            }
        }
        TextView tv_noplan = view.findViewById(R.id.tv_noplan);
        tv_noplan.setVisibility(View.GONE);
        ProgressBar pbar = view.findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        ImageView iv_close_sort = view.findViewById(R.id.iv_close_sort);
        ImageView iv_close_filter = view.findViewById(R.id.iv_close_filter);
        RecyclerView rv_plans = view.findViewById(R.id.rv_plans);
        rv_plans.setNestedScrollingEnabled(false);
        rv_plans.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        loadPlans(rv_plans, pbar, tv_noplan);
        // The two cross icons only dismiss. A sort picked before closing this way stays in
        // sortData and applies to the next list request, while the filter bar keeps its old label.
        iv_close_sort.setOnClickListener(v -> actionSheet.dismiss());
        iv_close_filter.setOnClickListener(v -> actionSheet.dismiss());
        rgroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_midasc:
                    MemberManagment.this.sortData = "ID Asc";
                    break;
                case R.id.rb_middesc:
                    MemberManagment.this.sortData = "ID Desc";
                    break;
                case R.id.rb_nameasc:
                    MemberManagment.this.sortData = "Name Asc";
                    break;
                case R.id.rb_namedesc:
                    MemberManagment.this.sortData = "Name Desc";
                    break;
                case R.id.rb_expAsc:
                    MemberManagment.this.sortData = "Expiry Asc";
                    break;
                case R.id.rb_expDesc:
                    MemberManagment.this.sortData = "Expiry Desc";
                    break;
                case R.id.rb_dojasc:
                    MemberManagment.this.sortData = "DOJ Asc";
                    break;
                case R.id.rb_dojdesc:
                    MemberManagment.this.sortData = "DOJ Desc";
                    break;
            }
        });
        // A plan counts as chosen only when plan_id is set in appSession; its name comes from
        // splan_name there and is ignored without an id. With neither a plan nor a sort the sheet
        // stays open with a hint.
        view.findViewById(R.id.button_ok).setOnClickListener(v -> {
            SharedPreferences sessionPrefs = MemberManagment.this.getSharedPreferences("appSession", MODE_PRIVATE);
            splan_id = sessionPrefs.getString("plan_id", "");
            String pname = sessionPrefs.getString("splan_name", "");
            if(splan_id.equals("")){
                pname = "";
            }
            if (splan_id.equals("") && sortData.equals("")) {
                AddMember.showMessage(MemberManagment.this, MemberManagment.this.getResources().getString(R.string.pls_slct_typ), "i");
            } else {
                actionSheet.dismiss();
                loadDashboard(type, splan_id);
                rlfilter_bottom.setVisibility(View.VISIBLE);
                // The label joins the plan name and the sort with an ampersand only when both are
                // set: plan Monthly with Name Asc gives "Monthly & Name Asc", while either one
                // alone shows just that one.
                if(pname.equals("") || sortData.equals("")){
                    tv_pname.setText(pname + sortData);
                } else {
                    tv_pname.setText(pname + " & " + sortData);
                }
            }
        });
        // Closing clears only the half that was open: sort mode empties sortData, filter mode
        // removes plan_id and blanks splan_id. Whatever remains is shown without a separator, the
        // bar hides when nothing remains, and the dashboard reloads in every case.
        view.findViewById(R.id.button_close).setOnClickListener(v -> {
            actionSheet.dismiss();
            SharedPreferences sessionPrefs = MemberManagment.this.getSharedPreferences("appSession", MODE_PRIVATE);
            String pname = sessionPrefs.getString("splan_name", "");
            if (sType.equals("sort")) {
                sortData = "";
            } else {
                MemberManagment.this.getSharedPreferences("appSession", MODE_PRIVATE).edit().remove("plan_id").apply();
                splan_id = "";
                pname = "";
            }
            if (splan_id.equals("") && sortData.equals("")) {
                rlfilter_bottom.setVisibility(View.GONE);
            } else {
                tv_pname.setText(pname + sortData);
            }
            loadDashboard(type, splan_id);
        });
        // Neither back nor a touch outside closes the sheet, so it closes only through its own
        // buttons.
        actionSheet = new BottomSheetDialog(MemberManagment.this);
        actionSheet.setContentView(view);
        actionSheet.setCancelable(false);
        actionSheet.setCanceledOnTouchOutside(false);
        actionSheet.show();
    }

    /**
     * Fetches the library's plans into a new planList and shows them through a PlanAdapter in the
     * sheet. A plan missing any key is skipped, since it is added only after all six reads
     * succeed. On failure the no-plan text shows; an empty array shows an empty list without that
     * text.
     */
    private void loadPlans(final RecyclerView rvcplans, final ProgressBar pbar, final TextView tv_noplan) {
        pbar.setVisibility(View.VISIBLE);
        planList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", "view");
        params.put("muid", muid);
        params.put("library_id", libraryId);
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_plan.php",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pbar.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            Plan plan = new Plan();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // These activity fields are overwritten for every row, so after
                                // the loop they hold the last plan that parsed.
                                planId = obj.getString("id");
                                planNameValue = obj.getString("plan_name");
                                planType = obj.getString("type");
                                planDuration = obj.getString("duo");
                                planDescription = obj.getString("description");
                                planPrice = obj.getString("price");
                                plan.setId(obj.getString("id"));
                                plan.setPlanName(obj.getString("plan_name"));
                                plan.setType(obj.getString("type"));
                                plan.setDuration(obj.getString("duo"));
                                plan.setDescription(obj.getString("description"));
                                plan.setPrice(obj.getString("price"));
                                planList.add(plan);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        planAdapter = new PlanAdapter(getBaseContext(), planList, MemberManagment.this, "member");
                        rvcplans.setAdapter(planAdapter);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbar.setVisibility(View.GONE);
                        tv_noplan.setVisibility(View.VISIBLE);
                    }
                }, params);
        getRequestQueue().add(request);
    }

    /**
     * Lists the deleted member's invoices for optional deletion. invoiceDelete starts with every
     * number from invoiceNos, so OK without changes deletes them all. Cancel keeps the invoices,
     * reloads and still shows the member deleted message, since the member request has already
     * returned.
     */
    private void showInvoiceDeleteSheet(List<Invoice> invllist) {
        final View view = getLayoutInflater().inflate(R.layout.bottomsheet_invdelete, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_allinvoice);
        ProgressBar pbar = view.findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(MemberManagment.this, LinearLayoutManager.VERTICAL, false));
        updateSelectedInvoices(invoiceNos, "add");
        invoiceAdapter = new InvoiceAdapter(invllist, MemberManagment.this);
        recyclerView.setAdapter(invoiceAdapter);
        View btn_cancle = view.findViewById(R.id.btn_cancle);
        View btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancle.setOnClickListener(v -> {
            actionSheet.dismiss();
            loadDashboard(type, splan_id);
            restoreScrollPosition();
            AddMember.showMessage(MemberManagment.this, getResources().getString(R.string.mmbr_dltd_success), "s");
        });
        btn_ok.setOnClickListener(v -> {
            // Needs at least one digit anywhere in the list: "101," passes, while the empty text
            // left after unselecting every invoice is rejected.
            if (invoiceDelete.matches(".*\\d+.*")) {
                actionSheet.dismiss();
                deleteInvoice();
            } else {
                AddMember.showMessage(MemberManagment.this, getResources().getString(R.string.pls_slct_inv), "e");
            }
        });
        actionSheet = new BottomSheetDialog(MemberManagment.this);
        actionSheet.setContentView(view);
        actionSheet.show();
        actionSheet.setCancelable(false);
        actionSheet.setCanceledOnTouchOutside(false);
    }

    /**
     * Posts invoiceDelete as delete_invoice with muid, log_by and library_id. Success restores the
     * header scroll, reloads the header and list and shows the member deleted message; an error
     * response shows the server's error_msg instead.
     */
    private void deleteInvoice() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng_inv));
        progressDialog.show();
        invoiceList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/update_member.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            if (obj.getString("error").equals("false")) {
                                restoreScrollPosition();
                                loadDashboard(type, splan_id);
                                AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.mmbr_dltd_success),"s");
                            } else {
                                String msg = obj.getString("error_msg");
                                AddMember.showMessage(MemberManagment.this,msg,"e");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("delete_invoice", invoiceDelete);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }

    /**
     * Posts the delete for one member and expects an array of that member's invoices back.
     * invoiceList and invoiceNos are replaced first, so the sheet and the selection callbacks only
     * see this member's invoices. When invoices come back the invoice sheet opens; otherwise the
     * screen reloads and reports success.
     */
    private void deleteMember(final String membId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        invoiceList = new ArrayList<>();
        invoiceNos = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("delete", membId);
        params.put("log_by", logBy);
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/update_member.php",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            Invoice invoice = new Invoice();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                invoice.setId(obj.getString("id"));
                                invoice.setInvoiceNo(obj.getString("invoice_no"));
                                invoice.setEntryDate(obj.getString("entry_date"));
                                invoice.setPaidAmount(obj.getString("paid_amount"));
                                invoice.setPlanName(obj.getString("plan_name"));
                                MemberManagment.this.invoiceNos.add(obj.getString("invoice_no"));
                                invoiceList.add(invoice);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first entry is checked, so an array whose first invoice_no is
                        // blank or whitespace counts as having no invoices even if later entries
                        // carry numbers.
                        if (!MemberManagment.this.invoiceNos.isEmpty() && !MemberManagment.this.invoiceNos.get(0).trim().equalsIgnoreCase("")) {
                            showInvoiceDeleteSheet(invoiceList);
                        } else {
                            loadDashboard(type, splan_id);
                            restoreScrollPosition();
                            AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.mmbr_dltd_success),"s");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                    }
                }, params);
        getRequestQueue().add(request);
    }

    /**
     * Posts block with the member id and reloads the header and list on success. An error response
     * shows error_msg in a Snackbar on the main layout rather than through AddMember.showMessage.
     */
    private void blockMember(final String membId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.blkng));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/update_member.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            if (obj.getString("error").equals("false")) {
                                AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.blk_success),"s");
                                loadDashboard(type, splan_id);
                                restoreScrollPosition();
                            } else {
                                String msg = obj.getString("error_msg");
                                Snackbar.make(rlMain, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure closes the dialog and shows a message.
                        progressDialog.dismiss();
                        AddMember.showMessage(MemberManagment.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("block", membId);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(stringRequest);
    }

    /**
     * Follows the blockMember flow but sends unblock and shows the unblock success message.
     */
    private void unblockMember(final String membId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.unblkng));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/update_member.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            if (obj.getString("error").equals("false")) {
                                AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.unblk_success),"s");
                                loadDashboard(type, splan_id);
                                restoreScrollPosition();
                            } else {
                                String msg = obj.getString("error_msg");
                                Snackbar.make(rlMain, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddMember.showMessage(MemberManagment.this,getResources().getString(R.string.smthn_wnt_wrng),"e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unblock", membId);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        getRequestQueue().add(stringRequest);
    }

    /**
     * Forwards every result to the ImagePicker built with this activity; no request code is
     * handled here directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back always opens MainActivity and finishes this screen, even in search mode, whereas the
     * toolbar home button leaves search mode first.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * RefreshListener callback: reloads only the list for the current type and plan and leaves the
     * header counts as they were.
     */
    @Override
    public void refreshList() {
        loadMemberList(type, splan_id);
    }
    /**
     * Has an empty body; the plan filter is read from appSession when the sheet's OK button is
     * pressed.
     */
    @Override
    public void onPlanAction(String status, String planId) {

    }
}
