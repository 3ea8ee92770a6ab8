/*
 * Shows the frequently asked questions screen by inflating the a_faq layout and setting the
 * main_faq string as its title.
 */
package com.fenbevex.golibrary.faq;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;

/**
 * Frequently asked questions.
 */
public class FAQ extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_faq);
        setTitle(R.string.main_faq);
    }
}
