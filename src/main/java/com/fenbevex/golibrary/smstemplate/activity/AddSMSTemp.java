/*
 * Form screen that either creates a new SMS template or edits an existing one, chosen in onCreate
 * by whether the intent carries a serializable "smsTempData" extra. In edit mode fillFields copies
 * the template into the inputs and keeps its id; the submit button trims and validates both
 * inputs, stores them in fields, and calls addTemplate or updateTemplate according to mode. Both
 * methods POST form parameters read from those fields, parse the JSON reply's "error" value, and
 * on success open ManageSMSTemplate and finish this screen, otherwise show the server's or a
 * generic message.
 */
package com.fenbevex.golibrary.smstemplate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.templates.adapter.SmsTemplate;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSMSTemp extends AppCompatActivity {
    EditText titleInput,contentInput;
    Button submitButton;
    /**
     * title and content are written by the submit click and read later in getParams, so they must
     * be set before a request is queued; mode stays empty until onCreate sets it.
     */
    String title,content,uid,muid,libraryId,templateId,mode="";
    ProgressDialog progressDialog;
    SmsTemplate template;

    /**
     * Shows a progress dialog and posts a new template; the dialog is dismissed on every reply
     * path.
     */
    private void addTemplate() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_smstemplate.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Any value of "error" other than the exact string "false" counts as a
                        // failure, and a missing key falls into the JSONException branch.
                        com.fenbevex.golibrary.helper.JsonResponseParser parser=new com.fenbevex.golibrary.helper.JsonResponseParser(response);
                        JSONObject addtempResponse=parser.parse();

                        try {
                            String error=addtempResponse.getString("error");

                            if (error.equals("false")) {
                                AddMember.showMessage(AddSMSTemp.this,getResources().getString(R.string.tmp_aded_done),"s");
                                Intent intent=new Intent(getBaseContext(),ManageSMSTemplate.class);
                                startActivity(intent);
                                finish();

                            } else {
                                // The add endpoint's failure text is read from "msg"; a missing
                                // key ends in the catch with the generic message.
                                String message=addtempResponse.getString("msg");
                                AddMember.showMessage(AddSMSTemp.this,message,"e");
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(AddSMSTemp.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog and shows a message.
                progressDialog.dismiss();
                AddMember.showMessage(AddSMSTemp.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", title);
                params.put("content", content);
                params.put("muid",muid);
                params.put("log_by",uid);
                params.put("library_id",libraryId);
                return params;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            @Override
            public int getCurrentTimeout() {
                // Volley uses this as the timeout in milliseconds, here 500 seconds, and retry
                // rethrows so the first error reaches the error listener.
                return 500000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

        });

        ScreenQueue.of(AddSMSTemp.this).add(request);
    }

    /**
     * Posts the edited template; same flow as addTemplate, plus the template id under "edit".
     */
    private void updateTemplate(){

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_smstemplate.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser parser=new JsonResponseParser(response);
                JSONObject tmpUpdateResponse= parser.parse();

                try {
                    String error=tmpUpdateResponse.getString("error");

                    if(error.equals("false")){
                        AddMember.showMessage(AddSMSTemp.this,getResources().getString(R.string.tmplt_updt_done),"s");
                        Intent intent=new Intent(getBaseContext(),ManageSMSTemplate.class);
                        startActivity(intent);
                        finish();

                    }else {
                        // The update endpoint's failure text is read from "error_msg", unlike the
                        // add endpoint's "msg".
                        String message= tmpUpdateResponse.getString("error_msg");
                        AddMember.showMessage(AddSMSTemp.this,message,"e");
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddSMSTemp.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddSMSTemp.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("edit",templateId);
                params.put("type",title);
                params.put("content",content);
                params.put("muid",muid);
                params.put("log_by",uid);
                params.put("library_id",libraryId);
                return params;
            }
        };

        // No retry policy is set here, so this request keeps Volley's default timeout and retries.
        ScreenQueue.of(AddSMSTemp.this).add(request);
    }

    /**
     * Stores the template id for updateTemplate and shows the stored heading and content.
     */
    private void  fillFields(){

        // Get smstemplete data
        templateId = template.getId();
        String type = template.getType();
        String content = template.getContent();

        // Fill the fields
        titleInput.setText(type);
        contentInput.setText(content);

        // Selecting at the text length puts the cursor after the last character of each field.
        titleInput.setSelection(titleInput.getText().length());
        contentInput.setSelection(contentInput.getText().length());

    }

    @Override
    public void onBackPressed() {
        // Closes only this form; no list screen is started here, unlike after a successful save.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_add_smstemp);

        /*---------------------Session data----------------------*/
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        // Only uid, muid and libraryId are kept; each falls back to an empty string when absent.
        sharedPreferences.getString("permission", "");
        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = libraryPrefs.getString("libId", "");

        LinearLayout LL=findViewById(R.id.mainll);

        /*--------------------------Init---------------------------------*/
        titleInput = findViewById(R.id.et_smstempHeader);
        contentInput = findViewById(R.id.et_smstempContent);
        submitButton = findViewById(R.id.btn_submit);



        // Chcke whether to add or edit
        if(getIntent().getSerializableExtra("smsTempData") !=null){

            // The extra was checked non-null above, so template is non-null unless it is not an
            // SmsTemplate, in which case the cast throws.
            template = (SmsTemplate) getIntent().getSerializableExtra("smsTempData");

            // Reference to the action bar
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.edt_sms_tmplt));
            submitButton.setText(getResources().getString(R.string.update));
            // Any mode other than "add" leads to updateTemplate when the form is submitted.
            mode="update";

            if(template!=null){
                fillFields();
            }
        }
        else {
            // Reference to the action bar
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setTitle(getResources().getString(R.string.ad_sms_tmplt));
            submitButton.setText(getResources().getString(R.string.submit));
            mode="add";
        }


        // Set onClickListener on submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty and is rejected below.
                title=titleInput.getText().toString().trim();
                content=contentInput.getText().toString().trim();

                // The heading is checked first, so with both fields empty only the heading message
                // is shown.
                if(title.equals("")){
                    AddMember.showMessage(AddSMSTemp.this,getResources().getString(R.string.entr_tmp_head),"e");
                }else if(content.equals("")){
                    AddMember.showMessage(AddSMSTemp.this,getResources().getString(R.string.entr_tmp_cntnt),"e");
                }else {

                    if(mode.equals("add"))
                        addTemplate();
                    else
                        updateTemplate();

                }

            }
        });
    }
}
