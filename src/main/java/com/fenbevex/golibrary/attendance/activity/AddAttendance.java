/*
 * Android screen that marks attendance for one member or staff person on a chosen date. On
 * creation it reads the session and library ids from shared preferences, defaults to live members,
 * and loads matching people from the server into a searchable spinner. Two radio groups reload
 * that list whenever the category changes. Three parallel lists back the spinner: index 0 is a
 * prompt with an empty id, and a selection copies the name, id and phone at that index into
 * fields. Submit posts the chosen id, the date text, the current time and the session ids, then
 * shows a success dialog or the server's error message.
 */
package com.fenbevex.golibrary.attendance.activity;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAttendance extends AppCompatActivity {

    TextView attendanceDateText;
    /**
     * Parallel to userPhones and displayNames: one index describes one person in all three lists,
     * and index 0 is the prompt entry.
     */
    List<String> userIds;
    List<String> userPhones;
    List<String> displayNames;
    CustomSearchableSpinner userSpinner;
    ArrayAdapter<String> spinnerAdapter;
    Button submitButton;
    ProgressDialog progressDialog;
    RadioGroup attendanceTypeGroup;
    RadioGroup memberTypeGroup;
    RadioButton memberRadioButton;
    RadioButton liveMemberRadioButton;
    /**
     * Stays empty until onCreate copies the "uid" session value here; it is sent as "log_by".
     */
    String logByUid = "";
    String memberUid = "";
    String libraryId = "";
    /**
     * Takes "member_live", "member_expired" or "staff"; loadUsers and submitAttendance branch on
     * it with case-insensitive comparisons.
     */
    String attendanceType = "member_live";
    String selectedPhone;
    /**
     * An empty value means the prompt or nothing is selected, and the submit handler refuses to
     * send in that case.
     */
    String selectedUserId = "";
    /**
     * Copied from the date text view only when submit is clicked, so a date written there by the
     * picker is what gets sent.
     */
    String attendanceDate = "";
    String selectedUserName;

    //Sends the attendance of the selected person to the server


    private void submitAttendance(final String name, final String type) {
        // The time is captured once, before the request is built, so getParams and the success
        // dialog both use the same value, for example "14:05:09".
        long millis=System.currentTimeMillis();
        final String time = new SimpleDateFormat("HH:mm:ss").format(millis);

        // A new dialog replaces the field's previous reference, and both listeners below dismiss
        // this one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.mrkng));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_attendance.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String s) {

                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonResponseParser(s).parse();
                        try {
                            // The server's "error" field is compared as the string "false"; any
                            // other value is treated as failure and "error_msg" is shown.
                            if (jsonObject.getString("error").equals("false")) {
                                showSuccessDialog(name, time);
                            } else {
                                final String message = jsonObject.getString("error_msg");
                                AddMember.showMessage(AddAttendance.this, message, "e");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(AddAttendance.this, "Attendance could not be marked. Please try again.", "e");
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        AddMember.showMessage(AddAttendance.this, "Attendance could not be marked. Please try again.", "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The id sent here is the staff or member id taken from userIds at the selected
                // spinner position.
                params.put("punchingcode", selectedUserId);
                params.put("date", attendanceDate);
                params.put("time", time);
                // Live and expired members both go as "member"; only the staff category sends
                // "staff".
                if (type.equalsIgnoreCase("staff"))
                    params.put("type", "staff");
                else
                    params.put("type", "member");
                params.put("muid", memberUid);
                params.put("library_id", libraryId);
                params.put("log_by", logByUid);
                return params;
            }
        };
        // Each attempt waits up to 50000 ms, and retry rethrows the error, so the first timeout or
        // failure goes straight to the error listener with no further attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        ScreenQueue.of(AddAttendance.this).add(stringRequest);
    }


    /**
     * Rebuilds the spinner for one category: it picks the endpoint and filters from the type,
     * posts them, and fills the three lists in the callbacks.
     */
    private void loadUsers(final String type) {
        // Closes any dialog from an earlier load or submit so overlapping loads do not leave one
        // showing.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Asks the queue to cancel requests carrying the tag set below, so a stale list cannot
        // arrive after a quick category switch.
        ScreenQueue.of(AddAttendance.this).cancelAll("loadUsers");
        // Fresh lists are assigned before the request is sent, and the callbacks fill these new
        // instances.
        displayNames = new ArrayList<>();
        userIds = new ArrayList<>();
        userPhones = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        String API = "";
        if (type.equalsIgnoreCase("staff")) {
            API = ApiConstants.BASE_URL + "api_v1/view_user.php";
        } else {
            API = ApiConstants.BASE_URL + "api_v1/view_member.php";
            // For "member_live" the checked live button decides the filter. For example, after
            // staff then member is picked while "expiry" is still checked, the type is
            // "member_live" but "expired" is sent.
            if (type.equalsIgnoreCase("member_live")) {
                if (liveMemberRadioButton.isChecked()) {
                    map.put("type", "live");
                } else {
                    map.put("type", "expired");
                }
            } else if (type.equalsIgnoreCase("member_expired")) {
                map.put("type", "expired");
            }
        }
        // The member uid and library id are sent for every category, including staff.
        map.put("muid", memberUid);
        map.put("library_id", libraryId);
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(API,
                new Response.Listener<JSONArray>() {
                    @Override

                    public void onResponse(JSONArray response) {
                        JSONObject jsonObject;
                        progressDialog.dismiss();
                        // The prompt goes first so that it sits at index 0, and the spinner title
                        // uses the same text.
                        if (type.equalsIgnoreCase("staff")) {
                            displayNames.add(getResources().getString(R.string.slct_stf));
                            userSpinner.setTitle(getResources().getString(R.string.slct_stf));
                        } else if (type.equalsIgnoreCase("member_live")) {
                            if (liveMemberRadioButton.isChecked()) {
                                displayNames.add(getResources().getString(R.string.slct_live_mmbr));
                                userSpinner.setTitle(getResources().getString(R.string.slct_live_mmbr));
                            } else {
                                displayNames.add(getResources().getString(R.string.slct_exp_mem));
                                userSpinner.setTitle(getResources().getString(R.string.slct_exp_mem));
                            }
                        } else if (type.equalsIgnoreCase("member_expired")) {
                            displayNames.add(getResources().getString(R.string.slct_exp_mem));
                            userSpinner.setTitle(getResources().getString(R.string.slct_exp_mem));
                        }
                        // Empty id and phone for the prompt entry at position 0
                        userIds.add("");
                        userPhones.add("");
                        // Staff objects use "name", "id" and "phone_no". Member objects show
                        // "member_name" with "mem_id" in brackets; for example, "A" and "12"
                        // become "A (12)".
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                jsonObject = response.getJSONObject(i);
                                if (type.equalsIgnoreCase("staff")) {
                                    String name = jsonObject.getString("name");
                                    String id = jsonObject.getString("id");
                                    String phone = jsonObject.getString("phone_no");
                                    displayNames.add(name);
                                    userIds.add(id);
                                    userPhones.add(phone);
                                } else {
                                    String name = jsonObject.getString("member_name") + " (" + jsonObject.getString("mem_id") + ")";
                                    String id = jsonObject.getString("id");
                                    String phone = jsonObject.getString("cell_phone");
                                    displayNames.add(name);
                                    userIds.add(id);
                                    userPhones.add(phone);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }

                        // The adapter is built only after the loop, so the spinner shows the
                        // complete list at once.
                        spinnerAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, displayNames);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        userSpinner.setAdapter(spinnerAdapter);
                        // The selection listener is attached only after a successful load.
                        setSpinnerItemListener();

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner gets only a prompt entry with an empty id, so
                        // submit stays blocked until a load succeeds.
                        progressDialog.dismiss();
                        if (type.equalsIgnoreCase("staff")) {
                            displayNames.add(getResources().getString(R.string.slct_stf));
                            userSpinner.setTitle(getResources().getString(R.string.slct_stf));
                        } else {
                            displayNames.add(getResources().getString(R.string.slct_mmbr));
                            userSpinner.setTitle(getResources().getString(R.string.slct_mmbr));
                        }
                        userIds.add("");
                        userPhones.add("");
                        spinnerAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, displayNames);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        userSpinner.setAdapter(spinnerAdapter);

                    }
                }, map);
        // Allows 500000 ms for the list to arrive; retry rethrows, so Volley makes no second
        // attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            public int getCurrentTimeout() {
                return 500000;
            }
        });

        // This tag is what the cancelAll call at the start of the next load matches.
        jsonArrayRequest.setTag("loadUsers");
        ScreenQueue.of(AddAttendance.this).add(jsonArrayRequest);
    }

    /**
     * Copies the name, id and phone at the chosen position into fields. This relies on the three
     * lists having equal length and order; position 0 yields an empty id.
     */
    private void setSpinnerItemListener() {
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUserName = displayNames.get(position);
                selectedUserId = userIds.get(position);
                selectedPhone = userPhones.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Shows the person's name as the title and the marked time appended to a localized message.
     */
    private void showSuccessDialog(final String name, final String time) {
        // Skipped when the activity is finishing, because showing a dialog on a closing window can
        // fail.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddAttendance.this, R.style.MyDialogTheme);
            builder.setTitle(name);
            builder.setMessage(getResources().getString(R.string.atn_mrkd) + time);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // Only the OK button closes the dialog, and it does nothing else.
            builder.setCancelable(false);
            builder.show();

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       ActivityHelper.setup(this,"");
        setContentView(R.layout.a_add_attendance);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getResources().getString(R.string.mrk_atten));
        // The "appSession" preferences supply the logged-in uid and the muid; both default to
        // empty strings if absent.
        SharedPreferences loginPreference = getSharedPreferences("appSession", MODE_PRIVATE);
        logByUid = loginPreference.getString("uid", "");
        memberUid = loginPreference.getString("muid", "");
        // The library id comes from a separate preferences file and is sent with every request.
        libraryId = getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", "");

        RelativeLayout mainLayout = findViewById(R.id.mainrl);

        attendanceDateText = findViewById(R.id.tv_attendanceDate);
        attendanceTypeGroup = findViewById(R.id.rg_attandace);
        memberTypeGroup = findViewById(R.id.rg_membertype);

        memberRadioButton = findViewById(R.id.rb_member);
        RadioButton staffRadioButton = findViewById(R.id.rb_staff);
        liveMemberRadioButton = findViewById(R.id.rb_live);
        RadioButton expiryRadioButton = findViewById(R.id.rb_expiry);
        // These buttons are checked before any listener is attached, so they do not trigger loads;
        // the single initial load happens at the explicit loadUsers call below.
        memberRadioButton.setChecked(true);
        liveMemberRadioButton.setChecked(true);

        submitButton = findViewById(R.id.btn_submit);

        userSpinner = findViewById(R.id.sp_uName);
        userSpinner.setPositiveButton(getResources().getString(R.string.btn_ok));
        // Today's date in yyyy-MM-dd form. The text view holds the value that is submitted.
        long millis=System.currentTimeMillis();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(millis);
        attendanceDateText.setText(date);


        // Switching between member and staff reloads the list and resets the date text to today.
        attendanceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_member:
                        memberTypeGroup.setVisibility(View.VISIBLE);
                        // The member case always sets "member_live"; loadUsers then reads the live
                        // button to choose the actual filter.
                        attendanceType = "member_live";
                        loadUsers(attendanceType);
                        long millis=System.currentTimeMillis();
                        String date = new SimpleDateFormat("yyyy-MM-dd").format(millis);
                        attendanceDateText.setText(date);
                        break;
                    case R.id.rb_staff:
                        // The live and expired choice is hidden for staff because staff loads send
                        // no filter.
                        memberTypeGroup.setVisibility(View.GONE);
                        attendanceType = "staff";
                        loadUsers(attendanceType);
                        long millis1=System.currentTimeMillis();
                        String date1 = new SimpleDateFormat("yyyy-MM-dd").format(millis1);
                        attendanceDateText.setText(date1);
                        break;
                }
            }
        });

        // Choosing live or expired reloads only members; the date text is left unchanged.
        memberTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_live:
                        attendanceType = "member_live";
                        loadUsers(attendanceType);
                        break;
                    case R.id.rb_expiry:
                        attendanceType = "member_expired";
                        loadUsers(attendanceType);
                        break;

                }
            }
        });


        // Loads live members, matching the buttons checked above.
        loadUsers(attendanceType);


        attendanceDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is told which screen opened it through the "showDialog" argument.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putString("showDialog", "addattendance");
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "Date Picker");

            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read at click time, before validation, so the latest text is used.
                attendanceDate = attendanceDateText.getText().toString();
                // Checking for an empty id rejects both the prompt entry and a list that failed to
                // load.
                if (selectedUserId.equals(""))
                    AddMember.showMessage(AddAttendance.this, getResources().getString(R.string.pls_slct_nm), "e");
                else
                    submitAttendance(selectedUserName, attendanceType);

            }
        });


    }
}
