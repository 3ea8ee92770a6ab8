/*
 * Shows the a_app_slider layout, and its done button marks the tour as seen before closing the
 * screen. The flag is the string "yes" under the key "seen" in the private "Slider" preferences.
 */
package com.fenbevex.golibrary.window;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;

/**
 * The app tour; "Got it" records it as seen in the "Slider" preferences and closes it.
 */
public class appSlider extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_slider);
        Button done = findViewById(R.id.btn_slider_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_PRIVATE keeps the file to this app; the value is a string, so any reader
                // must call getString, not getBoolean.
                SharedPreferences.Editor editor = getSharedPreferences("Slider", MODE_PRIVATE).edit();
                editor.putString("seen", "yes");
                // apply writes in the background, so finish runs without waiting for the disk; the
                // new value is visible in memory at once.
                editor.apply();
                finish();
            }
        });
    }
}
