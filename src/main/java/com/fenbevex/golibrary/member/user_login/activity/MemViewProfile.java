/*
 * Shows the logged-in member's profile from values passed in the launching Intent, and lets the
 * member change their password. onCreate reads the extras into fields and calls populateProfile to
 * fill the text views and load the photo. It then wires the change-password button, whose handler
 * checks the two inputs and stores the new password in a field; updatePassword's request reads
 * that field when Volley builds the POST body. The member id sent with the request comes from the
 * "memDetails" preferences. The action bar menu opens the attendance QR and attendance history
 * screens, and camera permission is requested on open if not yet granted.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values live in fields rather than locals because populateProfile and the Picasso error
 * callback read gender and imagePath after onCreate has read them.
 */
public class MemViewProfile extends AppCompatActivity {

    TextView mobileView,  emailView, workplaceView, genderView, homeView, dobView, addressView, memberIdView, seatNoView, newPasswordView, confirmPasswordView,admissionDateView;
    ImageView userImage;
    TextView nameView;
    TextView courseView;
    TextView anniversaryView;
    Button changePasswordButton;
    /**
     * File name under the server's "upload/" folder; an empty string means there is no photo, and
     * a drawable chosen by gender is shown instead.
     */
    String imagePath;
    ProgressDialog progressDialog;
    String course = "";
    String anniversary = "";
    String memId = "";
    String name = "";
    String admissionDate = "";
    String address = "";
    String dob = "";
    String email = "";
    String phone = "";
    String home = "";
    String gender = "";
    String institute = "";
    String seatNo = "";
    /**
     * Written by the button handler just before updatePassword runs, and read later by getParams,
     * so it must hold the new value before the request is queued.
     */
    String password = "";
    /**
     * Member id from the "memDetails" preferences, an empty string if none is stored; sent as the
     * "edit" parameter to pick whose password changes.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_mem_view_profile);

        userId = getSharedPreferences("memDetails", MODE_PRIVATE).getString("id", "");

        // Set title for action bar
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.m_prfl));

        // Initialize views
        memberIdView = findViewById(R.id.tv_mid);
        nameView = findViewById(R.id.tw_uName);
        admissionDateView=findViewById(R.id.tw_uAdmissionDate);
        addressView = findViewById(R.id.tw_uAddress);
        dobView = findViewById(R.id.tw_uDOB);
        emailView = findViewById(R.id.tw_uEmail);
        mobileView = findViewById(R.id.tw_uMobile);
        homeView = findViewById(R.id.tw_uHome);
        genderView = findViewById(R.id.tw_uGender);
        workplaceView = findViewById(R.id.tw_uPlace_of_Work);
        courseView = findViewById(R.id.tw_uCourse);
        anniversaryView = findViewById(R.id.tw_uAnniversary);
        seatNoView = findViewById(R.id.tw_useat_no);

        // Initialize ImageView
        userImage = findViewById(R.id.userimg);

        // Each extra is null when the launching Intent did not supply it; populateProfile calls
        // equals on gender and imagePath, so those two must be present.
        course = getIntent().getStringExtra("course");
        anniversary = getIntent().getStringExtra("w_anniversary");
        memId = getIntent().getStringExtra("mem_id");
        name = getIntent().getStringExtra("name");
        admissionDate = getIntent().getStringExtra("admission_date");
        address = getIntent().getStringExtra("address");
        dob = getIntent().getStringExtra("dob");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        home = getIntent().getStringExtra("home");
        gender = getIntent().getStringExtra("gender");
        institute = getIntent().getStringExtra("institute");
        imagePath = getIntent().getStringExtra("image");
        seatNo = getIntent().getStringExtra("seat_no");;
        String seatId = getIntent().getStringExtra("seat_id");
        String planId = getIntent().getStringExtra("plan_id");
        String mid = getIntent().getStringExtra("mid");
        String muid = getIntent().getStringExtra("muid");
        String libraryId = getIntent().getStringExtra("lib_id");

        // Must run after both the view lookups and the extras above, since it writes the extras
        // into those views.
        populateProfile();

        newPasswordView=findViewById(R.id.et_newpwd);
        confirmPasswordView=findViewById(R.id.et_cnfpwd);
        changePasswordButton=findViewById(R.id.btn_changepwd);

        // The checks run in order and stop at the first failure: empty new password, then empty
        // confirmation, then mismatch; only two non-empty, equal values send the request. Example:
        // "abc" and "abd" pass the first two checks and fail the third.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = newPasswordView.getText().toString();
                String confirmPassword = confirmPasswordView.getText().toString();

                if (TextUtils.isEmpty(password)) {
                    AddMember.showMessage(MemViewProfile.this, getResources().getString(R.string.enter_password),"e");
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    AddMember.showMessage(MemViewProfile.this, getResources().getString(R.string.re_enter_password),"e");
                } else if (!password.equals(confirmPassword)) {
                    AddMember.showMessage(MemViewProfile.this, getResources().getString(R.string.pswrd_not_match),"e");
                } else {
                    updatePassword();
                }
            }
        });

        // Request camera permission if not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 201 is the request code matched in onRequestPermissionsResult; a denial only shows a
            // message, and the profile screen stays usable.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 201);
        }
    }

    /**
     * Copies the stored fields into the views, then picks the photo source: the server image when
     * a path exists, otherwise a local drawable.
     */
    private void populateProfile() {
        // Populate UI with user data
        courseView.setText(""+course);
        memberIdView.setText(""+memId);
        nameView.setText(""+name);
        admissionDateView.setText(""+admissionDate);
        addressView.setText(""+address);
        dobView.setText(""+dob);
        emailView.setText(""+email);
        mobileView.setText(""+phone);
        homeView.setText(""+home);
        seatNoView.setText(""+seatNo);
        workplaceView.setText(""+institute);
        anniversaryView.setText(""+anniversary);

        // Matched ignoring case, so "Male" or "MALE" also match; any other value leaves the gender
        // view showing its layout text.
        if(gender.equalsIgnoreCase("male")){
            genderView.setText(getResources().getString(R.string.male));
        }
        else if(gender.equalsIgnoreCase("female")){

            genderView.setText(getResources().getString(R.string.female));
        }

        // Load user image
        if (!imagePath.equals("")) {
            // Example: an imagePath of "p1.jpg" gives BASE_URL followed by "upload/p1.jpg".
            String url = ApiConstants.BASE_URL + "upload/" + imagePath;

            Picasso.with(MemViewProfile.this).load(url)
                    .transform(new CircleImageTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.male_member)
                    .into(userImage, new Callback() {
                        @Override
                        public void onError() {
                            if (gender.equalsIgnoreCase("male")){
                                Picasso.with(MemViewProfile.this).load(R.drawable.male_member).transform(new CircleImageTransform()).into(userImage);
                            }
                            else if (gender.equalsIgnoreCase("female")){
                                Picasso.with(MemViewProfile.this).load(R.drawable.female_member).transform(new CircleImageTransform()).into(userImage);
                            }
                            else {
                                Picasso.with(MemViewProfile.this).load(R.drawable.male_member).transform(new CircleImageTransform()).into(userImage);
                            }
                        }


                        @Override
                        public void onSuccess() {

                        }
                    });
        }
        else {
            // Same gender-based choice as the error callback, used here because no path was
            // supplied, so no download is attempted.
            if (gender.equalsIgnoreCase("male")){
                Picasso.with(MemViewProfile.this).load(R.drawable.male_member).transform(new CircleImageTransform()).into(userImage);
            }
            else if (gender.equalsIgnoreCase("female")){
                Picasso.with(MemViewProfile.this).load(R.drawable.female_member).transform(new CircleImageTransform()).into(userImage);
            }
            else {
                Picasso.with(MemViewProfile.this).load(R.drawable.male_member).transform(new CircleImageTransform()).into(userImage);
            }
        }
    }


