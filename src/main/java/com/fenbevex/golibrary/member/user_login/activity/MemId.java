/*
 * Builds a read-only ID card from intent string extras. The extras are read through extra, so a
 * missing key shows as an empty string instead of null. The photo is loaded with Picasso from the
 * upload folder under BASE_URL and cropped by CircleImageTransform. The gender drawable serves as
 * the placeholder, and it is also the final image when there is no photo or the load fails. Up
 * navigation only finishes the screen.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Objects;

/**
 * The member's ID card, from the extras MemDash sends: photo (by gender when there is none), name,
 * member id, phone, plan with its type, and the membership period ("NA" when MemDash has no
 * stored expiry).
 */
public class MemId extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mem_id);
        // requireNonNull throws if the theme gives no action bar. The next line relies on that
        // same check.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.mem_id_card));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String gender = extra("gender");
        // Only "female", in any letter case, picks the female drawable. Any other value, including
        // a missing extra read as "", picks the male one.
        final int fallback = gender.equalsIgnoreCase("female") ? R.drawable.female_member : R.drawable.male_member;
        final ImageView photo = findViewById(R.id.iv_idcard_photo);
        String image = extra("image");
        if (image.isEmpty()) {
            photo.setImageResource(fallback);
        } else {
            // With image "p1.jpg", the request goes to BASE_URL followed by "upload/p1.jpg".
            Picasso.with(this).load(ApiConstants.BASE_URL + "upload/" + image).transform(new CircleImageTransform())
                    .placeholder(fallback).into(photo, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // A failed download leaves the gender drawable in place of the photo.
                    photo.setImageResource(fallback);
                }
            });
        }
        ((TextView) findViewById(R.id.tv_idcard_name)).setText(extra("name"));
        ((TextView) findViewById(R.id.tv_idcard_memid)).setText("Member ID: " + extra("mem_id"));
        ((TextView) findViewById(R.id.tv_idcard_phone)).setText("Phone: " + extra("phone"));
        ((TextView) findViewById(R.id.tv_idcard_plan)).setText("Plan: " + extra("plan_name") + " (" + extra("plan_type") + ")");
        ((TextView) findViewById(R.id.tv_idcard_valid)).setText("Valid: " + extra("start_date") + " to " + extra("end_date"));
    }

    /**
     * Returning "" keeps equalsIgnoreCase and the text concatenations free of null. A card opened
     * with no extras would read "Valid:  to ".
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
