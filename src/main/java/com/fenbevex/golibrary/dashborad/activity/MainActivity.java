/*
 * Runs the app's home screen. It reads session, selected-library, dashboard and view-mode state
 * from several SharedPreferences files, builds the toolbar, the expandable drawer, the dashboard
 * tiles, the banner slider and the notice bar, and sends Volley requests through ScreenQueue whose
 * callbacks write back to those files and update the views. On start, if no library is stored,
 * selectLibrary saves one and restarts the activity; otherwise fetchSubscriptionData saves the
 * subscription and calls loadSelectedLibrary, which rebuilds the drawer, loads the dashboard and
 * checks the account. Most actions pass checkDateRange, which compares today with the stored
 * expiry and otherwise shows the upgrade dialog, while the "viewOnly" flag set by the All
 * Libraries pick blocks editing screens. Drawer rows are routed by title through
 * navigateToMenuItem, and rows that match NavigationView items go on to onNavigationItemSelected.
 */
package com.fenbevex.golibrary.dashborad.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.about.AboutUs;
import com.fenbevex.golibrary.allOrg.activity.AllOrganisation;
import com.fenbevex.golibrary.attendance.activity.AddAttendance;
import com.fenbevex.golibrary.attendance.activity.AttandanceHistory;
import com.fenbevex.golibrary.balancesheet.activity.BalanceSheet;
import com.fenbevex.golibrary.batch.activity.ManageBatch;
import com.fenbevex.golibrary.calendar.activity.ACalendar;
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
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.PlanSliderView;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.home.adapter.DashboardAdapter;
import com.fenbevex.golibrary.home.adapter.DashboardItem;
import com.fenbevex.golibrary.home.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.home.menu.ExpandableMenuAdapter;
import com.fenbevex.golibrary.home.navmenu.NavMenuCallbacks;
import com.fenbevex.golibrary.home.navmenu.ThemeItem;
import com.fenbevex.golibrary.homeslider.activity.AManageSlider;
import com.fenbevex.golibrary.invoiceMgt.activity.InvoiceManagement;
import com.fenbevex.golibrary.library.activity.AddLibNew;
import com.fenbevex.golibrary.library.activity.ManageLib;
import com.fenbevex.golibrary.libraries.adapter.LibraryItem;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.InvoiceSharer;
import com.fenbevex.golibrary.member.activity.MemberManagment;
import com.fenbevex.golibrary.memcomplaint.activity.MemberChatList;
import com.fenbevex.golibrary.notice.activity.ManageNotice;
import com.fenbevex.golibrary.notice.activity.ViewNotice;
import com.fenbevex.golibrary.notify.AlarmReceiver;
import com.fenbevex.golibrary.planmaster.activity.ManagePlan;
import com.fenbevex.golibrary.profile.UpdateProfile;
import com.fenbevex.golibrary.qrCode.QRCodeActivity;
import com.fenbevex.golibrary.seat.activity.AddDeleteSeat;
import com.fenbevex.golibrary.seat.activity.ManageSeat;
import com.fenbevex.golibrary.security.SecuritySetting;
import com.fenbevex.golibrary.sms.activity.SendBulkMessage;
import com.fenbevex.golibrary.sms.activity.SendBulkMessageNew;
import com.fenbevex.golibrary.sms.activity.SmsHistory;
import com.fenbevex.golibrary.smstemplate.activity.ManageSMSTemplate;
import com.fenbevex.golibrary.subscription.activity.Subscription;
import com.fenbevex.golibrary.subscription.extra.ZoomInLayoutManager;
import com.fenbevex.golibrary.taxmgt.activity.TaxManagment;
import com.fenbevex.golibrary.userLog.activity.ULogHistory;
import com.fenbevex.golibrary.usermgt.activity.UserManagment;
import com.fenbevex.golibrary.whatsapp.WhatsappHistory;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.ExitActivity;
import com.fenbevex.golibrary.window.PromoItem;
import com.fenbevex.golibrary.window.appSlider;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifTextView;

public class MainActivity extends AppCompatActivity
        implements
        GoogleApiClient.OnConnectionFailedListener,
        NavigationView.OnNavigationItemSelectedListener,
        NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener

{

    /**
     * Compared with "" in many places. When it is empty, group 0 of the drawer opens library
     * management, the drawer gains the Subscription, Reports, Manage Notice and Web Panel rows,
     * and the FAB may show. It must be read before setupNavigationMenu, updateFabVisibility or
     * navigateToMenuItem run, since each dereferences it.
     */
    String sessionLibId;
    HashMap<String, String> extraData;
    LinearLayout contentLayout;
    GifImageView loadingGif;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView addAction;
    ImageView selectLibAction;
    /**
     * The appDash "sliderType" value handed to loadSliderImages. It is "" on first launch, and
     * that method later stores "mng" or "def" for the next launch.
     */
    String savedSliderType;
    RelativeLayout userProfileLayout;
    TextView memberNameText;
    RelativeLayout whatsappCountLayout;
    TextView usedMsgView;
    FloatingActionButton fab;
    TextView mobileText;
    private DrawerLayout drawerLayout;
    BottomSheetDialog planBottomSheet;
    private NavigationView navigationView;
    Menu navMenu;
    List<ThemeItem> themeItems;
    MenuItem libraryMenuItem;
    NavMenuCallbacks themeAdapter;
    private View contentView;
    ZoomInLayoutManager zoomLayoutManager;
    TextView navUserName;
    TextView navSubtitle;
    TextView appNameText;
    TextView whatsappBadgeText;
    ImageView sliderSettingsIcon;
    ImageView dimmerBoxIcon;
    LinearLayout actionLayout;
    LinearLayout dimmerBox;
    /**
     * Created by the Version drawer row and the version menu item just before checkAppVersion() is
     * posted. VersionCheckTask dismisses it when it finds a version.
     */
    ProgressDialog progressDialog;
    TextView noticeText;
    /**
     * leftMessage, creditMessage and usedMessage hold whichever message counts were read last.
     * They are overwritten by the SMS sheet and by the WhatsApp sheet, each reading its own
     * appDash keys.
     */
    String leftMessage;
    TextView libraryIdText;
    /**
     * Filled only by loadNotices, which creates a new ArrayList each time. Both notice views pass
     * it to ViewNotice as a string-array extra.
     */
    List<String> noticeList;
    RelativeLayout smsCountLayout;
    RecyclerView libraryRecycler;
    RecyclerView dashRecycler;
    /**
     * The library switcher sheet. It is assigned in showLibrarySwitcher and dismissed by its
     * cancel button or by onLibrarySelected.
     */
    BottomSheetDialog libraryBottomSheet;
    List<DashboardItem> dashboardItems;
    /**
     * Set by setupThemeList each time the theme dialog opens; its taps come back through
     * setSelectedTheme.
     */
    NavMenuCallbacks themeListAdapter;
    DashboardAdapter dashboardAdapter;
    SliderLayout bannerSlider;
    private Animation fabOpenAnimation;
    TextView activePlanText;
    private Animation fabAnimation;
    TextView expiryText;
    ImageView viewNoticeIcon;
    LinearLayout updateLayout;
    Animation rotateForward;
    TextView changesText;
    Animation rotateBackward;
    LinearLayout expiryBanner;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyLayout;
    TextView expiredCountText;
    TextView totalMembersText;
    LinearLayout noticeLayout;
    TextView activeMembersText;
    LinearLayout errorLayout;
    TextView versionText;
    Button btnDismiss;
    /**
     * Set to "yes" by VersionCheckTask when the scraped version differs from the installed one,
     * and to "" when they match.
     */
    String updateAvailable;
    Button btnUpdate;
    String userId;
    String userName;
    ExpandableMenuAdapter menuAdapter;
    String userEmail;
    ExpandableListView drawerExpandableList;
    String userMobile;
    List<String> listDataHeader;
    TextView creditMsgView;
    HashMap<String, List<String>> listChild;
    TextView leftMsgView;
    /**
     * Refreshed from selectedLib "lib_country" after every dashboard response.
     */
    String libraryCountry;
    List<PromoItem> promoApps;
    /**
     * The session "cPassword" key. checkAccountStatus fills it from the server's "ukey" when it is
     * empty, then compares the two and logs out on a mismatch.
     */
    String currentPassword;
    String expiryDate;
    /**
     * Member count as text, taken from selectedLib "allMembers". loadDashboard saves it there from
     * the server's all_member, and checkDateRange parses it when no expiry is stored.
     */
    String allMembers = "";
    /**
     * Number of libraries in the last view_org response, kept in memory. The scroll listener reads
     * this field, while updateFabVisibility reads the copy saved in the "orgCount" file.
     */
    int orgCount = 0;
    /**
     * An empty libName means no library is selected. onCreate, loadDashboard and the header and
     * toolbar setup branch on it. In All Libraries mode it holds that label instead of a real
     * name.
     */
    String libName = "";
    /**
     * Sent as "library_id" in the dashboard, slider and notice requests. Empty means no library,
     * which hides the editing toolbar icons and turns the seat icon into logout.
     */
    String libraryId = "";
    /**
     * The session "muid" value. It is sent as "muid" with the dashboard, library, slider and
     * notice requests.
     */
    String memberUid = "";
    String subscriptionOrderId = "";
    String planName = "";
    String paymentMode = "";
    /**
     * Stored expiry as yyyy-MM-dd, the end date of every subscription gate. When it is empty,
     * checkDateRange falls back to the member-count rule.
     */
    String subscriptionExpiry = "";
    /**
     * Stored "sub_status". loadSelectedLibrary reports a plan as cancelled only while this still
     * reads "success".
     */
    String subscriptionStatus = "";
    /**
     * Theme index parsed from "sTheme". setSelectedTheme changes it, the theme dialog's Done
     * button saves it, and onLibrarySelected copies it into a newly chosen library.
     */
    int selectedTheme = 0;
    String cachedStatus = "";
    /**
     * The switcher rows. loadOrganizations replaces the list each time and fills it from view_org.
     */
    List<LibraryItem> organizations = new ArrayList<LibraryItem>();
    /**
     * True while the FAB shows its forward rotation and the switcher is open. toggleFab, the
     * sheet's cancel button, onLibrarySelected and the back key reset it to false.
     */
    private Boolean fabExpanded = Boolean.FALSE;
    /**
     * Whether the last offer examined by checkPromoValidity is still valid; true also means the
     * gift banner was shown.
     */
    boolean isUpdateShown = false;
    double planPrice = 1999.0;
    /**
     * Holds the session "uid" value. checkAccountStatus sends it as the account id, and
     * checkForUpdate sends it as "id".
     */
    String pendingAction = "";
    /**
     * Written by two paths: the messaging-token callback in onCreate stores the token here, and
     * showExitDialog stores the chosen promotion's store link, which its install row opens.
     */
    String appUpdateUrl = "";
    /**
     * Makes loadDashboard ask for storage access only on the first successful load of this
     * activity instance.
     */
    private boolean storagePermissionRequested = false;

    TextView navUserEmail, captionText, secondText, counterText, cartBadgeText;
    TextView cancelButton, updateNowButton;
    ImageView actionIcon, addMemberButton, iconImage;
    LinearLayout bottomLayout;
    Button addLibButton, retryButton;
    List<String> categoryNames;
    HashMap<String, List<String>> categoryItems;
    /**
     * permissions is the session "permission" text. Every right is tested with contains(), so
     * "edit", "view", "user", "collection" and "expense" need only appear somewhere in it.
     * appVersion is the installed version name, and accountDate is today as yyyy-MM-dd.
     */
    String permissions, appVersion, accountDate = "";
    String usedMessage, creditMessage;
    TextView hintText;
    Animation fadeInAnimation, bounceAnimation;
    /**
     * Price used by showOfferPopup to work out the discounted amount it shows.
     */
    double basePrice = 1999;
    /**
     * Whichever message sheet was opened last. Its button listeners dismiss it through this field,
     * so only one sheet is tracked at a time.
     */
    BottomSheetDialog bottomSheet;
    ExpandableMenuAdapter drawerMenuAdapter;
    ImageView profileImage;
    List<ThemeItem> themeOptions;
    /**
     * Switcher adapter, built in loadOrganizations with this activity as listener so that a pick
     * arrives in onLibrarySelected.
     */
    DashboardCallbacks organizationAdapter;
    TextView titleText;
    TextView headerText;
    TextView titleView;
    TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView with "tool". The theme dialog's Done button calls it again
        // with "" after saving sTheme.
        ActivityHelper.setup(this, "tool");

        setContentView(R.layout.a_main);

        // Every session read defaults to "", so later equals("") tests treat a missing key the
        // same as a stored empty value.
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        pendingAction = session.getString("uid", "");
        memberUid = session.getString("muid", "");
        // sessionLibId holds the session "lib_id". When it is empty, permissions are
        // added below and the FAB reacts to scrolling.
        sessionLibId = session.getString("lib_id", "");
        String name = session.getString("name", "");
        String email = session.getString("email", "");
        String role = session.getString("account_type", "");
        permissions = session.getString("permission", "");
        String registrationSource = session.getString("source", "");
        String friendCode = session.getString("selfCode", "");
        String pointsAwarded = session.getString("selfPt", "");
        // "show" is "yes" until either button of the welcome-points dialog stores "no", so that
        // dialog appears once.
        String showDialog = session.getString("show", "");
        currentPassword = session.getString("cPassword", "");

        SharedPreferences library = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libName = library.getString("libName", "");
        libraryId = library.getString("libId", "");
        String libraryDate = library.getString("libDate", "");
        subscriptionExpiry = library.getString("user_Sub_Expire", "");
        planName = library.getString("user_Sub_ID", "");
        subscriptionOrderId = library.getString("user_Sub_Ord_ID", "");
        paymentMode = library.getString("user_Sub_P_Mode", "");
        subscriptionStatus = library.getString("sub_status", "");
        // sTheme is always written as String.valueOf of an int, so parseInt reads it back. A
        // missing key gives theme 0.
        selectedTheme = Integer.parseInt(library.getString("sTheme", "0"));

        // From here code work for checking days expired or not
        // Get the current date of the device as yyyy-MM-dd
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // accountDate uses the same yyyy-MM-dd pattern that checkDateRange and isDateAfter parse.
        // It is the start date that every subscription gate compares with the stored expiry.
        accountDate = simpleDateFormat.format(currentDate);
        expiryBanner = (LinearLayout) findViewById(R.id.llgift);
        counterText = (TextView) findViewById(R.id.tv_counter);
        GifTextView giftImage = (GifTextView) findViewById(R.id.img_gift);

        // The gift banner stays hidden until checkPromoValidity finds an offer whose expiry day
        // has not passed.
        expiryBanner.setVisibility(View.GONE);
        updateLayout = (LinearLayout) findViewById(R.id.lupdateavailable);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_btm);
        changesText = (TextView) findViewById(R.id.tv_changes_text);

        cancelButton = (TextView) findViewById(R.id.btn_cancle);

        updateNowButton = (TextView) findViewById(R.id.btn_ok);

        hintText = (TextView) findViewById(R.id.tv_ehat_new);

        // The hint and the bottom update bar swap visibility. Tapping the hint shows the bar and
        // hides the hint, and the cancel button below restores the hint.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomLayout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
            }
        });

        // Opens this package's store listing. The bar carrying this button is shown by
        // checkAppVersion(int) for a newer version that is not mandatory.
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(rateIntent);
            }
        });


        // The comparison ignores case, so "YES" also triggers the dialog.
        if (showDialog.equalsIgnoreCase("yes")) {
            showWelcomePointsDialog(name, pointsAwarded, friendCode);
        }

        //Check for app version
        PackageInfo packageInfo;
        try {

            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        // appVersion titles the last drawer group ("Version " plus the name) and is part of the
        // device info sent with checkForUpdate.
        appVersion = packageInfo.versionName;

        errorLayout = (LinearLayout) findViewById(R.id.internet_not);
        errorLayout.setVisibility(View.GONE);

        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry does not test connectivity itself. loadDashboard shows the loader, and its
                // error listener brings the no-internet layout back if the device is still
                // offline.
                loadDashboard();
                updateFabVisibility();
            }
        });

        // rotateForward plays when toggleFab opens the switcher. fabAnimation, the rotate_backward
        // resource, plays whenever it closes, whether through toggleFab, the sheet's cancel
        // button, a library pick or the back key.
        rotateForward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        fabAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        emptyLayout = (LinearLayout) findViewById(R.id.lib_not);
        fab = (FloatingActionButton) findViewById(R.id.fabButton);

        emptyLayout.setVisibility(View.GONE);
        // The FAB starts hidden. updateFabVisibility and the scroll listener show it only when
        // there is more than one library and sessionLibId is empty.
        fab.hide();

        addLibButton = (Button) findViewById(R.id.btn_addlib);

        // bringToFront raises the FAB above its siblings so the dashboard content does not cover
        // it.
        fab.bringToFront();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFab();
            }
        });

        // This button sits in the no-library layout and opens the add-library screen.
        addLibButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, AddLibNew.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        appNameText = (TextView) findViewById(R.id.toolbar_appname);
        appNameText.setSelected(true);
        actionIcon = (ImageView) findViewById(R.id.toolbar_logout);
        addMemberButton = (ImageView) findViewById(R.id.toolbar_addmember);
        smsCountLayout = (RelativeLayout) findViewById(R.id.toolbar_smsct);
        whatsappCountLayout = (RelativeLayout) findViewById(R.id.toolbar_whatsappct);


        // This icon is either a seat shortcut or logout. setupNavigationMenu shows the seat image
        // only with the "view" right and a selected library, and the same test here chooses
        // between ManageSeat behind the gate and the logout confirmation. All Libraries mode is
        // checked first and blocks both.
        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences archive = getSharedPreferences("stViewType", MODE_PRIVATE);
                String archiveType = archive.getString("stViewType", "");

                if (archiveType.equals("viewOnly")) {

                    AddMember.showMessage(MainActivity.this, "You can not manage seats while managing all libraries", "i");

                } else {

                    if (permissions.contains("view") && !libraryId.equals("")) {

                        if (!checkDateRange(accountDate, subscriptionExpiry)) {

                            showUpgradeDialog();

                        } else {

                            Intent i = new Intent(getBaseContext(), ManageSeat.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    } else {

                        showExitDialog("logout");
                    }
                }
            }
        });

        // All Libraries mode is checked before the subscription gate, so in that mode even an
        // expired account sees the info message rather than the upgrade dialog.
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences archive = getSharedPreferences("stViewType", MODE_PRIVATE);
                String archiveType = archive.getString("stViewType", "");

                if (archiveType.equals("viewOnly")) {

                    AddMember.showMessage(MainActivity.this, "You can not Add Member while managing all libraries", "i");

                } else {

                    if (!checkDateRange(accountDate, subscriptionExpiry)) {

                        showUpgradeDialog();

                    } else {

                        Intent i = new Intent(getBaseContext(), AddMember.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

        // The WhatsApp count layout is visible only after loadDashboard reports a non-zero
        // remaining count. Its sheet re-reads the counts saved in appDash rather than using the
        // badge text.
        whatsappCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkDateRange(accountDate, subscriptionExpiry)) {

                    showUpgradeDialog();

                } else {

                    showWhatsappBottomSheet();
                }
            }
        });

        // The SMS count layout follows the same rules as the WhatsApp one: the subscription gate
        // first, then a sheet built from the appDash counts.
        smsCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkDateRange(accountDate, subscriptionExpiry)) {

                    showUpgradeDialog();

                } else {

                    showSmsBottomSheet();
                }
            }
        });

        // With no library stored, the toolbar keeps its layout text. The drawer icon and the
        // header label below use the same test.
        if (!libName.isEmpty()) {

            appNameText.setText(libName);
        }

        // Inside the onCreate() method, get a reference to the DrawerLayout instance variable
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        // Register the toggle as a drawer listener
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // The toggle is registered for drawer events but its own indicator is off. The toolbar
        // gets a navigation icon further down only when a library is stored, so without one there
        // is no drawer button.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.syncState();

        // Get a reference to the NavigationView instance variable
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // navMenu is the NavigationView menu. menuOnlyItem looks titles up in it, and
        // loadDashboard hides its group7 when no SMS remain.
        navMenu = navigationView.getMenu();
        // The library entry of the menu; "All Libraries" in the switcher retitles it.
        libraryMenuItem = navMenu.findItem(R.id.nav_managelib);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list keeps each menu icon in its own colours.
        navigationView.setItemIconTintList(null);

        drawerExpandableList = (ExpandableListView) findViewById(R.id.lvExp);
        // This expandable list holds the drawer rows. It receives an adapter only when
        // setupNavigationMenu runs, which happens after the subscription response.
        drawerExpandableList.setChildDivider(getResources().getDrawable(R.color.white));
        drawerExpandableList.setDivider(getResources().getDrawable(R.color.light_gray));
        drawerExpandableList.setDividerHeight(1);
        // Inflate the custom header view
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.nav_header, drawerExpandableList, false);

        // Add the custom header view to the ExpandableListView
        drawerExpandableList.addHeaderView(header, null, false);

        // The child title is looked up through categoryNames and categoryItems, so
        // navigateToMenuItem matches on the visible text. Returning false leaves the click to the
        // list's default handling.
        drawerExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Get the clicked child item's title
                String itemTitle = categoryItems.get(categoryNames.get(groupPosition)).get(childPosition);

                // Call the navigateToMenuItem() function with the appropriate arguments
                navigateToMenuItem(itemTitle, groupPosition);
                return false;
            }
        });

        // Expanding a group passes its title and position to navigateToMenuItem. A childless group
        // such as Theme or Logout acts on the tap, while a parent such as Master has no title
        // branch of its own and only opens its list.
        drawerExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String groupTitle = categoryNames.get(groupPosition);
                navigateToMenuItem(groupTitle, groupPosition);
            }
        });

        // Collapsing repeats the same call, so a childless group's action runs again on the tap
        // that closes it.
        drawerExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String groupTitle = categoryNames.get(groupPosition);
                navigateToMenuItem(groupTitle, groupPosition);
            }
        });

        navUserName = (TextView) findViewById(R.id.username_nav);
        navUserEmail = (TextView) findViewById(R.id.useremil_nav);
        libraryIdText = (TextView) findViewById(R.id.tv_gymID_nav);
        iconImage = (ImageView) findViewById(R.id.naviv_userpro);
        userProfileLayout = (RelativeLayout) findViewById(R.id.rluserProfile_nav);
        actionLayout = (LinearLayout) findViewById(R.id.llactiveplan);
        actionLayout.setVisibility(View.GONE);

        // Work on custom header element
        activePlanText = (TextView) findViewById(R.id.tv_actPlan);
        expiryText = (TextView) findViewById(R.id.tv_planExp);

        // Load profile image with first alphabet
        if (!name.equals("")) {

            // charAt(0) needs a non-empty name, hence the guard. The first letter, upper-cased, is
            // drawn on a grey circle.
            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(name.charAt(0)).toUpperCase(), Color.GRAY);

            // The letter drawable is the placeholder, and memory and network caching are both
            // bypassed for this request.
            RequestCreator image = Picasso.with(MainActivity.this)
                    .load("empty")
                    .transform(new CircleImageTransform())
                    .placeholder(drawable).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);

            image.into(iconImage);
        }

        // The header shows the name with the account type in brackets. With both empty it reads "
        // ()".
        navUserName.setText(name + " (" + role + ")");

        navUserEmail.setText(email);

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is closed before the profile screen opens, so it is shut when the
                // user comes back.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                Intent intent = new Intent(MainActivity.this, UpdateProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Tapping the library-id line reloads the dashboard for the stored library and closes the
        // drawer.
        libraryIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadDashboard();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

            }
        });

        // When sessionLibId is empty, the collection and expense rights are appended and saved.
        // For "view,edit" the stored text becomes "view,edit,collection" here and
        // "view,edit,collection,expense" after the next block. Because the test is contains(), the
        // rights are appended only once, and any text already holding these words skips the
        // append.
        if (!permissions.contains("collection") && sessionLibId.equals("")) {

            permissions += ",collection";

            SharedPreferences session12 = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor ed = session12.edit();
            ed.putString("permission", permissions);
            ed.apply();
        }

        if (!permissions.contains("expense") && sessionLibId.equals("")) {

            permissions += ",expense";

            SharedPreferences session12 = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor ed = session12.edit();
            ed.putString("permission", permissions);
            ed.apply();
        }

        // With a library stored, the header shows its id inside a fixed prefix; otherwise it shows
        // the welcome string. onLibrarySelected rewrites this line after a switch.
        if (!libName.isEmpty()) {

            libraryIdText.setText("GOLIB ID (GL-" + libraryId + ")");

        } else {

            libraryIdText.setText(getResources().getString(R.string.wlcm_to_golib));
        }

        // contentView is the view that the drawer listener below scales and moves.
        contentView = findViewById(R.id.content);

        if (!libName.equals("")) {

            toolbar.setNavigationIcon(new DrawerArrowDrawable(this));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The icon toggles the drawer: it closes the drawer when open and opens it
                    // otherwise.
                    if (drawerLayout.isDrawerOpen(navigationView)) {
                        drawerLayout.closeDrawer(navigationView);
                    } else {
                        drawerLayout.openDrawer(navigationView);
                    }
                }
            });
        }

        // A transparent scrim keeps the content that the slide listener moves fully visible beside
        // the drawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT); // make the scrim transparent

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Scale the view based on current slide offset
                final float diffScaledOffset = -1.0F * slideOffset;
                // Because diffScaledOffset is minus slideOffset, offsetScale is 1 plus
                // slideOffset. Closed (0) gives 1.0, half open gives 1.5 and fully open gives 2.0.
                final float offsetScale = 1 - diffScaledOffset;
                contentView.setScaleX(offsetScale);
                contentView.setScaleY(offsetScale);

                // Translate the view, accounting for the scaled width
                final float xOffset = drawerView.getWidth() * slideOffset;
                final float xOffsetDiff = contentView.getWidth() * diffScaledOffset / 2;
                // The translation equals drawerWidth times offset plus contentWidth times offset
                // divided by 2. For a 300 px drawer, 1000 px content and offset 0.5, that is 150 +
                // 250 = 400 px to the right.
                final float xTranslation = xOffset - xOffsetDiff;
                contentView.setTranslationX(xTranslation);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        bannerSlider = (SliderLayout) findViewById(R.id.top_slider);

        // Animation on caption of the viewpager card
        captionText = (TextView) findViewById(R.id.top_txtview);
        // The caption animations start once here. The slider's page listeners restart them on
        // every page scroll and selection.
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        captionText.startAnimation(fadeInAnimation);
        captionText.setText(libName);

        // Animation on second caption of the viewpager card
        secondText = (TextView) findViewById(R.id.second_txtview);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        secondText.startAnimation(bounceAnimation);

        sliderSettingsIcon = (ImageView) findViewById(R.id.iv_slidersetting);

        // Follows the same order as the toolbar buttons: All Libraries mode first, then the
        // subscription gate, then the slider management screen.
        sliderSettingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences archive = getSharedPreferences("stViewType", MODE_PRIVATE);
                String archiveType = archive.getString("stViewType", "");

                if (archiveType.equals("viewOnly")) {

                    AddMember.showMessage(MainActivity.this, "Can not manage slider while managing all libraries", "i");

                } else {

                    if (!checkDateRange(accountDate, subscriptionExpiry)) {

                        showUpgradeDialog();

                    } else {

                        Intent i = new Intent(getBaseContext(), AManageSlider.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.lldash);
        loadingGif = (GifImageView) findViewById(R.id.gif_loader);
        loadingGif.setVisibility(View.GONE);
        dashRecycler = (RecyclerView) findViewById(R.id.rv_dash);
        // Dashboard tiles appear three per row. loadDashboard sets the adapter when its response
        // arrives.
        dashRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        cartBadgeText = (TextView) findViewById(R.id.cart_badgeno);
        // Both message badges and their layouts start hidden. loadDashboard shows each one only
        // when its remaining count is a non-zero number.
        cartBadgeText.setVisibility(View.GONE);
        smsCountLayout.setVisibility(View.GONE);
        whatsappBadgeText = (TextView) findViewById(R.id.whatsapp_badgeno);
        whatsappBadgeText.setVisibility(View.GONE);
        whatsappCountLayout.setVisibility(View.GONE);

        //Define SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull refreshes through fetchSubscriptionData. Its response calls
                // loadSelectedLibrary, which rebuilds the drawer and reloads the dashboard.
                fetchSubscriptionData(libraryId);
                updateFabVisibility();

                // The refresh spinner stops at once, not when those requests finish.
                swipeRefresh.setRefreshing(false);

            }
        });

        // Load value in dashboard card from sharedpreferences
        SharedPreferences dashPreferences = getSharedPreferences("appDash", MODE_PRIVATE);
        // These cached tile values default to "0" when appDash is empty, for example after logout
        // has cleared it.
        String liveMember = dashPreferences.getString("dlive_member", "0");
        String totalMember = dashPreferences.getString("dtotal_member", "0");
        String expiredMember = dashPreferences.getString("dexpired_member", "0");
        String before3Days = dashPreferences.getString("dmem_exp_1_3", "0");
        String before7Days = dashPreferences.getString("dmem_exp_4_7", "0");
        String before15Days = dashPreferences.getString("dmem_exp_8_15", "0");
        String totalFees = dashPreferences.getString("dtotal_collection", "0");
        String allDue = dashPreferences.getString("ddue_amount", "0");
        String dueInThreeDays = dashPreferences.getString("ddue_amount_reminder", "0");
        String birthdays = dashPreferences.getString("dbirthdays", "0");
        String anniversaries = dashPreferences.getString("danniversarys", "0");
        String followup = dashPreferences.getString("dtodayfollowup", "0");
        // The three SMS counts land in fields. The SMS sheet reads appDash again whenever it
        // opens.
        creditMessage = dashPreferences.getString("dcrd_msg", "0");
        leftMessage = dashPreferences.getString("dlft_msg", "0");
        usedMessage = dashPreferences.getString("dusd_msg", "0");
        savedSliderType = dashPreferences.getString("sliderType", "");

        // On first launch savedSliderType is "". loadSliderImages then chooses between managed and
        // default slides and stores its choice for the next launch.
        loadSliderImages(savedSliderType);

        // The repeating alarm is set only once a library is stored. Each launch cancels the old
        // alarm and sets it again.
        if (!libraryId.equals("")) {

            scheduleDailyAlarm();
        }

        // Check network availability and load dashboard
        if (!isNetworkAvailable()) {

            // On an offline start, the no-internet layout shows and no request is sent until the
            // retry button is pressed.
            errorLayout.setVisibility(View.VISIBLE);
            fab.hide();
            loadingGif.setVisibility(View.GONE);

        } else {

            errorLayout.setVisibility(View.GONE);

            //Check for application version
            try {

                int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                // The integer versionCode is what checkAppVersion(int) compares with the server's
                // version. The versionName string is used for display and by VersionCheckTask.
                checkAppVersion(versionCode);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }

            if (libName.equals("")) {

                // With no library stored, selectLibrary fetches the member's libraries, saves one
                // into selectedLib and restarts this activity, which then takes the other branch.
                selectLibrary(sessionLibId);

            } else {

                updateFabVisibility();
                // updateFabVisibility uses the library count saved earlier. fetchSubscriptionData
                // starts the chain that refreshes selectedLib and ends in loadSelectedLibrary.
                fetchSubscriptionData(libraryId);

                // Hide no organisation layout
                emptyLayout.setVisibility(View.GONE);

            }
        }

        // Handle the action passed in the launch intent
        if (getIntent().getExtras() != null) {

            Intent i = getIntent();
            // The launch extra "act" picks what happens. "subscription" shows the passed message,
            // and "sp" acts only when an expiry is stored.
            String type = i.getStringExtra("act");

            if (type.equals("subscription")) {

                String msg = i.getStringExtra("msg");

                // The dialog is built only when the activity is not finishing.
                if (!MainActivity.this.isFinishing()) {

                    final AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                    alertbox.setCancelable(false);
                    alertbox.setMessage(msg);
                    alertbox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    AlertDialog alertDialog = alertbox.create();
                    alertDialog.show();
                }

            } else if (type.equals("sp") && !subscriptionExpiry.equals("")) {

                // responseStatus is true when today is on or before the stored expiry, including
                // the expiry day itself.
                boolean responseStatus = checkDateRange(accountDate, subscriptionExpiry);

                if (!responseStatus) {

                    showUpgradeDialog();

                } else {

                    // Only a valid subscription refreshes the library count and loads notices, so
                    // on an expired account the notice bar stays hidden.
                    refreshOrgCount();

                    loadNotices();

                }

                // Automatic token generation is switched on before the topic calls and the token
                // request below.
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                // A non-empty user_Sub_ID means a plan id was stored by fetchSubscriptionData or
                // selectLibrary.
                SharedPreferences free = getSharedPreferences("selectedLib", MODE_PRIVATE);
                String status = free.getString("user_Sub_ID", "");

                // Exactly one of the three topics stays subscribed. It is "expired" when the gate
                // fails, "subscribed" when a plan id is stored, and "demo" otherwise. The other
                // two are unsubscribed each time, so a change of state moves the device from one
                // topic to another.
                if (!responseStatus && !subscriptionExpiry.equalsIgnoreCase("")) {

                    FirebaseMessaging.getInstance().subscribeToTopic("expired");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("subscribed");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("demo");

                } else if (!status.equalsIgnoreCase("")) {

                    FirebaseMessaging.getInstance().subscribeToTopic("subscribed");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("expired");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("demo");

                } else {

                    FirebaseMessaging.getInstance().subscribeToTopic("demo");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("expired");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("subscribed");
                }

                //Get device token for application
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String token) {

                                // appUpdateUrl receives the messaging token only when this
                                // callback runs, and checkForUpdate is sent from here with it.
                                appUpdateUrl = token;

                                // getWifiMacAddress returns a fixed default string when wlan0
                                // cannot be read, and "" when wlan0 has no hardware address.
                                String macAddress = getWifiMacAddress();
                                String info = "App Version : " + appVersion + " Device : " + getDeviceName();
                                // The session uid goes as the id, the token as fkey, and a text
                                // made of appVersion and getDeviceName as the version.
                                checkForUpdate(pendingAction, macAddress, info, token);
                            }
                        });

            }
        }

        // Code work for notice module
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noticeText.setSelected(true);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        // The notice bar stays hidden until loadNotices adds at least one notice.
        noticeLayout.setVisibility(View.GONE);
        viewNoticeIcon = (ImageView) findViewById(R.id.iv_view_notice);
        // The icon and the text both open ViewNotice for users with the current list. noticeList
        // is set only by loadNotices.
        viewNoticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, ViewNotice.class);
                i.putExtra("for", "user");
                i.putStringArrayListExtra("message", (ArrayList<String>) noticeList);
                startActivity(i);
            }
        });

        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, ViewNotice.class);
                i.putExtra("for", "user");
                i.putStringArrayListExtra("message", (ArrayList<String>) noticeList);
                startActivity(i);
            }
        });

        // Show or hide the FAB while the dashboard scrolls
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_view);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // This reads the in-memory orgCount, not the stored copy that updateFabVisibility
                // parses. It is 0 until a view_org response arrives, so scrolling changes nothing
                // before then.
                if (orgCount > 1 && sessionLibId.equals("")) {

                    // Hide the FAB while scrolling down, show it while scrolling up
                    if (scrollY > oldScrollY) {

                        fab.hide();

                    } else {

                        fab.show();

                    }
                }
            }
        });
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the system
     * request with code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult, which may call this again.
     */
    private boolean ensureStoragePermission() {
        // WRITE_EXTERNAL_STORAGE is both checked and requested here.
        int writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> needed = new ArrayList<>();
        if (writeGranted != PackageManager.PERMISSION_GRANTED) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), 1);
            return false;
        }

        return true;
    }

    // Without an end date, only libraries with fewer than 25 members pass.
    private boolean checkDateRange(String startDate, String endDate) {
        // Every caller passes accountDate as the start and either subscriptionExpiry or an offer's
        // expiry as the end, so true means gated screens may open. An empty end means no expiry
        // was ever stored.
        if (endDate.equals("")) {
            SharedPreferences spLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
            allMembers = spLib.getString("allMembers","0");
            // allMembers is the dashboard's all_member count saved in selectedLib. "24" passes,
            // "25" fails, and a missing key counts as "0".
            int totalMembers = Integer.parseInt(allMembers);
            if(totalMembers>=25){
                return false;
            }else {
                return true;
            }

        } else {
            // SimpleDateFormat.parse reads from the start of the string and ignores trailing text,
            // so an expiry stored with a time part still parses. Equal dates pass, so the expiry
            // day itself is the last valid day. A parse failure returns false, and callers then
            // show the upgrade dialog.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = sdf.parse(startDate);
                Date d2 = sdf.parse(endDate);

                // Check if start date is before or equal to end date
                if (d1.before(d2) || d1.equals(d2)) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    /**
     * Opens a browser only for text shaped like a web address; any other text is ignored.
     */
    private void openUrl(String url) {

        Pattern urlPattern = Pattern.compile(
                "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$"
        );
        // Slide clicks pass the slide's name, so a slide opens a page only when its name is
        // written as an address.
        boolean valid = urlPattern.matcher(url).find();
        if (valid) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

    }

    /**
     * Clears every preference file this screen reads, then opens the login screen and finishes.
     * apply() updates the in-memory values at once, so the login screen started next already sees
     * empty files.
     */
    private void logout() {
        SharedPreferences spLogin = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = spLogin.edit();
        editor.clear();
        editor.apply();

        SharedPreferences spClaimLogin = getSharedPreferences("claimSp", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = spClaimLogin.edit();
        editor2.clear();
        editor2.apply();

        SharedPreferences stViewType = getSharedPreferences("stViewType", MODE_PRIVATE);
        SharedPreferences.Editor editor3 = stViewType.edit();
        editor3.clear();
        editor3.apply();

        SharedPreferences spManager = getSharedPreferences("selectedLib", MODE_PRIVATE);
        SharedPreferences.Editor editor4 = spManager.edit();
        editor4.clear();
        editor4.apply();

        SharedPreferences spDashboard = getSharedPreferences("appDash", MODE_PRIVATE);
        SharedPreferences.Editor editor5 = spDashboard.edit();
        editor5.clear();
        editor5.apply();

        SharedPreferences spOrganizations = getSharedPreferences("orgCount", MODE_PRIVATE);
        SharedPreferences.Editor editor6 = spOrganizations.edit();
        editor6.clear();
        editor6.apply();

        Intent intent = new Intent(MainActivity.this, AppLogin.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Closes the start drawer. navigateToMenuItem calls it after acting on a row.
     */
    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the welcome points and referral code from the session. Both buttons store "show" as
     * "no", so onCreate does not call this again, and OK also opens the add-library screen. For 50
     * points the header reads "Yoo! <name>, You Got 50 Points".
     */
    private void showWelcomePointsDialog(String userName, String welcomePoints, String referralCode) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_welcomepoints);
        dialog.setCancelable(false);

        // Initialize the views
        TextView header = dialog.findViewById(R.id.header);
        TextView header1 = dialog.findViewById(R.id.header1);
        TextView header2 = dialog.findViewById(R.id.header2);
        TextView header3 = dialog.findViewById(R.id.header3);
        TextView header4 = dialog.findViewById(R.id.header4);

        // Set text with dynamic data
        header.setText("Yoo! " + userName + ", You Got " + welcomePoints + " Points" + "");
        header4.setText("Your referral code is: " + referralCode);

        // Initialize buttons
        Button btnCancel = dialog.findViewById(R.id.btn_cancle);
        Button btnOk = dialog.findViewById(R.id.btn_ok);

        // Button click listeners
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences spSession = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = spSession.edit();
                editor.putString("show", "no");
                editor.apply();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences spSession = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = spSession.edit();
                editor.putString("show", "no");
                editor.apply();
                // Navigate to new Activity
                Intent intent = new Intent(getBaseContext(), AddLibNew.class);
                startActivity(intent);
            }
        });

        // Show the dialog
        dialog.show();

        // Set dialog width to match parent
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Builds the library-switcher sheet that toggleFab opens. loadOrganizations fills
     * libraryRecycler when its response arrives, so the sheet may appear empty at first. The sheet
     * is not cancelable, so only its cancel button or onLibrarySelected closes it, and both
     * reverse the FAB rotation and clear fabExpanded.
     */
    private void showLibrarySwitcher() {
        final View view = getLayoutInflater().inflate(R.layout.btm_library_switcher, null);
        libraryRecycler = view.findViewById(R.id.rv_library);
        Button cancelButton = view.findViewById(R.id.button_cancel);
        TextView tvHeader = view.findViewById(R.id.tv_header);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        libraryRecycler.setLayoutManager(layoutManager);
        loadOrganizations();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                libraryBottomSheet.dismiss();
                fab.startAnimation(fabAnimation);
                fabExpanded = false;

            }
        });

        // libraryBottomSheet is assigned after the cancel listener is attached. The listener reads
        // the field only when clicked, by which time it holds this sheet.
        libraryBottomSheet = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
        libraryBottomSheet.setContentView(view);

        libraryBottomSheet.setCancelable(false);
        libraryBottomSheet.show();
    }

    /**
     * The subscription gate of the drawer items, for the dashboard tiles: false, with the upgrade
     * dialog shown, when checkDateRange refuses.
     */
    public boolean passesSubscriptionGate() {
        if (!checkDateRange(accountDate, subscriptionExpiry)) {
            showUpgradeDialog();
            return false;
        }
        return true;
    }

    /**
     * Shown wherever the subscription gate fails. Cancel only dismisses it, and OK opens the
     * subscription screen. Because it is not cancelable, the back key does not close it.
     */
    private void showUpgradeDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(false);

        // Initialize the views
        TextView header = dialog.findViewById(R.id.header);
        TextView header1 = dialog.findViewById(R.id.header1);
        TextView header2 = dialog.findViewById(R.id.header2);
        Button btnCancel = dialog.findViewById(R.id.btn_cancle);
        Button btnOk = dialog.findViewById(R.id.btn_ok);

        // Button click listeners
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Navigate to new Activity
                Intent intent = new Intent(getBaseContext(), Subscription.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Show the dialog
        dialog.show();

        // Set dialog width to match parent
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * VersionCheckTask calls this when the scraped version equals the installed one. It returns
     * early while the activity is finishing.
     */
    private void showRateUsDialog() {
        if(isFinishing()){
            return;
        }
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getResources().getString(R.string.up_to_date))
                .setMessage(getResources().getString(R.string.rate_us_msg))
                .setPositiveButton(
                        "Rate Us",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(
                        "cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * VersionCheckTask calls this when the versions differ. The Later button only closes the
     * dialog.
     */
    private void showUpdateDialog() {
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getResources().getString(R.string.nw_vrsn_avlbl))
                .setMessage(getResources().getString(R.string.updt_app_msg))
                .setPositiveButton(
                        getResources().getString(R.string.updt_nw),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Posts the session uid and logs out when the server reports an error, a suspension, or a key
     * different from the stored cPassword. With stored "" and ukey "k1", the key is adopted and
     * the user stays. With stored "k1" and ukey "k2", the user is logged out. Network errors
     * change nothing.
     */
    private void checkAccountStatus(String account) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.BASE_URL + "api_v1/disable_acc.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = new JsonResponseParser(response).parse();
                try {
                    String err = obj.has("error") ? obj.getString("error") : "";
                    if (err.equals("false")) {
                        SharedPreferences spLogin = getSharedPreferences("appSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spLogin.edit();
                        // The server key is adopted only when none is stored; an existing stored
                        // key is written back unchanged.
                        editor.putString("cPassword", currentPassword.isEmpty() ? obj.getString("ukey") : currentPassword);
                        editor.apply();
                        SharedPreferences spSession = getSharedPreferences("appSession", MODE_PRIVATE);
                        currentPassword = spSession.getString("cPassword", "");
                        // A missing "suspend" counts as "0". Any other value, such as "1", logs
                        // the user out, and the key comparison ignores case.
                        String suspend = obj.has("suspend") ? obj.getString("suspend").trim() : "0";
                        String remoteUkey = obj.has("ukey") ? obj.getString("ukey") : "";
                        if (!suspend.equals("0") || !remoteUkey.equalsIgnoreCase(currentPassword)) {
                            logout();
                            Toast.makeText(MainActivity.this, "Please login again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        logout();
                        Toast.makeText(MainActivity.this, "User not found! Please login again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", account);
                return params;
            }
        };
        // The timeout is 50,000 ms. Volley stops as soon as retry() throws, and this one rethrows
        // at once, so there is a single attempt whatever count is returned.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        ScreenQueue.of(MainActivity.this).add(stringRequest);
    }

    /**
     * One dialog serves both exit and logout. With "exit", the title asks about quitting and the
     * exit button closes the app. With any other value, the title asks about logging out and the
     * button runs logout(). Cancel only dismisses.
     */
    private void showExitDialog(String fromIntent) {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyCustomTheme);
        dialog.setContentView(R.layout.pop_exit_app);
        LinearLayout ll_install = dialog.findViewById(R.id.ll_install);
        LinearLayout ll_add = dialog.findViewById(R.id.ll_add);
        TextView tv_no = dialog.findViewById(R.id.tv_no);
        TextView tv_exit = dialog.findViewById(R.id.tv_exit);
        TextView tv_app_name = dialog.findViewById(R.id.tv_app_name);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        ImageView iv_banner = dialog.findViewById(R.id.iv_banner);
        ImageView iv_logo = dialog.findViewById(R.id.iv_logo);

        // The promotion list is rebuilt on every call. It holds eight entries, each with a title,
        // a store link, a banner and a logo resource.
        promoApps = new ArrayList<>();
        promoApps.add(new PromoItem("Easy Invoice Pro - Invoicing in less than 10 sec",
                "https://play.google.com/store/apps/details?id=com.acmesoft.invoice",
                R.drawable.invoice_banner, R.drawable.invoice_logo));
        promoApps.add(new PromoItem("Easy Resume",
                "https://play.google.com/store/apps/details?id=com.acmesoft.resume",
                R.drawable.resume_banner, R.drawable.resume_logo));
        promoApps.add(new PromoItem("GGMS-Gym Management Software",
                "https://play.google.com/store/apps/details?id=com.acmesoft.ggms",
                R.drawable.ggms_banner, R.drawable.ggms_logo));
        promoApps.add(new PromoItem("Glibrary-Library Management System",
                "https://play.google.com/store/apps/details?id=com.acmesoft.glibrary",
                R.drawable.glibrary_banner, R.drawable.glibrary_logo));
        promoApps.add(new PromoItem("GO GYM 4U - best app for Small Gyms on the Go (Beta)",
                "https://play.google.com/store/apps/details?id=com.demoapps.gogym",
                R.drawable.gogym_banner, R.drawable.gogym_logo));
        promoApps.add(new PromoItem("GO Tenants - best app for Rentals, PG and Hostels",
                "https://play.google.com/store/apps/details?id=com.demoapps.gohostel",
                R.drawable.go_tananet_banner,R.drawable.hostel_logo));
        promoApps.add(new PromoItem("Easy Quotation - Best Estimate/Quotation App",
                "https://play.google.com/store/apps/details?id=com.acmesoft.quotation",
                R.drawable.quotation_banner,R.drawable.quotation_logo));
        promoApps.add(new PromoItem("Go Coaching - Coaching and Institute Manager App",
                "https://play.google.com/store/apps/details?id=com.demoapps.gocoaching",
                R.drawable.go_coaching_banner,R.drawable.gocoaching_logo));
        // Paid plans see no promotion; others get one random app
        if (planName.equalsIgnoreCase("business") || planName.equalsIgnoreCase("starter") || planName.equalsIgnoreCase("trial") || planName.equalsIgnoreCase("premier") || planName.equalsIgnoreCase("professional")) {
            ll_add.setVisibility(View.GONE);
        } else {
            ll_add.setVisibility(View.VISIBLE);

            int minIndex = 0;
            int maxIndex = promoApps.size();
            // nextInt(8 - 0) + 0 gives an index from 0 to 7, so any entry can be picked.
            int index = new Random().nextInt(maxIndex - minIndex) + minIndex;
            tv_app_name.setText("" + promoApps.get(index).getTitle());
            iv_banner.setImageResource(promoApps.get(index).getBannerRes());
            iv_logo.setImageResource(promoApps.get(index).getLogoRes());
            // The chosen link goes into appUpdateUrl, which the install row opens.
            appUpdateUrl = promoApps.get(index).getUrl();

        }
        if (fromIntent.equals("exit")) {
            tv_title.setText(getResources().getString(R.string.sure_want_to_quit));
        } else {
            tv_title.setText(getResources().getString(R.string.sure_want_to_logout));
        }

        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromIntent.equals("exit")) {

                    ExitActivity.exitApplication(MainActivity.this);
                } else {
                    logout();
                }

            }
        });
        ll_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUpdateUrl)));

            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Starts VersionCheckTask with the installed versionName. It runs two seconds after the
     * Version row or menu item has shown progressDialog, and the task dismisses that dialog.
     */
    private void checkAppVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo.versionName;
        new VersionCheckTask(version, MainActivity.this).execute();
    }

    /**
     * Loads the member's libraries from view_org and makes one of them the selected library. With
     * an empty libId, the first entry is saved; otherwise the entry whose id equals libId is
     * saved. After saving, the activity finishes and restarts itself with the same intent, so
     * onCreate runs again with libName set.
     */
    private void selectLibrary(final String libId) {

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);

        JsonArrayRequest request1 = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // orgCount is kept in the field and also saved as text in the "orgCount"
                        // file, which updateFabVisibility parses.
                        orgCount = response.length();

                        SharedPreferences sharedPreferences1 = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                        edit1.putString("orgCount", String.valueOf(orgCount));
                        edit1.apply();

                        if (libId.equals("")) {

                            // The loop runs only for index 0. An empty array makes getJSONObject
                            // throw; the exception is caught, nothing is saved, and no restart
                            // happens.
                            for (int i1 = 0; i1 < 1; i1++) {
                                JSONObject obj = null;
                                try {
                                    obj = response.getJSONObject(i1);

                                    SharedPreferences.Editor selectedLibEditor
                                            = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                                    selectedLibEditor.putString("position",
                                            "0");
                                    selectedLibEditor.putString("libId", obj.getString("id"));
                                    selectedLibEditor.putString("libName", obj.getString("name"));
                                    selectedLibEditor.putString("libseats", obj.getString("m_seats"));
                                    selectedLibEditor.putString("sub_status", obj.getString("status"));
                                    selectedLibEditor.putString("plantype", obj.getString("plan_exp_type"));
                                    selectedLibEditor.putString("lib_country", obj.getString("country"));
                                    // date and expiry_date are written only when non-empty, so a
                                    // value saved earlier survives an empty field.
                                    if (!obj.getString("date").equals(""))
                                        selectedLibEditor.putString("libDate", obj.getString("date"));
                                    if (!obj.getString("expiry_date").equals(""))
                                        selectedLibEditor.putString("user_Sub_Expire",
                                                obj.getString("expiry_date"));
                                    selectedLibEditor.apply();


                                    // finish() followed by startActivity(getIntent()) restarts
                                    // this screen, and the zero transitions hide the swap.
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(getIntent());
                                    overridePendingTransition(0, 0);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {

                            for (int i = 0; i < response.length(); i++) {

                                JSONObject object = null;
                                try {
                                    object = response.getJSONObject(i);

                                    // Ids are compared as text. A libId that matches no entry
                                    // saves nothing, and the screen is not restarted.
                                    if (libId.equals(object.getString("id"))) {


                                        SharedPreferences.Editor selectedLibEditor
                                                = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                                        selectedLibEditor.putString("position",
                                                "0");
                                        selectedLibEditor.putString("libId", object.getString("id"));
                                        selectedLibEditor.putString("libName", object.getString("name"));
                                        selectedLibEditor.putString("libseats", object.getString("m_seats"));
                                        selectedLibEditor.putString("sub_status", object.getString("status"));
                                        selectedLibEditor.putString("plantype", object.getString("plan_exp_type"));
                                        selectedLibEditor.putString("lib_country", object.getString("country"));
                                        if (!object.getString("date").equals(""))
                                            selectedLibEditor.putString("libDate", object.getString("date"));
                                        if (!object.getString("expiry_date").equals(""))
                                            selectedLibEditor.putString("user_Sub_Expire",
                                                    object.getString("expiry_date"));
                                        selectedLibEditor.apply();
                                        // commit() after apply() writes the file synchronously
                                        // before the restart.
                                        selectedLibEditor.commit();


                                        finish();
                                        overridePendingTransition(0, 0);
                                        startActivity(getIntent());
                                        overridePendingTransition(0, 0);


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs after both branches, using the count just saved.
                        updateFabVisibility();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request, the stored selection is wiped, the loader is hidden and the
                // no-library layout is shown.
                SharedPreferences.Editor selectedLibEditor = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                selectedLibEditor.clear();
                selectedLibEditor.apply();
                emptyLayout.setVisibility(View.VISIBLE);
                loadingGif.setVisibility(View.GONE);

            }
        }, params);
        // DefaultRetryPolicy(500000, 1, 1) lets the first attempt wait 500,000 ms and allows one
        // retry. The multiplier of 1 adds the current timeout to itself, so the retry waits
        // 1,000,000 ms.
        request1.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1));
        ScreenQueue.of(MainActivity.this).add(request1);

    }


    /**
     * Sends the same view_org request as selectLibrary, but only refreshes the library count and
     * the FAB, leaving the selection alone. When offline, it hides the FAB and sends nothing.
     */
    private void refreshOrgCount() {

        if (isNetworkAvailable()) {

            Map<String, String> params = new HashMap<>();
            params.put("muid", memberUid);

            JsonArrayRequest request1 = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            orgCount = response.length();

                            SharedPreferences sharedPreferences1 = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                            edit1.putString("orgCount", String.valueOf(orgCount));
                            edit1.apply();

                            updateFabVisibility();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingGif.setVisibility(View.GONE);
                }
            }, params);
            request1.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1));
            ScreenQueue.of(MainActivity.this).add(request1);
        } else {
            fab.hide();
        }

    }

    /**
     * Tries to read mac address for Wi-Fi interface.
     *
     * @return mac address for Wi-Fi interface or 02:00:00:00:00:00 if it
     * could not be read for some reason
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is read; every other interface is skipped.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // A wlan0 without a hardware address returns "" instead of the default string.
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X prints each byte as two upper-case hex digits and treats negative bytes
                    // as unsigned. Bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is
                    // removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            // fall through to the default address
        }
        
        return "02:00:00:00:00:00";
    }

     /**
      * Asks the version service with type "view" and this app's id, using POST (Volley method 1).
      * With error "false" and type "1", a larger server version shows either a non-cancelable
      * dialog, when mandatory is "1", whose Later button exits the app, or else the update bar.
      * Any other type shows the maintenance dialog. For installed 40, server "42" offers the
      * update, and server "40" shows nothing.
      */
     private void checkAppVersion(final int currentVersion) {

        // The bar is hidden first, so only this response can show it.
        updateLayout.setVisibility(View.GONE);

        StringRequest request = new StringRequest(
                1,
                ApiConstants.APP_VERSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A response that is neither a JSON object nor an array is dropped without
                        // any message.
                        if (!isValidJson(response)) {
                            return;
                        }
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject result = parser.parse();
                        try {
                            if (result.getString("error").equals("false")) {


                                // Only type "1" compares versions. Any other type reads the fields
                                // m_start, m_end and m_content instead.
                                if (result.getString("type").equals("1")) {

                                    int server_version = Integer.parseInt(result.getString("version"));
                                    if (!String.valueOf(server_version).equals("") && server_version > currentVersion) {
                                            changesText.setText("" + result.getString("content"));

                                            if (result.getString("mandatory").equals("1")) {
                                                new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme)
                                                        .setTitle(getResources().getString(R.string.updt_avlbl))
                                                        .setMessage(getResources().getString(R.string.cmplsry_updt))
                                                        .setPositiveButton(getResources().getString(R.string.updt_nw), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                startActivity(goToMarket);

                                                            }
                                                        })
                                                        .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                ExitActivity.exitApplication(MainActivity.this);
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .show();
                                            } else {
                                                updateLayout.setVisibility(View.VISIBLE);
                                                changesText.setText("" + result.getString("content"));
                                            }

                                    }
                                } else {

                                    showMaintenanceDialog(result.getString("m_start"), result.getString("m_end"), result.getString("m_content"));

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // These two pairs are the only values this request supplies from getParams().
                map.put("type", "view");
                map.put("appid", "GoLib");
                return map;
            }
        };
        ScreenQueue.of(MainActivity.this).add(request);

    }

    /**
     * Fetches the notices visible to users for the selected library. A new list is created first,
     * so each call replaces what ViewNotice receives.
     */
    private void loadNotices() {

        noticeList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("type", "view_to");
        params.put("visible", "user");
        params.put("library_id", libraryId);

        JsonArrayRequest request1 = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/notice.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object;
                            try {
                                object = response.getJSONObject(i);

                                // Each returned entry shows the bar and appends its "notice" text.
                                // An empty array leaves the bar hidden, and an error hides it.
                                noticeLayout.setVisibility(View.VISIBLE);

                                noticeList.add(object.getString("notice"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                noticeLayout.setVisibility(View.GONE);
            }
        }, params);
        // The policy object here returns 500000 from both getCurrentTimeout() and getCurrentRetryCount() and
        // rethrows the error passed to retry().
        request1.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(MainActivity.this).add(request1);

    }

    /**
     * Logs out only when the sign-in result reports failure.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            logoutUnlessSignedIn(true);
        } else {
            logoutUnlessSignedIn(false);
        }
    }


    /**
     * True only when endDate is strictly later than startDate, both read as yyyy-MM-dd. Equal
     * dates or any parse failure give false, so loadSelectedLibrary treats false as an expiry that
     * is today, past or unreadable.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "yyyy-MM-dd";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myFormatString);
            Date date1 = simpleDateFormat.parse(endDate);
            Date date2 = simpleDateFormat.parse(startDate);

            return date1.after(date2);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True when there is an active network and it reports connected. No active network gives
     * false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Shows the SMS credit, remaining and used counts from appDash. loadDashboard saves them only
     * when the server sends real values, so an empty or "null" value keeps the last good count.
     * The sheet is stored in bottomSheet so the button listeners, which run later, can dismiss it.
     */
    private void showSmsBottomSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_smsct, null);

        creditMsgView = view.findViewById(R.id.tv_creditmsg);
        leftMsgView = view.findViewById(R.id.tv_leftmsg);
        usedMsgView = view.findViewById(R.id.tv_usedmsg);

        // Counts missing from appDash show as "0".
        SharedPreferences dash_appdt = getSharedPreferences("appDash", MODE_PRIVATE);
        creditMessage = dash_appdt.getString("dcrd_msg", "0");
        leftMessage = dash_appdt.getString("dlft_msg", "0");
        usedMessage = dash_appdt.getString("dusd_msg", "0");

        creditMsgView.setText(creditMessage);
        leftMsgView.setText(leftMessage);
        usedMsgView.setText(usedMessage);

        View b1 = view.findViewById(R.id.button_viewLog);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                Intent intent = new Intent(getBaseContext(), SmsHistory.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    /**
     * Works like the SMS sheet but reads the WhatsApp keys and opens the WhatsApp history. Both
     * sheets share bottomSheet and the three count fields, so the sheet opened last owns them.
     */
    private void showWhatsappBottomSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_whatsapp_msg, null);

        creditMsgView = view.findViewById(R.id.tv_creditmsg);
        leftMsgView = view.findViewById(R.id.tv_leftmsg);
        usedMsgView = view.findViewById(R.id.tv_usedmsg);

        SharedPreferences dash_appdt = getSharedPreferences("appDash", MODE_PRIVATE);
        creditMessage = dash_appdt.getString("dcrd_w_msg", "0");
        leftMessage = dash_appdt.getString("dlft_w_msg", "0");
        usedMessage = dash_appdt.getString("dusd_w_msg", "0");

        creditMsgView.setText(creditMessage);
        leftMsgView.setText(leftMessage);
        usedMsgView.setText(usedMessage);

        View b1 = view.findViewById(R.id.button_viewLog);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                Intent intent = new Intent(getBaseContext(), WhatsappHistory.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    /**
     * Shows an offer found by checkPromoValidity: its name, code and optional image, a countdown
     * to the end of its expiry day, and the price after discount from basePrice. amount, the
     * offer's "upto" value, caps a percentage discount; a missing value becomes "0", which means
     * no cap.
     */
    private void showOfferPopup(String offer_name, String c_code, String coupon_type, String coupon_value, String validity, String amount, final String coupon_image) {
        View confirmDialog = LayoutInflater.from(this).inflate(R.layout.popup_offer, null);
        Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(confirmDialog);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);
        // The translucent-status flag is cleared and system-bar drawing is enabled, so the black
        // status-bar colour set next applies on Lollipop and later.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView flatAmt = dialog.findViewById(R.id.text_1);
        TextView textDays = dialog.findViewById(R.id.text_2);
        TextView textHours = dialog.findViewById(R.id.text_3);
        TextView textMins = dialog.findViewById(R.id.text_4);
        final TextView tvFAmt = dialog.findViewById(R.id.tv_fAmt);
        TextView coupon_code = dialog.findViewById(R.id.ccode);
        TextView sub_Now = dialog.findViewById(R.id.tv_subsNow);
        final ImageView backImage = dialog.findViewById(R.id.iv_main_back);

        TextView til_nm = dialog.findViewById(R.id.tv_offer_name);
        til_nm.setText(offer_name);

        // The image loads only for a real name. null, the text "null" and "" are all skipped,
        // leaving the layout's own background.
        if (coupon_image != null) {
            if (!coupon_image.equals("null")) {
            if (!coupon_image.isEmpty()) {
                final String image_url = ApiConstants.BASE_URL + "upload/coupon/"+ coupon_image;
                RequestCreator requestCreator = Picasso.with(this).load(image_url);
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                // When the loader calls onError(), the drawable slider2 is loaded into the same view.
                requestCreator.into(backImage, new Callback() {
                    @Override
                    public void onError() {
                        Picasso.with(MainActivity.this)
                                .load(R.drawable.slider2)
                                .into(backImage);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
        }

        if (amount == null || amount.isEmpty() || amount.equals("null")) {
            amount = "0";
        }


        coupon_code.setText(c_code);

        // The first three views passed receive the days, hours and minutes left.
        startOfferCountdown(textDays, textHours, textMins,  validity,dialog);

        if (coupon_type.equalsIgnoreCase("percentage")) {

            flatAmt.setText(coupon_value + "%");
            // flatAm is that percentage of basePrice: "20" gives 1999 × 20 / 100 = 399.8.
            double flatAm = (basePrice * Double.valueOf(coupon_value)) / 100;
            // If either the discount or the cap is above basePrice, the full price is shown. For
            // example, value "120" makes flatAm 2398.8 and shows Rs 1999.0.
            if (flatAm > basePrice || Double.parseDouble(amount) > basePrice) {
                tvFAmt.setText("Rs " + basePrice);
            } else if (Double.valueOf(amount) > flatAm || Double.valueOf(amount) == 0) {
                tvFAmt.setText("Rs " + (basePrice - flatAm));
            } else {
                // Otherwise the cap limits the discount: value "20" with cap "300" shows Rs
                // 1699.0.
                tvFAmt.setText("Rs " + (basePrice - Double.parseDouble(amount)));
            }

        } else {

            flatAmt.setText("" + "\u20B9" + coupon_value);
            // A non-percentage coupon subtracts its value directly, so "300" shows Rs 1699.0.
            tvFAmt.setText("Rs " + (basePrice - Double.parseDouble(coupon_value)));

        }

        ImageView close = dialog.findViewById(R.id.close_Button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Opens the subscription screen with ref_type "Gift". The popup stays open behind it.
        sub_Now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), com.fenbevex.golibrary.subscription.activity.Subscription.class);
                intent.putExtra("ref_type", "Gift");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the drawer's groups and children from permissions, sessionLibId and libraryId. Buttons
     * and the badge rows depend on edit or view rights and on a selected library.
     */
    private void setupNavigationMenu() {

        // contains() is a substring test on the permissions string, so any permission text holding
        // "edit" or "view" passes. permissions, libraryId, sessionLibId and appVersion must be set
        // before this runs, or the calls throw NullPointerException.
        if (permissions.contains("edit") && (!libraryId.equals("")))
        {
            addMemberButton.setVisibility(View.VISIBLE);
        }else{
            addMemberButton.setVisibility(View.GONE);
        }

        if (permissions.contains("view") && (!libraryId.equals("")))
        {
            smsCountLayout.setVisibility(View.VISIBLE);
            whatsappCountLayout.setVisibility(View.VISIBLE);
        }else{
            smsCountLayout.setVisibility(View.GONE);
            whatsappCountLayout.setVisibility(View.GONE);
        }
        // Set the initial icon state
        if (permissions.contains("view") && (!libraryId.equals(""))) {
            actionIcon.setImageResource(R.drawable.ic_desk_chair); // Show seat icon if library is selected
        } else {
            actionIcon.setImageResource(R.drawable.ic_logout_white); // Show logout icon if no library
        }

        // The slider settings icon needs the "edit" right as well as a selected library.
        if (permissions.contains("edit") && (!libraryId.equals("")))
        {
            sliderSettingsIcon.setVisibility(View.VISIBLE);
        }else{
            sliderSettingsIcon.setVisibility(View.GONE);
        }

        // Both collections are rebuilt on each call, so re-running this after permissions or
        // sessionLibId change replaces the whole drawer.
        categoryNames = new ArrayList<>();
        categoryItems = new HashMap<String, List<String>>();

        // Group 0 is titled with the library name. When sessionLibId is empty, navigateToMenuItem
        // acts on it by position. Otherwise that title matches a branch only if the name equals
        // another row's title.
        categoryNames.add(libName);
        categoryNames.add("Submit Complaint");
        // Subscription, Reports, Manage Notice and Web Panel appear only when sessionLibId is
        // empty.
        if(sessionLibId.equals("")){
            categoryNames.add("Subscription");    }
        categoryNames.add("Need Help?");
        categoryNames.add("Refer & Earn");
        categoryNames.add("Security");
        categoryNames.add("Master");
        categoryNames.add("Seat");
        categoryNames.add("Member");
        categoryNames.add("Enquiry Management");
        if(permissions.contains("expense")){ categoryNames.add("Manage Expenses");}
        categoryNames.add("Attendance");
        categoryNames.add("SMS");
        if(sessionLibId.equals("")){ categoryNames.add("Reports");}
        categoryNames.add("Communicate");
        categoryNames.add("Generate QR Code");
        categoryNames.add("Theme");
        categoryNames.add("Contact Us");
        categoryNames.add("Logout");
        // navigateToMenuItem matches this row with contains("Version"), so the version text after
        // it can be anything.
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
        Master.add("Batch Management");
        // User Management needs the "user" right and Collection Graph needs the "collection"
        // right; both are substring tests like the others.
        if(permissions.contains("user")){  Master.add("User Management");}
        Master.add("Tax Management");
        if(sessionLibId.equals("")){Master.add("Manage Notice");}
        Master.add("Invoice Management");
        if(permissions.contains("collection")){Master.add("Collection Graph");}
        if(sessionLibId.equals("")){Master.add("Web Panel");}
        Master.add("User Log");
        // Titles taken from string resources are matched by menuOnlyItem against the
        // NavigationView items for the same screens.
        Master.add(getString(R.string.main_nav_all_libraries));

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
        Attendance.add(getString(R.string.main_nav_calendar));

        List<String> SMS = new ArrayList<>();
        SMS.add("SMS Template");
        // SMS History needs the "view" right.
        if(permissions.contains("view")){SMS.add("SMS History");}
        SMS.add("Bulk Message");
        SMS.add(getString(R.string.main_nav_bulk_sms));

        List<String> Reports = new ArrayList<>();
        Reports.add("Member Report");
        Reports.add("Collection Report");
        Reports.add("Balance Sheet");

        List<String> communicate = new ArrayList<>();

        List<String> share = new ArrayList<>();

        List<String> rate = new ArrayList<>();

        List<String> about = new ArrayList<>();
        about.add("About Us");
        about.add(getString(R.string.main_nav_faq));
        about.add(getString(R.string.main_nav_app_tour));
        about.add("Share App");
        about.add("Rate Us");

        // categoryItems is keyed by title, so a library named like another group would share that
        // group's child list.
        categoryItems.put(categoryNames.get(0), library);
        categoryItems.put(categoryNames.get(1), updateWork);
        if(sessionLibId.equals("")){
            categoryItems.put(categoryNames.get(2), subscription); }
        // From here on each category is found by position, so every index must match the order in
        // which names were added above. The offset is one for the Subscription entry when
        // sessionLibId is empty, plus one for Manage Expenses when permissions contains "expense".
        // With both present, Attendance sits at 11; with neither, it sits at 9.
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 3: 2)), help);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 4: 3)), refer);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 5: 4)), helpSupport);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 6: 5)), Master);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 7: 6)), Seat);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 8: 7)), Member);
        categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 9: 8)), EnquiryMgnt);
        if(permissions.contains("expense")){ categoryItems.put(categoryNames.get((sessionLibId.equals("") ? 10: 9)), ExpenseMgnt); }
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 11:10) : (permissions.contains("expense") ? 10:9)))), Attendance);
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 12:11) : (permissions.contains("expense") ? 11:10)))), SMS);
        if(sessionLibId.equals("")){
            categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 13:12) : (permissions.contains("expense") ? 12:11)))), Reports); }
        // The about list (About Us, Share App, Rate Us) lands under Communicate. That is index 14
        // with an empty sessionLibId and the expense permission, or 12 with a non-empty sessionLibId
        // and the expense permission. The lists on the next three lines land on Generate QR Code,
        // Theme and Contact Us.
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 14:13) : (permissions.contains("expense") ? 12:11)))), about);
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 15:14) : (permissions.contains("expense") ? 13:12)))), communicate);
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 16:15) : (permissions.contains("expense") ? 14:13)))), share);
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 17:16) : (permissions.contains("expense") ? 15:14)))), rate);
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 18:17) : (permissions.contains("expense") ? 16:15)))), logout);
        // In all four combinations of an empty sessionLibId and the expense right, this last index
        // is the Version group's position, and that group gets an empty child list.
        categoryItems.put(categoryNames.get(((sessionLibId.equals("") ? (permissions.contains("expense") ? 19:18) : (permissions.contains("expense") ? 17:16)))), new ArrayList<>());

        // The adapter takes both collections, so each call replaces every drawer row.
        drawerMenuAdapter = new ExpandableMenuAdapter(this, categoryNames, categoryItems);
        drawerExpandableList.setAdapter(drawerMenuAdapter);

    }

    /**
     * Registers AlarmReceiver on a repeating RTC_WAKEUP alarm. It first triggers today at 02:00
     * and then repeats every INTERVAL_HOUR × 4, that is at about 02:00, 06:00, 10:00, 14:00, 18:00
     * and 22:00.
     */
    private void scheduleDailyAlarm() {
        // The request code is fixed, so every call builds the same PendingIntent and cancel()
        // removes the alarm set by an earlier launch.
        int id = 0;
        Intent intent = new Intent(this, AlarmReceiver.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                id,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are set, so the seconds and milliseconds keep their current
        // values. If 02:00 has already passed today, the trigger time is in the past and
        // AlarmManager fires the alarm right away.
        calendar.set(Calendar.HOUR_OF_DAY, 02); // 2 AM
        calendar.set(Calendar.MINUTE, 0);

        // setRepeating is inexact from API 19 on, so the system may shift each delivery.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HOUR * 4,
                pendingIntent
        );

    }

    /**
     * Asks the offers service for its offers and shows the gift banner for the first one whose
     * non-empty expiry_date is today or later. Offers with an empty expiry are skipped, and
     * request errors are ignored.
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
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                String expDate = obj.getString("expiry_date");

                                if(!expDate.equals("")){
                                    // With a non-empty end date, checkDateRange is a pure date
                                    // test, so the member-count rule does not apply here.
                                    isUpdateShown = checkDateRange(accountDate, obj.getString("expiry_date"));
                                    if(isUpdateShown){
                                        expiryBanner.setVisibility(View.VISIBLE);
                                        // The countdown text stays hidden until the popup's timer
                                        // makes it visible.
                                        counterText.setVisibility(View.GONE);

                                        final String name = obj.getString("name");
                                        final String code = obj.getString("code");
                                        final String type = obj.getString("type");
                                        final String value = obj.getString("value");
                                        final String expiry = obj.getString("expiry_date");
                                        final String upto = obj.getString("upto");
                                        final String image = obj.getString("image");
                                        // The offer's fields are copied into final locals, so a
                                        // later tap opens showOfferPopup with this offer even
                                        // though the loop has moved on. The break then stops at
                                        // the first valid offer.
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
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },
                params
        );
        // Each call adds to the shared request queue.
        ScreenQueue.of(MainActivity.this).add(PExpiry);
    }

    /**
     * Loads the dashboard counts for the selected library. It hides every state layout, shows the
     * loader, and posts muid and library_id. On success it saves the counts to selectedLib and
     * appDash, builds the tiles, updates the message badges and may look up offers. Failures show
     * the no-internet layout when offline, or the no-library layout when no library is stored.
     */
    private void loadDashboard()
    {
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        expiryBanner.setVisibility(View.GONE);

        loadingGif.setVisibility(View.VISIBLE);
        String requestUrl = ApiConstants.BASE_URL + "api_v1/dashboard.php";
            StringRequest dashReq = new StringRequest(Request.Method.POST,
                    requestUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The loader hides and the content shows before the error flag is read, so an
                    // error response also leaves the content area visible.
                    loadingGif.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    JSONObject obj = new JsonResponseParser(response).parse();

                    try {

                        if (obj.getString("error").equals("false")) {
                            // getString throws JSONException for any missing key. The catch at the
                            // end then skips everything after it, including saving and the offer
                            // check.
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
                            // all_member is saved in selectedLib because checkDateRange reads it
                            // there when no expiry is stored.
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

                            // A message count is saved only when the server sends a real value. ""
                            // or "null" keeps the earlier count in appDash.
                            if(!dcrd_msg.equals("") && !dcrd_msg.equals("null")){editor.putString("dcrd_msg", dcrd_msg);}
                            if(!dlft_msg.equals("") && !dlft_msg.equals("null")){editor.putString("dlft_msg", dlft_msg);}
                            if(!dusd_msg.equals("") && !dusd_msg.equals("null")){editor.putString("dusd_msg", dusd_msg);}

                            if(!dcrd_w_msg.equals("") && !dcrd_w_msg.equals("null")){editor.putString("dcrd_w_msg", dcrd_w_msg);}
                            if(!dlft_w_msg.equals("") && !dlft_w_msg.equals("null")){editor.putString("dlft_w_msg", dlft_w_msg);}
                            if(!dusd_w_msg.equals("") && !dusd_w_msg.equals("null")){editor.putString("dusd_w_msg", dusd_w_msg);}
                            editor.apply();

                            // Fourteen tiles are built in a fixed order with ids "1" to "14". A
                            // missing right replaces tile 7 or 8 with a padlock tile whose id is
                            // "99" and whose value is "NA".
                            dashboardItems = new ArrayList<>();
                            dashboardItems.add(new DashboardItem("1", R.drawable.users, getResources().getString(R.string.live_member), dlive_member));
                            dashboardItems.add(new DashboardItem("2", R.drawable.users, getResources().getString(R.string.ttl_mmbr), dtotal_member));
                            dashboardItems.add(new DashboardItem("3", R.drawable.users,getResources().getString(R.string.exp_mmbr),dexpired_member));
                            dashboardItems.add(new DashboardItem("4", R.drawable.new_user_expire, getResources().getString(R.string.exp_1_3), dmem_exp_1_3));
                            dashboardItems.add(new DashboardItem("5", R.drawable.new_user_expire,getResources().getString(R.string.exp_4_7),dmem_exp_4_7));
                            dashboardItems.add(new DashboardItem("6", R.drawable.new_user_expire,getResources().getString(R.string.exp_8_15),dmem_exp_8_15));

                            // Without "collection" in permissions, the collection tile is locked;
                            // the expense tile below follows the same rule with "expense".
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

                            dashboardAdapter = new DashboardAdapter(MainActivity.this, dashboardItems);
                            dashRecycler.setAdapter(dashboardAdapter);

                            // From Android 6, storage access is asked at runtime. The flag limits
                            // the request to the first successful load of this activity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                    if (!storagePermissionRequested) {
                                        storagePermissionRequested = true;
                                        ensureStoragePermission();
                                    }
                            }

                            // The remaining SMS count must be a number other than 0 to show the
                            // badge. "0", "" or "null" hides the layout and badge and also hides
                            // nav group7.
                            if(!dlft_msg.equals("") && !dlft_msg.equals("null") && Double.parseDouble(dlft_msg) != 0){
                                // This overrides the visibility that setupNavigationMenu gave
                                // smsCountLayout, because this response arrives later.
                                smsCountLayout.setVisibility(View.VISIBLE);
                                cartBadgeText.setVisibility(View.VISIBLE);
                            // Counts above 999 are shortened by DashboardAdapter.formatCount. They
                            // pass through Long.parseLong first, so such a count must be a whole
                            // number.
                            if(Double.parseDouble(dlft_msg) > 999){
                                String result1 = DashboardAdapter.formatCount(Long.parseLong(dlft_msg));
                                cartBadgeText.setText(result1);
                            }else{
                                cartBadgeText.setText(dlft_msg);
                            }

                            }else{
                                smsCountLayout.setVisibility(View.GONE);
                                cartBadgeText.setVisibility(View.GONE);
                                navMenu.setGroupVisible(R.id.group7, false);
                            }

                            // The WhatsApp badge follows the same rules with dlft_w_msg but leaves
                            // the nav menu alone.
                            if(!dlft_w_msg.equals("") && !dlft_w_msg.equals("null") && Double.parseDouble(dlft_w_msg) != 0){
                                whatsappCountLayout.setVisibility(View.VISIBLE);
                                whatsappBadgeText.setVisibility(View.VISIBLE);
                                if(Double.parseDouble(dlft_w_msg) > 999){
                                    String result1 = DashboardAdapter.formatCount(Long.parseLong(dlft_w_msg));
                                    whatsappBadgeText.setText(result1);
                                }else{
                                    whatsappBadgeText.setText(dlft_w_msg);
                                }
                            }
                            else{
                                whatsappCountLayout.setVisibility(View.GONE);
                                whatsappBadgeText.setVisibility(View.GONE);
                            }

                        }
                        else{
                            // An error response is handled like a failure. Offline shows the
                            // no-internet layout; online shows the no-library layout only when no
                            // library is stored.
                            if(!isNetworkAvailable())
                            {
                                errorLayout.setVisibility(View.VISIBLE);
                                fab.hide();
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
                        // allMembers and libraryCountry are refreshed from selectedLib after both
                        // branches.
                        allMembers = preferences.getString("allMembers", "0");
                        libraryCountry = preferences.getString("lib_country", "");
                        // Offers are looked up unless planName is business, starter, premier or
                        // professional, compared without case.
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
                        fab.hide();
                        loadingGif.setVisibility(View.GONE);
                    }else{
                        errorLayout.setVisibility(View.GONE);

                        loadingGif.setVisibility(View.GONE);
                        // On a network failure while a library is stored, the generic error
                        // message is shown. Without a library, the no-library layout is shown
                        // instead.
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
                    Map<String, String> params = new HashMap<>();
                    params.put("muid", memberUid);
                    params.put("library_id", libraryId);
                    return params;
                }
            };

            // Each attempt may wait up to 500,000 ms, about 8.3 minutes. Volley stops retrying
            // only when retry() throws, and this retry() throws at once.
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
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

        // Adding request to request queue
        ScreenQueue.of(MainActivity.this).add(dashReq);

    }

    /**
     * The fallback slider used when view_slider fails: two local images, the stack transition, a
     * centred indicator and 6,000 ms per slide. HashMap iteration order is not fixed, so the two
     * images may appear in either order.
     */
    private void setupSlider(){
        HashMap<String, Integer> fileMaps = new HashMap<String, Integer>();
        fileMaps.put("lib",R.drawable.slider1);
        fileMaps.put("lib 2",R.drawable.slider2);
        for (String name : fileMaps.keySet()) {
            PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
            planSliderView
                    .image(fileMaps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            planSliderView.bundle(new Bundle());
            planSliderView.getBundle().putString("extra", "");
            bannerSlider.addSlider(planSliderView);
        }

        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
        bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        bannerSlider.setCustomAnimation(new DescriptionAnimation());
        bannerSlider.setDuration(6000);


        bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                captionText.startAnimation(fadeInAnimation);
                secondText.startAnimation(bounceAnimation);
            }

            @Override
            public void onPageSelected(int i) {
                captionText.startAnimation(fadeInAnimation);
                secondText.startAnimation(bounceAnimation);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    /**
     * Fetches the member's libraries for the switcher sheet. Each entry becomes a LibraryItem, and
     * add() sits outside the try, so an entry with a missing field is still added with its later
     * fields unset.
     */
    private void loadOrganizations(){
        // A new list is made on each call, so reopening the sheet does not duplicate entries.
        organizations = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid",memberUid);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i< response.length(); i++){
                    LibraryItem libraryItem = new LibraryItem();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        libraryItem.setId(jsonObject.getString("id"));
                        libraryItem.setName(jsonObject.getString("name"));
                        libraryItem.setMSeats(jsonObject.getString("m_seats"));
                        libraryItem.setPlanExpType(jsonObject.getString("plan_exp_type"));
                        if (!jsonObject.getString("date").equals("")){
                            // Dates are cut at the first space, so a value that carries a time
                            // keeps only its date part. An empty expiry stays "".
                            libraryItem.setDate(jsonObject.getString("date").split(" ")[0]);
                        }

                        libraryItem.setExpiryDate(jsonObject.getString("expiry_date").split(" ")[0]);
                        libraryItem.setStatus(jsonObject.getString("status"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    organizations.add(libraryItem);
                }

                // The adapter receives the current libName along with the list, and this activity
                // as the listener that onLibrarySelected implements.
                organizationAdapter = new DashboardCallbacks(MainActivity.this ,organizations, MainActivity.this, libName);
                libraryRecycler.setAdapter(organizationAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        },params);

        // Both values returned here are 500000, and the error passed to the middle callback is
        // rethrown. The slider request uses the same values.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(MainActivity.this).add(jsonArrayRequest);
    }

    /**
     * Shows the FAB only when the stored orgCount is a number above 1 and sessionLibId is empty. A
     * missing or empty stored value hides it. sessionLibId must be non-null before this runs, and a
     * non-numeric stored value makes parseInt throw NumberFormatException.
     */
    private void updateFabVisibility() {
        SharedPreferences prefs = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
        String orgCountValue = prefs.getString("orgCount", "");


        if (orgCountValue != null && !orgCountValue.isEmpty()) {

            // A stored "3" shows the FAB when sessionLibId is empty, while "1" or "0" hides it.
            int storedOrgCount = Integer.parseInt(orgCountValue);
            if (storedOrgCount > 1 && sessionLibId.equals("")) {

                fab.show(); // Show FAB
            } else {

                fab.hide(); // Hide FAB
            }
        } else {

            fab.hide(); // Hide FAB
        }
    }

    /**
     * Theme ids are "0" to "3", in list order.
     */
    private void setupThemeList(RecyclerView themeRecycler) {
        themeOptions = new ArrayList<>();
        themeOptions.add(new ThemeItem("0", "Default Theme", R.drawable.t_def));
        themeOptions.add(new ThemeItem("1", "Black Theme", R.drawable.t_black));
        themeOptions.add(new ThemeItem("2", "Red Theme", R.drawable.t_red));
        themeOptions.add(new ThemeItem("3", "Green Theme", R.drawable.t_green));
        // A tap reaches setSelectedTheme with the item's id. That only updates selectedTheme; the
        // theme dialog's Done button saves it.
        themeListAdapter = new NavMenuCallbacks(this, themeOptions, this, themeRecycler);
        themeRecycler.setAdapter(themeListAdapter);
    }

    /**
     * Fills the banner slider from view_slider. The response ends with four default slides, and
     * any entries before them are managed slides. An empty sliderType picks managed slides when
     * they exist and stores "mng", otherwise it shows everything and stores "def". "def" shows
     * only the defaults. Any other value shows managed slides, falling back to all slides and
     * "def". Only managed slides are clickable.
     */
    private void loadSliderImages(String sliderType){
        Map<String, String> params = new HashMap<>();
        params.put("muid",memberUid);
        params.put("library_id",libraryId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // entries before the last four are managed slides, the last four are the defaults
                int count =0;
                // For 7 entries, count is 3: indexes 0 to 2 are managed and 3 to 6 are defaults.
                // Four or fewer entries give count 0.
                if (response.length() > 4){
                    count = response.length() - 4;
                }else{
                    count = 0;
                }

                if (sliderType.equalsIgnoreCase("")){
                    if (count  > 0){
                        // The stored type affects only the next launch, since this call already
                        // used its argument.
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","mng");
                        appDash.apply();
                        for (int i =0;i < count; i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                    // Spaces in the file name become %20 so the image address
                                    // stays usable.
                                    final String imageUrl = ApiConstants.BASE_URL + "upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                // Each entry gets its own one-pair map, so the inner loop runs
                                // once per entry, with the slide name as the key.
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);

                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.image(extraData.get(key))
                                            .empty(R.drawable.slider1).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            // The click passes the slide's name, not its image
                                            // address, to openUrl.
                                            openUrl(key);
                                        }
                                    });
                                    planSliderView.bundle(new Bundle());
                                    planSliderView.getBundle().putString("extra", "");
                                    bannerSlider.addSlider(planSliderView);
                                }


                                bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                bannerSlider.setCustomAnimation(new DescriptionAnimation());
                                bannerSlider.setDuration(6000);

                                bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageSelected(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","def");
                        appDash.apply();

                        for (int i =0;i < response.length(); i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = ApiConstants.BASE_URL + "upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);
                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.image(extraData.get(key))
                                            .empty(R.drawable.slider1).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                    planSliderView.bundle(new Bundle());
                                    planSliderView.getBundle().putString("extra", "");
                                    bannerSlider.addSlider(planSliderView);


                                }

                                bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                bannerSlider.setCustomAnimation(new DescriptionAnimation());
                                bannerSlider.setDuration(6000);

                                bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageSelected(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }
                else if (sliderType.equalsIgnoreCase("def")){
                    // Starting at count skips the managed entries, so with 7 entries only indexes
                    // 3 to 6 show. With 4 or fewer, every entry shows.
                    for (int i =count ;i < response.length(); i++){
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            final String name = jsonObject.getString("name");
                            final String imageUrl = ApiConstants.BASE_URL + "upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                            extraData = new HashMap<String,String>();
                            extraData.put(name,imageUrl);
                            for (final String key : extraData.keySet()) {
                                PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                planSliderView.image(extraData.get(key))
                                        .empty(R.drawable.slider1).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                planSliderView.bundle(new Bundle());
                                planSliderView.getBundle().putString("extra", "");
                                bannerSlider.addSlider(planSliderView);

                            }

                            bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                            bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            bannerSlider.setCustomAnimation(new DescriptionAnimation());
                            bannerSlider.setDuration(6000);

                            bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {
                                    captionText.startAnimation(fadeInAnimation);
                                    secondText.startAnimation(bounceAnimation);
                                }

                                @Override
                                public void onPageSelected(int i) {
                                    captionText.startAnimation(fadeInAnimation);
                                    secondText.startAnimation(bounceAnimation);
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else{
                    // Any other stored type, such as "mng", shows the managed slides when they
                    // exist, without rewriting the type.
                    if (count  > 0){
                        for (int i =0;i < count; i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = ApiConstants.BASE_URL + "upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);

                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.image(extraData.get(key))
                                            .empty(R.drawable.slider1).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            openUrl(key);
                                        }
                                    });
                                    planSliderView.bundle(new Bundle());
                                    planSliderView.getBundle().putString("extra", "");
                                    bannerSlider.addSlider(planSliderView);
                                }


                                bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                bannerSlider.setCustomAnimation(new DescriptionAnimation());
                                bannerSlider.setDuration(6000);

                                bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageSelected(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        // With no managed slides left, the type falls back to "def", so later
                        // launches show defaults only.
                        SharedPreferences.Editor appDash = getSharedPreferences("appDash", Context.MODE_PRIVATE).edit();
                        appDash.putString("sliderType","def");
                        appDash.apply();

                        for (int i =0;i < response.length(); i++){

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                final String name = jsonObject.getString("name");
                                final String imageUrl = ApiConstants.BASE_URL + "upload/slider/" + jsonObject.getString("image").replace(" ","%20");
                                extraData = new HashMap<String,String>();
                                extraData.put(name,imageUrl);
                                for (final String key : extraData.keySet()) {
                                    PlanSliderView planSliderView = new PlanSliderView(MainActivity.this);
                                    planSliderView.image(extraData.get(key))
                                            .empty(R.drawable.slider1).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                    planSliderView.bundle(new Bundle());
                                    planSliderView.getBundle().putString("extra", "");
                                    bannerSlider.addSlider(planSliderView);


                                }

                                bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                                bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                bannerSlider.setCustomAnimation(new DescriptionAnimation());
                                bannerSlider.setDuration(6000);

                                bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i1) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageSelected(int i) {
                                        captionText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int i) {

                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the loader and shows the two built-in slides instead.
                loadingGif.setVisibility(View.GONE);
                setupSlider();
            }
        },params);

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(MainActivity.this).add(jsonArrayRequest);
    }

    /**
     * Tells the user why storage access is needed. Its OK button runs the given listener, which
     * asks again. Nothing is shown while the activity is finishing.
     */
    private void showPermissionDialog(DialogInterface.OnClickListener onClickListener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage(getResources().getString(R.string.strg_prmsn_rqrd));
            builder.setPositiveButton(getResources().getString(R.string.ok), onClickListener);
            builder.create().show();
        }
    }


    /**
     * Shows the four themes in a horizontal zooming list. Taps only set selectedTheme. Done saves
     * it as sTheme in selectedLib and calls ActivityHelper.setup, while Cancel closes without
     * saving.
     */
    private void showThemeDialog(){
        Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_selecttheme_screen);
        dialog.setCancelable(false);
        RecyclerView themeRecycler = dialog.findViewById(R.id.theme_rv);

        OverScrollDecoratorHelper.setUpOverScroll(themeRecycler, 1);
        zoomLayoutManager = new ZoomInLayoutManager(MainActivity.this, RecyclerView.HORIZONTAL,false);

        themeRecycler.setLayoutManager(zoomLayoutManager);
        setupThemeList(themeRecycler);
        Button cancel = dialog.findViewById(R.id.btn_cancle);
        Button done = dialog.findViewById(R.id.btn_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor selectedLib = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                // The saved sTheme value is the current selectedTheme, stored as a string.
                selectedLib.putString("sTheme",String.valueOf(selectedTheme));
                selectedLib.apply();
                selectedLib.commit();
                ActivityHelper.setup(MainActivity.this, "");
                dialog.dismiss();
            }
        });
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        // After show(), the window is stretched to full width with content height.
        dialog.getWindow().setLayout(dialog.getWindow().getAttributes().FILL_PARENT, dialog.getWindow().getAttributes().WRAP_CONTENT);
    }

    /**
     * getParams() supplies the four parameters id, mac_id, version and fkey. The response and any error
     * are both ignored, so nothing on screen depends on this call.
     */
    private void checkForUpdate(final String id , final String macId , final String version , final String fkey){

        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("mac_id", macId);
                params.put("version", version);
                params.put("fkey", fkey);
                return params;
            }

        };

        // The timeout is 50,000 ms, and there is a single attempt, since retry() rethrows.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        ScreenQueue.of(MainActivity.this).add(request);

    }

    /**
     * Reloads the selection fields from selectedLib, which fetchSubscriptionData has just written.
     * It then builds the drawer, loads the dashboard and checks the account, in that order.
     * fetchSubscriptionData's response is its only caller.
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
        selectedTheme = Integer.parseInt(sharedPref.getString("sTheme", "0"));
        // A stored plan whose expiry is today, past or unreadable, and whose status still reads
        // "success", is sent as "cancel" through updateSubscription. Its success calls
        // fetchSubscriptionData, which returns here, so the cycle ends once the stored status is
        // no longer "success".
        if (!planName.isEmpty()) {
            if (!isDateAfter(accountDate, subscriptionExpiry)) {
                if (subscriptionStatus.equalsIgnoreCase("success")) {
                    updateSubscription(planName, subscriptionOrderId, libraryId, subscriptionExpiry, paymentMode, "cancel");
                }
            }
        }
        // The drawer is rebuilt on every pass, because the permissions and the selected library
        // may have changed since the last one.
        setupNavigationMenu();
        loadDashboard();
        checkAccountStatus(pendingAction);
    }

    private void logoutUnlessSignedIn(boolean signedIn) {
        if (!signedIn) {
            logout();
        }
    }

    /**
     * Gets the library's subscription from get_sub_data and writes it to selectedLib. The status
     * and the date part of expiry_date are always saved. Plan id, order id and payment mode are
     * saved on "success", and cleared when the status is anything else and the gate fails. It then
     * labels the plan row and calls loadSelectedLibrary; a network error only reloads the
     * dashboard.
     */
    private void fetchSubscriptionData(String libraryId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/get_sub_data.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JsonResponseParser jsonResponseParser = new JsonResponseParser(s);
                        JSONObject obj = jsonResponseParser.parse();
                        try {
                            if (obj.getString("error").equals("false")) {
                                // Only the text before the first space is kept, so an expiry with
                                // a time part is stored as a plain date.
                                String[] parts = obj.getString("expiry_date").trim().split(" ");
                                String subscriptionExpiryDate = parts[0];
                                SharedPreferences sharedPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("sub_status", obj.getString("status").trim());
                                editor.putString("user_Sub_Expire", subscriptionExpiryDate);
                                if (obj.getString("status").trim().equalsIgnoreCase("success")) {
                                    actionLayout.setVisibility(View.VISIBLE);
                                    editor.putString("user_Sub_ID", obj.getString("sub_pro_id").trim());
                                    editor.putString("user_Sub_Ord_ID", obj.getString("sub_id").trim());
                                    editor.putString("user_Sub_P_Mode", obj.getString("payment_mode").trim());
                                } else {
                                    // The gate reads the field subscriptionExpiry, which
                                    // loadSelectedLibrary refreshes only after this, so the
                                    // decision uses the expiry known before this response.
                                    if (!checkDateRange(accountDate, subscriptionExpiry)) {
                                        editor.putString("user_Sub_ID", "");
                                        editor.putString("user_Sub_Ord_ID", "");
                                        editor.putString("user_Sub_P_Mode", "");
                                    }
                                }
                                editor.apply();
                                editor.commit();
                                // For sub_pro_id "basic": with "success" the label is "Plan
                                // BASIC", with "cancel" it is "canceled BASIC", and with any other
                                // status it is "Payment Failed BASIC". An empty id with an expiry
                                // shows "Plan Trial".
                                if (!obj.getString("sub_pro_id").equals("") && obj.getString("status").equalsIgnoreCase("success")) {
                                    activePlanText.setText("Plan " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (!obj.getString("sub_pro_id").equals("") && obj.getString("status").equalsIgnoreCase("cancel")) {
                                    activePlanText.setText("canceled " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (!obj.getString("sub_pro_id").equals("") && !obj.getString("status").equalsIgnoreCase("success")) {
                                    activePlanText.setText("Payment Failed " + obj.getString("sub_pro_id").toUpperCase());
                                } else if (obj.getString("sub_pro_id").equals("") && !subscriptionExpiryDate.equals("")) {
                                    activePlanText.setText("Plan Trial");
                                }
                                // formatDate turns yyyy-MM-dd into dd MMM yyyy.
                                expiryText.setText("Expired On " + formatDate(subscriptionExpiryDate));
                            }
                            // This runs even when the error flag is not "false", but not when a
                            // missing key has thrown.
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
                        loadDashboard();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The parameter shadows the field of the same name, and its value is what gets
                // posted.
                map.put("library_id", libraryId);
                return map;
            }
        };
//Setting the retry policy
        stringRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000; // Timeout in milliseconds
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

//Adding the request to the request queue
        // The shared request queue is used for every fetch.
        ScreenQueue.of(MainActivity.this).add(stringRequest);
    }


    /**
     * Matches the tapped title case-insensitively, and the first matching branch wins. sessionLibId
     * must be non-null before this runs, because it is dereferenced first.
     */
    private void navigateToMenuItem(String title, int position) {
        SharedPreferences sharedPref = getSharedPreferences("stViewType", MODE_PRIVATE);
        String viewType = sharedPref.getString("stViewType", "");
        // menuOnly is looked up before branching. It matters only when none of the title branches
        // above it matched.
        MenuItem menuOnly = menuOnlyItem(title);

        // Position 0 takes priority over every title, but only when sessionLibId is exactly "".
        if (position == 0 && sessionLibId.equals("")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can only view while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), ManageLib.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // Every branch calls closeDrawer after acting, whether it started a screen, showed a
            // message or showed the upgrade dialog.
            closeDrawer();
        } else if (title.equalsIgnoreCase("Submit Complaint")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not submit complaint while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), MComplain.class));
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Subscription")) {
            // Subscription and Need Help? open without the subscription gate, so an expired
            // account can still reach them.
            startActivity(new Intent(getBaseContext(), Subscription.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            closeDrawer();
        }  else if (title.equalsIgnoreCase("Need Help?")) {
            startActivity(new Intent(getBaseContext(), GetHelp.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            closeDrawer();
        } else if (title.equalsIgnoreCase("Refer & Earn")) {
            startActivity(new Intent(getBaseContext(), ReferEarn.class));
            closeDrawer();
        } else if (title.equalsIgnoreCase("Security")) {
            // Security has the subscription gate but no All Libraries check.
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SecuritySetting.class));
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Enrollment Fee")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnrollFee.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Plan Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManagePlan.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("User Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), UserManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Batch Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageBatch.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (menuOnly != null) {
            // The rows of the screens only the menu (nav.xml) had open as its items do, with its
            // gates; onNavigationItemSelected closes the drawer.
            onNavigationItemSelected(menuOnly);
        } else if (title.equalsIgnoreCase("Tax Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), TaxManagment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Manage Notice")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageNotice.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Invoice Management")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), InvoiceManagement.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Collection Graph")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), CGraph.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Web Panel")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Uri externalDiskUrl = Uri.parse("http://www.app-portal.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, externalDiskUrl));
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("User Log")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ULogHistory.class));
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Add / Delete Seat")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not view enrollment fee while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddDeleteSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Manage Seat")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not manage seats while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSeat.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Add/Member Management")) {
            // The member, enquiry, expense, attendance, SMS history, bulk message and report
            // branches check only the subscription gate, not All Libraries mode.
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Intent intent = new Intent(this, MemberManagment.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                SharedPreferences sharedPre = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                // After the member screen opens, "position" is reset to "0" in appSession. The
                // bulk message branch does the same.
                editor.putString("position", "0");
                editor.apply();
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Members Complaint")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), MemberChatList.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Enquiry Management")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageEnquiry.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Manage Expenses")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ExpenseManager.class));
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Mark Attendance")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AddAttendance.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Attendance Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), AttandanceHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("SMS Template")) {
            if (viewType.equals("viewOnly")) {
                AddMember.showMessage(this, "You can not manage sms template while managing all libraries", "i");
            } else if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ManageSMSTemplate.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("SMS History")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), SmsHistory.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Bulk Message")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                Intent intent = new Intent(this, SendBulkMessageNew.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                SharedPreferences sharedPre = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putString("position", "0");
                editor.apply();
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Member Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ViewExcel.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Collection Report")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), CollectionReport.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("Balance Sheet")) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), BalanceSheet.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            closeDrawer();
        } else if (title.equalsIgnoreCase("About Us")) {
            startActivity(new Intent(getBaseContext(), AboutUs.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            closeDrawer();
        } else if (title.equalsIgnoreCase("Share App")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The shared text is a fixed recommendation ending in this package's store link.
            String Body = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + Body);
            startActivity(Intent.createChooser(sendIntent, "Share Using"));
            closeDrawer();
        } else if (title.equalsIgnoreCase("Rate Us")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);
            closeDrawer();
        } else if (title.equalsIgnoreCase("Generate QR Code")) {
            startActivity(new Intent(getBaseContext(), QRCodeActivity.class));
            closeDrawer();
        } else if (title.equalsIgnoreCase("Theme")) {
            // Theme opens the picker dialog, and saving happens there.
            showThemeDialog();
            closeDrawer();
        } else if (title.equalsIgnoreCase("Contact Us")) {
            InvoiceSharer invoiceSharer=new InvoiceSharer(this);
            // Contact Us hands the "help" key and the fixed number to InvoiceSharer.share, with
            // the other arguments empty or null.
            invoiceSharer.share("help",null,"910000000000","","",null);
            closeDrawer();
        } else if (title.equalsIgnoreCase("Logout")) {
            showExitDialog("logout");
            closeDrawer();
        } else if (title.contains("Version")) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.chkng_for_updt));
            progressDialog.setMessage(getResources().getString(R.string.pls_wait));
            progressDialog.show();
            Objects.requireNonNull(progressDialog.getWindow()).setGravity(Gravity.BOTTOM);
            progressDialog.setCancelable(true);
            // checkAppVersion() runs 2,000 ms later, and VersionCheckTask dismisses progressDialog
            // if it finds a version.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkAppVersion();
                }
            }, 2000L);
            closeDrawer();
        }
    }

    /**
     * The menu (nav.xml) item of a screen that setupNavigationMenu's rows took from the menu, when
     * title is its title; otherwise null.
     */
    private MenuItem menuOnlyItem(String title) {
        // Checks five menu items in order, comparing titles without case, and returns the first
        // match. Each id must exist in navMenu, because getTitle is called on the found item
        // directly.
        for (int id : new int[]{R.id.nav_calendar, R.id.all_libraries, R.id.nav_faq, R.id.nav_demo, R.id.nav_bulk_sms}) {
            if (navMenu.findItem(id).getTitle().toString().equalsIgnoreCase(title)) {
                return navMenu.findItem(id);
            }
        }
        return null;
    }

    /**
     * Shows the maintenance start, end and message sent by the version service. The dialog cannot
     * be cancelled, and its only button finishes this activity.
     */
    private void showMaintenanceDialog(String sDate, String eDate, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_maintenance);
        dialog.setCancelable(false);
        TextView sdText = dialog.findViewById(R.id.m_s_date);
        TextView edText = dialog.findViewById(R.id.m_e_date);
        TextView mText = dialog.findViewById(R.id.m_content);
        TextView finish = dialog.findViewById(R.id.tv_finish);
        sdText.setText(formatDateTime(sDate));
        edText.setText(formatDateTime(eDate));
        mText.setText(message);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Upper-cases only the first character: "abc" gives "Abc", a string that already starts
     * upper-case is returned as is, and null or "" gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * When the model already starts with the manufacturer, ignoring case, only the capitalized
     * model is returned; for manufacturer "acme" and model "acme x1" that is "Acme x1". Otherwise
     * the manufacturer, model and Android release are joined with spaces.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model );
        } else {
            return capitalize(manufacturer ) + " " + model + " " + version;
        }
    }

    /**
     * Turns "yyyy-MM-dd H:mm" into "MMM dd, yyyy h:mm a", so a time of 14:05 becomes 2:05 PM.
     * Unparsable input returns null.
     */
    public String formatDateTime(String dateIn) {
        DateFormat inputFormat = null;
        DateFormat outputFormat = null;
        inputFormat = new SimpleDateFormat("yyyy-MM-dd H:mm");
        outputFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a");
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(dateIn);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Turns yyyy-MM-dd into dd MMM yyyy, with the month name in the default locale. Unparsable
     * input returns null.
     */
    public String formatDate(String dateIn) {
        DateFormat inputFormat = null;
        DateFormat outputFormat = null;
        inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        outputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(dateIn);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    // Counts down to the end of the given offer day and closes the dialog when time runs out
    public void startOfferCountdown(final TextView hourTV, final TextView minTV, final TextView sTV, String endDate, final Dialog dialog) {
        // counterText repeats the countdown on the gift banner as days:hours:minutes.
        counterText.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(new Date());
        // The offer ends at 23:59:59 local time on its expiry day.
        String dated = endDate + " " + "23:59:59";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endD = null;
        Date current = null;
        try {
            current = simpleDateFormat.parse(currentTime);
            endD = simpleDateFormat.parse(dated);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The difference is split into whole days, hours, minutes and seconds, then added back
        // into tsLong, which is the difference cut to whole seconds. 93,784,500 ms gives 1 day, 2
        // h, 3 min and 4 s, so the timer starts at 93,784,000 ms.
        long difference = endD.getTime() - current.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;
        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;
        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;
        final NumberFormat f = new DecimalFormat("00");
        Long tsLong = new Long(TimeUnit.DAYS.toMillis(elapsedDays) + TimeUnit.MINUTES.toMillis(elapsedMinutes) + TimeUnit.HOURS.toMillis(elapsedHours) + TimeUnit.SECONDS.toMillis(elapsedSeconds));
        // For an offer already over, the difference is zero or less, and CountDownTimer calls
        // onFinish at once.
        new CountDownTimer(tsLong, 1000) {
            public void onTick(long millisUntilFinished) {
                // Each second, the first view shows whole days, the second the hours within the
                // day, and the third the minutes within the hour, so 93,784,000 ms displays
                // "01:02:03".
                hourTV.setText(f.format(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)));
                minTV.setText(f.format(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                sTV.setText(f.format(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                counterText.setText(hourTV.getText().toString() + ":" + minTV.getText().toString() + ":" + sTV.getText().toString());
            }

            public void onFinish() {
                hourTV.setText("00");
                minTV.setText("00");
                sTV.setText("00");
                counterText.setText(hourTV.getText().toString() + ":" + minTV.getText().toString() + ":" + sTV.getText().toString());
                // When time runs out, the popup closes, the banner is hidden and a message says
                // the offer has closed.
                dialog.dismiss();
                expiryBanner.setVisibility(View.GONE);
                AddMember.showMessage(MainActivity.this, "Sorry, Offer Time Closed", "i");
            }
        }.start();
    }


    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array.
     * checkAppVersion(int) uses it to drop other responses.
     */
    public boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callback from the theme list. It records the chosen id, one of "0" to "3", in selectedTheme.
     */
    @Override
    public void setSelectedTheme(String themeId, String viewType) {
        selectedTheme = Integer.parseInt(themeId);
    }

    /**
     * Posts the given subscription fields with a status; loadSelectedLibrary sends "cancel" for a
     * plan that has ended. A progress dialog covers the request and closes on success or error.
     * When the server reports no error, fetchSubscriptionData reloads the library.
     */
    public void updateSubscription(final String subProId,final String orderId,final String libraryId,final String expiryDate,final String payMode,final String status){
        final ProgressDialog dialog=new ProgressDialog(MainActivity.this);
        dialog.show();
        Request<String> request=new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_subs_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                JSONObject responseObject=new JsonResponseParser(response).parse();
                try {
                    if(responseObject.getString("error").equals("false")){
                        fetchSubscriptionData(libraryId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("sub_pro_id",subProId);
                params.put("order_id",orderId);
                params.put("library_id",libraryId);
                params.put("expiry_date",expiryDate);
                params.put("payment_mode",payMode);
                params.put("status",status);
                return params;
            }
        };
        // The timeout is 50,000 ms, and there is a single attempt, since retry() rethrows.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(MainActivity.this).add(request);
    }
    /**
     * Switcher callback. Picking the current library only leaves All Libraries mode. Picking "All
     * Libraries" enters that mode: the label is shown and stored as libName, libId stays as it
     * was, and the dashboard reloads. Any other pick stores its id, seats, name, plan type, dates,
     * status and the current theme, updates the header, and fetches its subscription, which
     * rebuilds the drawer.
     */
    @Override
    public void onLibrarySelected(LibraryItem item, int pos) {
        libraryBottomSheet.dismiss();
        fab.startAnimation(fabAnimation);
        fabExpanded = false;
        // Libraries are compared by name, so two with the same name count as the same library.
        if (item.getLibName().equals(libName)) {
            SharedPreferences.Editor preferences = getSharedPreferences("stViewType", MODE_PRIVATE).edit();
            preferences.clear();
            preferences.apply();
        } else {
            if (!item.getLibName().equals("All Libraries")) {
                SharedPreferences.Editor shedpref = getSharedPreferences("stViewType", MODE_PRIVATE).edit();
                shedpref.clear();
                shedpref.apply();
                SharedPreferences preferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("position", String.valueOf(pos));
                editor.putString("libId", String.valueOf(item.getLibId()));
                editor.putString("libseats", String.valueOf(item.getLibSeats()));
                editor.putString("libName", String.valueOf(item.getLibName()));
                editor.putString("plantype", item.getPlanType());
                editor.putString("libDate", String.valueOf(item.getLibDate()));
                editor.putString("user_Sub_Expire", String.valueOf(item.getUserSubExpire()));
                // The theme chosen in this session carries over to the newly selected library.
                editor.putString("sTheme", String.valueOf(selectedTheme));
                editor.putString("sub_status", item.getSubStatus());
                editor.apply();
                libName = String.valueOf(item.getLibName());
                libraryId = String.valueOf(item.getLibId());
                String.valueOf(item.getLibDate());
                subscriptionExpiry = String.valueOf(item.getUserSubExpire());
                libraryId = String.valueOf(item.getLibId());
                subscriptionExpiry = String.valueOf(item.getUserSubExpire());
                subscriptionStatus = item.getSubStatus();
                libraryIdText.setText("GOLIB ID (GL-" + libraryId + ")");
                appNameText.setText(libName);
                captionText.setText(libName);
                fetchSubscriptionData(libraryId);
            } else {
                appNameText.setText(item.getLibName());
                libraryMenuItem.setTitle(item.getLibName());
                libraryIdText.setText(item.getLibName());
                SharedPreferences selectedLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
                SharedPreferences.Editor editor = selectedLib.edit();
                editor.putString("libName", String.valueOf(item.getLibName()));
                editor.apply();
                libName = selectedLib.getString("libName", "");
                appNameText.setText(libName);
                captionText.setText(libName);
                SharedPreferences.Editor preferences = getSharedPreferences("stViewType", MODE_PRIVATE).edit();
                // "viewOnly" is the value that the toolbar buttons and the drawer branches check
                // to block editing screens.
                preferences.putString("stViewType", "viewOnly");
                preferences.apply();
                loadDashboard();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in result
        if (requestCode == 7) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed sign-in logs the user out through handleSignInResult.
            handleSignInResult(result);
        }
    }

    /**
     * Back closes the drawer first, then undoes the FAB rotation, and only then offers to quit
     * through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fabExpanded == true) {
            fab.startAnimation(fabAnimation);
            fabExpanded = false;
        } else {
            showExitDialog("exit");
        }
    }

    /**
     * Handles the storage request that ensureStoragePermission makes with code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            Map<String, Integer> perms = new HashMap<>();
            // The map starts with the permission marked granted, so a result that does not list it
            // counts as granted.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale should be shown, the user is asked, and OK requests again.
                    // When it should not, meaning permanent denial, a message appears and this
                    // app's settings page opens.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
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

    /**
     * Handles NavigationView items and the drawer rows that navigateToMenuItem forwards. Most
     * screens sit behind the subscription gate, and some also refuse All Libraries mode. For every
     * id, including ones with no branch, the drawer closes and true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home only reloads the dashboard.
        if (id == R.id.nav_home) {
            loadDashboard();
        } else if (id == R.id.nav_demo) {
            // The "Slider" preferences are cleared before the tour screen opens.
            SharedPreferences.Editor sliderPrefsEditor = getSharedPreferences("Slider", MODE_PRIVATE).edit();
            sliderPrefsEditor.clear();
            sliderPrefsEditor.apply();
            startActivity(new Intent(getBaseContext(), appSlider.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_managelib) {
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
            String type = sPref.getString("stViewType", "");
            if (type.equals("viewOnly")) {
                AddMember.showMessage(MainActivity.this, "You can only view while managing all libraries", "i");
            } else {
                startActivity(new Intent(getBaseContext(), ManageLib.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (id == R.id.nav_userlog) {
            if (!checkDateRange(accountDate, subscriptionExpiry)) {
                showUpgradeDialog();
            } else {
                startActivity(new Intent(getBaseContext(), ULogHistory.class));
            }
        } else if (id == R.id.nav_refer) {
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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

                Intent intent = new Intent(MainActivity.this, SendBulkMessage.class);
                intent.putExtra("type", "total");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                SharedPreferences bulkSms = getSharedPreferences("appSession", MODE_PRIVATE);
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.chkng_for_updt));
            progressDialog.setMessage(getResources().getString(R.string.pls_wait));
            progressDialog.show();
            Window window = progressDialog.getWindow();
            Objects.requireNonNull(window).setGravity(Gravity.BOTTOM);
            progressDialog.setCancelable(true);
            Handler handler = new Handler();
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
                Intent mIntent = new Intent(MainActivity.this, MemberManagment.class);
                mIntent.putExtra("type", "total");
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                SharedPreferences bulkSms = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor bulkSmsEdit = bulkSms.edit();
                bulkSmsEdit.putString("position", "0");
                bulkSmsEdit.apply();
            }
        } else if (id == R.id.all_libraries) {
            // All libraries opens without the subscription gate or the All Libraries check.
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            showThemeDialog();
        } else if (id == R.id.nav_complaint) {
            SharedPreferences sPref = getSharedPreferences("stViewType", MODE_PRIVATE);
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
            String shareBody = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Using"));
        } else if (id == R.id.nav_rateus) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_whatapp) {
            final InvoiceSharer invoiceSharer = new InvoiceSharer(this);
            invoiceSharer.share("help", null, "910000000000", "", "", null);
        } else if (id == R.id.nav_logout) {
            showExitDialog("logout");
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Flips fabExpanded. Opening plays rotateForward and shows the library switcher; closing plays
     * fabAnimation.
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
        /**
         * Stays null unless the selector finds the element; onPostExecute decides on that alone.
         */
        private String latestVersion;
        private String installedVersion;
        private Context context;

        VersionCheckTask(String installedVersion, Context context) {
            this.installedVersion = installedVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... voids) {
            try {
                // Fetches the English store page for this package, with a 30,000 ms timeout, a
                // desktop browser user agent and a referrer. An IOException is printed and leaves
                // latestVersion null.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
                // The selector picks a fixed position in the page's info section. If the page has
                // nothing there, nothing matches and latestVersion stays null.
                Elements links = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                if (!links.isEmpty()) {
                    latestVersion = links.first().text();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned JSONObject is always empty; onPostExecute relies on latestVersion
            // instead.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // When no version was found, no dialog appears and progressDialog stays open, which is
            // possible because it was made cancelable.
            if (latestVersion != null) {
                // Versions are compared as text, ignoring case, so any difference, newer or older,
                // shows the update dialog, and a match shows the rate dialog. progressDialog is
                // the one the Version row or menu item created before this task started.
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