    /**
     * Of the three items in menu_qr, the QR and history items are shown and the print QR item is
     * hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_qr, menu);

        MenuItem item = menu.findItem(R.id.menu_showqr);
        MenuItem printqr = menu.findItem(R.id.menu_printqr);
        MenuItem history = menu.findItem(R.id.menu_ahistory);

        item.setVisible(true);
        printqr.setVisible(false);
        history.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, and so do items not listed, so the activity reports every
        // menu selection as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;

            case R.id.menu_showqr:
            Intent intent = new Intent(getBaseContext(), MarkAttandance.class);
            startActivity(intent);
            break;
            case R.id.menu_ahistory:
                    Intent historyIntent = new Intent(getBaseContext(), MemAttendenceHistory.class);
                    historyIntent.putExtra("aData", "");
                    startActivity(historyIntent);
                    break;

        }
        return true;

    }
    // Handle permission request result

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions, int[] grantResults) {
        // Only code 201, the camera request from onCreate, is handled; an empty grantResults
        // array, as when the request is interrupted, counts as a denial.
        if (requestCode == 201) {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            } else {
                // Permission denied
                AddMember.showMessage(MemViewProfile.this,"Permission Denied","i");

            }
        }
    }

    /**
     * Shows a progress dialog, POSTs the member id and new password to update_password.php, and
     * shows the server's "msg"; the dialog is dismissed on success, on a JSON error and on a
     * network error.
     */
    private void updatePassword() {
        // Display progress dialog
        progressDialog = new ProgressDialog(MemViewProfile.this);
        progressDialog.setTitle(getResources().getString(R.string.updtng_pswrd));
        progressDialog.show();

        String Request_URL = ApiConstants.BASE_URL + "api_v1/update_password.php";

        // Create a Volley request to update the password
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Request_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The input fields are cleared whatever the server answers, so a rejected
                        // password must be typed again.
                        progressDialog.dismiss();
                        // Clear input fields
                        newPasswordView.setText("");
                        confirmPasswordView.setText("");


                        // Parse JSON response from server
                        JSONObject json = new JsonResponseParser(response).parse();
                        try {
                            // "error" is compared as the string "false"; any other value,
                            // including "true", shows the server message as an error.
                            if (json.getString("error").equals("false")) {
                                // Show success message
                                String msgg = json.getString("msg");
                                AddMember.showMessage(MemViewProfile.this, msgg,"s");
                            } else {
                                // Show error message
                                String msgg = json.getString("msg");
                                AddMember.showMessage(MemViewProfile.this, msgg,"e");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace(); // Handle JSON parsing error
                            AddMember.showMessage(MemViewProfile.this, "Unable to read server response","e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismiss progress dialog if request fails
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Request parameters
                Map<String, String> params = new HashMap<>();
                params.put("edit", userId); // ID of the user whose password is being updated
                params.put("password", password); // New password entered by the user
                params.put("type", "member");

                return params;
            }
        };

        // Set the retry policy
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50000 ms before timing out.
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing here makes Volley give up after the first timeout or failure and pass
                // the error straight to onErrorResponse.
                throw error;
            }
        });

        // Add the request to the Volley queue
        ScreenQueue.of(MemViewProfile.this).add(stringRequest);
    }
}
