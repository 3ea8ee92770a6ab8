package com.fenbevex.golibrary.dashborad.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.about.AboutUs;
import com.fenbevex.golibrary.allOrg.activity.AllOrganisation;
import com.fenbevex.golibrary.attendance.activity.AddAttendance;
import com.fenbevex.golibrary.attendance.activity.AttandanceHistory;
import com.fenbevex.golibrary.balancesheet.activity.BalanceSheet;
import com.fenbevex.golibrary.batch.activity.ManageBatch;
import com.fenbevex.golibrary.calendar.activity.ACalendar;
import com.fenbevex.golibrary.callbacks.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.callbacks.navmenu.NavMenuCallbacks;
import com.fenbevex.golibrary.collection.activity.CGraph;
import com.fenbevex.golibrary.collection.activity.CollectionReport;
import com.fenbevex.golibrary.complaint.activity.MComplain;
import com.fenbevex.golibrary.coupons.activity.ReferEarn;
import com.fenbevex.golibrary.enquiry.activity.ManageEnquiry;
import com.fenbevex.golibrary.enrollfee.ManageEnrollFee;
import com.fenbevex.golibrary.excelreport.activity.ViewExcel;
import com.fenbevex.golibrary.expense.activity.ExpenseManager;
import com.fenbevex.golibrary.faq.FAQ;
import com.fenbevex.golibrary.gethelp.activity.GetHelp;
import com.fenbevex.golibrary.invoiceMgt.activity.InvoiceManagement;
import com.fenbevex.golibrary.library.activity.ManageLib;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.InvoiceSharer;
import com.fenbevex.golibrary.member.activity.MemberManagment;
import com.fenbevex.golibrary.memcomplaint.activity.MemberChatList;
import com.fenbevex.golibrary.notice.activity.ManageNotice;
import com.fenbevex.golibrary.planmaster.activity.ManagePlan;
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
import com.fenbevex.golibrary.window.appSlider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Home screen that hosts the navigation drawer, the dashboard and the floating library-switch
 * button. It also handles the storage permission result and the manual update check.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        NavigationView.OnNavigationItemSelectedListener,
        NavMenuCallbacks.NavMenuItemClickListener,
        DashboardCallbacks.DashboardItemClickListener {

    TextView titleView;
    ProgressDialog progressDialog;
    /**
     * Set to "yes" when the store lists a different version than the installed one, and to "" when
     * they match.
     */
    String updateAvailable;
    TextView subtitleView;
    String accountType = "";

    // Declare variables for FAB
    private Animation fabAnimation;
    private Animation rotateForward;
    private Boolean fabExpanded = false;
    FloatingActionButton fab;
    /**
     * Both dates start empty and are passed as they are to checkDateRange by every gated drawer
     * item.
     */
    String accountDate = "";
    String subscriptionExpiry = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is also used for the app settings screen opened below, so both flows
        // share this number.
        if (requestCode == 1) {
            Map<String, Integer> perms = new HashMap<>();
            // Seeded as granted so the lookup below never returns null. A result that does not
            // mention this permission is treated as granted.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result means the request was interrupted, and nothing is done in that case.
            if (grantResults.length > 0) {
                // permissions and grantResults are parallel arrays, so index i refers to the same
                // permission in both.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // If a rationale may still be shown, explain and ask again. Otherwise the user
                    // has refused for good, and only the app's settings page can grant the
                    // permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Only the positive button asks again; any other button leaves
                                    // the permission denied.
                                    ensureStoragePermission();
                                }
                            }
                        });
                    } else {
                        AddMember.showMessage(MainActivity.this, "Enable Permission", "i");
                        Intent gotoSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        gotoSetting.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(gotoSetting, 1);

                    }
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Items follow two gates. Items that edit data first refuse when stViewType is "viewOnly".
        // Paid items then open the upgrade dialog when checkDateRange fails. The view-only message
        // wins over the upgrade dialog because it is checked first.
        if (id == R.id.nav_home) {
            loadDashboard();
        } else if (id == R.id.nav_demo) {
            // Clears every key in the "Slider" preferences before opening appSlider, so it starts
            // with none of its earlier saved state.
            SharedPreferences.Editor alertSession = getSharedPreferences("Slider", 0).edit();
            alertSession.clear();
            alertSession.apply();
            startActivity(new Intent(getBaseContext(), appSlider.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_managelib) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            // A missing key reads as "", which is not "viewOnly", so the library screen opens
            // normally.
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can only view while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), ManageLib.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_userlog) {
            // From here on, an item guarded this way opens only when checkDateRange accepts
            // accountDate and subscriptionExpiry; otherwise the upgrade dialog is shown instead.
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ULogHistory.class));
            }
        } else if (id == R.id.nav_refer) {
            // Refer-and-earn is not gated by subscription or view mode.
            startActivity(new Intent(getBaseContext(), ReferEarn.class));
        } else if (id == R.id.nav_security) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SecuritySetting.class));
            }
        } else if (id == R.id.nav_usermgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), UserManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_batchmgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageBatch.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_enrollFee) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnrollFee.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_viewAttandance) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AttandanceHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_addAttandance) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddAttendance.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_web_panel) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Uri webpage = Uri.parse("http://www.webpanel.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            }
        } else if (id == R.id.nav_bulk_sms) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {

                // "type" = "total" is the extra this screen is opened with from the drawer.
                Intent intent = new Intent(MainActivity.this, SendBulkMessageNew.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // apply() updates the in-memory value at once, so the started screen reads "0"
                // even though this write comes after startActivity.
                SharedPreferences bulkSms = getSharedPreferences("appSession", 0);
                SharedPreferences.Editor bulkSmsEdit = bulkSms.edit();
                bulkSmsEdit.putString("position", "0");
                bulkSmsEdit.apply();
            }
        } else if (id == R.id.nav_graph) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {

                startActivity(new Intent(getBaseContext(), CGraph.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_add_notice) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not manage notices while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageNotice.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_calendar) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ACalendar.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_mem_coplaint) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), MemberChatList.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_inv_mgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), InvoiceManagement.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_export_mem_data) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ViewExcel.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_balancesheet) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), BalanceSheet.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_export_coll_data) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), CollectionReport.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_vname) {
            // The dialog is kept in a field because VersionCheckTask dismisses it when it
            // finishes.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.chkng_for_updt));
            progressDialog.setMessage(getResources().getString(R.string.pls_wait));
            progressDialog.show();
            Window window = progressDialog.getWindow();
            // Throws if the dialog has no window; otherwise it moves the dialog to the bottom of
            // the screen.
            Objects.requireNonNull(window).setGravity(Gravity.BOTTOM);
            // The task dismisses the dialog only when it read a version. Without one, the dialog
            // stays until the user cancels it, which this allows.
            progressDialog.setCancelable(true);
            Handler handler = new Handler();
            // The check starts 2000 ms (2 s) after the dialog appears.
            handler.postDelayed(new Runnable() {
                public void run() {
                    checkAppVersion();
                }
            }, 2000);
        } else if (id == R.id.nav_taxmgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), TaxManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_planmgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManagePlan.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_membermgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                // Same "type" extra and "position" reset as the bulk SMS item.
                Intent mIntent = new Intent(MainActivity.this, MemberManagment.class);
                mIntent.putExtra("type", "total");
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                SharedPreferences bulkSms = getSharedPreferences("appSession", 0);
                SharedPreferences.Editor bulkSmsEdit = bulkSms.edit();
                bulkSmsEdit.putString("position", "0");
                bulkSmsEdit.apply();
            }
        } else if (id == R.id.all_libraries) {
            // Listing all libraries is neither subscription-gated nor blocked in view-only mode.
            startActivity(new Intent(getBaseContext(), AllOrganisation.class));
        } else if (id == R.id.nav_manage_expense) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ExpenseManager.class));
            }
        } else if (id == R.id.nav_enquirymgt) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnquiry.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_memberadd) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not add member while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddMember.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_allocateseat) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not manage seats while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_mngseat) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not manage seats while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddDeleteSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_smshistory) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SmsHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_smstemplate) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not manage sms template while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSMSTemplate.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_selecttheme) {
            // Theme selection is available in every mode and subscription state.
            showThemeDialog();
        } else if (id == R.id.nav_complaint) {
            SharedPreferences sPref = getSharedPreferences("stViewType", 0);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can not submit complaint while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), MComplain.class));
            }
        } else if (id == R.id.nav_aboutus) {
            startActivity(new Intent(getBaseContext(), AboutUs.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_faq) {
            startActivity(new Intent(getBaseContext(), FAQ.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_view_pdf) {
            startActivity(new Intent(getBaseContext(), GetHelp.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_subscription) {
            startActivity(new Intent(getBaseContext(), Subscription.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSub = getString(R.string.app_name);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
            // Built from the running package name, so the shared link always points to this
            // build's store page.
            String shareBody = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Using"));
        } else if (id == R.id.nav_rateus) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_whatapp) {
            final InvoiceSharer invoiceSharer = new InvoiceSharer(this);
            invoiceSharer.shareViaWhatsApp("help", null, "910000000000", "", "", null);
        } else if (id == R.id.nav_logout) {
            // Logout goes through a confirmation dialog instead of ending the session directly.
            showExitDialog("logout");
        }


        // Runs after every branch, including the ones that only showed a message or the upgrade
        // dialog.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.d(Gravity.START);
        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }

    /**
     * Flips fabExpanded on each call. The library switcher opens only on the expanding tap, and
     * collapsing just plays the reverse animation.
     */
    public void toggleFab() {
        if (fabExpanded) {
            // animate fab back
            fab.startAnimation(fabAnimation);
            fabExpanded = false;
        } else {
            // animate fab
            fab.startAnimation(rotateForward);
            fabExpanded = true;
            showLibrarySwitcher();

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // Reads the latest version from the app's Play Store page and compares it to the installed one
    public class VersionCheckTask extends AsyncTask<String, String, JSONObject> {
        private String latestVersion;
        private String installedVersion;
        private Context context;

        /**
         * context supplies the package name used to build the store URL.
         */
        VersionCheckTask(String installedVersion, Context context) {
            this.installedVersion = installedVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... voids) {
            try {
                // Waits up to 30000 ms (30 s). "&hl=en" asks for the English page, so the scraped
                // version text does not depend on the device language.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
                // The CSS path ties the result to the exact structure of the store page. If it
                // matches nothing, latestVersion stays null.
                Elements links = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                if (!links.isEmpty()) {
                    latestVersion = links.first().text();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the UI thread. When latestVersion is null, no dialog is dismissed or shown.
            if (latestVersion != null) {
                // The comparison is purely textual and ignores only case; it does not order
                // versions. For example, "1.10" and "1.9" count as different, and so does any
                // store version lower than the installed one.
                if (!installedVersion.equalsIgnoreCase(latestVersion)) {
                    updateAvailable = "yes";
                    progressDialog.dismiss();
                    showUpdateDialog();
                } else {
                    updateAvailable = "";
                    progressDialog.dismiss();
                    showRateUsDialog();
                }
            }
            super.onPostExecute(jsonObject);
        }
    }

}
