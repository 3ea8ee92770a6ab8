package com.fenbevex.golibrary.dashborad.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.home.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.home.menu.DashboardAdapter;
import com.fenbevex.golibrary.home.menu.DashboardItem;
import com.fenbevex.golibrary.home.menu.ExpandableMenuAdapter;
import com.fenbevex.golibrary.home.navmenu.NavMenuCallbacks;
import com.fenbevex.golibrary.home.navmenu.ThemeItem;
import com.fenbevex.golibrary.library.activity.AddLibNew;
import com.fenbevex.golibrary.organization.model.LibraryItem;
import com.fenbevex.golibrary.subscription.activity.Subscription;
import com.fenbevex.golibrary.subscription.extra.ZoomInLayoutManager;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.ExitActivity;
import com.fenbevex.golibrary.window.PromoItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Main dashboard screen. Handles clicks from the navigation drawer, the theme menu and the
 * dashboard items.
 */
public class MainActivity extends AppCompatActivity
        implements
        f_2.c_2,
        NavigationView.OnNavigationItemSelectedListener,
        NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener

{

    String accountType;
    HashMap<String, String> extraData;
    LinearLayout contentLayout;
    GifImageView loadingGif;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView addAction;
    ImageView selectLibAction;
    String libraryCode;
    RelativeLayout userProfileLayout;
    TextView memberNameText;
    RelativeLayout footerLayout;
    TextView emailText;
    FloatingActionButton fab;
    TextView mobileText;
    private DrawerLayout drawerLayout;
    BottomSheetDialog planBottomSheet;
    private NavigationView navigationView;
    Menu navMenu;
    List<ThemeItem> themeItems;
    MenuItem libraryMenuItem;
    NavMenuCallbacks themeAdapter;
    private View headerView;
    ZoomInLayoutManager zoomLayoutManager;
    TextView navUserName;
    TextView navSubtitle;
    TextView appNameText;
    TextView countLabel;
    ImageView addIcon;
    ImageView dimmerBoxIcon;
    LinearLayout actionLayout;
    LinearLayout dimmerBox;
    ProgressDialog progressDialog;
    TextView noticeText;
    String leftMessage;
    TextView dateText;
    List<String> noticeList;
    RelativeLayout contentLayout2;
    RecyclerView libraryRecycler;
    RecyclerView dashRecycler;
    BottomSheetDialog libraryBottomSheet;
    List<DashboardItem> dashboardItems;
    DashboardCallbacks libraryAdapter;
    DashboardAdapter dashboardAdapter;
    SliderLayout bannerSlider;
    private Animation fabOpenAnimation;
    TextView activePlanText;
    private Animation fabAnimation;
    TextView expiryText;
    ImageView bannerImage;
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
    String accountKey;
    List<PromoItem> promoApps;
    String currentPassword;
    String expiryDate;
    String allMembers = "";
    /**
     * Number of organizations loaded into the list below.
     */
    int orgCount = 0;
    String libName = "";
    String libraryId = "";
    String memberUid = "";
    String subscriptionOrderId = "";
    String planName = "";
    String paymentMode = "";
    String subscriptionExpiry = "";
    String subscriptionStatus = "";
    int retryCount = 0;
    String cachedStatus = "";
    /**
     * Starts empty and holds the organizations shown in the library switcher.
     */
    List<LibraryItem> organizations = new ArrayList<LibraryItem>();
    /**
     * Tracks whether the FAB menu is open. Any path that closes the library sheet has to reset it.
     */
    private Boolean fabExpanded = Boolean.FALSE;
    boolean isUpdateShown = false;
    double planPrice = 1999.0;
    String pendingAction = "";
    String appUpdateUrl = "";

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the system
     * request with code 1 and returns false, and the caller has to wait for the result before
     * using storage.
     */
    private boolean ensureStoragePermission() {
        // WRITE_EXTERNAL_STORAGE is both checked and requested here, whatever the local name says.
        int readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> needed = new ArrayList<>();
        if (readGranted != PackageManager.PERMISSION_GRANTED) {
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
        if (endDate.equals("")) {
            SharedPreferences spLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
            allMembers = spLib.getString("allMembers","0");
            // Integer.parseInt needs a plain integer string. The "0" default applies only when the
            // key is absent. With 24 members this returns true, with 25 it returns false.
            int totalMembers = Integer.parseInt(allMembers);
            if(totalMembers>=25){
                return false;
            }else {
                return true;
            }

        } else {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. Text that cannot be parsed at all returns false.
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

    private void openUrl(String url) {

        // The scheme is optional, and the host needs at least one dot. The pattern has no
        // case-insensitive flag, so uppercase letters in the host do not match.
        Pattern urlPattern = Pattern.compile(
                "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$"
        );
        // The pattern is anchored with ^ and $, so find() has to match the whole string. Text that
        // does not match is dropped without any message.
        boolean valid = urlPattern.matcher(url).find();
        if (valid) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

    }

    /**
     * Clears every stored preference group, then sends the user back to login.
     */
    private void logout() {
        SharedPreferences spLogin = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = spLogin.edit();
        // apply() writes in the background. The in-memory values are already empty by the time the
        // login screen starts.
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

        // Calling finish() after starting the login screen keeps Back from returning to this
        // screen with its old state.
        Intent intent = new Intent(MainActivity.this, AppLogin.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void openDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.d(GravityCompat.START);
    }

    /**
     * Shows the welcome points and the referral code. It cannot be dismissed outside its two
     * buttons.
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
                // Both buttons record show = "no" in appSession. Keep the two handlers in step.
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
     * Builds the library picker bottom sheet. It is not cancelable, so only the cancel button
     * closes it.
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
                // Closing the sheet also plays the FAB animation and marks the FAB as collapsed,
                // so its state stays in sync with the sheet.
                libraryBottomSheet.dismiss();
                fab.startAnimation(fabAnimation);
                fabExpanded = false;

            }
        });

        // The sheet is assigned here, after loadOrganizations() has already been called. The
        // cancel listener only reads it on a click.
        libraryBottomSheet = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
        libraryBottomSheet.setContentView(view);

        libraryBottomSheet.setCancelable(false);
        libraryBottomSheet.show();
    }

    /**
     * Offers a move to Subscription. Cancel only closes the dialog.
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
     * Skipped while finishing, because a dialog cannot be shown over an activity that is going
     * away.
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
     * Points to this app's own store page, built from the runtime package name.
     */
    private void showUpdateDialog() {
        // Skipped while finishing, as with the rate dialog.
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
     * Asks the server whether the account given by the "id" parameter is still valid, and logs out
     * on refusal, suspension or key mismatch.
     */
    private void checkAccountStatus(String account) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://www.members-portal.example/api_v1/disable_acc.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject responseJsonObject = new JsonResponseParser(response).parse();
                JSONObject obj = responseJsonObject;
                try {
                    String err = obj.has("error") ? obj.getString("error") : "";
                    // Anything other than the exact string "false" ends the session, including a
                    // missing "error" key.
                    if (err.equals("false")) {
                        SharedPreferences spLogin = getSharedPreferences("appSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spLogin.edit();
                        // The server key is saved only when no key is held yet. A stored key is
                        // never overwritten here, so a later change on the server shows up as a
                        // mismatch below.
                        editor.putString("cPassword", currentPassword.isEmpty() ? obj.getString("ukey") : currentPassword);
                        editor.apply();
                        SharedPreferences spSession = getSharedPreferences("appSession", MODE_PRIVATE);
                        // Reads back the value just written so that currentPassword holds the key
                        // the comparison below uses.
                        currentPassword = spSession.getString("cPassword", "");
                        String suspend = obj.has("suspend") ? obj.getString("suspend").trim() : "0";
                        String remoteUkey = obj.has("ukey") ? obj.getString("ukey") : "";
                        // The session ends if the account is suspended (any value other than "0")
                        // or the server key no longer matches the stored one, compared
                        // case-insensitively. A missing "suspend" counts as "0", but a missing
                        // "ukey" compares as empty and so ends any session that has a stored key.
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
        // Each attempt waits up to 50000 ms for a response.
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
            public void retry(VolleyError volleyError) {

            }
        });
        Volley.newRequestQueue(MainActivity.this).add(stringRequest);
    }

    /**
     * Shows the confirm dialog for leaving the app or logging out, with an optional promoted app.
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
            // nextInt(size) returns 0 to size-1. With the eight apps listed, the index is 0 to 7,
            // so every entry can be picked.
            int index = new Random().nextInt(maxIndex - minIndex) + minIndex;
            tv_app_name.setText("" + promoApps.get(index).getTitle());
            iv_banner.setImageResource(promoApps.get(index).getBannerRes());
            iv_logo.setImageResource(promoApps.get(index).getLogoRes());
            // The install button opens this URL. The value is set only on this branch.
            appUpdateUrl = promoApps.get(index).getUrl();

        }
        // Any value other than "exit" makes this a logout dialog.
        if (fromIntent.equals("exit")) {
            tv_title.setText(getResources().getString(R.string.sure_want_to_quit));
        } else {
            tv_title.setText(getResources().getString(R.string.sure_want_to_logout));
        }

        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromIntent.equals("exit")) {

                    ExitActivity.exitApp(MainActivity.this);
                } else {
                    logout();
                }

            }
        });
        ll_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appUpdateUrl)));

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
     * Reads the installed versionName and passes it to VersionCheckTask, which runs the check.
     */
    private void checkAppVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packageInfo stays null if the lookup above throws.
        String version = packageInfo.versionName;
        new VersionCheckTask(version, MainActivity.this).execute();
    }


}
