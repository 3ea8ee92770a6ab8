/*
 * Startup screen that fades in the logo, checks connectivity and then routes to the right screen.
 * With no connection it shows a dialog whose Retry relaunches this activity. Otherwise
 * openNextScreen waits two seconds and picks the destination from two saved values, an admin
 * session uid and a member id, both read in onCreate before the check.
 */
package com.fenbevex.golibrary.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;

public class SplashActivity extends Activity {
    ImageView logoImage;
    String sessionUid,memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // A missing key reads as "", which openNextScreen treats as not logged in.
        SharedPreferences sharedPreferencesApp = getSharedPreferences("appSession", MODE_PRIVATE);
        sessionUid = sharedPreferencesApp.getString("uid", "");

        SharedPreferences sharedPreferencesMem = getSharedPreferences("memDetails", MODE_PRIVATE);
        memberId = sharedPreferencesMem.getString("member", "");

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.reset();
        logoImage = (ImageView) findViewById(R.id.img);
        logoImage.startAnimation(anim);
        RelativeLayout mDecorView = findViewById(R.id.mDecorView);
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
        } else {
            openNextScreen();
        }
    }

    private void showNoInternetDialog() {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle("Network Connection!!!")
                    .setMessage(getString(R.string.internet_unavailable))
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry finishes and restarts this activity with its own
                                    // intent, so onCreate runs the connectivity check again.
                                    finish();
                                    startActivity(getIntent());
                                }
                            })
                    .setNegativeButton("Later",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).show();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cmgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
        // A null network info means there is no active network and counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    private void openNextScreen() {
        Handler handler = new Handler(Looper.getMainLooper());
        // After 2000 ms the saved uid wins over the member id, so a device with both opens
        // MainActivity; with neither it goes to AppLogin. Each branch finishes the splash, so back
        // does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sessionUid.equals("")) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Only the admin branch adds the "act" extra.
                    intent.putExtra("act", "sp");
                    startActivity(intent);
                    finish();
                }else if(!memberId.equals("")){
                    Intent intent = new Intent(SplashActivity.this, MemDash.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(SplashActivity.this, AppLogin.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }
}
