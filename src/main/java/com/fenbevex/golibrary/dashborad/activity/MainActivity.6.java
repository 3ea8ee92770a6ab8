package com.fenbevex.golibrary.dashborad.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.library.model.LibraryItem;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.ui.dashboard.DashboardCallbacks;
import com.fenbevex.golibrary.ui.navmenu.NavMenuCallbacks;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements f_2.c_2, NavigationView.OnNavigationItemSelectedListener, NavMenuCallbacks.NavMenuItemClickListener, DashboardCallbacks.DashboardItemClickListener {
    TextView appNameText;
    FloatingActionButton fab;
    MenuItem libraryMenuItem;
    TextView headerText;
    TextView dateText;
    ProgressDialog progressDialog;
    com.google.android.material.bottomsheet.a_2 libraryBottomSheet;
    TextView captionText;
    private Animation fabAnimation;
    LinearLayout expiryBanner;
    TextView counterText;
    SwipeRefreshLayout swipeRefresh;
    String libName = "";
    String libraryId = "";
    String subscriptionExpiry = "";
    int retryCount = 0;
    String subscriptionStatus = "";
    private Boolean fabExpanded = false;
    String cachedStatus = "";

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
        counterText.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(new Date());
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
        final Long ts = tsLong;
        new CountDownTimer(ts, 1000) {
            public void onTick(long millisUntilFinished) {
                hourTV.setText(f.format(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                minTV.setText(f.format(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                sTV.setText(f.format(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                counterText.setText(hourTV.getText().toString() + ":" + minTV.getText().toString() + ":" + sTV.getText().toString());
            }

            public void onFinish() {
                hourTV.setText("00");
                minTV.setText("00");
                sTV.setText("00");
                counterText.setText(hourTV.getText().toString() + ":" + minTV.getText().toString() + ":" + sTV.getText().toString());
                dialog.dismiss();
                expiryBanner.setVisibility(View.GONE);
                AddMember.showMessage(MainActivity.this, "Sorry, Offer Time Closed", "i");
            }
        }.start();
    }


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

    @Override
    public void setSelectedTheme(String themeId, String viewType) {
        retryCount = Integer.parseInt(themeId);
    }

    public void updateSubscription(final String subProId,final String orderId,final String libraryId,final String expiryDate,final String payMode,final String status){
        final ProgressDialog dialog=new ProgressDialog(MainActivity.this);
        dialog.show();
        Request<String> request=new StringRequest(Request.Method.POST, "https://www.seatdesk.example/api_v1/update_subs_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                JSONObject responseObject=new JsonResponseParser(response).getJsonObject();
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
            public void retry(VolleyError error) {

            }
        });
        Volley.newRequestQueue(MainActivity.this).add(request);
    }
    @Override
    public void onLibrarySelected(LibraryItem item, int pos) {
        libraryBottomSheet.dismiss();
        fab.startAnimation(fabAnimation);
        fabExpanded = false;
        if (item.getLibName().equals(libName)) {
            SharedPreferences.Editor preferences = getSharedPreferences("stViewType", 0).edit();
            preferences.clear();
            preferences.apply();
        } else {
            if (!item.getLibName().equals("All Libraries")) {
                SharedPreferences.Editor shedpref = getSharedPreferences("stViewType", 0).edit();
                shedpref.clear();
                shedpref.apply();
                SharedPreferences preferences = getSharedPreferences("selectedLib", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("position", String.valueOf(pos));
                editor.putString("libId", String.valueOf(item.getLibId()));
                editor.putString("libseats", String.valueOf(item.getLibSeats()));
                editor.putString("libName", String.valueOf(item.getLibName()));
                editor.putString("plantype", item.getPlanType());
                editor.putString("libDate", String.valueOf(item.getLibDate()));
                editor.putString("user_Sub_Expire", String.valueOf(item.getUserSubExpire()));
                editor.putString("sTheme", String.valueOf(retryCount));
                editor.putString("sub_status", item.getSubStatus());
                editor.apply();
                libName = String.valueOf(item.getLibName());
                libraryId = String.valueOf(item.getLibId());
                String.valueOf(item.getLibDate());
                subscriptionExpiry = String.valueOf(item.getUserSubExpire());
                libraryId = String.valueOf(item.getLibId());
                subscriptionExpiry = String.valueOf(item.getUserSubExpire());
                subscriptionStatus = item.getSubStatus();
                dateText.setText("GOLIB ID (GL-" + libraryId + ")");
                appNameText.setText(libName);
                captionText.setText(libName);
                fetchSubscriptionData(libraryId);
            } else {
                appNameText.setText(item.getLibName());
                libraryMenuItem.setTitle(item.getLibName());
                dateText.setText(item.getLibName());
                SharedPreferences selectedLib = getSharedPreferences("selectedLib", 0);
                SharedPreferences.Editor editor = selectedLib.edit();
                editor.putString("libName", String.valueOf(item.getLibName()));
                editor.apply();
                libName = selectedLib.getString("libName", "");
                appNameText.setText(libName);
                captionText.setText(libName);
                SharedPreferences.Editor preferences = getSharedPreferences("stViewType", 0).edit();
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
            com.google.android.gms.auth.api.signin.b_2 result = c.d.b.b.a.a.a_2.f.b(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.C(GravityCompat.START)) {
            drawerLayout.d(GravityCompat.START);
        } else if (fabExpanded == true) {
            fab.startAnimation(fabAnimation);
            fabExpanded = false;
        } else {
            showExitDialog("exit");
        }
    }
}
