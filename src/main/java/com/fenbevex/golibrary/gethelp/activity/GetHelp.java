package com.fenbevex.golibrary.gethelp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;

/**
 * Help page: how to get started with the app.
 */
public class GetHelp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_get_help);
        setTitle(R.string.main_need_help);
    }
}
