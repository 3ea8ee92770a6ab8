/*
 * Lets a user create a new notice or edit an existing one, posts it to the notice API, and returns
 * to ManageNotice. onCreate reads the library id and session ids from shared preferences, connects
 * the date fields to showDatePicker and the audience spinner to the viewTo field, and picks add or
 * update mode depending on whether a NoticeModel arrived in the "notice_value" extra. The submit
 * click copies the form into fields and validates them in a fixed order. It then calls
 * submitNotice or updateNotice, whose getParams read those same fields. On a success response
 * either request opens ManageNotice and finishes this screen; otherwise the server's message is
 * shown in a dialog.
 */
package com.fenbevex.golibrary.notice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.notice.adapter.NoticeModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotice extends AppCompatActivity {
    EditText noticeInput;
    Button submitButton;
    TextView startDateView,endDateView;
    ProgressDialog progressDialog;
    DatePickerDialog datePicker;
    NoticeModel noticeModel;
    /**
     * Hold the date texts in yyyy-MM-dd form; the submit click fills them and the request
     * parameters read them.
     */
    String startDate="",endDate="";
    Spinner viewToSpinner;
    /**
     * Recomputed on each submit click from the parsed dates; it stays false while the start date
     * is later than the end date.
     */
    boolean datesValid=false;
    /**
     * mode stays "" until onCreate sets "add" or "update"; submit and setupViewToSpinner both
     * branch on it.
     */
    String noticeMessage,libraryId,noticeId,logBy,memberUid,viewTo,mode="";
    /**
     * Row 0 is a placeholder prompt, not a real audience, and submit rejects it.
     */
    List<String> viewToOptions;
    ArrayAdapter<String> viewToAdapter;

    @Override
    public void onBackPressed() {
        // Back opens a new ManageNotice and finishes this screen with the slide-left animation,
        // instead of returning to whatever screen lies beneath.
        startActivity(new Intent(this, ManageNotice.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_notice);
        libraryId=getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId","");
        SharedPreferences sharedPreferences=getSharedPreferences("appSession",MODE_PRIVATE);
        logBy=sharedPreferences.getString("uid","");
        memberUid=sharedPreferences.getString("muid","");
        viewToSpinner=findViewById(R.id.sp_view_to);
        noticeInput=findViewById(R.id.et_notice);
        startDateView=findViewById(R.id.tv_start_date);
        endDateView=findViewById(R.id.tv_end_date);
        submitButton=findViewById(R.id.btn_submit1);
        viewToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes viewToOptions, so this relies on setupViewToSpinner rebuilding
                // the list and the adapter together.
                viewTo=viewToOptions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // mode is still "" here, so "all" selects nothing and the spinner shows the placeholder;
        // in update mode populateForm rebuilds the spinner with the stored audience.
        setupViewToSpinner("all");
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateView);
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endDateView);
            }
        });

        //set default date as today's date
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Only the start date gets a default; the end date stays empty, so the user must pick it.
        startDateView.setText(date);

        if(getIntent().getSerializableExtra("notice_value")!=null){
            noticeModel = (NoticeModel) getIntent().getSerializableExtra("notice_value");
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edt_ntc));
            submitButton.setText("Update");
            // mode must be "update" before populateForm runs, because setupViewToSpinner
            // preselects the stored audience only in that mode.
            mode="update";
            if(noticeModel!=null){
                populateForm();
            }
        }else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ad_ntc));
            submitButton.setText("Submit");
            mode="add";
        }
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The form is copied into fields because the requests' getParams read these fields
                // rather than the views.
                noticeMessage=noticeInput.getText().toString();
                startDate=startDateView.getText().toString();
                endDate=endDateView.getText().toString();

                SimpleDateFormat sdfBefore = new SimpleDateFormat("yyyy-MM-dd");
                Date startDte = null;
                Date endDte = null;
                try {
                    startDte = sdfBefore.parse(startDate);
                    endDte = sdfBefore.parse(endDate);

                    // Date.compareTo yields 1 only when the start is later, so equal dates pass.
                    // For example, a start on the 10th and an end on the 9th of the same month
                    // gives 1 and sets datesValid false.
                    if(startDte.compareTo(endDte) == 1){
                        //select start date lesser than end date
                        datesValid=false;
                    }else{
                        datesValid=true;
                    }
                } catch (Exception e) {
                    // If a text fails to parse, for instance an empty end date, datesValid keeps
                    // its earlier value; the emptiness checks below come first and report the
                    // empty field.
                    e.printStackTrace();
                }
                // Checks run in order (message, start date, end date, date order, audience), and
                // only the first failure is shown.
                if(noticeMessage.isEmpty()){
                    AddMember.showMessage(AddNotice.this,getResources().getString(R.string.entr_ntc),"e");
                    noticeInput.requestFocus();
                }else if(startDate.isEmpty()){
                    AddMember.showMessage(AddNotice.this,getResources().getString(R.string.slct_strt_date),"e");
                    startDateView.requestFocus();
                }
                else if(endDate.isEmpty()){
                    AddMember.showMessage(AddNotice.this,getResources().getString(R.string.slct_end_date),"e");
                    endDateView.requestFocus();
                }else if(!datesValid){
                    AddMember.showMessage(AddNotice.this,getResources().getString(R.string.ntc_dt_cndtn),"e");
                }else if(viewTo.equals("Show notice to")){
                    AddMember.showMessage(AddNotice.this,getResources().getString(R.string.ntc_fr_whm_qs),"e");
                    viewToSpinner.requestFocusFromTouch();
                    viewToSpinner.performClick();
                }
                else {
                    if(mode.equals("add")){
                        submitNotice();
                    }else {
                        //update
                        updateNotice();
                    }
                }
            }
        });
    }


    /**
     * Sends a new notice as a form POST with type "add". It shows a progress dialog until the
     * response or an error arrives.
     */
    private void submitNotice() {
        progressDialog = new ProgressDialog(AddNotice.this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/notice.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jsonResponseParser=new JsonResponseParser(response);
                JSONObject jsonObject=jsonResponseParser.parse();
                try {
                    // "error" is compared as text, so only the exact string "false" counts as
                    // success.
                    if(jsonObject.getString("error").equals("false")){
                        String msg = jsonObject.getString("msg");
                        AddMember.showMessage(AddNotice.this,msg,"s");
                        Intent intent=new Intent(getBaseContext(), ManageNotice.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }else {
                        String errMsg=jsonObject.getString("msg");
                        // The dialog is built only while the activity is not finishing, so no
                        // dialog is attached to a closing window.
                        if (!isFinishing()) {
                            hideKeyboard();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddNotice.this, R.style.MyDialogTheme);
                            builder.setCancelable(true);
                            builder.setMessage(errMsg);
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing

                                        }
                                    });

                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddNotice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In add mode a network failure only closes the progress dialog; no message is
                // shown, and the form stays filled for another try.
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                // No id is sent for "add"; updateNotice sends type "edit" together with the
                // notice's id.
                map.put("type","add");
                map.put("notice",noticeMessage);
                map.put("start_date",startDate);
                map.put("end_date",endDate);
                map.put("view_to",viewTo);
                map.put("library_id",libraryId);
                map.put("muid",memberUid);
                map.put("log_by",logBy);
                return map;
            }
        };
        // The timeout is 50000 ms (50 s). retry rethrows the error, so Volley stops after the
        // first failure and calls the error listener.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(AddNotice.this).add(stringRequest);
    }

    /**
     * Hides the soft keyboard from the focused view before an error dialog appears; it does
     * nothing when no view has focus.
     */
    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens a picker that starts at today and writes the chosen day into the given view as
     * yyyy-MM-dd.
     */
    private void showDatePicker(TextView dateView){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        datePicker=new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based. For example, day 5 and monthOfYear 2 give "5-3-Y" for
                // year Y, which is parsed as dd-MM-yyyy and reformatted to "Y-03-05".
                String date=dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                SimpleDateFormat sdfBefore = new SimpleDateFormat("dd-MM-yyyy");
                Date d = null;
                try {
                    d = sdfBefore.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdfAfter = new SimpleDateFormat("yyyy-MM-dd");
                String dateAfter = sdfAfter.format(d);
                dateView.setText(dateAfter);
            }
        }, mYear, mMonth, mDay);
        datePicker.show();
        // The minimum is one second before now, so days before today cannot be picked.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Copies the edited notice into the form. noticeId is kept for updateNotice, and the stored
     * dates are shown as given, because the submit click parses them as yyyy-MM-dd.
     */
    private void populateForm() {
        noticeId=noticeModel.getId();
        noticeInput.setText(noticeModel.getNotice());
        startDateView.setText(noticeModel.getStartDate());
        endDateView.setText(noticeModel.getEndDate());
        setupViewToSpinner(noticeModel.getViewTo());
    }

    /**
     * Works like submitNotice but sends type "edit" with noticeId, and a network failure also
     * shows a generic error message.
     */
    private void updateNotice() {
        progressDialog = new ProgressDialog(AddNotice.this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/notice.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jsonResponseParser=new JsonResponseParser(response);
                JSONObject jsonObject=jsonResponseParser.parse();
                try {
                    if(jsonObject.getString("error").equals("false")){
                        String msg = jsonObject.getString("msg");
                        AddMember.showMessage(AddNotice.this,msg,"s");
                        Intent intent=new Intent(getBaseContext(), ManageNotice.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }else {
                        String errMsg=jsonObject.getString("msg");
                        if (!isFinishing()) {
                            hideKeyboard();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddNotice.this, R.style.MyDialogTheme);
                            builder.setCancelable(true);
                            builder.setMessage(errMsg);
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing

                                        }
                                    });

                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddNotice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddNotice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                // noticeId comes from populateForm and tells the server which notice to change.
                map.put("id",noticeId);
                map.put("type","edit");
                map.put("notice",noticeMessage);
                map.put("start_date",startDate);
                map.put("end_date",endDate);
                map.put("view_to",viewTo);
                map.put("library_id",libraryId);
                map.put("muid",memberUid);
                map.put("log_by",logBy);
                return map;
            }
        };
        // Same policy as submitNotice: a 50 s timeout and one attempt, because retry rethrows.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(AddNotice.this).add(stringRequest);
    }

    /**
     * Rebuilds the options and adapter on each call. In update mode it selects the row whose label
     * equals type, compared case-sensitively. For example, "Member" selects position 2. An
     * unmatched type leaves the placeholder row, so submit asks for an audience.
     */
    private void setupViewToSpinner(String type) {
        viewToOptions=new ArrayList<>();
        viewToOptions.add("Show notice to");
        viewToOptions.add("User");
        viewToOptions.add("Member");
        viewToOptions.add("Both");

        viewToAdapter=new ArrayAdapter<>(this,R.layout.spinner_item,viewToOptions);
        viewToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewToSpinner.setAdapter(viewToAdapter);
        if(mode.equals("update")){
            for(int i=0;i<viewToOptions.size();i++){
                if(type.equals(viewToOptions.get(i))){
                    int pos=viewToAdapter.getPosition(type);
                    viewToSpinner.setSelection(pos);
                }
            }
        }
    }
}
