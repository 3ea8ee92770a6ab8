package com.fenbevex.golibrary.dashborad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.e_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.b.a.r;
import c.b.a.u;
import c.b.a.w.p;
import c.i.b.t;
import com.google.android.gms.common.api.f_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.adapters.dashboard.DashboardAdapter.DashboardItemClickListener;
import com.fenbevex.golibrary.adapters.navmenu.NavMenuAdapter.NavMenuItemClickListener;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.sms.activity.SmsHistory;
import com.fenbevex.golibrary.whatsapp.WhatsappHistory;
import com.fenbevex.golibrary.window.ExitActivity;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends e_2 implements f_2.c_2, NavigationView.c_2 , NavMenuItemClickListener, DashboardItemClickListener {

    LinearLayout emptyLayout, updateLayout, noticeLayout;
    int orgCount = 0;
    String memberUid = "", libraryId = "", usedMessage, leftMessage, creditMessage;
    /**
     * This is the base price that every offer discount in showOfferPopup is calculated from.
     */
    double basePrice = 1999;
    List<String> noticeList;

    //Views
    TextView titleText, creditMsgView, emailText, leftMsgView, changesText;
    GifImageView loadingGif;
    SwipeRefreshLayout swipeRefresh;
    com.google.android.material.bottomsheet.a_2 bottomSheet;
    ProgressDialog progressDialog;

    private DrawerLayout drawerLayout;
    FloatingActionButton fab;


    private void selectLibrary(final String libId) {

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);

        JsonArrayRequest request1 = new JsonArrayRequest("https://api.app.example/api_v1/view_org.php",
                new c.b.a.p.b_2<JSONArray>() {
                    @Override
                    public void a(JSONArray response) {

                        // The count is the number of organisations the server returned for this
                        // member. It is stored as a string, so readers must parse it back.
                        orgCount = response.length();

                        SharedPreferences sharedPreferences1 = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                        edit1.putString("orgCount", String.valueOf(orgCount));
                        edit1.apply();

                        // An empty libId means no library is chosen yet, so the first organisation
                        // in the response becomes the selection. With an empty response,
                        // getJSONObject(0) throws and is caught, and nothing is stored.
                        if (libId.equals("")) {

                            for (int i1 = 0; i1 < 1; i1++) {
                                JSONObject obj = null;
                                try {
                                    obj = response.getJSONObject(i1);

                                    SharedPreferences.Editor _LibraryDetailArray
                                            = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                                    _LibraryDetailArray.putString("position",
                                            "0");
                                    _LibraryDetailArray.putString("libId", obj.getString("id"));
                                    _LibraryDetailArray.putString("libName", obj.getString("name"));
                                    _LibraryDetailArray.putString("libseats", obj.getString("m_seats"));
                                    _LibraryDetailArray.putString("sub_status", obj.getString("status"));
                                    _LibraryDetailArray.putString("plantype", obj.getString("plan_exp_type"));
                                    _LibraryDetailArray.putString("lib_country", obj.getString("country"));
                                    // A blank date or expiry_date is not written, and an editor
                                    // leaves keys it does not touch as they were, so the
                                    // previously stored value stays in place.
                                    if (!obj.getString("date").equals(""))
                                        _LibraryDetailArray.putString("libDate", obj.getString("date"));
                                    if (!obj.getString("expiry_date").equals(""))
                                        _LibraryDetailArray.putString("user_Sub_Expire",
                                                obj.getString("expiry_date"));
                                    _LibraryDetailArray.apply();


                                    // The activity is restarted with its own intent, and
                                    // animations are suppressed on both sides, so the screen
                                    // reloads against the new selection without a visible
                                    // transition.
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

                                    // Only the organisation whose id equals libId is stored. If no
                                    // row matches, the old selection stays and the activity is not
                                    // restarted.
                                    if (libId.equals(object.getString("id"))) {


                                        SharedPreferences.Editor _LibraryDetailArray
                                                = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                                        _LibraryDetailArray.putString("position",
                                                "0");
                                        _LibraryDetailArray.putString("libId", object.getString("id"));
                                        _LibraryDetailArray.putString("libName", object.getString("name"));
                                        _LibraryDetailArray.putString("libseats", object.getString("m_seats"));
                                        _LibraryDetailArray.putString("sub_status", object.getString("status"));
                                        _LibraryDetailArray.putString("plantype", object.getString("plan_exp_type"));
                                        _LibraryDetailArray.putString("lib_country", object.getString("country"));
                                        if (!object.getString("date").equals(""))
                                            _LibraryDetailArray.putString("libDate", object.getString("date"));
                                        if (!object.getString("expiry_date").equals(""))
                                            _LibraryDetailArray.putString("user_Sub_Expire",
                                                    object.getString("expiry_date"));
                                        _LibraryDetailArray.apply();
                                        _LibraryDetailArray.commit();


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
                        updateFabVisibility();
                    }
                }, new c.b.a.p.a_2() {
            @Override
            public void b(u error) {
                // When the organisation list cannot be fetched, the stored selection is wiped, so
                // no stale library survives. The empty state is then shown in place of the loader.
                SharedPreferences.Editor _LibraryDetailArray = getSharedPreferences("selectedLib", Context.MODE_PRIVATE).edit();
                _LibraryDetailArray.clear();
                _LibraryDetailArray.apply();
                emptyLayout.setVisibility(View.VISIBLE);
                loadingGif.setVisibility(View.GONE);

            }
        }, params);
        request1.h0(new c.b.a.e_2(500000, 1, 1));
        c.b.a.w.r.a(this).a(request1);

    }


    private void refreshOrgCount() {

        // When offline, no request is made and the stored count is left unchanged.
        if (isNetworkAvailable()) {

            Map<String, String> params = new HashMap<>();
            params.put("muid", memberUid);

            JsonArrayRequest request1 = new JsonArrayRequest("https://api.app.example/api_v1/view_org.php",
                    new c.b.a.p.b_2<JSONArray>() {
                        @Override
                        public void a(JSONArray response) {

                            orgCount = response.length();

                            SharedPreferences sharedPreferences1 = getSharedPreferences("orgCount", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                            edit1.putString("orgCount", String.valueOf(orgCount));
                            edit1.apply();

                            updateFabVisibility();
                        }
                    }, new c.b.a.p.a_2() {
                @Override
                public void b(u error) {
                    loadingGif.setVisibility(View.GONE);
                }
            }, params);
            request1.h0(new c.b.a.e_2(500000, 1, 1));
            c.b.a.w.r.a(this).a(request1);
        } else {
            fab.l();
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
                // Only the interface named wlan0 is read, in any letter case. Other interfaces are
                // skipped.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // An interface with no hardware address returns an empty string, not the
                    // default address.
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon. Negative bytes print
                    // unsigned, so -1 gives "FF" and {0x0A, -1} gives "0A:FF" once the trailing
                    // colon is removed.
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
        
        // Reached when no wlan0 interface exists or reading interfaces throws.
        return "02:00:00:00:00:00";
    }

     private void checkAppVersion(final int currentVersion) {

        // The update banner starts hidden and is shown again only when the server reports a
        // strictly newer, non-mandatory version.
        updateLayout.setVisibility(View.GONE);

        p request = new p(
                1,
                ApiConstants.APP_VERSION_URL,
                new c.b.a.p.b_2<String>() {
                    @Override
                    public void a(String response) {

                        // A response that isValidJson rejects is dropped silently, so no banner or
                        // dialog appears.
                        if (!isValidJson(response)) {
                            return;
                        }
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject result = parser.getJsonObject();
                        try {
                            // The server's flag is compared as the string "false", so any other
                            // value skips every branch. Type "1" is a version check, and any other
                            // type opens the maintenance dialog.
                            if (result.getString("error").equals("false")) {


                                if (result.getString("type").equals("1")) {

                                    int server_version = Integer.parseInt(result.getString("version"));
                                    // Only a server version greater than currentVersion acts. An
                                    // equal or older version does nothing.
                                    if (!String.valueOf(server_version).equals("") && server_version > currentVersion) {
                                            changesText.setText("" + result.getString("content"));

                                            // A mandatory update cannot be cancelled. The user
                                            // either opens the store listing for this package or
                                            // exits the app through "later".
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

                }, new c.b.a.p.a_2() {
            @Override
            public void b(u error) {

            }
        }) {
            @Override
            protected Map<String, String> L() {
                Map<String, String> map = new HashMap<>();
                // These two pairs are the only values this request supplies from L().
                map.put("type", "view");
                map.put("appid", "GoLib");
                return map;
            }
        };
        c.b.a.w.r.a(this).a(request);

    }

    private void loadNotices() {

        // The list is replaced before the request goes out, so earlier notices are gone even if
        // this request fails.
        noticeList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("type", "view_to");
        params.put("visible", "user");
        params.put("library_id", libraryId);

        JsonArrayRequest request1 = new JsonArrayRequest("https://api.app.example/api_v1/notice.php",
                new c.b.a.p.b_2<JSONArray>() {
                    @Override
                    public void a(JSONArray response) {

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object;
                            try {
                                object = response.getJSONObject(i);

                                // The notice area is shown once any row parses. An empty array
                                // leaves its visibility as it was, and only an error hides it.
                                noticeLayout.setVisibility(View.VISIBLE);

                                noticeList.add(object.getString("notice"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, new c.b.a.p.a_2() {
            @Override
            public void b(u error) {
                noticeLayout.setVisibility(View.GONE);
            }
        }, params);
        // The policy object here returns 500000 from both b() and c() and ignores the error passed
        // to a().
        request1.h0(new r() {
            @Override
            public void a(u error) {

            }

            @Override
            public int b() {
                return 500000;
            }

            @Override
            public int c() {
                 return 500000;
            }
        });
        c.b.a.w.r.a(this).a(request1);

    }

    private void handleSignInResult(com.google.android.gms.auth.api.signin.b_2 result) {
        if (result.b()) {
            handleDrawerToggle(true);
        } else {
            handleDrawerToggle(false);
        }
    }


    /**
     * This returns true only when endDate is strictly after startDate, so the same day gives
     * false. Both dates use yyyy-MM-dd, and any parse failure also gives false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "yyyy-MM-dd";

            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. parse also ignores text after a valid date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myFormatString);
            Date date1 = simpleDateFormat.parse(endDate);
            Date date2 = simpleDateFormat.parse(startDate);

            return date1.after(date2);
        } catch (Exception ignored) {
            return false;
        }
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that is treated as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    private void showSmsBottomSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_smsct, null);

        creditMsgView = view.findViewById(R.id.tv_creditmsg);
        leftMsgView = view.findViewById(R.id.tv_leftmsg);
        emailText = view.findViewById(R.id.tv_usedmsg);

        // Counts missing from appDash show as "0". emailText here displays the used-message count.
        SharedPreferences dash_appdt = getSharedPreferences("appDash", MODE_PRIVATE);
        creditMessage = dash_appdt.getString("dcrd_msg", "0");
        leftMessage = dash_appdt.getString("dlft_msg", "0");
        usedMessage = dash_appdt.getString("dusd_msg", "0");

        creditMsgView.setText(creditMessage);
        leftMsgView.setText(leftMessage);
        emailText.setText(usedMessage);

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

        // The field is assigned before show(). The button listeners read bottomSheet when clicked,
        // so they dismiss this newest sheet.
        bottomSheet = new com.google.android.material.bottomsheet.a_2(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    private void showWhatsappBottomSheet() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_whatsapp_msg, null);

        creditMsgView = view.findViewById(R.id.tv_creditmsg);
        leftMsgView = view.findViewById(R.id.tv_leftmsg);
        emailText = view.findViewById(R.id.tv_usedmsg);

        SharedPreferences dash_appdt = getSharedPreferences("appDash", MODE_PRIVATE);
        // WhatsApp counts use the _w_ variants of the SMS keys, in the same appDash file.
        creditMessage = dash_appdt.getString("dcrd_w_msg", "0");
        leftMessage = dash_appdt.getString("dlft_w_msg", "0");
        usedMessage = dash_appdt.getString("dusd_w_msg", "0");

        creditMsgView.setText(creditMessage);
        leftMsgView.setText(leftMessage);
        emailText.setText(usedMessage);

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

        bottomSheet = new com.google.android.material.bottomsheet.a_2(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }

    private void showOfferPopup(String offer_name, String c_code, String coupon_type, String coupon_value, String validity, String amount, final String coupon_image) {
        View confirmDialog = LayoutInflater.from(this).inflate(R.layout.popup_offer, null);
        Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(confirmDialog);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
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

        // The background image loads only for a real file name. null, the text "null" and empty
        // all keep the layout's default image.
        if (coupon_image != null) {
            if (!coupon_image.equals("null")) {
            if (!coupon_image.isEmpty()) {
                final String image_url = "http://crm.vendor.example/crm/upload/coupon/"+ coupon_image;
                c.i.b.x requestCreator = t.r(this).m(image_url);
                requestCreator.j(c.i.b.p.NO_CACHE);
                requestCreator.k(c.i.b.q.NO_CACHE);
                // When the loader calls a(), the drawable slider2 is loaded into the same view.
                requestCreator.h(backImage, new c.i.b.e_2() {
                    @Override
                    public void a() {
                        t.r(MainActivity.this)
                                .j(R.drawable.slider2)
                                .g(backImage);
                    }

                    @Override
                    public void b() {
                    }
                });
            }
        }
        }

        // A missing amount, an empty one or the literal text "null" counts as 0, so the percentage
        // branch below can always parse it.
        if (amount == null || amount.isEmpty() || amount.equals("null")) {
            amount = "0";
        }


        coupon_code.setText(c_code);

        startOfferCountdown(textDays, textHours, textMins,  validity,dialog);

        if (coupon_type.equalsIgnoreCase("percentage")) {

            flatAmt.setText(coupon_value + "%");
            // Percentage coupons take coupon_value percent of basePrice, and amount caps that
            // discount, with 0 meaning no cap. With basePrice 1999 and 10%, flatAm is 199.9:
            // amount 0 or 500 shows about Rs 1799.1, and amount 100 shows Rs 1899.0. A percentage
            // above 100 or an amount above basePrice shows the full Rs 1999.0.
            double flatAm = (basePrice * Double.valueOf(coupon_value)) / 100;
            if (flatAm > basePrice || Double.parseDouble(amount) > basePrice) {
                tvFAmt.setText("Rs " + basePrice);
            } else if (Double.valueOf(amount) > flatAm || Double.valueOf(amount) == 0) {
                tvFAmt.setText("Rs " + (basePrice - flatAm));
            } else {
                tvFAmt.setText("Rs " + (basePrice - Double.parseDouble(amount)));
            }

        } else {

            flatAmt.setText("" + "\u20B9" + coupon_value);
            // A flat coupon is taken straight off basePrice, so a value of 200 shows Rs 1799.0.
            // The value goes through Double.parseDouble, so it must be numeric.
            tvFAmt.setText("Rs " + (basePrice - Double.parseDouble(coupon_value)));

        }

        ImageView close = dialog.findViewById(R.id.close_Button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sub_Now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), com.fenbevex.golibrary.subscription.activity.Subscription.class);
                intent.putExtra("ref_type", "Gift");
                startActivity(intent);
            }
        });
    }


}
