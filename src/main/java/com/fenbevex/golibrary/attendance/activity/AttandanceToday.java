/*
 * Lists today's check-ins at the selected library, for members or for staff. onCreate reads the
 * session member uid and library id, wires the member/staff radio group and calls loadCheckIns.
 * loadCheckIns posts to today_logs.php and turns each row into a CheckInEntry, reformatting dates
 * with formatDate and formatDateTime. The activity owns its own Volley queue: each load cancels
 * requests tagged with this activity, and onDestroy cancels and stops the queue. The options menu
 * can reload the current type or open AttandanceHistory.
 */
package com.fenbevex.golibrary.attendance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.checkin.adapter.CheckInAdapter;
import com.fenbevex.golibrary.checkin.adapter.CheckInEntry;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttandanceToday extends AppCompatActivity {

    ProgressDialog progressDialog;

    /**
     * Created lazily on the first load and used only by this screen; onDestroy stops it.
     */
    RequestQueue requestQueue;

    RadioGroup attendanceGroup;
    RadioButton memberRadio;

    RecyclerView recyclerView;
    String libraryId, memberUid;

    CheckInAdapter checkInAdapter;

    List<CheckInEntry> checkIns;

    /**
     * Either "member" or "staff". It is sent as the request type and passed to CheckInAdapter
     * along with the rows.
     */
    String userType = "member";

    RelativeLayout mainLayout;

    TextView notFoundText;

    /**
     * Refreshes the list for userType; the menu refresh calls it with the current type too.
     */
    private void loadCheckIns(final String userType){

        recyclerView.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Requests are tagged with this activity, so this drops a pending load of the other type
        // whose late answer would otherwise fill the list with the wrong rows.
        requestQueue.cancelAll(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        checkIns=new ArrayList<>();

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Map<String,String> params=new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);

        // Any value other than "staff" is sent as "member".
        if (userType.equalsIgnoreCase("staff")){
            params.put("type", "staff");
        }else {
            params.put("type", "member");
        }

        JsonArrayRequest request=new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/today_logs.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                recyclerView.setVisibility(View.VISIBLE);

                progressDialog.dismiss();

                for (int i=0;i<response.length();i++){
                    CheckInEntry log = new CheckInEntry();

                    try {
                        JSONObject j=response.getJSONObject(i);

                        // Member rows carry member id, image, plan and date fields. Staff rows
                        // fill only name, id and contact. Both get in and out times.
                        if (userType.equalsIgnoreCase("member")){
                            log.setJoinDate(formatDate(j.getString("join_date")));
                            log.setExpiryDate(formatDate(j.getString("expiry_date")));
                            log.setMemberId(j.getString("mem_id"));
                            log.setImage(j.getString("image"));
                            log.setName(j.getString("mem_name"));
                            log.setContact(j.getString("contact"));
                            log.setExpiredIn(j.getString("expired_in"));
                            log.setPlanName(j.getString("plan_name"));

                        }else {

                            log.setName(j.getString("trainer_name"));
                            log.setMemberId(j.getString("t_uid"));
                            log.setContact(j.getString("cell_phone"));

                        }

                        // formatDateTime returns null for a time not in the expected form, so such
                        // a row keeps a null time instead of failing the whole list.
                        log.setInTime(formatDateTime(j.getString("in_time")));
                        log.setOutTime(formatDateTime(j.getString("out_time")));

                    } catch (JSONException e) {
                        // A missing field stops filling this row, but it is still added below with
                        // only the fields set before the failure.
                        e.printStackTrace();
                    }
                    checkIns.add(log);
                }
                checkInAdapter =new CheckInAdapter(getBaseContext(), checkIns, userType);
                recyclerView.setAdapter(checkInAdapter);
                // The count includes rows that failed partway; three rows with one bad field still
                // report "3 Check In".
                Snackbar.make(mainLayout, checkIns.size()+" Check In",Snackbar.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors hide the list and show the not-found text in its place.
                progressDialog.dismiss();

                recyclerView.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);

            }
        },params);
        request.setTag(this);
        requestQueue.add(request);

    }

    @Override
    protected void onDestroy() {
        // Cancelling by the same tag drops pending callbacks so none touch this activity's views
        // after it is gone; stop then ends the queue's dispatch threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "dd MMM yyyy, HH:mm:ss", with the month as its
     * short name in the default locale. Both formats use the default time zone, so the clock time
     * is unchanged. Text that does not parse gives null.
     */
    public String formatDateTime(String date){
        String returnString=null;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
        Date completeDate = null;

        try {
            completeDate = originalFormat.parse(date);
            returnString = targetFormat.format(completeDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return returnString;
    }

    /**
     * Works like formatDateTime for a date alone: "yyyy-MM-dd" becomes "dd MMM yyyy", or null if
     * parsing fails.
     */
    public String formatDate(String date){
        String returnString=null;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
        Date completeDate = null;

        try {
            completeDate = originalFormat.parse(date);
            returnString = targetFormat.format(completeDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return returnString;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this, "");

        setContentView(R.layout.a_attandance_today);
        getSupportActionBar().setTitle("Today Logs");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);

        sharedPreferences.getString("uid","");
        memberUid = sharedPreferences.getString("muid","");
        sharedPreferences.getString("permission", "");

        SharedPreferences sp = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sp.getString("libId", "");

        mainLayout=findViewById(R.id.mainrl);

        notFoundText=findViewById(R.id.tv_notfound);
        notFoundText.setVisibility(View.GONE);

        attendanceGroup=findViewById(R.id.rg_attandace);

        memberRadio=findViewById(R.id.rb_member);
        RadioButton staffRadio=findViewById(R.id.rb_staff);

        // Checked before the listener is attached, so no load starts here; the call at the end of
        // onCreate does the first load.
        memberRadio.setChecked(true);

        recyclerView=findViewById(R.id.rv_attandance);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        attendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i){

                    case R.id.rb_member:
                        userType="member";
                        loadCheckIns(userType);
                        break;

                    case R.id.rb_staff:
                        userType="staff";
                        loadCheckIns(userType);
                        break;
                }
            }
        });

        loadCheckIns(userType);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_attandance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // home is handled here as well as by onSupportNavigateUp; both end by finishing the
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();

                return true;

            case R.id.menu_history:
                startActivity(new Intent(getBaseContext(), AttandanceHistory.class));
                return true;

            case R.id.menu_refresh:
                loadCheckIns(userType);
                return true;

        }

        // Items not matched above are also reported as handled.
        return true;
    }
}
