/*
 * Screen for texting a chosen set of library members. loadDashboard posts for category counts and
 * fills a header strip of eleven categories; tapping one, or the type passed in the launching
 * intent, runs loadMemberList, which picks an endpoint and date window and fills a selectable
 * member list. The selection is kept in selectedIds as a comma-led string of ids that the menu and
 * adapter callbacks edit, and showBulkSmsDialog composes the text from a server template. sendSms
 * then sends one request per recipient, and SmsSendListener and ResendTask call it again until
 * sentCount reaches the recipient count.
 */
package com.fenbevex.golibrary.sms.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.lists.header.HeaderStat;
import com.fenbevex.golibrary.lists.header.HeaderStatAdapter;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.LinearLayoutPagerManager;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.memberreport.list.MemberItem;
import com.fenbevex.golibrary.memberlist.adapter.MemberListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the header adapter's click listener and the member adapter's selection listener; both
 * feed the category and selection fields below, which the send chain then reads.
 */
public class SendBulkMessage extends AppCompatActivity implements HeaderStatAdapter.HeaderClickListener, MemberListAdapter.MemberSelectionListener {

    /**
     * Rebuilt from scratch on each successful dashboard reply, in the fixed order that
     * loadDashboard adds them.
     */
    List<HeaderStat> headerItems;
    RecyclerView headerList;
    HeaderStatAdapter headerAdapter;
    ImageView prevImage, nextImage;
    LinearLayoutPagerManager headerLayoutManager;

    RecyclerView memberList;
    MemberListAdapter memberAdapter;
    /**
     * Replaced by a new list at the start of loadMemberList; its identity marks which request is
     * current, and select-all walks it to collect ids.
     */
    List<MemberItem> members;

    TextView notFoundText, sendMessageText;
    LinearLayout memberListContainer;
    GifImageView loaderGif, headLoaderGif;

    /**
     * Filled by loadSmsTemplates with a placeholder at index 0 followed by entries from the
     * template rows; typeContents is read by spinner position in showBulkSmsDialog.
     */
    private ArrayList<String> typeNames;
    private ArrayList<String> typeContents;
    private ArrayAdapter<String> typeAdapter;
    /**
     * yyyy-MM-dd strings computed once in onCreate as offsets from today: 0 and +2, +3 and +6, +7
     * and +14, posted as date1 and date2 for the three expiring categories.
     */
    String todayDate = "", expire13End = "", expire47Start = "", expire47End = "", expire815Start = "", expire815End = "";

    MenuItem selectAllItem, deselectAllItem;
    /**
     * Header key of the category on screen, such as "live" or "expired47"; each place that sets it
     * also writes it to the appSession preference sType.
     */
    String selectedType = "";

    String loggedUserId = "", memberUid = "", libraryId = "", libraryName = "";
    /**
     * Number of send requests issued in the current run, zero between runs. sendSms raises it
     * before each request, and SmsSendListener compares it with the recipient count and sets it
     * back to zero when the run ends or fails.
     */
    int sentCount = 0;
    /**
     * Split of selectedIds; because selectedIds starts with a comma, index 0 is an empty string,
     * so the recipient count is size minus one.
     */
    List<String> selectedRecipients = new ArrayList<>();
    /**
     * The id that the pending send request posts as mobile_no.
     */
    String currentMobile = "";
    /**
     * Selected member ids as a comma-led string, e.g. ",12,15" for two members; "" means none.
     * Matching wraps both sides in commas so "1" does not match inside "12".
     */
    String selectedIds = "";
    /**
     * Created when the user confirms Send; sendSms and SmsSendListener update and dismiss it, so
     * it must exist before the first sendSms call.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_send_bulk_message);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.blk_sms));

        // muid and library_id read here go into the form params of the requests below, and uid is
        // posted as log_by with each SMS.
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        loggedUserId = pref.getString("uid", "");
        memberUid = pref.getString("muid", "");
        pref.getString("permission", "");

        SharedPreferences libPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libPref.getString("libId", "");
        // The library name becomes the last line of a message built from a template.
        libraryName = libPref.getString("libName", "");

        //******************************************* Header setup  ***************************************//
        headerList = findViewById(R.id.rv_mHeader);
        headerList.setNestedScrollingEnabled(false);
        headerList.setHasFixedSize(true);

