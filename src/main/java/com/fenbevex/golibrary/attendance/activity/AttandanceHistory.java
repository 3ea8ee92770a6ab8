/*
 * Shows the attendance logs of one library user picked from a searchable spinner. onCreate reads
 * the session member uid and the selected library id, wires two radio groups and calls loadUsers.
 * loadUsers fetches staff, live members or expired members and fills three parallel lists (names,
 * ids, phones) behind the spinner. After that list loads, listenUserSelection makes each real pick
 * call loadLogs, which fetches that user's logs into the RecyclerView. Requests go through
 * ScreenQueue with the tags "users" and "logs", and each new load cancels the older ones so a late
 * answer cannot overwrite a newer selection.
 */
package com.fenbevex.golibrary.attendance.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.logs.history.adapter.AttendanceAdapter;
import com.fenbevex.golibrary.logs.history.adapter.AttendanceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttandanceHistory extends AppCompatActivity {

    ProgressDialog progressDialog;

    RecyclerView recyclerView;
    String libraryId, memberUid;

    RadioGroup attendanceGroup, memberTypeGroup;
    RadioButton memberRadio;
    RadioButton liveRadio;
    /**
     * Chooses the endpoint and the "type" parameter in loadUsers. The radio listeners set it to
     * "member_live", "member_expired" or "staff", and it starts as "member_live" to match the
     * radios checked in onCreate.
     */
    String userType = "member_live";

    CustomSearchableSpinner userSpinner;


    /**
     * Parallel lists indexed by spinner position. Index 0 is the prompt with "" as id and phone,
     * and index n+1 holds the nth user of the response.
     */
    List<String> names, ids, phones;
    ArrayAdapter<String> spinnerAdapter;

    String selectedName, selectedId, selectedPhone;

    List<AttendanceLog> logs;
    AttendanceAdapter logAdapter;

    TextView notFoundText;

    /**
     * Fetches one user's logs and shows them. phoneNo is not sent; it is copied into every log
     * row, since the rows are filled without reading a phone from the response.
     */
    private void loadLogs(final String userId, final String phoneNo){

        recyclerView.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);

        // A fresh list per call keeps rows of the previous user out; the adapter is rebuilt in the
        // response.
        logs=new ArrayList<>();

        // Only the newest selection's logs may land, because an earlier request still in flight
        // would otherwise replace this list when it answers.
        ScreenQueue.of(AttandanceHistory.this).cancelAll("logs");
        // The previous dialog is dismissed before a new one is made, so a quick second call does
        // not leave a dialog that nothing will close.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Map<String,String> params=new HashMap<>();
        params.put("id",userId);
        params.put("library_id",libraryId);

        JsonArrayRequest request=new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_logs.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // An empty array also reaches here, leaving an empty visible list with the
                // not-found text hidden.
                recyclerView.setVisibility(View.VISIBLE);

                progressDialog.dismiss();

                for (int i=0;i<response.length();i++){
                    AttendanceLog log=new AttendanceLog();

                    // A missing field throws before the later setters run, yet the row is still
                    // added below, so it holds only the fields read before the failure.
                    try {
                        JSONObject j=response.getJSONObject(i);

                        log.setLogDate(j.getString("log_date"));
                        log.setLogTime(j.getString("log_time"));
                        log.setLastLogTime(j.getString("l_log_time"));
                        log.setStatus(j.getString("status"));
                        log.setPhone(phoneNo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logs.add(log);
                }

                logAdapter=new AttendanceAdapter(logs);
                recyclerView.setAdapter(logAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any failure, such as a network error or a reply that is not a JSON array, ends
                // here and shows the not-found text instead of the list.
                progressDialog.dismiss();

                recyclerView.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);

            }
        },params);
        request.setTag("logs");
        ScreenQueue.of(AttandanceHistory.this).add(request);

    }

    /**
     * Reloads the spinner for one category. For "staff" it calls view_user.php with no type. For
     * the member values it calls view_member.php with type "live" or "expired". muid and
     * library_id go with every call.
     */
    private void loadUsers(final String userType){

        // Starting from empty lists lets the response handler put the prompt at index 0 in all
        // three.
        names=new ArrayList<>();
        ids=new ArrayList<>();
        phones=new ArrayList<>();

        recyclerView.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);

        // A pending user list or log list belongs to the previous selection, so neither may answer.
        ScreenQueue.of(AttandanceHistory.this).cancelAll("users");
        ScreenQueue.of(AttandanceHistory.this).cancelAll("logs");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        String path=ApiConstants.BASE_URL + "api_v1/view_member.php";

        Map<String,String> params=new HashMap<>();

        if (userType.equalsIgnoreCase("staff")){
            path=ApiConstants.BASE_URL + "api_v1/view_user.php";
        }else if (userType.equalsIgnoreCase("member_live")){
            // "member_live" does not force live members: it follows the live radio. Choosing
            // Member again while Expiry is still checked therefore fetches expired members.
            if (liveRadio.isChecked()){
                params.put("type","live");
            }else{
                params.put("type","expired");
            }
        }else if (userType.equalsIgnoreCase("member_expired")){
            params.put("type","expired");
        }

        params.put("muid",memberUid);
        params.put("library_id",libraryId);

        Request<JSONArray> request= new JsonArrayRequest(path, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                progressDialog.dismiss();

                // The prompt and title follow the same cases as the request, so the prompt names
                // the list that was asked for.
                if (userType.equalsIgnoreCase("staff")){
                    names.add(getResources().getString(R.string.slct_stf));
                    userSpinner.setTitle(getResources().getString(R.string.slct_stf));
                }else{
                    if (userType.equalsIgnoreCase("member_live")){
                        if (liveRadio.isChecked()){
                            names.add(getResources().getString(R.string.slct_live_mmbr));
                            userSpinner.setTitle(getResources().getString(R.string.slct_live_mmbr));
                        }else {
                            names.add(getResources().getString(R.string.slct_exp_mem));
                            userSpinner.setTitle(getResources().getString(R.string.slct_exp_mem));
                        }
                    }else if (userType.equalsIgnoreCase("member_expired")){
                        names.add(getResources().getString(R.string.slct_exp_mem));
                        userSpinner.setTitle(getResources().getString(R.string.slct_exp_mem));
                    }

                }
                // the first spinner entry is the prompt and has no id or phone
                ids.add("");
                phones.add("");
                // All fields of an entry are read before any add, so an entry missing a field
                // throws first and is skipped whole. This keeps names, ids and phones aligned.
                for (int i=0;i<response.length();i++){
                    try {
                        JSONObject j=response.getJSONObject(i);

                        if (userType.equalsIgnoreCase("staff")){
                            String name=j.getString("name");
                            String id=j.getString("id");
                            String phone=j.getString("phone_no");
                            names.add(name);
                            ids.add(id);
                            phones.add(phone);
                        }else {
                            // Members show as name plus member id, so equal names stay distinct;
                            // member_name "A" with mem_id "7" gives "A (7)".
                            String name=j.getString("member_name")+" ("+j.getString("mem_id")+")";
                            String id=j.getString("id");
                            String phone=j.getString("cell_phone");
                            names.add(name);
                            ids.add(id);
                            phones.add(phone);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                spinnerAdapter=new ArrayAdapter<String>(getBaseContext(),R.layout.spinner_item, names);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                userSpinner.setAdapter(spinnerAdapter);

                // The selection listener is attached only after a successful load, so picks index
                // the lists just built; each call replaces the previous listener.
                listenUserSelection();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the spinner holds only a generic prompt with "" as id and phone, so
                // no pick can call loadLogs, and the log list stays hidden.
                progressDialog.dismiss();

                if (userType.equalsIgnoreCase("staff")){
                    names.add(getResources().getString(R.string.slct_stf));
                    userSpinner.setTitle(getResources().getString(R.string.slct_stf));

                }else {

                    names.add(getResources().getString(R.string.slct_mmbr));
                    userSpinner.setTitle(getResources().getString(R.string.slct_mmbr));

                }
                ids.add("");
                phones.add("");


                spinnerAdapter=new ArrayAdapter<String>(getBaseContext(),R.layout.spinner_item, names);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                userSpinner.setAdapter(spinnerAdapter);


            }
        },params);

        // Each attempt may wait 500000 ms, about 8 minutes. retry() rethrows, so a timeout
        // fails the request instead of retrying. The returned retry count is only
        // reported.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // The tag lets the next loadUsers cancel this request if the category changes before it
        // answers.
        request.setTag("users");
        ScreenQueue.of(AttandanceHistory.this).add(request);
    }

    /**
     * Maps a spinner position to the parallel lists. Position 0, the prompt, has id "" and loads
     * nothing, so logs load only for a real user.
     */
    private void listenUserSelection(){
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedName=names.get(i);
                selectedId=ids.get(i);
                selectedPhone=phones.get(i);

                if (!selectedId.equals("")){
                    loadLogs(selectedId, selectedPhone);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, which only finishes this screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ActivityHelper.setup(this, "");

        setContentView(R.layout.a_attandance_history);

        // requireNonNull fails at once if there is no action bar, before the calls below use it.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.atn_hist));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The "muid" session value and the selected "libId" go with each request; both are "" when
        // absent.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);

        sharedPreferences.getString("uid","");
        memberUid = sharedPreferences.getString("muid","");
        sharedPreferences.getString("permission", "");

        SharedPreferences sp = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sp.getString("libId", "");

        RelativeLayout mainLayout=findViewById(R.id.mainrl);

        notFoundText=findViewById(R.id.tv_notfound);
        notFoundText.setVisibility(View.GONE);

        attendanceGroup=findViewById(R.id.rg_attandace);
        memberTypeGroup=findViewById(R.id.rg_membertype);

        memberRadio=findViewById(R.id.rb_member);
        RadioButton staffRadio=findViewById(R.id.rb_staff);

        liveRadio=findViewById(R.id.rb_live);
        RadioButton expiryRadio=findViewById(R.id.rb_expiry);

        // These checks run before the listeners below are attached, so they start no load; the
        // loadUsers call at the end does the first fetch.
        memberRadio.setChecked(true);
        liveRadio.setChecked(true);

        recyclerView=findViewById(R.id.rv_attandancelog);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        userSpinner=findViewById(R.id.sp_uName);
        userSpinner.setPositiveButton(getResources().getString(R.string.ok));

        attendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i){

                    case R.id.rb_member:
                        // The member type radios only apply to members, so they show here and hide
                        // for staff.
                        memberTypeGroup.setVisibility(View.VISIBLE);
                        userType="member_live";
                        loadUsers(userType);
                        break;

                    case R.id.rb_staff:
                        memberTypeGroup.setVisibility(View.GONE);
                        userType="staff";
                        loadUsers(userType);
                        break;
                }
            }
        });

        memberTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_live:
                        userType="member_live";
                        loadUsers(userType);
                        break;
                    case R.id.rb_expiry:
                        userType="member_expired";
                        loadUsers(userType);
                        break;
                }
            }
        });

        // First load, with the default "member_live"; because the live radio is checked, it asks
        // for live members.
        loadUsers(userType);

    }
}
