/*
 * Shows the logged-in member's attendance log, fetched from the server with the member and library
 * ids stored in the "memDetails" preferences. onCreate reads those ids. It shows a today row only
 * when MarkAttandance passed a punch time in the "aData" extra, formatted by formatTime. It then
 * calls loadHistory, which fills the list or shows the not-found text on error.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.logs.history.adapter.AttendanceAdapter;
import com.fenbevex.golibrary.logs.history.adapter.AttendanceLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemAttendenceHistory extends AppCompatActivity {

    RecyclerView recyclerView;
    List<AttendanceLog> logs;
    AttendanceAdapter adapter;
    ProgressBar progressBar;
    TextView notFoundView;

    /**
     * memberId is the same "id" preference that MarkAttandance posts as the punching code.
     */
    String memberId = "", memberName = "", libraryId;
    RelativeLayout todayLayout;
    /**
     * Stays "" when the screen is opened without the "aData" extra, which hides the today row.
     */
    String punchTime = "";

    private void loadHistory(){
        recyclerView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        String url = ApiConstants.BASE_URL + "api_v1/view_logs.php";
        // A new list is built on each call, so a reload never appends to earlier rows.
        logs = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("id",memberId);
        // These two values are handed to the helper request together with the URL and both
        // listeners.
        params.put("library_id",libraryId);

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // The list is shown for any successful reply, even an empty array; the not-found
                // text appears only on a request error.
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                for (int i=0;i< response.length();i++){
                    AttendanceLog log = new AttendanceLog();
                    JSONObject json = null;
                    try {
                        // A row is added even when a key is missing. The exception stops the
                        // setters at that key, so the log keeps only the fields set before it.
                        json = response.getJSONObject(i);
                        log.setLogDate(json.getString("log_date"));
                        log.setLogTime(json.getString("log_time"));
                        log.setStatus(json.getString("status"));
                        log.setLastLogTime(json.getString("l_log_time"));
                        log.setNote("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logs.add(log);

                }
                // A new adapter is set once all rows are parsed, replacing any earlier one.
                adapter = new AttendanceAdapter(logs);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error both the spinner and the list are hidden, leaving only the not-found
                // text.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                notFoundView.setVisibility(View.VISIBLE);
            }
        },params);
        ScreenQueue.of(MemAttendenceHistory.this).add(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Converts "HH:mm:ss" to "hh:mm a", so "09:30:00" becomes "09:30 AM". It returns null when
     * parsing fails.
     */
    public String formatTime(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;
        String str = null;
        try {
            date = sdf.parse(time);
            str = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void onBackPressed() {

           // Back and the up arrow, through onSupportNavigateUp, both just close this screen.
           finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mem_attendence_history);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.my_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences preferences = getSharedPreferences("memDetails", Context.MODE_PRIVATE);
        memberId = preferences.getString("id", "");
        preferences.getString("mem_id", "");
        preferences.getString("invoice_no", "");
        preferences.getString("muid", "");
        memberName = preferences.getString("member_name", "");
        libraryId = preferences.getString("library_id", "");
        preferences.getString("lib_name", "");
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent; the next check turns that into "".
        punchTime =intent.getStringExtra("aData");
        if (punchTime == null) {
            punchTime = "";
        }

        todayLayout = (RelativeLayout)findViewById(R.id.rl_today);
        TextView mem_name = (TextView)findViewById(R.id.tv_member);
        TextView mem_date = (TextView)findViewById(R.id.tv_date);
        // For an empty punch time the parse fails and formatTime returns null, but the row holding
        // this text is hidden in that case.
        mem_date.setText(formatTime(punchTime));
        mem_name.setText(memberName);
        if (punchTime.equals("")) {
            todayLayout.setVisibility(View.GONE);
        }
        else{
            todayLayout.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar)findViewById(R.id.pbar);
        notFoundView = (TextView)findViewById(R.id.tv_notfound);
        recyclerView = (RecyclerView)findViewById(R.id.rv_attandancelog);
        recyclerView.setNestedScrollingEnabled(false);
        loadHistory();
    }
}
