/*
 * Collects a batch name plus a start and end time, checks the times against a chosen part of the
 * day, an eight-hour cap and the library's other batches, then posts the batch to the server.
 * onCreate reads the member and library ids from shared preferences and picks add or edit mode
 * from the intent. It then starts loading existing batches and wires the radio group, the two time
 * fields and the submit button. Each time pick runs the checks in showTimePicker, which set the
 * shared timingValid and timingError fields; the submit handler only reads them. The overlap check
 * uses the list that loadBatches fills asynchronously, so a pick made before that response arrives
 * is compared against an empty list.
 */
package com.fenbevex.golibrary.batch.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.batches.adapter.BatchAdapter;
import com.fenbevex.golibrary.batches.adapter.BatchItem;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.databinding.ActivityAddBatchBinding;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding or editing one batch. Submitting is gated on a batch name and on timingValid,
 * and the time picker (or a restored batch) sets timingValid.
 */
public class AddBatch extends AppCompatActivity implements BatchAdapter.BatchClickListener {

    ActivityAddBatchBinding binding;

    /**
     * Read once in onCreate from shared preferences and sent with both the list request and the
     * save request.
     */
    String memberUid, libraryId;
    String batchName;

    /**
     * These are the bounds of the allowed range and the picker's opening time; before any radio
     * choice they give the morning range, 4:00 to 12:00.
     */
    String startHour = "4", endHour = "12", startMinute = "00", endMinute = "00";
    BottomSheetDialog bottomSheet;
    /**
     * Assigned by loadBatches and again by showBatchList; read by the overlap check and by the
     * info menu's empty test.
     */
    List<BatchItem> batches;
    BatchAdapter batchAdapter;
    /**
     * Null in add mode; otherwise it selects the title, the update endpoint, the "edit" parameter,
     * and which batch the overlap check skips.
     */
    BatchItem editingBatch;
    ProgressDialog progressDialog;
    /**
     * Written by showTimePicker and fillEditFields and read only by the submit handler; false
     * until a pick passes the checks or an existing batch is restored.
     */
    boolean timingValid=false;
    String timingError="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        binding= DataBindingUtil.setContentView(this,R.layout.a_add_batch);

        SharedPreferences preferences=getSharedPreferences("appSession",MODE_PRIVATE);
        String userId=preferences.getString("uid","");
        memberUid=preferences.getString("muid","");
        String permission=preferences.getString("permission","");
        SharedPreferences sharedPreferences = getSharedPreferences("selectedLib",MODE_PRIVATE);
        libraryId=sharedPreferences.getString("libId","");

