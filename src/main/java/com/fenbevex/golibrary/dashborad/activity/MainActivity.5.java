package com.fenbevex.golibrary.dashborad.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.e_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.about.AboutUs;
import com.fenbevex.golibrary.attendance.activity.AddAttendance;
import com.fenbevex.golibrary.attendance.activity.AttandanceHistory;
import com.fenbevex.golibrary.balancesheet.activity.BalanceSheet;
import com.fenbevex.golibrary.batch.activity.ManageBatch;
import com.fenbevex.golibrary.collection.activity.CGraph;
import com.fenbevex.golibrary.collection.activity.CollectionReport;
import com.fenbevex.golibrary.complaint.activity.MComplain;
import com.fenbevex.golibrary.coupons.activity.ReferEarn;
import com.fenbevex.golibrary.enquiry.activity.ManageEnquiry;
import com.fenbevex.golibrary.enrollfee.ManageEnrollFee;
import com.fenbevex.golibrary.excelreport.activity.ViewExcel;
import com.fenbevex.golibrary.expense.activity.ExpenseManager;
import com.fenbevex.golibrary.gethelp.activity.GetHelp;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.invoiceMgt.activity.InvoiceManagement;
import com.fenbevex.golibrary.menu.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.menu.nav.NavMenuCallbacks;
import com.fenbevex.golibrary.library.activity.ManageLib;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.InvoiceSharer;
import com.fenbevex.golibrary.member.activity.MemberManagment;
import com.fenbevex.golibrary.memcomplaint.activity.MemberChatList;
import com.fenbevex.golibrary.notice.activity.ManageNotice;
import com.fenbevex.golibrary.planmaster.activity.ManagePlan;
import com.fenbevex.golibrary.qrCode.QRCodeActivity;
import com.fenbevex.golibrary.seat.activity.AddDeleteSeat;
import com.fenbevex.golibrary.seat.activity.ManageSeat;
import com.fenbevex.golibrary.security.SecuritySetting;
import com.fenbevex.golibrary.sms.activity.SendBulkMessageNew;
import com.fenbevex.golibrary.sms.activity.SmsHistory;
import com.fenbevex.golibrary.smstemplate.activity.ManageSMSTemplate;
import com.fenbevex.golibrary.subscription.activity.Subscription;
import com.fenbevex.golibrary.taxmgt.activity.TaxManagment;
import com.fenbevex.golibrary.userLog.activity.ULogHistory;
import com.fenbevex.golibrary.usermgt.activity.UserManagment;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the navigation drawer and dashboard, and routes menu taps by their visible title. Most
 * entries are gated by the cached subscription expiry and by the "viewOnly" flag.
 */
public class MainActivity extends e_2 implements f_2.c_2, NavigationView.c_2, NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener {
    private DrawerLayout drawerLayout;
    SwipeRefreshLayout swipeRefresh;

    TextView planText, expiryText, activePlanText;
    LinearLayout actionLayout;

    /**
     * These strings start as "" so isEmpty() and equals() work before the first load. accountType
     * and pendingAction have no initial value and stay null until assigned.
     */
    String libName = "", libraryId = "", accountType, accountDate = "", planName = "";
    String subscriptionOrderId = "", paymentMode = "", cachedStatus = "";
    int retryCount = 0;
    String subscriptionExpiry = "";
    String subscriptionStatus = "";

    /**
     * This is passed straight to checkAccountStatus at the end of every load, so it may be null
     * there.
     */
    String pendingAction;

    ProgressDialog progressDialog;


    /**
     * Reloads the cached library and subscription fields from "selectedLib", then rebuilds the
     * menu and dashboard. It runs again after every successful subscription response, so it must
     * not start a new fetch itself.
     */
    private void loadSelectedLibrary() {
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libName = sharedPref.getString("libName", "");
        libraryId = sharedPref.getString("libId", "");
        sharedPref.getString("libDate", "");
        planName = sharedPref.getString("user_Sub_ID", "");
        subscriptionOrderId = sharedPref.getString("user_Sub_Ord_ID", "");
        paymentMode = sharedPref.getString("user_Sub_P_Mode", "");
        subscriptionExpiry = sharedPref.getString("user_Sub_Expire", "");
        subscriptionStatus = sharedPref.getString("sub_status", "");
        // The stored string must parse as an int. A missing key gives "0", but a non-numeric
        // stored value throws NumberFormatException and aborts the rest of the load.
        retryCount = Integer.parseInt(sharedPref.getString("sTheme", "0"));
        if (!planName.isEmpty()) {
            // Cancellation is requested only when all three hold: a plan id is cached, isDateAfter
            // returns false for accountDate against the cached expiry, and the cached status is
            // "success" (case-insensitive).
            if (!isDateAfter(accountDate, subscriptionExpiry)) {
                if (subscriptionStatus.equalsIgnoreCase("success")) {
                    updateSubscription(planName, subscriptionOrderId, libraryId, subscriptionExpiry, paymentMode, "cancel");
                }
            }
        }
        // These run after the fields above are assigned, so the menu, dashboard and status check
        // all see the values just read.
        setupNavigationMenu();
        loadDashboard();
        checkAccountStatus(pendingAction);
    }

