/*
 * Shows a list of notice strings taken from the launching intent, or an empty-state message when
 * there are none; the layout holds both views and the branch below decides which of them is shown.
 */
package com.fenbevex.golibrary.notice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;

import java.util.ArrayList;

/**
 * Shows the notices it is given as the extra "message" (for "user" or "member").
 */
public class ViewNotice extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view_notice);
        setTitle(R.string.main_notices);
        ArrayList<String> notices = getIntent().getStringArrayListExtra("message");
        ListView list = findViewById(R.id.lv_notice);
        TextView empty = findViewById(R.id.tv_no_notice);
        // A missing extra yields null, so a null list and an empty list both show the placeholder
        // instead of an empty list.
        if (notices == null || notices.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            // Each string fills tv_notice_text inside one item_notice row, in list order.
            list.setAdapter(new ArrayAdapter<>(this, R.layout.item_notice, R.id.tv_notice_text, notices));
        }
    }
}
