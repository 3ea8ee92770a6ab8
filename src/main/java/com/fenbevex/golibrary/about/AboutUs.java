/*
 * Shows the about screen: it sets the layout and title, then fills the version label with the
 * versionName that the package manager reports for this app's own package.
 */
package com.fenbevex.golibrary.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;

/**
 * About the app: what it does and the installed version.
 */
public class AboutUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_us);
        setTitle(R.string.main_about_us);
        TextView version = findViewById(R.id.tv_about_version);
        // getPackageInfo declares a checked NameNotFoundException; if it is thrown, only a stack
        // trace is printed and the label keeps the text from the layout.
        try {
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