    private void handleDrawerToggle(boolean open) {
        if (!open) {
            logout();
        }
    }

    /**
     * Posts the library id and stores the returned subscription state in "selectedLib". A success
     * response always ends by calling loadSelectedLibrary.
     */
    private void fetchSubscriptionData(String libraryId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-portal.example/api_v1/get_sub_data.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JsonResponseParser jsonResponseParser = new JsonResponseParser(s);
                        JSONObject obj = jsonResponseParser.toJson();
                        try {
                            // "error" is compared as the string "false". Any other value skips all
                            // storage and label updates, but the reload below still runs.
                            if (obj.getString("error").equals("false")) {
                                // Trimming before the split keeps a leading space from producing
                                // an empty first part. "YYYY-MM-DD hh:mm:ss" keeps only
                                // "YYYY-MM-DD". A value without a space is kept whole.
                                String[] parts = obj.getString("expiry_date").trim().split(" ");
                                String subscriptionExpiryDate = parts[0];
                                SharedPreferences sharedPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Status and expiry are written for every non-error response. The
                                // plan id, order id and payment mode are written only on
                                // "success".
                                editor.putString("sub_status", obj.getString("status").trim());
                                editor.putString("user_Sub_Expire", subscriptionExpiryDate);
                                if (obj.getString("status").trim().equalsIgnoreCase("success")) {
                                    // The action layout is only ever made visible here, never
                                    // hidden.
                                    actionLayout.setVisibility(View.VISIBLE);
                                    editor.putString("user_Sub_ID", obj.getString("sub_pro_id").trim());
                                    editor.putString("user_Sub_Ord_ID", obj.getString("sub_id").trim());
                                    editor.putString("user_Sub_P_Mode", obj.getString("payment_mode").trim());
                                } else {
                                    // This compares against the expiry held in the field from the
                                    // previous load, not the date parsed above. The three plan
                                    // fields are blanked only when checkDateRange returns false
                                    // for it.
                                    if (!checkDateRange(accountDate, subscriptionExpiry)) {
                                        editor.putString("user_Sub_ID", "");
                                        editor.putString("user_Sub_Ord_ID", "");
                                        editor.putString("user_Sub_P_Mode", "");
                                    }
                                }
                                editor.apply();
                                editor.commit();
                                // Order matters here. "cancel" is tested before the general
                                // non-success branch, so a cancelled plan reads "canceled" and not
                                // "Payment Failed". If both the plan id and the expiry are empty,
                                // the label keeps its previous text.
                                if (!obj.getString("sub_pro_id").equals("") && obj.getString("status").equalsIgnoreCase("success")) {
                                    activePlanText.setText("Plan " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (!obj.getString("sub_pro_id").equals("") && obj.getString("status").equalsIgnoreCase("cancel")) {
                                    activePlanText.setText("canceled " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (!obj.getString("sub_pro_id").equals("") && !obj.getString("status").equalsIgnoreCase("success")) {
                                    activePlanText.setText("Payment Failed " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (obj.getString("sub_pro_id").equals("") && !subscriptionExpiryDate.equals("")) {
                                    activePlanText.setText("Plan Trial");
                                }
                                // The expiry line is set whatever the status is.
                                expiryText.setText("Expired On " + formatDate(subscriptionExpiryDate));
                            }
                            // SharedPreferences updates the in-memory values on apply(), so this
                            // reload reads the values just written. A JSONException from a missing
                            // key skips the reload.
                            loadSelectedLibrary();
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network failure only the dashboard is redrawn. The cached
                        // subscription values stay as they were.
                        loadDashboard();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The method parameter shadows the field, so the id that was passed in is sent,
                // not the cached one.
                map.put("library_id", libraryId);
                return map;
            }
        };
//Setting the retry policy
        stringRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait up to 50,000 ms, which is 50 seconds.
                return 50000; // Timeout in milliseconds
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
            }
        });

//Adding the request to the request queue
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // A new request queue is created for every fetch.
        requestQueue.add(stringRequest);
    }


    /**
     * Matches the tapped title case-insensitively, and the first matching branch wins. accountType
     * must be non-null before this runs, because it is dereferenced first.
     */
    private void navigateToMenuItem(String title, int position) {
        // The "viewOnly" flag blocks the screens that change a single library's settings. Branches
        // without this check open even in view-only mode.
        SharedPreferences sharedPref = getSharedPreferences("stViewType", MODE_PRIVATE);
        String viewType = sharedPref.getString("stViewType", "");

        // Position 0 takes priority over every title, but only when accountType is exactly "".
        if (position == 0 && accountType.equals("")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can only view while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), ManageLib.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // Every branch calls openDrawer after acting, whether it started a screen, showed a
            // message or showed the upgrade dialog.
            openDrawer();
        } else if (title.equalsIgnoreCase("Submit Complaint")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not submit complaint while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), MComplain.class));
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Subscription")) {
            startActivity(new Intent(getBaseContext(), Subscription.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            openDrawer();
        }  else if (title.equalsIgnoreCase("Need Help?")) {
            startActivity(new Intent(getBaseContext(), GetHelp.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            openDrawer();
        } else if (title.equalsIgnoreCase("Refer & Earn")) {
            startActivity(new Intent(getBaseContext(), ReferEarn.class));
            openDrawer();
        } else if (title.equalsIgnoreCase("Security")) {
            // Security is gated only by the expiry check, not by the view-only flag.
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SecuritySetting.class));
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Enrollment Fee")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnrollFee.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Plan Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManagePlan.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("User Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), UserManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Batch Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageBatch.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Tax Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), TaxManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Manage Notice")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageNotice.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Invoice Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), InvoiceManagement.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Collection Graph")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), CGraph.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Web Panel")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Uri externalDiskUrl = Uri.parse("http://www.app-portal.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, externalDiskUrl));
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("User Log")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ULogHistory.class));
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Add / Delete Seat")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddDeleteSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Manage Seat")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not manage seats while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Add/Member Management")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Intent intent = new Intent(this, MemberManagment.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // The "position" in "appSession" is reset to "0" after launching the member list.
                // The Bulk Message branch does the same, so keep the two in step.
                SharedPreferences sharedPre = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putString("position", "0");
                editor.apply();
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Members Complaint")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), MemberChatList.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Enquiry Management")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnquiry.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Manage Expenses")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ExpenseManager.class));
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Mark Attendance")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddAttendance.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Attendance Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AttandanceHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("SMS Template")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not manage sms template while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSMSTemplate.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("SMS History")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SmsHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Bulk Message")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                // The "type" extra is "total", matching the member list launch above.
                Intent intent = new Intent(this, SendBulkMessageNew.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                SharedPreferences sharedPre = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putString("position", "0");
                editor.apply();
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Member Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ViewExcel.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Collection Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), CollectionReport.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("Balance Sheet")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), BalanceSheet.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            openDrawer();
        } else if (title.equalsIgnoreCase("About Us")) {
            startActivity(new Intent(getBaseContext(), AboutUs.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            openDrawer();
        } else if (title.equalsIgnoreCase("Share App")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The store link is built from getPackageName, so it follows whatever application id
            // is installed.
            String Body = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + Body);
            startActivity(Intent.createChooser(sendIntent, "Share Using"));
            openDrawer();
        } else if (title.equalsIgnoreCase("Rate Us")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);
            openDrawer();
        } else if (title.equalsIgnoreCase("Generate QR Code")) {
            startActivity(new Intent(getBaseContext(), QRCodeActivity.class));
            openDrawer();
        } else if (title.equalsIgnoreCase("Theme")) {
            showThemeDialog();
            openDrawer();
        } else if (title.equalsIgnoreCase("Contact Us")) {
            InvoiceSharer invoiceSharer=new InvoiceSharer(this);
            invoiceSharer.share("help",null,"910000000000","","",null);
            openDrawer();
        } else if (title.equalsIgnoreCase("Logout")) {
            showExitDialog("logout");
            openDrawer();
        } else if (title.contains("Version")) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.chkng_for_updt));
            progressDialog.setMessage(getResources().getString(R.string.pls_wait));
            progressDialog.show();
            // show() comes first so the dialog has a window. If getWindow still returns null,
            // requireNonNull throws NullPointerException.
            Objects.requireNonNull(progressDialog.getWindow()).setGravity(Gravity.BOTTOM);
            progressDialog.setCancelable(true);
            // The no-argument Handler posts to this thread's looper, which is the UI thread here.
            // checkAppVersion runs 2,000 ms later while the progress dialog is showing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkAppVersion();
                }
            }, 2000L);
            // The drawer call happens immediately, before the delayed version check runs.
            openDrawer();
        }
    }
}