        sendMessageText = findViewById(R.id.tv_send_message);
        sendMessageText.setVisibility(View.GONE);

        notFoundText = findViewById(R.id.tv_notfound);
        notFoundText.setVisibility(View.GONE);

        LinearLayout headerContainer = findViewById(R.id.llHeader);
        memberListContainer = findViewById(R.id.llrv);
        loaderGif = findViewById(R.id.gif_loader);
        headLoaderGif = findViewById(R.id.gif_loader_head);
        // The header loader shows until the dashboard reply arrives; the member loader waits for
        // loadMemberList.
        headLoaderGif.setVisibility(View.VISIBLE);
        loaderGif.setVisibility(View.GONE);

        // Horizontal scrolling is turned off so the header strip moves only through the arrow
        // buttons, which jump three positions at a time.
        headerLayoutManager = new LinearLayoutPagerManager(this, LinearLayoutManager.HORIZONTAL, false, 3f) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

        };
        headerList.setLayoutManager(headerLayoutManager);
        prevImage = findViewById(R.id.iv_previous);
        nextImage = findViewById(R.id.iv_next);
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back three items, clamped at the start: first visible 5 goes to 2, first
                // visible 2 goes to 0.
                int position = headerLayoutManager.findFirstVisibleItemPosition();
                if (position >= 3) {
                    headerList.scrollToPosition(position - 3);
                } else {
                    headerList.scrollToPosition(0);
                }
            }
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward three items only while the target is still a header item, so the
                // last items can be reached.
                int position = headerLayoutManager.findFirstVisibleItemPosition();
                if (position + 3 < headerLayoutManager.getItemCount()) {
                    headerList.scrollToPosition(position + 3);
                }
            }
        });

        //******************************************* Content setup  ***************************************//

        memberList = findViewById(R.id.rv_manageMember);
        memberList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayout.VERTICAL, false);
        memberList.setLayoutManager(layoutManager);


        // The expiry windows come from one Calendar whose adds accumulate: +2 from today, then +1,
        // +3, +1 and +7, giving today to today+2, today+3 to today+6 and today+7 to today+14,
        // windows that adjoin without overlap.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        todayDate = simpleDateFormat.format(date);

        calendar.add(Calendar.DAY_OF_YEAR, 2);
        expire13End = simpleDateFormat.format(calendar.getTime());

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        expire47Start = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 3);
        expire47End = simpleDateFormat.format(calendar.getTime());

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        expire815Start = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        expire815End = simpleDateFormat.format(calendar.getTime());

        sendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selectedIds means no member is ticked, so the compose dialog opens only
                // with at least one member chosen.
                if (selectedIds.isEmpty()) {
                    AddMember.showMessage(SendBulkMessage.this, getResources().getString(R.string.slct_atlst_one_mmbr), "e");
                } else {
                    showBulkSmsDialog();
                }
            }
        });
        // Without extras nothing is requested and the header loader stays on screen. The incoming
        // type is stored under sType, the key onHeaderClick also writes. restoreScrollPosition
        // runs here before the header has an adapter; loadDashboard repeats it once the items
        // exist.
        if (getIntent().getExtras() != null) {
            selectedType = getIntent().getStringExtra("type");

            SharedPreferences.Editor editor = getSharedPreferences("appSession", MODE_PRIVATE).edit();
            editor.putString("sType", selectedType);
            editor.apply();
            restoreScrollPosition();
            loadDashboard(selectedType);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two items are kept in fields so onHeaderClick and the select handlers can show or
        // hide them without another menu rebuild.
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        selectAllItem = menu.findItem(R.id.menu_select_all);
        deselectAllItem = menu.findItem(R.id.menu_deselect_all);
        // Both items stay hidden until a member list has loaded. loadMemberList rebuilds this menu
        // when its list arrives, and "select all" shows only when that list holds a member.
        selectAllItem.setVisible(memberAdapter != null && !members.isEmpty());
        deselectAllItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(SendBulkMessage.this);
                return true;
            case R.id.menu_select_all:
                // Select-all recreates the adapter with "1" where deselect-all and loadMemberList
                // pass "", then rebuilds selectedIds from members instead of adding to the old
                // value.
                memberAdapter = new MemberListAdapter(members, this, "1");
                memberList.setAdapter(memberAdapter);
                selectedRecipients = new ArrayList<String>();
                selectedIds = "";
                for (MemberItem obj : members) {
                    // Appends an id only if it is not already present; with selectedIds ",12" and
                    // id 12, ",12," contains ",12," and the id is skipped.
                    if (!(selectedIds + ",").contains("," + obj.getId() + ","))
                        selectedIds = selectedIds + "," + obj.getId();
                }
                String[] mobValues = selectedIds.split(",");
                selectedRecipients.addAll(Arrays.asList(mobValues));
                // Minus one drops the empty entry before the leading comma: ",12,15" splits into
                // three entries for two members.
                int recipientCount = selectedRecipients.size() - 1;
                sendMessageText.setText("Send Message to " + recipientCount + " Members");
                sendMessageText.setVisibility(View.VISIBLE);
                selectAllItem.setVisible(false);
                deselectAllItem.setVisible(true);
                return true;
            case R.id.menu_deselect_all:
                // Deselect-all clears selectedIds but leaves selectedRecipients as it was; the
                // dialog, sendSms and the member callbacks rebuild that list from selectedIds
                // before reading it.
                memberAdapter = new MemberListAdapter(members, this, "");
                memberList.setAdapter(memberAdapter);
                sendMessageText.setText("");
                sendMessageText.setVisibility(View.GONE);
                selectedIds = "";
                selectAllItem.setVisible(true);
                deselectAllItem.setVisible(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onHeaderClick(String type, Integer labelCount) {
        // Switching category persists the key, clears the current selection and hides both menu
        // items until the new list arrives; the menu fields must already have been set by
        // onCreateOptionsMenu.
        selectedType = type;
        SharedPreferences.Editor editor = getSharedPreferences("appSession", MODE_PRIVATE).edit();
        editor.putString("sType", selectedType);
        editor.apply();
        selectedIds = "";
        sendMessageText.setText("");
        sendMessageText.setVisibility(View.GONE);
        selectAllItem.setVisible(false);
        deselectAllItem.setVisible(false);
        loadMemberList(selectedType);
    }

    /**
     * Called by SmsSendListener after the last recipient; it refreshes the counts and the list for
     * the current category, and loadDashboard also clears selectedIds.
     */
    final void reloadDashboard() {
        loadDashboard(selectedType);
    }

    private void restoreScrollPosition() {
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        // Reads the saved header position, "0" when absent; a stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        String position = pref.getString("position", "0");
        Objects.requireNonNull(headerList.getLayoutManager()).scrollToPosition(Integer.parseInt(position));

    }

    /**
     * Posts muid and library_id for the category counts. When error reads "false" it replaces the
     * header items, restores the header position and then loads the member list for type, so the
     * list follows the counts; a different error value or a network failure shows a generic
     * message and loads no list.
     */
    private void loadDashboard(final String type) {
        headLoaderGif.setVisibility(View.VISIBLE);
        // Reloading the counts discards the current selection, since the member list is reloaded
        // after it.
        selectedIds = "";
        Request<String> request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/dashboard.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject responseObject = parser.parse();
                try {
                    if (responseObject.getString("error").equals("false")) {
                        headLoaderGif.setVisibility(View.GONE);
                        String totalMember = responseObject.getString("total_member");
                        String liveMember = responseObject.getString("live_member");
                        String expiredMember = responseObject.getString("expired_member");
                        String expiring13Member = responseObject.getString("mem_exp_1_3");
                        String expiring47Member = responseObject.getString("mem_exp_4_7");
                        String expiring815Member = responseObject.getString("mem_exp_8_15");
                        String vipMember = responseObject.getString("member_vip");
                        String blockedMember = responseObject.getString("member_block");
                        String birthDays = responseObject.getString("birthdays");
                        String dueAmount = responseObject.getString("due_amount");
                        String anniDays = responseObject.getString("anniversarys");

                        // The fourth argument of each item is the key handed back through
                        // onHeaderClick, and it must match a branch in loadMemberList.
                        headerItems = new ArrayList<>();
                        headerItems.add(new HeaderStat("1", "Total Members", totalMember, "total"));
                        headerItems.add(new HeaderStat("2", "Live Members", liveMember, "live"));
                        headerItems.add(new HeaderStat("3", "Expired Members", expiredMember, "expired"));
                        headerItems.add(new HeaderStat("4", "Expiring(1-3 days)", expiring13Member, "expired13"));
                        headerItems.add(new HeaderStat("5", "Expiring(4-7 days)", expiring47Member, "expired47"));
                        headerItems.add(new HeaderStat("6", "Expiring(8-15 days)", expiring815Member, "expired815"));
                        headerItems.add(new HeaderStat("7", "Due Amount", dueAmount, "dueamount"));
                        headerItems.add(new HeaderStat("8", "VIP Members", vipMember, "vip"));
                        headerItems.add(new HeaderStat("9", "Birthday", birthDays, "birthday"));
                        headerItems.add(new HeaderStat("10", "Anniversary", anniDays, "anni"));
                        headerItems.add(new HeaderStat("11", "Blocked Members", blockedMember, "block"));

                        headerAdapter = new HeaderStatAdapter(SendBulkMessage.this, headerItems, SendBulkMessage.this, "");
                        headerList.setAdapter(headerAdapter);
                        // Restored after setAdapter so the saved position refers to items that now
                        // exist.
                        restoreScrollPosition();
                        loadMemberList(type);
                    } else {
                        headLoaderGif.setVisibility(View.GONE);
                        AddMember.showMessage(SendBulkMessage.this, "Something went wrong! Try Again", "e");
                    }

                } catch (JSONException e) {
                    // A missing field is only logged here, and no member list is requested.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                headLoaderGif.setVisibility(View.GONE);
                AddMember.showMessage(SendBulkMessage.this, "Something went wrong! Try Again", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it encodes the form body, so the current memberUid
                // and libraryId are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("muid", memberUid);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // Waits up to 500000 ms for the attempt; retry rethrows the error, so a timeout or failure
        // is not repeated and reaches the error listener instead.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        //Adding request to request queue
        ScreenQueue.of(SendBulkMessage.this).add(request);
    }

    /**
     * Maps a header key to an endpoint and filter params, hides the list area, shows the loader
     * and queues a request. The reply fills members, rebuilds the adapter with "" and refreshes
     * the menu; an empty reply or a network error shows the not-found text instead.
     */
    private void loadMemberList(final String type) {

        // Each call starts from an empty list, and a late answer for a previous category is dropped.
        members = new ArrayList<>();
        // Captured for the identity check in the reply listener: tap Live then VIP, and Live's
        // reply finds the members field already pointing at VIP's new list.
        final List<MemberItem> requestMembers = members;
        memberListContainer.setVisibility(View.GONE);
        loaderGif.setVisibility(View.VISIBLE);
        notFoundText.setVisibility(View.GONE);
        // muid and library_id go with each category; the branches below add a type filter or a
        // date window.
        final Map<String, String> memberHeaderParams = new HashMap<>();
        memberHeaderParams.put("muid", memberUid);
        memberHeaderParams.put("library_id", libraryId);

        String memberListUrl = "";
        // "total" uses view_member with no type filter; "live", "expired", "vip" and "block" reuse
        // that endpoint with a type value.
        if (type.equalsIgnoreCase("total")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/view_member.php";
        } else if (type.equalsIgnoreCase("live")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/view_member.php";
            memberHeaderParams.put("type", "live");
        } else if (type.equalsIgnoreCase("expired")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/view_member.php";
            memberHeaderParams.put("type", "expired");
        } else if (type.equalsIgnoreCase("expired13")) {
            // Date windows come from the strings computed in onCreate: expired13 posts today to
            // today+2, expired47 today+3 to today+6, expired815 today+7 to today+14.
            memberListUrl = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            memberHeaderParams.put("date1", todayDate);
            memberHeaderParams.put("date2", expire13End);
        } else if (type.equalsIgnoreCase("expired47")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            memberHeaderParams.put("date1", expire47Start);
            memberHeaderParams.put("date2", expire47End);
        } else if (type.equalsIgnoreCase("expired815")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/expmember_drange.php";
            memberHeaderParams.put("date1", expire815Start);
            memberHeaderParams.put("date2", expire815End);
        } else if (type.equalsIgnoreCase("dueamount") || type.equalsIgnoreCase("range")) {
            // "range" and "dAmtReminder" are not among the header keys, so they reach this method
            // only through the type extra of the launching intent.
            memberListUrl = ApiConstants.BASE_URL + "api_v1/due_report.php";
        } else if (type.equalsIgnoreCase("birthday")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/birth_marriage_alert.php";
            memberHeaderParams.put("type", "dob");
        } else if (type.equalsIgnoreCase("anni")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/birth_marriage_alert.php";
            memberHeaderParams.put("type", "marriage_anni");
        } else if (type.equalsIgnoreCase("dAmtReminder")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/due_amount_reminder.php";
        } else if (type.equalsIgnoreCase("vip")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/view_member.php";
            memberHeaderParams.put("type", "vip");
        } else if (type.equalsIgnoreCase("block")) {
            memberListUrl = ApiConstants.BASE_URL + "api_v1/view_member.php";
            memberHeaderParams.put("type", "block");
        }

        Request<JSONArray> memberListRequest = new JsonArrayRequest(memberListUrl, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (requestMembers != members) return;

                for (int i = 0; i < response.length(); i++) {
                    MemberItem temp = new MemberItem();
                    try {

                        JSONObject object = response.getJSONObject(i);

                        // Rows that carry an error field are kept only when it reads "false"; rows
                        // without the field are kept as they are.
                        if (object.has("error")) {
                            if (object.getString("error").equals("false")) {
                                temp.setId(object.getString("id"));
                                temp.setName(object.getString("member_name"));
                                temp.setMobile(object.getString("cell_phone"));
                                temp.setDueAmount(object.getString("due_amount"));
                                members.add(temp);
                            }
                        } else {
                            temp.setId(object.getString("id"));
                            temp.setName(object.getString("member_name"));
                            temp.setMobile(object.getString("cell_phone"));
                            temp.setDueAmount(object.getString("due_amount"));
                            members.add(temp);
                        }

                    } catch (JSONException e) {
                        // A row missing one of the four fields throws before members.add, so only
                        // that row is dropped and the loop goes on.
                        e.printStackTrace();
                    }

                }
                // A non-empty list shows the container and a fresh adapter; sendMessageText stays
                // hidden because both callers cleared selectedIds before this load.
                if (members.size() > 0) {
                    sendMessageText.setVisibility(View.GONE);
                    loaderGif.setVisibility(View.GONE);
                    memberListContainer.setVisibility(View.VISIBLE);
                    memberAdapter = new MemberListAdapter(members, SendBulkMessage.this, "");
                    memberList.setAdapter(memberAdapter);
                    // Rebuilding the menu reruns onCreateOptionsMenu, which now shows select-all
                    // because members holds at least one item.
                    invalidateOptionsMenu();
                } else {
                    // With no usable rows the not-found text shows, and the menu rebuild hides
                    // select-all for the empty list.
                    loaderGif.setVisibility(View.GONE);
                    sendMessageText.setVisibility(View.GONE);
                    memberListContainer.setVisibility(View.GONE);
                    notFoundText.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the same not-found state as an empty reply.
                loaderGif.setVisibility(View.GONE);
                sendMessageText.setVisibility(View.GONE);
                memberListContainer.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            }
        }, memberHeaderParams);

        // Same pattern as loadDashboard: one attempt with a 50000000 ms timeout, and retry
        // rethrows so the error listener runs.
        memberListRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        //Adding request to request queue
        ScreenQueue.of(SendBulkMessage.this).add(memberListRequest);
    }

    /**
     * Posts muid and library_id for SMS templates, fills typeNames and typeContents, then attaches
     * them to the dialog's spinner and enables it. On failure the spinner gets no adapter and
     * stays disabled, and a message reports that no types are available.
     */
    private void loadSmsTemplates(final Spinner smsType) {

        // Both lists are replaced each time the dialog opens, so templates from an earlier dialog
        // do not pile up.
        typeNames = new ArrayList<String>();
        typeContents = new ArrayList<String>();

        final Map<String, String> smsTypeParams = new HashMap<>();
        smsTypeParams.put("muid", memberUid);
        smsTypeParams.put("library_id", libraryId);

        Request<JSONArray> smsTypeRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_smstemplate.php", new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Index 0 is a placeholder with empty content; choosing it fills the message with
                // only the greeting and the library name.
                typeNames.add("Select a Type");
                typeContents.add("");
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        typeNames.add(object.getString("type"));
                        typeContents.add(object.getString("content"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The spinner is enabled only here, after the adapter exists.
                typeAdapter = new ArrayAdapter<String>(SendBulkMessage.this, R.layout.spinner_item, typeNames);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                smsType.setAdapter(typeAdapter);
                smsType.setEnabled(true);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // These placeholder entries are added but no adapter is set, so the disabled
                // spinner shows nothing.
                typeNames.add("Select a Type");
                typeContents.add("Dear Member");
                AddMember.showMessage(SendBulkMessage.this, "SMS Type not available", "e");
            }
        }, smsTypeParams);

        // One attempt of up to 500000 ms; retry rethrows, so no second attempt is made.
        smsTypeRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        //Adding request to request queue
        ScreenQueue.of(SendBulkMessage.this).add(smsTypeRequest);
    }

    /**
     * Builds the compose dialog for the current selection: recipient count, template spinner, and
     * a message box with live character and SMS counts. Send asks for confirmation with a time
     * estimate, then opens the progress dialog and starts sendSms.
     */
    private void showBulkSmsDialog() {
        View mView = View.inflate(SendBulkMessage.this, R.layout.pop_bulk_sms, null);
        final Dialog dialog = new Dialog(SendBulkMessage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);

        TextView recipientText = (TextView) dialog.findViewById(R.id.tv_recipients);
        // The recipient count is the split size minus one for the leading comma; ",12,15" gives 2
        // Recipients.
        selectedRecipients = new ArrayList<String>();
        String[] mobValues = selectedIds.split(",");
        selectedRecipients.addAll(Arrays.asList(mobValues));
        recipientText.setText(selectedRecipients.size() - 1 + " Recipients");
        final int recipientCount = selectedRecipients.size() - 1;
        final EditText smsMessage = (EditText) dialog.findViewById(R.id.et_message);
        final TextView sms_count = (TextView) dialog.findViewById(R.id.tv_msgct);
        final TextView sms_char_count = (TextView) dialog.findViewById(R.id.tv_msgchar);
        Spinner smsTypeSpinner = (Spinner) dialog.findViewById(R.id.sp_smstype);
        // Kept disabled until loadSmsTemplates has set its adapter.
        smsTypeSpinner.setEnabled(false);
        loadSmsTemplates(smsTypeSpinner);
        smsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Selecting a template rewrites the whole message as greeting, comma, newline,
                // template text, a blank line and the library name, then moves the cursor to the
                // end.
                String spl_msg = typeContents.get(position);
                smsMessage.setText(getResources().getString(R.string.dr_mmbr) + ",\n" + spl_msg + "\n\n" + libraryName);
                smsMessage.setSelection(smsMessage.getText().length());
                sms_char_count.setText(getResources().getString(R.string.ttl_chrctr) + smsMessage.length());
                // The SMS count is length / 160 plus one: 159 characters give 1, 160 give 2, 330
                // give 3.
                long msg = smsMessage.length() / 160;
                int cnt = (int) msg + 1;
                sms_count.setText(getResources().getString(R.string.cnt) + cnt);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        Button sendButton = dialog.findViewById(R.id.btn_sendSms);
        // Initial values for the empty box: 0 characters and 1 message.
        sms_char_count.setText(getResources().getString(R.string.ttl_chrctr) + smsMessage.length());
        long msg = smsMessage.length() / 160;
        int cnt = (int) msg + 1;
        sms_count.setText(getResources().getString(R.string.cnt) + cnt);

        smsMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Typing and the setText in onItemSelected both update the two counters with the
                // same 160-character rule.
                sms_char_count.setText(getResources().getString(R.string.ttl_chrctr) + arg0.length());
                long msg = smsMessage.length() / 160;
                int cnt = (int) msg + 1;
                sms_count.setText(getResources().getString(R.string.cnt) + cnt);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView closeDialogImg = dialog.findViewById(R.id.closeDialogImg);
        closeDialogImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String message = smsMessage.getText().toString();
                // The counts sent with each SMS are recovered from the counter labels by deleting
                // the label prefix.
                final String sms_cnt = sms_count.getText().toString().replaceAll(getResources().getString(R.string.cnt), "");
                final String msg_char = sms_char_count.getText().toString().replaceAll(getResources().getString(R.string.ttl_chrctr), "");
                // The estimate is 1.5 s per recipient: 50 recipients give 75 s, so minutes is 1
                // and the one-minute text is used; 30 give 45 s and "45 seconds". seconds holds
                // the whole estimate and is shown only when minutes is 0.
                double estimatedSeconds = recipientCount * 1.5;
                int minutes = (int) (estimatedSeconds / 60);
                int seconds = (int) (estimatedSeconds);
                // An empty message stops here with an error; a message of only spaces passes.
                if (message.equals("")) {
                    AddMember.showMessage(SendBulkMessage.this, getResources().getString(R.string.msg_empty), "e");
                } else {
                    String time = "";
                    if (minutes > 0) {
                        if (minutes == 1) {
                            time = getResources().getString(R.string.may_tk_upto) + " " + minutes + " " + getResources().getString(R.string.minute) + "\n" + getResources().getString(R.string.dnt_cncl_prcs);
                        } else {
                            time = getResources().getString(R.string.may_tk_upto) + " " + minutes + " " + getResources().getString(R.string.minutes) + "\n" + getResources().getString(R.string.dnt_cncl_prcs);
                        }
                    } else {
                        if (seconds == 1) {
                            time = "It may take up to " + seconds + " second" + "\n" + "Please do not cancel process in between";
                        } else {
                            time = "It may take up to " + seconds + " seconds" + "\n" + "Please do not cancel process in between";
                        }
                    }
                    String plural = "members";
                    if (recipientCount == 1)
                        plural = "member";

                    new AlertDialog.Builder(SendBulkMessage.this, R.style.MyDialogTheme)
                            .setTitle("You selected " + recipientCount + " " + plural)
                            .setMessage(time)
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Both dialogs close and progressDialog is created before
                                    // sendSms, which writes its progress text into it.
                                    dialog.dismiss();
                                    dialogInterface.dismiss();
                                    progressDialog = new ProgressDialog(SendBulkMessage.this);
                                    progressDialog.setTitle("Please Wait...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    sendSms(message, sms_cnt, msg_char);

                                }
                            })

                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                // Cancel just closes the confirmation; the compose dialog stays
                                // open with its text.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)

                            .show();

                }
            }
        });

        // Styles the compose window with its animation, centred gravity and background drawable
        // before showing it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = Objects.requireNonNull(window).getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation_2;
        wlp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
    }

    /**
     * Sends one SMS for the recipient at position sentCount + 1 and raises sentCount;
     * SmsSendListener and ResendTask call it again with the same arguments until sentCount reaches
     * the recipient count. selectedIds must not change during a run, since each call splits it
     * afresh.
     */
    final void sendSms(final String message, final String count, final String word) {
        currentMobile = "";
        selectedRecipients = new ArrayList<String>();
        String[] mobValues = selectedIds.split(",");
        selectedRecipients.addAll(Arrays.asList(mobValues));
        // Index sentCount + 1 skips the empty entry before the leading comma. With ",12,15" the
        // first call sends 12 and shows 1/2, the second sends 15 and shows 2/2.
        if (selectedRecipients.size() != 0)
            currentMobile = selectedRecipients.get(sentCount + 1);

        sentCount = sentCount + 1;
        progressDialog.setMessage("Sending Message " + sentCount + "/" + (selectedRecipients.size() - 1));

        // SmsSendListener receives the success body and decides whether to schedule the next call.
        Request<String> request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/send_sms.php".replaceAll(" ", "%20"), new SmsSendListener(this, message, count, word), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request closes the progress dialog and resets sentCount. The remaining
                // recipients are not sent.
                sentCount = 0;
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley reads currentMobile when it encodes the body; the next sendSms, which
                // overwrites it, runs only after this reply has been handled.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_no", currentMobile);
                params.put("message", message);
                params.put("no_of_msg", count);
                params.put("message_word", word);
                params.put("muid", memberUid);
                params.put("log_by", loggedUserId);
                params.put("library_id", libraryId);
                return params;
            }
        };

        // One attempt of up to 50000 ms; retry rethrows, so a failed send goes straight to the
        // error listener, which ends the run.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        //Adding request to request queue
        ScreenQueue.of(SendBulkMessage.this).add(request);
    }

    @Override
    public void onMemberSelected(String memberId) {
        // Adds the id once, so a repeat tap for an id already present changes nothing. From ""
        // selecting 12 gives ",12", then 15 gives ",12,15".
        if (!(selectedIds + ",").contains("," + memberId + ",")) {
            selectedIds = selectedIds + "," + memberId;
            selectedRecipients = new ArrayList<String>();
            String[] mobValues = selectedIds.split(",");
            selectedRecipients.addAll(Arrays.asList(mobValues));
            int recipientCount = selectedRecipients.size() - 1;
            sendMessageText.setText("Send Message to " + recipientCount + " Members");
            sendMessageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMemberDeselected(String memberId) {
        if ((selectedIds + ",").contains("," + memberId + ",")) {
            // Removes the id by matching it between commas, then strips the trailing comma:
            // ",12,15" without 12 goes ",12,15," to ",15," to ",15"; removing the only id ",12"
            // goes "," to "".
            selectedIds = (selectedIds + ",").replace("," + memberId + ",", ",").replaceAll(",$", "");
            selectedRecipients = new ArrayList<String>();
            String[] mobValues = selectedIds.split(",");
            selectedRecipients.addAll(Arrays.asList(mobValues));
            // An empty selectedIds splits into one empty entry, so a count of zero hides the send
            // text.
            if (selectedRecipients.size() - 1 != 0) {
                int recipientCount = selectedRecipients.size() - 1;
                sendMessageText.setText("Send Message to " + recipientCount + " Members");
                sendMessageText.setVisibility(View.VISIBLE);
            } else {
                sendMessageText.setText("");
                sendMessageText.setVisibility(View.GONE);
            }
        }
    }
}