        // Edit mode is chosen when the launching intent carries a serializable BatchItem under
        // "batchdata"; ManageBatch starts this screen without it, which gives add mode.
        if(getIntent().getSerializableExtra("batchdata")!=null){
            editingBatch=(BatchItem)getIntent().getSerializableExtra("batchdata");
            getSupportActionBar().setTitle("Edit Batch");
            binding.submitButton.setText(getString(R.string.update));
            if(editingBatch!=null){
                fillEditFields();
            }
        }else{
            getSupportActionBar().setTitle("Add Batch");
            binding.submitButton.setText(getString(R.string.submit));
        }
        // Started here so that the overlap check and the info menu have data by the time the user
        // picks times or opens the menu.
        loadBatches();
        //set time Radiobutton Listener
        binding.timingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each choice sets the range bounds and clears both time fields, so both times
                // have to be picked again inside the new range.
                if(checkedId==R.id.rb_morning){
                    binding.timingDescription.setText("*Morning- From 4 AM to 12 PM");
                    binding.timingPrefix.setText("m-");
                    startHour="04";
                    startMinute = "00";
                    endHour = "12";
                    endMinute = "00";
                    binding.startTimeInput.setText("");
                    binding.endTimeInput.setText("");
                }
                if(checkedId==R.id.rb_afternoon){
                    binding.timingDescription.setText("*Afternoon- From 12 PM to 4 PM");
                    binding.timingPrefix.setText("a-");
                    startHour="12";
                    startMinute = "00";
                    endHour = "16";
                    endMinute = "00";
                    binding.startTimeInput.setText("");
                    binding.endTimeInput.setText("");
                }
                if(checkedId==R.id.rb_evening){
                    binding.timingDescription.setText("*Evening- From 4 PM to 8 PM");
                    binding.timingPrefix.setText("e-");
                    startHour="16";
                    startMinute = "00";
                    endHour = "20";
                    endMinute = "00";
                    binding.startTimeInput.setText("");
                    binding.endTimeInput.setText("");
                }
                if(checkedId==R.id.rb_night){
                    binding.timingDescription.setText("*Night- From 8 PM to 4 AM");
                    binding.timingPrefix.setText("n-");
                    startHour="20";
                    startMinute = "00";
                    // The end hour is lower than the start hour here, so showTimePicker takes its
                    // past-midnight branch for this range.
                    endHour = "04";
                    endMinute = "00";
                    binding.startTimeInput.setText("");
                    binding.endTimeInput.setText("");
                }
            }
        });

        //click on batch timing MIN
        binding.startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields open the same picker and are checked against the same range; only
                // the field that receives the text differs.
                showTimePicker(binding.startTimeInput,"");
            }
        });

        //click on batch timing MAX
        binding.endTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(binding.endTimeInput,"");
            }
        });

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //chcek for validation of input fields
                batchName=binding.batchNameInput.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces counts as empty; nothing is
                // sent and both a snackbar and a toast appear.
                if(batchName.equals("")){
                    //show error Message
                    Snackbar.make(binding.rootView,"Please insert batch name",Snackbar.LENGTH_LONG).show();
                    Toast.makeText(AddBatch.this, "Please insert batch name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timing error shown is whatever the last failed check stored.
                if(!timingValid){
                    //show error Message
                    Snackbar.make(binding.rootView,timingError,Snackbar.LENGTH_LONG).show();
                    Toast.makeText(AddBatch.this,timingError,Toast.LENGTH_SHORT).show();
                }else {
                    //passed all input validation
                    saveBatch();
                }
            }
        });
    }

    @Override
    public void onItemLongClick(BatchItem item, String from) {

    }

    /**
     * The batch name and times are put back into the form, with the cursor placed after the name's last
     * character.
     */
    private void fillEditFields() {
        // The stored times are 24-hour "HH:mm" strings and are shown in the 12-hour form the
        // picker writes, so later to24Hour calls can read them back.
        String id=editingBatch.getId();
        String batch=editingBatch.getBatch();
        String limit=editingBatch.getLimit();
        String fromTime=editingBatch.getFromTime();
        String toTime=editingBatch.getToTime();

        binding.batchNameInput.setText(batch);
        binding.startTimeInput.setText(to12Hour(fromTime));
        binding.endTimeInput.setText(to12Hour(toTime));
        // Restored times are accepted without running the picker checks, so an unchanged edit can
        // be submitted right away.
        timingValid=true;
        binding.batchNameInput.setSelection(binding.batchNameInput.getText().length());

    }


    /**
     * The sheet's list gets its items directly, so its progress bar is hidden at once; the adapter
     * is built in "member" mode with this activity as click listener.
     */
    private void showBatchList(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.btmsheet_batchlist, null);
        RecyclerView batchList=customView.findViewById(R.id.rv_batchlist);
        ProgressBar pBar=customView.findViewById(R.id.pbar_batch);
        pBar.setVisibility(View.GONE);
        batchList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        batchList.setLayoutManager(linearLayoutManager);


        batches=new ArrayList<>();
        //placeholder entries
        batches.add(new BatchItem());
        batches.add(new BatchItem());
        batches.add(new BatchItem());
        batches.add(new BatchItem());

        batchAdapter=new BatchAdapter(this,batches,this,"member");
        batchList.setAdapter(batchAdapter);
        bottomSheet=new BottomSheetDialog(this);

        bottomSheet.setContentView(customView);
        bottomSheet.show();
    }

    /**
     * Posts the member and library ids to batch_list.php and appends one BatchItem per array
     * entry. An entry that throws a JSONException is still added, holding only the fields set
     * before the failing key. The error listener does nothing, so on failure the list stays empty.
     */
    private void loadBatches() {
        batches=new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("muid", memberUid);
        map.put("library_id", libraryId);

        JsonArrayRequest request=new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/batch_list.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {

                for(int i=0;i<array.length();i++){
                    BatchItem batchItem =new BatchItem();

                    try {
                        JSONObject jsonObject=array.getJSONObject(i);

                        batchItem.setId(jsonObject.getString("id"));
                        batchItem.setBatch(jsonObject.getString("batch"));
                        batchItem.setLimit(jsonObject.getString("b_limit"));
                        batchItem.setFromTime(jsonObject.getString("from_time"));
                        batchItem.setToTime(jsonObject.getString("to_time"));
                        batchItem.setAvailable(jsonObject.getString("available"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    batches.add(batchItem);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        },map);

        // Every call uses the screen's one request queue.
        ScreenQueue.of(AddBatch.this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, instead of returning to
        // whatever screen was below it.
        startActivity(new Intent(AddBatch.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
            break;
            case R.id.menu_info:
                // The list is filled by the request started in onCreate; if that response has not
                // come back within this one-second wait, batches is still empty and the "No
                // Batches found" toast appears.
                progressDialog=new ProgressDialog(AddBatch.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (batches.size()==0){
                            Toast.makeText(AddBatch.this,"No Batches found",Toast.LENGTH_SHORT).show();
                        }else {
                            showBatchList();
                        }
                    }
                },1000);
                break;
        }
        return true;
    }


    /**
     * Turns "HH:mm" into "hh:mm aa", for example "14:05" into "02:05 PM" in an English locale;
     * returns null if the text cannot be parsed.
     */
    public String to12Hour(String time) {
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF12 = new SimpleDateFormat("hh:mm aa");
        String _12HourTime12=null;
        try {
            Date _24HourDt = _24HourSDF.parse(time);
            _12HourTime12 = _12HourSDF12.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _12HourTime12;
    }

    /**
     * The reverse of to12Hour, for example "02:30 PM" becomes "14:30"; returns null on a parse
     * failure, and its output is what saveBatch sends and calculateDuration reads.
     */
    public String to24Hour(String time) {
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        String _24HourTime = null;
        try {
            Date _12HourDt = _12HourSDF.parse(time);
            _24HourTime = _24HourSDF.format(_12HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _24HourTime;
    }

    /**
     * Opens a 12-hour picker that starts at the current range's start time and, once a time is
     * set, validates it before writing it into the given field.
     */
    public void showTimePicker(TextView minMax,String tm) {

        (new TimePickerDialog(AddBatch.this,R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // compare as minutes of the day so that hour and minute are checked together
                int selectedTotal = selectedHour * 60 + selectedMinute;
                // Example for the night range, 20:00 to 04:00: minTotal is 1200 and maxTotal is
                // 240, so the wrap branch below is taken.
                int minTotal = Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute);
                int maxTotal = Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute);
                boolean minValidation = selectedTotal >= minTotal;
                boolean maxValidation = selectedTotal <= maxTotal;
                if (minTotal > maxTotal) {
                    // the range runs past midnight
                    minValidation = selectedTotal >= minTotal || selectedTotal <= maxTotal;
                    maxValidation = minValidation;
                }

                if(minValidation && maxValidation) {
                    // The unpadded text, for example "9:5" for 9 h 5 min, is still read by the
                    // lenient "HH:mm" parser as 09:05.
                    minMax.setText(to12Hour(selectedHour + ":" + selectedMinute));
                    String minTime=binding.startTimeInput.getText().toString().trim();
                    String maxTime=binding.endTimeInput.getText().toString().trim();

                    // The duration and overlap checks run only once both fields hold text; until
                    // then the pick leaves timingValid false with a "fill both" message.
                    if(!minTime.equals("") && !maxTime.equals("")){

                        // Both fields are turned back to "HH:mm" first, because calculateDuration
                        // parses only that form.
                        String duration=calculateDuration(to24Hour(minTime),to24Hour(maxTime));

                        if(!duration.equalsIgnoreCase("")){
                            if (duration.contains(":")){
                                duration= duration.replaceAll(" hr", "");

                                String[] durationHoursminutes= duration.split(":");
                                // Example: "6:30 hr" becomes "6:30", split into 6 and 30, giving
                                // 390 minutes, which is within the 480-minute (eight-hour) limit.
                                int tot_minutes= (Integer.parseInt(durationHoursminutes[0])*60) + Integer.parseInt(durationHoursminutes[1]);
                                if(tot_minutes<=480){
                                    timingValid=true;
                                }else {
                                    timingValid=false;
                                    timingError="Period can not be grater than 8 hrs";
                                }
                            }
                        }

                        // Tests the picked time against the loaded batches, with both ends
                        // excluded.
                        if(overlapsAnyBatch(selectedHour + ":" + selectedMinute)){
                            timingValid = false;
                            timingError="There is a batch in between";
                            Toast.makeText(AddBatch.this,"There is a batch in between",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        timingValid=false;
                        timingError="Please fill both timings";
                    }

                } else{
                    // The minimum check is tested first; in the past-midnight case both flags hold
                    // the same value, so a time outside that range always reports the minimum
                    // message.
                    if(!minValidation){
                        timingValid=false;
                        timingError="Minimun Time is not valid";
                    }else {
                        if(!maxValidation){
                            timingValid=false;
                            timingError="Maximum Time is not valid";
                        }
                    }
                    Toast.makeText(AddBatch.this, timingError, Toast.LENGTH_SHORT).show();
                }
            }

        }, Integer.parseInt(startHour),Integer.parseInt(startMinute), false)).show();
    }

    /**
     * Stored batches whose from time is null are skipped, and in edit mode the batch being edited
     * is matched by id and skipped, so it cannot block its own times.
     */
    private boolean overlapsAnyBatch(String selectedTime) {
        for (BatchItem b : batches) {
            if (b.getFromTime() != null && (editingBatch == null || !b.getId().equals(editingBatch.getId()))
                    && overlapsExistingBatch(b.getFromTime(), b.getToTime(), selectedTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the batch (add_batch.php), or updates the one being edited (update_batch.php with
     * edit=id), with its times as "HH:mm"; on success the batch list opens.
     */
    private void saveBatch() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pls_wait));
        progressDialog.show();
        final Map<String, String> params = new HashMap<>();
        if (editingBatch != null) {
            params.put("edit", editingBatch.getId());
        }
        params.put("batch", batchName);
        // Both times are read from the form fields at submit time and turned back to "HH:mm", the
        // form the list request returns.
        params.put("from_time", to24Hour(binding.startTimeInput.getText().toString().trim()));
        params.put("to_time", to24Hour(binding.endTimeInput.getText().toString().trim()));
        params.put("muid", memberUid);
        // The logged-by id is read fresh from the "appSession" preferences, not kept in a field.
        params.put("log_by", getSharedPreferences("appSession", MODE_PRIVATE).getString("uid", ""));
        params.put("library_id", libraryId);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL
                + (editingBatch == null ? "api_v1/add_batch.php" : "api_v1/update_batch.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                // optString gives an empty string for a missing key, so a reply without "error"
                // counts as a failure and shows its "msg" text, which may be empty.
                if (object.optString("error").equals("false")) {
                    // On success the screen hands over to ManageBatch and finishes, so going back
                    // from the list does not return to this form.
                    startActivity(new Intent(AddBatch.this, ManageBatch.class));
                    finish();
                } else {
                    Snackbar.make(binding.rootView, object.optString("msg"), Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddBatch.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            // The map is filled before the request is queued, so the values sent are those present
            // at submit time.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        ScreenQueue.of(AddBatch.this).add(request);
    }

    private boolean overlapsExistingBatch(String startTime,String endTime,String selectedTime) {
        try {
            // All three times parse onto the same base date and are each moved one day forward, so
            // the shift leaves their order unchanged; the strict after and before tests mean a
            // pick equal to either end does not match.
            Date temp = new SimpleDateFormat("HH:mm").parse(startTime);
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(temp);
            calStart.add(Calendar.DATE, 1);

            Date temp2 = new SimpleDateFormat("HH:mm").parse(endTime);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(temp2);
            calEnd.add(Calendar.DATE, 1);

            Date temp3 = new SimpleDateFormat("HH:mm").parse(selectedTime);
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(temp3);
            calNow.add(Calendar.DATE, 1);

            Date now = calNow.getTime();
            Date start_date = calStart.getTime();
            Date end_date = calEnd.getTime();

            return now.after(start_date) && now.before(end_date);
        } catch (ParseException e) {
            // A time that cannot be read as "HH:mm" is treated as no overlap.
            e.printStackTrace();
        }
        return false;
    }

    private String calculateDuration(String minTime, String maxTime) {
        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(minTime);
            d2 = format.parse(maxTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Get msec from each, and subtract.
        long diff = d2.getTime() - d1.getTime();
        // an end before the start lies on the next day
        if (diff < 0) {
            // Example: 22:00 to 02:00 gives -20 h, and adding 24 h gives
            // 4 h, so the result is "4:0 hr".
            diff += DateUtils.DAY_IN_MILLIS;
        }
        // Example: 5,400,000 ms gives 1 hour, leaving 1,800,000 ms, which is 30 minutes, so the
        // result is "1:30 hr". Minutes are not zero-padded, so 1 h 5 min gives "1:5 hr", which the
        // caller still parses with Integer.parseInt.
        int diffHours = (int) (diff / (60 * 60 * 1000));
        int diffMin = (int) ((diff - diffHours*60*60*1000)/ (60 * 1000));

        return diffHours+":"+diffMin+" hr";
    }

}
