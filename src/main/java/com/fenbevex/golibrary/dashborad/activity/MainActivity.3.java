package com.fenbevex.golibrary.dashborad.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.home.adapter.DashboardAdapter;
import com.fenbevex.golibrary.home.adapter.DashboardItem;
import com.fenbevex.golibrary.home.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.home.navmenu.NavMenuCallbacks;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.notify.AlarmReceiver;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The main dashboard screen: it builds the drawer menu from permissions, loads the summary tiles
 * from the server, and shows an offer banner for plans outside the four named ones.
 */
public class MainActivity extends AppCompatActivity implements f_2.c_2,
        NavigationView.c_2, NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener {

    com.google.android.material.floatingactionbutton.FloatingActionButton fab;
    private androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    androidx.recyclerview.widget.RecyclerView dashRecycler;
    com.fenbevex.golibrary.home.adapter.HttpConnector membersAdapter;

    List<String> categoryNames;
    HashMap<String, List<String>> categoryItems;
    ExpandableListView drawerExpandableList;
    String accountKey, accountType;

    TextView cartBadgeText, countLabel;
    ImageView addIcon, actionIcon, addMemberButton;
    LinearLayout emptyLayout, expiryBanner;
    TextView counterText, titleText;

    LinearLayout errorLayout, contentLayout;
    RelativeLayout contentLayout2, footerLayout;

    /**
     * allMembers starts empty and is replaced from preferences after each dashboard response.
     */
    String allMembers = "", permissions;
    String appVersion;
    String libName = "", libraryId = "", memberUid = "", accountDate = "", planName ="";
    /**
     * Holds the last checkDateRange result from the offer loop.
     */
    boolean isUpdateShown = false;
    List<com.fenbevex.golibrary.home.adapter.DashboardItem> dashboardItems;
    com.fenbevex.golibrary.home.adapter.DashboardAdapter dashboardAdapter;
    GifImageView loadingGif;

    Menu navMenu;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Builds the drawer's groups and children from permissions, accountType and libraryId. Buttons
     * and the badge rows depend on edit or view rights and on a selected library.
     */
    private void setupNavigationMenu() {

        // contains() is a substring test on the permissions string, so any permission text holding
        // "edit" or "view" passes. permissions, libraryId, accountType and appVersion must be set
        // before this runs, or the calls throw NullPointerException.
        if (permissions.contains("edit") && (!libraryId.equals("")))
        {
            addMemberButton.setVisibility(View.VISIBLE);
        }else{
            addMemberButton.setVisibility(View.GONE);
        }

        if (permissions.contains("view") && (!libraryId.equals("")))
        {
            contentLayout2.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }else{
            contentLayout2.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
        // Set the initial icon state
        if (permissions.contains("view") && (!libraryId.equals(""))) {
            // The icon follows the same rule as the view-permission block above: a seat icon when
            // a library is selected with view rights, otherwise logout.
            actionIcon.setImageResource(R.drawable.ic_desk_chair); // Show seat icon if library is selected
        } else {
            actionIcon.setImageResource(R.drawable.ic_logout_white); // Show logout icon if no library
        }

        if (permissions.contains("edit") && (!libraryId.equals("")))
        {
            addIcon.setVisibility(View.VISIBLE);
        }else{
            addIcon.setVisibility(View.GONE);
        }

        // Both collections are rebuilt on each call, so re-running this after permissions or
        // accountType change replaces the whole drawer.
        categoryNames = new ArrayList<>();
        categoryItems = new HashMap<String, List<String>>();

        categoryNames.add(libName);
        categoryNames.add("Submit Complaint");
        // Subscription, Reports, Manage Notice and Web Panel appear only when accountType is
        // empty.
        if(accountType.equals("")){
            categoryNames.add("Subscription");    }
        categoryNames.add("Need Help?");
        categoryNames.add("Refer & Earn");
        categoryNames.add("Security");
        categoryNames.add("Master");
        categoryNames.add("Seat");
        categoryNames.add("Member");
        categoryNames.add("Enquiry Management");
        // Manage Expenses is the second optional top-level entry, which shifts the positions after
        // it by one.
        if(permissions.contains("expense")){ categoryNames.add("Manage Expenses");}
        categoryNames.add("Attendance");
        categoryNames.add("SMS");
        if(accountType.equals("")){ categoryNames.add("Reports");}
        categoryNames.add("Communicate");
        categoryNames.add("Generate QR Code");
        categoryNames.add("Theme");
        categoryNames.add("Contact Us");
        categoryNames.add("Logout");
        categoryNames.add("Version " + appVersion); // last item

        List<String> library = new ArrayList<>();

        List<String> subscription = new ArrayList<>();

        List<String> help = new ArrayList<>();

        List<String> refer = new ArrayList<>();

        List<String> helpSupport = new ArrayList<>();
        List<String> logout = new ArrayList<>();

        List<String> Master = new ArrayList<>();
        Master.add("Enrollment Fee");
        Master.add("Plan Management");
        if(permissions.contains("user")){  Master.add("User Management");}
        Master.add("Tax Management");
        if(accountType.equals("")){Master.add("Manage Notice");}
        Master.add("Invoice Management");
        if(permissions.contains("collection")){Master.add("Collection Graph");}
        if(accountType.equals("")){Master.add("Web Panel");}
        Master.add("User Log");

        List<String> Seat = new ArrayList<>();
        Seat.add("Add / Delete Seat");
        Seat.add("Manage Seat");

        List<String> updateWork = new ArrayList<>();

        List<String> Member = new ArrayList<>();
        Member.add("Add/Member Management");
        Member.add("Members Complaint");

        List<String> EnquiryMgnt = new ArrayList<>();

        List<String> ExpenseMgnt = new ArrayList<>();

        List<String> Attendance = new ArrayList<>();
        Attendance.add("Mark Attendance");
        Attendance.add("Attendance Report");

        List<String> SMS = new ArrayList<>();
        SMS.add("SMS Template");
        if(permissions.contains("view")){SMS.add("SMS History");}
        SMS.add("Bulk Message");

        List<String> Reports = new ArrayList<>();
        Reports.add("Member Report");
        Reports.add("Collection Report");
        Reports.add("Balance Sheet");

        List<String> communicate = new ArrayList<>();

        List<String> share = new ArrayList<>();

        List<String> rate = new ArrayList<>();

        List<String> about = new ArrayList<>();
        about.add("About Us");
        about.add("Share App");
        about.add("Rate Us");

        // Keys are the display names, so two categories with the same text, such as a library
        // named like a fixed entry, would share one child list.
        categoryItems.put(categoryNames.get(0), library);
        categoryItems.put(categoryNames.get(1), updateWork);
        if(accountType.equals("")){
            categoryItems.put(categoryNames.get(2), subscription); }
        // From here on each category is found by position, so every index must match the order in
        // which names were added above. The offset is one for the Subscription entry when
        // accountType is empty, plus one for Manage Expenses when permissions contains "expense".
        // With both present, Attendance sits at 11; with neither, it sits at 9.
        categoryItems.put(categoryNames.get((accountType.equals("") ? 3: 2)), help);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 4: 3)), refer);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 5: 4)), helpSupport);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 6: 5)), Master);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 7: 6)), Seat);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 8: 7)), Member);
        categoryItems.put(categoryNames.get((accountType.equals("") ? 9: 8)), EnquiryMgnt);
        if(permissions.contains("expense")){ categoryItems.put(categoryNames.get((accountType.equals("") ? 10: 9)), ExpenseMgnt); }
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 11:10) : (permissions.contains("expense") ? 10:9)))), Attendance);
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 12:11) : (permissions.contains("expense") ? 11:10)))), SMS);
        if(accountType.equals("")){
            categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 13:12) : (permissions.contains("expense") ? 12:11)))), Reports); }
        // The about list (About Us, Share App, Rate Us) lands under Communicate. That is index 14
        // with an empty accountType and the expense permission, or 12 with a non-empty accountType
        // and the expense permission. The lists on the next three lines land on Generate QR Code,
        // Theme and Contact Us.
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 14:13) : (permissions.contains("expense") ? 12:11)))), about);
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 15:14) : (permissions.contains("expense") ? 13:12)))), communicate);
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 16:15) : (permissions.contains("expense") ? 14:13)))), share);
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 17:16) : (permissions.contains("expense") ? 15:14)))), rate);
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 18:17) : (permissions.contains("expense") ? 16:15)))), logout);
        // The "Version" entry is always last and gets an empty child list. Every position in
        // categoryNames gets a key, so the adapter never finds a name without children.
        categoryItems.put(categoryNames.get(((accountType.equals("") ? (permissions.contains("expense") ? 19:18) : (permissions.contains("expense") ? 17:16)))), new ArrayList<>());

        membersAdapter = new com.fenbevex.golibrary.home.adapter.HttpConnector(this, categoryNames, categoryItems);
        drawerExpandableList.setAdapter(membersAdapter);

    }

    private void scheduleDailyAlarm() {
        // The request code is the current time in seconds, reduced below Integer.MAX_VALUE. For
        // example, 1,700,000,000,000 ms gives 1,700,000,000 s, which is already under
        // 2,147,483,647 and so unchanged. Calls made in different seconds therefore build
        // PendingIntents with different request codes.
        int id = (int) ((new Date().getTime() / 1000L % Integer.MAX_VALUE));
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                id,
                intent,
                0
        );

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set. The date stays today and seconds and milliseconds keep
        // their current values, so after 2 AM the first trigger time is already past.
        calendar.set(Calendar.HOUR_OF_DAY, 02); // 2 AM
        calendar.set(Calendar.MINUTE, 0);

        // Despite the method name, the alarm repeats every four hours from the first trigger, and
        // RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HOUR * 4,
                pendingIntent
        );

    }

    /**
     * Fetches offers and shows the banner for the first one still valid for accountDate.
     */
    private void checkPromoValidity() {
        Map<String, String> params = new HashMap<>();
        params.put("app", "GoLib");
        params.put("apply", "validity");

        String requestUrl = ApiConstants.OFFERS_URL;

        JsonArrayRequest PExpiry = new JsonArrayRequest(
                requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The first offer with a non-empty expiry that passes checkDateRange wins.
                        // The break keeps later offers from replacing its click listener.
                        // isUpdateShown ends holding the result of the last offer checked.
                        for (int i = 0; i < response.length(); i++) {
                            // The try is per item, so one malformed offer is skipped and the loop
                            // goes on. getString throws when a key is missing, which drops that
                            // offer.
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                String expDate = obj.getString("expiry_date");

                                if(!expDate.equals("")){
                                    isUpdateShown = checkDateRange(accountDate, obj.getString("expiry_date"));
                                    if(isUpdateShown){
                                        expiryBanner.setVisibility(View.VISIBLE);
                                        counterText.setVisibility(View.GONE);

                                        final String name = obj.getString("name");
                                        final String code = obj.getString("code");
                                        final String type = obj.getString("type");
                                        final String value = obj.getString("value");
                                        final String expiry = obj.getString("expiry_date");
                                        final String upto = obj.getString("upto");
                                        final String image = obj.getString("image");
                                        expiryBanner.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showOfferPopup(name, code, type, value, expiry, upto, image);
                                            }
                                        });

                                        break;
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failure is ignored. The banner keeps the hidden state set by loadDashboard.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },
                params
        );
        // Each call creates its own request queue.
        Volley.newRequestQueue(this).add(PExpiry);
    }

    /**
     * Requests the dashboard summary for libraryId and memberUid, caches the figures in "appDash",
     * and fills the tiles and message badges.
     */
    private void loadDashboard()
    {
        // Every state layout is hidden first so that only the one chosen by the response ends up
        // visible. The offer banner stays hidden until checkPromoValidity shows it again.
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        expiryBanner.setVisibility(View.GONE);

        loadingGif.setVisibility(View.VISIBLE);
        String requestUrl = "https://www.app-backend.example/api_v1/dashboard.php";
            StringRequest dashReq = new StringRequest(Request.Method.POST,
                    requestUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    loadingGif.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    JSONObject obj = new JsonResponseParser(response).parse();

                    try {

                        // The server flags success with the string "false" in "error". Any other
                        // value takes the offline or empty path below.
                        if (obj.getString("error").equals("false")) {
                            String dlive_member = obj.getString("live_member");
                            String dtotal_member = obj.getString("total_member");
                            String dexpired_member = obj.getString("expired_member");
                            String dmem_exp_1_3 = obj.getString("mem_exp_1_3");
                            String dmem_exp_4_7 = obj.getString("mem_exp_4_7");
                            String dmem_exp_8_15 = obj.getString("mem_exp_8_15");

                            String dtotal_collection = obj.getString("total_collection");
                            String ddue_amount = obj.getString("due_amount");
                            String ddue_amount_reminder = obj.getString("due_amount_reminder");
                            String dbirthdays = obj.getString("birthdays");
                            String danniversarys = obj.getString("anniversarys");
                            String dtodayfollowup = obj.getString("followup");
                            String allMem = obj.getString("all_member");
                            String dvip_member = obj.getString("member_vip");

                            String dcrd_msg = obj.getString("Credit_Message");
                            String dlft_msg = obj.getString("Left_Message");
                            String dusd_msg = obj.getString("Used_Message");

                            String dcrd_w_msg = obj.getString("WCredit_Message");
                            String dlft_w_msg = obj.getString("WLeft_Message");
                            String dusd_w_msg = obj.getString("WUsed_Message");

                            String dexpanse = obj.getString("expanse");
                            String dcheckin = obj.getString("checkin");

                            SharedPreferences selectedLibrary = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = selectedLibrary.edit();
                            editor.putString("allMembers", allMem);
                            editor.apply();

                            SharedPreferences dashPreferences = getSharedPreferences("appDash", Context.MODE_PRIVATE);
                            editor = dashPreferences.edit();
                            editor.putString("dlive_member", dlive_member);
                            editor.putString("dtotal_member", dtotal_member);
                            editor.putString("dexpired_member", dexpired_member);
                            editor.putString("dmem_exp_1_3", dmem_exp_1_3);
                            editor.putString("dmem_exp_4_7", dmem_exp_4_7);
                            editor.putString("dmem_exp_8_15", dmem_exp_8_15);
                            editor.putString("dtotal_collection", dtotal_collection);
                            editor.putString("ddue_amount", ddue_amount);
                            editor.putString("ddue_amount_reminder", ddue_amount_reminder);
                            editor.putString("dbirthdays", dbirthdays);
                            editor.putString("danniversarys", danniversarys);
                            editor.putString("dtodayfollowup", dtodayfollowup);
                            editor.putString("dvip_member", dvip_member);
                            editor.putString("dtotal_expanse", dexpanse);
                            editor.putString("dcheckin", dcheckin);

                            // Message counts are stored only when present. An empty or "null"
                            // value leaves the previously stored count in place rather than
                            // clearing it.
                            if(!dcrd_msg.equals("") && !dcrd_msg.equals("null")){editor.putString("dcrd_msg", dcrd_msg);}
                            if(!dlft_msg.equals("") && !dlft_msg.equals("null")){editor.putString("dlft_msg", dlft_msg);}
                            if(!dusd_msg.equals("") && !dusd_msg.equals("null")){editor.putString("dusd_msg", dusd_msg);}

                            if(!dcrd_w_msg.equals("") && !dcrd_w_msg.equals("null")){editor.putString("dcrd_w_msg", dcrd_w_msg);}
                            if(!dlft_w_msg.equals("") && !dlft_w_msg.equals("null")){editor.putString("dlft_w_msg", dlft_w_msg);}
                            if(!dusd_w_msg.equals("") && !dusd_w_msg.equals("null")){editor.putString("dusd_w_msg", dusd_w_msg);}
                            editor.apply();

                            dashboardItems = new ArrayList<>();
                            dashboardItems.add(new DashboardItem("1", R.drawable.users, getResources().getString(R.string.live_member), dlive_member));
                            dashboardItems.add(new DashboardItem("2", R.drawable.users, getResources().getString(R.string.ttl_mmbr), dtotal_member));
                            dashboardItems.add(new DashboardItem("3", R.drawable.users,getResources().getString(R.string.exp_mmbr),dexpired_member));
                            dashboardItems.add(new DashboardItem("4", R.drawable.new_user_expire, getResources().getString(R.string.exp_1_3), dmem_exp_1_3));
                            dashboardItems.add(new DashboardItem("5", R.drawable.new_user_expire,getResources().getString(R.string.exp_4_7),dmem_exp_4_7));
                            dashboardItems.add(new DashboardItem("6", R.drawable.new_user_expire,getResources().getString(R.string.exp_8_15),dmem_exp_8_15));

                            // Locked tiles all carry id "99" and show "NA" instead of the amount,
                            // so click handling cannot tell the collection tile from the expense
                            // tile by id.
                            if(permissions.contains("collection")){
                                dashboardItems.add(new DashboardItem("7", R.drawable.new_dash_collection,getResources().getString(R.string.ttl_clctn),dtotal_collection));
                            }else{
                                dashboardItems.add(new DashboardItem("99", R.drawable.padlock,getResources().getString(R.string.ttl_clctn),"NA"));
                            }

                            if(permissions.contains("expense")){
                                dashboardItems.add(new DashboardItem("8", R.drawable.new_dash_expense,getResources().getString(R.string.ttl_exp),dexpanse));
                            }else{
                                dashboardItems.add(new DashboardItem("99", R.drawable.padlock,getResources().getString(R.string.ttl_exp),"NA"));
                            }
                            dashboardItems.add(new DashboardItem("9", R.drawable.dash_dueamt,getResources().getString(R.string.due_amt),ddue_amount));
                            dashboardItems.add(new DashboardItem("10", R.drawable.dash_dueamt_new,getResources().getString(R.string.due_amt_rmndr),ddue_amount_reminder));
                            dashboardItems.add(new DashboardItem("11", R.drawable.new_dash_birthday,getResources().getString(R.string.brthdy),dbirthdays));
                            dashboardItems.add(new DashboardItem("12", R.drawable.new_dash_anniversary,getResources().getString(R.string.anivrsry),danniversarys));
                            dashboardItems.add(new DashboardItem("13", R.drawable.new_dash_today,getResources().getString(R.string.tdy_flwp),dtodayfollowup));
                            dashboardItems.add(new DashboardItem("14", R.drawable.new_dash_today,"Today Attendance",dcheckin));

                            // The adapter is recreated on every successful load, so tile order is
                            // exactly the order added above.
                            dashboardAdapter = new DashboardAdapter(getBaseContext(), dashboardItems);
                            dashRecycler.setAdapter(dashboardAdapter);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                    if (!ensureStoragePermission()) {
                                        ensureStoragePermission();
                                    }
                            }

                            // The left SMS count must be non-empty, not the text "null", and
                            // numerically non-zero before the badge shows. When it fails, the SMS
                            // menu group is also hidden, so navMenu must already be inflated.
                            if(!dlft_msg.equals("") && !dlft_msg.equals("null") && Double.parseDouble(dlft_msg) != 0){
                                // This overrides the visibility that setupNavigationMenu gave
                                // contentLayout2, because this response arrives later.
                                contentLayout2.setVisibility(View.VISIBLE);
                                cartBadgeText.setVisibility(View.VISIBLE);
                            // Counts up to 999 are shown as received. Above that, the value goes
                            // through formatCount as a long, for example "1500" is passed as
                            // 1500L.
                            if(Double.parseDouble(dlft_msg) > 999){
                                String result1 = DashboardAdapter.formatCount(Long.parseLong(dlft_msg));
                                cartBadgeText.setText(result1);
                            }else{
                                cartBadgeText.setText(dlft_msg);
                            }

                            }else{
                                contentLayout2.setVisibility(View.GONE);
                                cartBadgeText.setVisibility(View.GONE);
                                navMenu.setGroupVisible(R.id.group7, false);
                            }

                            // Same rule as the SMS badge, applied to the second message count and
                            // the footer. Failing it does not touch any menu group.
                            if(!dlft_w_msg.equals("") && !dlft_w_msg.equals("null") && Double.parseDouble(dlft_w_msg) != 0){
                                footerLayout.setVisibility(View.VISIBLE);
                                countLabel.setVisibility(View.VISIBLE);
                                if(Double.parseDouble(dlft_w_msg) > 999){
                                    String result1 = DashboardAdapter.formatCount(Long.parseLong(dlft_w_msg));
                                    countLabel.setText(result1);
                                }else{
                                    countLabel.setText(dlft_w_msg);
                                }
                            }
                            else{
                                footerLayout.setVisibility(View.GONE);
                                countLabel.setVisibility(View.GONE);
                            }

                        }
                        else{
                            // When the device is offline, the error layout shows. When online, the
                            // empty layout shows only while no library is selected.
                            if(!isNetworkAvailable())
                            {
                                errorLayout.setVisibility(View.VISIBLE);
                                fab.l();
                                loadingGif.setVisibility(View.GONE);
                            }else{
                                errorLayout.setVisibility(View.GONE);
                                if (libName.equals("")) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                    {emptyLayout.setVisibility(View.GONE);
                                }
                                loadingGif.setVisibility(View.GONE);
                            }

                        }

                        // Retrieve the preferences from the SharedPreferences object
                        SharedPreferences preferences = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
                        // apply() updates the in-memory preferences at once, so this read sees the
                        // allMembers value written above. When nothing was ever stored, it falls
                        // back to "0".
                        allMembers = preferences.getString("allMembers", "0");
                        accountKey = preferences.getString("lib_country", "");
                        // The promo check runs for any plan name other than these four, compared
                        // case-insensitively. It runs after both success and error=true replies,
                        // but not after a JSONException or a network failure.
                        if(!planName.equalsIgnoreCase("business") && !planName.equalsIgnoreCase("starter") && !planName.equalsIgnoreCase("premier") && !planName.equalsIgnoreCase("professional")){
                            checkPromoValidity();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingGif.setVisibility(View.GONE);
                    if(!isNetworkAvailable())
                    {
                        errorLayout.setVisibility(View.VISIBLE);
                        fab.l();
                        loadingGif.setVisibility(View.GONE);
                    }else{
                        errorLayout.setVisibility(View.GONE);

                        loadingGif.setVisibility(View.GONE);
                        // The generic error message is shown only when a library is selected. With
                        // no library, the empty layout is shown instead.
                        if (libName.equals(""))
                            {emptyLayout.setVisibility(View.VISIBLE);
                        }else{emptyLayout.setVisibility(View.GONE);
                            AddMember.showMessage(MainActivity.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // These form fields are read when Volley builds the body, so they carry
                    // memberUid and libraryId as they are at send time.
                    Map<String, String> params = new HashMap<>();
                    params.put("muid", memberUid);
                    params.put("library_id", libraryId);
                    return params;
                }
            };

            // Each attempt may wait up to 500,000 ms, about 8.3 minutes. Volley stops retrying
            // only when retry() throws, and this retry() never does.
            dashReq.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 500000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 500000;
                }

                @Override
                public void retry(VolleyError error) {

                }
            });

        // Adding request to request queue
        Volley.newRequestQueue(this).add(dashReq);

    }

}
