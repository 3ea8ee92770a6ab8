package com.fenbevex.golibrary.dashborad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.i.b.p;
import c.i.b.q;
import c.i.b.t;
import c.i.b.x;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.adapter.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.adapter.navmenu.NavMenuCallbacks;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.homeslider.activity.AManageSlider;
import com.fenbevex.golibrary.library.activity.AddLibNew;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.notice.activity.ViewNotice;
import com.fenbevex.golibrary.profile.UpdateProfile;
import com.fenbevex.golibrary.seat.activity.ManageSeat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifTextView;

// Dashboard screen: drawer navigation, toolbar actions, slider and notices.
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, f_2.c_2, NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener {
    // Define a DrawerLayout instance variable
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View headerView;
    private Animation fabAnimation;
    private Animation rotateForward;
    Toolbar toolbar;
    ExpandableListView drawerExpandableList;
    TextView appNameText, navUserName, dateText, navUserEmail, captionText, secondText, counterText, cartBadgeText, countLabel;
    TextView changesText, cancelButton, appNameText2, noticeText, activePlanText, expiryText;
    ImageView actionIcon, addMemberButton, iconImage, addIcon, bannerImage;
    LinearLayout emptyLayout, noticeLayout, actionLayout, expiryBanner, contentLayout, bottomLayout, errorLayout, updateLayout;
    RelativeLayout userProfileLayout, contentLayout2, footerLayout;
    FloatingActionButton fab;
    Button addLibButton, cancelButton2;
    int orgCount = 0;
    List<String> categoryNames;
    HashMap<String, List<String>> categoryItems;
    String accountType, permissions, pendingAction, appVersion, libName = "", libraryId = "", memberUid = "", accountDate = "";
    String planName = "", subscriptionOrderId = "", paymentMode = "", subscriptionExpiry = "";
    Menu navMenu;
    int retryCount = 0;
    String subscriptionStatus = "", appUpdateUrl = "", leftMessage, usedMessage, creditMessage, cachedStatus = "", currentPassword;
    GifImageView loadingGif;
    TextView hintText;
    RecyclerView dashRecycler;
    String libraryCode;
    SliderLayout bannerSlider;
    Animation fadeInAnimation, bounceAnimation;
    SwipeRefreshLayout swipeRefresh;
    List<String> noticeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyTheme(this, "tool");

        setContentView(R.layout.a_main);

        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        // pendingAction holds the session "uid" and is passed as the first argument to
        // checkForUpdate.
        pendingAction = session.getString("uid", "");
        memberUid = session.getString("muid", "");
        // accountType holds the session "lib_id", not a type. When it is empty, permissions are
        // added below and the FAB reacts to scrolling.
        accountType = session.getString("lib_id", "");
        String name = session.getString("name", "");
        String email = session.getString("email", "");
        String role = session.getString("account_type", "");
        permissions = session.getString("permission", "");
        String registrationSource = session.getString("source", "");
        String friendCode = session.getString("selfCode", "");
        String pointsAwarded = session.getString("selfPt", "");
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
        // The "sTheme" value is stored as a string. It defaults to "0" when absent, so a fresh
        // install parses to 0.
        retryCount = Integer.parseInt(library.getString("sTheme", "0"));

        // From here code work for checking days expired or not
        // Get the current date of the device as yyyy-MM-dd
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // accountDate is today's device date as yyyy-MM-dd. Every gate pairs it with
        // subscriptionExpiry in checkDateRange, and a false result always routes to
        // showUpgradeDialog.
        accountDate = simpleDateFormat.format(currentDate);
        expiryBanner = (LinearLayout) findViewById(R.id.llgift);
        counterText = (TextView) findViewById(R.id.tv_counter);
        GifTextView giftImage = (GifTextView) findViewById(R.id.img_gift);

        // The expiry banner starts hidden on every launch.
        expiryBanner.setVisibility(View.GONE);
        updateLayout = (LinearLayout) findViewById(R.id.lupdateavailable);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_btm);
        changesText = (TextView) findViewById(R.id.tv_changes_text);

        cancelButton = (TextView) findViewById(R.id.btn_cancle);

        appNameText2 = (TextView) findViewById(R.id.btn_ok);

        hintText = (TextView) findViewById(R.id.tv_ehat_new);

        // The hint text and the bottom panel swap visibility, so exactly one of them shows after
        // either click.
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

        appNameText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The store link is built from the running package name, so it follows the
                // installed application ID.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(rateIntent);
            }
        });


        // The comparison ignores case, so "Yes" and "YES" also trigger the welcome points dialog.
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
        // appVersion feeds the device info string sent with checkForUpdate.
        appVersion = packageInfo.versionName;

        errorLayout = (LinearLayout) findViewById(R.id.internet_not);
        errorLayout.setVisibility(View.GONE);

        cancelButton2 = (Button) findViewById(R.id.btn_retry);
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadDashboard();
                updateFabVisibility();
            }
        });

        rotateForward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        fabAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        emptyLayout = (LinearLayout) findViewById(R.id.lib_not);
        fab = (FloatingActionButton) findViewById(R.id.fabButton);

        emptyLayout.setVisibility(View.GONE);
        fab.l();

        addLibButton = (Button) findViewById(R.id.btn_addlib);

        fab.bringToFront();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFab();
            }
        });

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
        contentLayout2 = (RelativeLayout) findViewById(R.id.toolbar_smsct);
        footerLayout = (RelativeLayout) findViewById(R.id.toolbar_whatsappct);


        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences archive = getSharedPreferences("stViewType", MODE_PRIVATE);
                String archiveType = archive.getString("stViewType", "");

                // The view-only flag is read from "stViewType" on every click, so a change made
                // elsewhere applies without recreating this screen. permissions and
                // subscriptionExpiry, by contrast, are fixed from onCreate.
                if (archiveType.equals("viewOnly")) {

                    // These view-only messages use the "i" type in AddMember.showMessage.
                    AddMember.showMessage(MainActivity.this, "You can not manage seats while managing all libraries", "i");

                } else {

                    // The order is view-only first, then the "view" permission plus a selected
                    // library, then the subscription date. Failing the permission or library test
                    // falls through to the logout dialog rather than the upgrade dialog.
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

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The WhatsApp and SMS shortcuts check only the subscription date. They skip the
                // view-only test that the seat, member and slider actions apply.
                if (!checkDateRange(accountDate, subscriptionExpiry)) {

                    showUpgradeDialog();

                } else {

                    showWhatsappBottomSheet();
                }
            }
        });

        contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkDateRange(accountDate, subscriptionExpiry)) {

                    showUpgradeDialog();

                } else {

                    showSmsBottomSheet();
                }
            }
        });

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
        drawerLayout.a(actionBarDrawerToggle);
        actionBarDrawerToggle.h(false);
        actionBarDrawerToggle.j();

        // Get a reference to the NavigationView instance variable
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navMenu = navigationView.getMenu();
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setItemIconTintList(null);

        drawerExpandableList = (ExpandableListView) findViewById(R.id.lvExp);
        // Child rows get white dividers and group rows get 1 px light gray dividers.
        drawerExpandableList.setChildDivider(getResources().getDrawable(R.color.white));
        drawerExpandableList.setDivider(getResources().getDrawable(R.color.light_gray));
        drawerExpandableList.setDividerHeight(1);
        // Inflate the custom header view
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.nav_header, drawerExpandableList, false);

        // Add the custom header view to the ExpandableListView
        drawerExpandableList.addHeaderView(header, null, false);

        drawerExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Get the clicked child item's title
                String itemTitle = categoryItems.get(categoryNames.get(groupPosition)).get(childPosition);

                // Call the navigateToMenuItem() function with the appropriate arguments
                navigateToMenuItem(itemTitle, groupPosition);
                // Returning false reports the click as not consumed, leaving default list handling
                // in place.
                return false;
            }
        });

        drawerExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding and collapsing both call navigateToMenuItem with the group title.
                // Toggling a group therefore navigates in either direction.
                String groupTitle = categoryNames.get(groupPosition);
                navigateToMenuItem(groupTitle, groupPosition);
            }
        });

        drawerExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String groupTitle = categoryNames.get(groupPosition);
                navigateToMenuItem(groupTitle, groupPosition);
            }
        });

        navUserName = (TextView) findViewById(R.id.username_nav);
        navUserEmail = (TextView) findViewById(R.id.useremil_nav);
        dateText = (TextView) findViewById(R.id.tv_gymID_nav);
        iconImage = (ImageView) findViewById(R.id.naviv_userpro);
        userProfileLayout = (RelativeLayout) findViewById(R.id.rluserProfile_nav);
        actionLayout = (LinearLayout) findViewById(R.id.llactiveplan);
        actionLayout.setVisibility(View.GONE);

        // Work on custom header element
        activePlanText = (TextView) findViewById(R.id.tv_actPlan);
        expiryText = (TextView) findViewById(R.id.tv_planExp);

        // Load profile image with first alphabet
        if (!name.equals("")) {

            c.a.a.a_2 drawable = c.a.a.a_2.a().a(String.valueOf(name.charAt(0)).toUpperCase(), -7829368);

            x image = t.r(MainActivity.this)
                    .m("empty")
                    .p(new CircleImageTransform())
                    .n(drawable).j(p.NO_CACHE).k(q.NO_CACHE);

            image.g(iconImage);
        }

        // The role is appended in parentheses, so an empty role still shows "()" after the name.
        navUserName.setText(name + " (" + role + ")");

        navUserEmail.setText(email);

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.d(GravityCompat.START);

                Intent intent = new Intent(MainActivity.this, UpdateProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the ID line reloads the dashboard before the drawer call.
                loadDashboard();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.d(GravityCompat.START);

            }
        });

        if (!permissions.contains("collection") && accountType.equals("")) {

            // permissions is a comma-joined string that is checked with contains(), so any
            // substring counts as a match. For example, "view" becomes "view,collection" and then
            // "view,collection,expense". An empty string becomes ",collection,expense".
            permissions += ",collection";

            SharedPreferences session12 = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor ed = session12.edit();
            ed.putString("permission", permissions);
            // The widened permission string is persisted to appSession, so the next launch finds
            // "collection" and "expense" and appends nothing. This only happens while the session
            // "lib_id" is empty.
            ed.apply();
        }

        if (!permissions.contains("expense") && accountType.equals("")) {

            permissions += ",expense";

            SharedPreferences session12 = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor ed = session12.edit();
            ed.putString("permission", permissions);
            ed.apply();
        }

        if (!libName.isEmpty()) {

            // The ID line is keyed on libName but shows libraryId. For example, libraryId "12"
            // reads "GOLIB ID (GL-12)".
            dateText.setText("GOLIB ID (GL-" + libraryId + ")");

        } else {

            dateText.setText(getResources().getString(R.string.wlcm_to_golib));
        }

        headerView = findViewById(R.id.content);

        // The custom navigation icon and its drawer toggle click are installed only when a library
        // is selected.
        if (!libName.equals("")) {

            toolbar.setNavigationIcon(new b.a.l.a.d_2(this));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (drawerLayout.D(navigationView)) {
                        drawerLayout.f(navigationView);
                    } else {
                        drawerLayout.M(navigationView);
                    }
                }
            });
        }

        drawerLayout.setScrimColor(Color.TRANSPARENT); // make the scrim transparent

        drawerLayout.a(new DrawerLayout.g_2() {
            @Override
            public void d(View drawerView, float slideOffset) {
                // Scale the view based on current slide offset
                final float diffScaledOffset = -1.0F * slideOffset;
                // diffScaledOffset is the negated slide offset, so offsetScale works out to 1 +
                // slideOffset. The content grows as the drawer opens: 1.0 when closed, 1.5 at half
                // open and 2.0 when fully open.
                final float offsetScale = 1 - diffScaledOffset;
                headerView.setScaleX(offsetScale);
                headerView.setScaleY(offsetScale);

                // Translate the view, accounting for the scaled width
                final float xOffset = drawerView.getWidth() * slideOffset;
                final float xOffsetDiff = headerView.getWidth() * diffScaledOffset / 2;
                // Translation is the drawer's covered width plus half the header's growth. For
                // example, a 300 px drawer, a 1000 px header and slideOffset 0.5 give 150 - (-250)
                // = 400 px.
                final float xTranslation = xOffset - xOffsetDiff;
                headerView.setTranslationX(xTranslation);
            }

            @Override
            public void b(View drawerView) {
            }
        });

        bannerSlider = (SliderLayout) findViewById(R.id.top_slider);

        // Animation on caption of the viewpager card
        captionText = (TextView) findViewById(R.id.top_txtview);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        captionText.startAnimation(fadeInAnimation);
        // The slider caption repeats the library name and stays blank when none is selected.
        captionText.setText(libName);

        // Animation on second caption of the viewpager card
        secondText = (TextView) findViewById(R.id.second_txtview);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        secondText.startAnimation(bounceAnimation);

        addIcon = (ImageView) findViewById(R.id.iv_slidersetting);

        addIcon.setOnClickListener(new View.OnClickListener() {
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
        // Dashboard cards are laid out three per row.
        dashRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        cartBadgeText = (TextView) findViewById(R.id.cart_badgeno);
        cartBadgeText.setVisibility(View.GONE);
        contentLayout2.setVisibility(View.GONE);
        countLabel = (TextView) findViewById(R.id.whatsapp_badgeno);
        countLabel.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);

        //Define SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh re-fetches only the subscription data, not the full dashboard.
                // The spinner is cleared right after these calls return.
                fetchSubscriptionData(libraryId);
                updateFabVisibility();

                swipeRefresh.setRefreshing(false);

            }
        });

        // Load value in dashboard card from sharedpreferences
        SharedPreferences dashPreferences = getSharedPreferences("appDash", MODE_PRIVATE);
        // Cached dashboard counters are stored as strings and default to "0", so the cards show
        // zeros until fresh data arrives.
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
        creditMessage = dashPreferences.getString("dcrd_msg", "0");
        leftMessage = dashPreferences.getString("dlft_msg", "0");
        usedMessage = dashPreferences.getString("dusd_msg", "0");
        libraryCode = dashPreferences.getString("sliderType", "");

        // The slider source is chosen from the cached "sliderType" value, which is empty when
        // nothing has been stored yet.
        loadSliderImages(libraryCode);

        // The daily alarm is scheduled only when a library is selected.
        if (!libraryId.equals("")) {

            scheduleDailyAlarm();
        }

        // Check network availability and load dashboard
        if (!isNetworkAvailable()) {

            errorLayout.setVisibility(View.VISIBLE);
            fab.l();
            loadingGif.setVisibility(View.GONE);

        } else {

            errorLayout.setVisibility(View.GONE);

            //Check for application version
            try {

                // This is a second package lookup, here for versionCode, which is the value
                // checkAppVersion compares.
                int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                checkAppVersion(versionCode);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }

            // With no stored library name, the user is sent to library selection. Otherwise the
            // subscription is fetched for the stored libraryId.
            if (libName.equals("")) {

                selectLibrary(accountType);

            } else {

                updateFabVisibility();
                fetchSubscriptionData(libraryId);

                // Hide no organisation layout
                emptyLayout.setVisibility(View.GONE);

            }
        }

        // Handle the action passed in the launch intent
        if (getIntent().getExtras() != null) {

            Intent i = getIntent();
            String type = i.getStringExtra("act");

            if (type.equals("subscription")) {

                String msg = i.getStringExtra("msg");

                // The guard avoids showing a dialog on an activity that is already finishing. The
                // dialog is not cancelable, so only OK closes it.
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

                boolean responseStatus = checkDateRange(accountDate, subscriptionExpiry);

                if (!responseStatus) {

                    showUpgradeDialog();

                } else {

                    refreshOrgCount();

                    loadNotices();

                }

                FirebaseMessaging.f().u(true);

                SharedPreferences free = getSharedPreferences("selectedLib", MODE_PRIVATE);
                // This re-reads the same "user_Sub_ID" key that filled planName in onCreate, so
                // both hold the same value here.
                String status = free.getString("user_Sub_ID", "");

                // responseStatus is computed once and drives both the upgrade dialog and this
                // topic choice. An expired date wins over a stored plan ID, a non-empty plan ID
                // comes next, and demo is the fallback. Exactly one of the three names goes to y
                // in each branch, and the other two go to B.
                if (!responseStatus && !subscriptionExpiry.equalsIgnoreCase("")) {

                    FirebaseMessaging.f().y("expired");
                    FirebaseMessaging.f().B("subscribed");
                    FirebaseMessaging.f().B("demo");

                } else if (!status.equalsIgnoreCase("")) {

                    FirebaseMessaging.f().y("subscribed");
                    FirebaseMessaging.f().B("expired");
                    FirebaseMessaging.f().B("demo");

                } else {

                    FirebaseMessaging.f().y("demo");
                    FirebaseMessaging.f().B("expired");
                    FirebaseMessaging.f().B("subscribed");
                }

                //Get device token for application
                FirebaseMessaging.f().h()
                        .f(new c.d.b.b.n.f_2<String>() {
                            @Override
                            public void a(String token) {

                                // appUpdateUrl receives the messaging token only when this
                                // callback runs. checkForUpdate below receives whatever the field
                                // holds at the moment of that call.
                                appUpdateUrl = token;
                            }
                        });

                String macAddress = getWifiMacAddress();
                // The device info string has the form "App Version : <versionName> Device :
                // <device name>".
                String info = "App Version : " + appVersion + " Device : " + getDeviceName();
                checkForUpdate(pendingAction, macAddress, info, appUpdateUrl);

            }
        }

        // Code work for notice module
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noticeText.setSelected(true);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        noticeLayout.setVisibility(View.GONE);
        bannerImage = (ImageView) findViewById(R.id.iv_view_notice);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, ViewNotice.class);
                i.putExtra("for", "user");
                // The cast requires noticeList to be an ArrayList or null, otherwise the cast
                // throws. The banner image and the marquee text open the same notice screen with
                // identical extras.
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

                // The scroll handler does nothing while orgCount is 1 or less, which covers its
                // initial 0, or while a lib_id is stored.
                if (orgCount > 1 && accountType.equals("")) {

                    // Hide the FAB while scrolling down, show it while scrolling up
                    if (scrollY > oldScrollY) {

                        fab.l();

                    } else {

                        fab.t();

                    }
                }
            }
        });
    }

}
