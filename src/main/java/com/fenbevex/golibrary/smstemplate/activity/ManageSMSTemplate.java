/*
 * Shows the message templates of the selected library, fetched from the server, under two tabs:
 * plain SMS ("sms") and WhatsApp ("wsms"). onCreate reads session values and wires the views, then
 * loads the "sms" tab; the radio group reloads whenever the tab changes. loadTemplates keeps the
 * rows whose "editable" flag fits the current tab and builds a new adapter from them. A delete
 * starts in the adapter, which calls confirmDelete. After a yes, deleteTemplate posts the delete
 * and reloads the tab held in templateType, so that field must always match the tab shown.
 */
package com.fenbevex.golibrary.smstemplate.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.templates.adapter.SmsTemplate;
import com.fenbevex.golibrary.templates.adapter.SmsTemplateAdapter;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageSMSTemplate extends AppCompatActivity implements SmsTemplateAdapter.OnTemplateActionListener {
    /**
     * templateType holds "sms" or "wsms". It starts as "sms" to match the initial load, and
     * deleteTemplate reads it to reload whichever tab is showing.
     */
    String libraryId,uid,muid,permission,templateType="sms";
    List<SmsTemplate> templates;
    RecyclerView recyclerView;
    SmsTemplateAdapter adapter;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    FloatingActionButton addButton;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_smstemplate);
        Objects.requireNonNull(getSupportActionBar()).setTitle( getResources().getString(R.string.sms_tmplt));
        // Missing keys read as empty strings, and those values go to the server as they are. "uid"
        // is only sent as log_by on delete.
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        uid =sp.getString("uid", "");
        muid=sp.getString("muid", "");
        permission=sp.getString("permission","");
        SharedPreferences slib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = slib.getString("libId","");
        rootLayout=findViewById(R.id.mainrl);
        addButton=findViewById(R.id.fabadd_temp);
        // The button stays hidden until loadTemplates decides from the tab and permission whether
        // to show it.
        addButton.setVisibility(View.GONE);
        progressBar=findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        recyclerView=findViewById(R.id.rv_managesmsTemp);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layout = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layout);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), AddSMSTemp.class);
                startActivity(i);
                // finish() takes this screen off the back stack, so the template list is not kept
                // behind the add screen.
                finish();
            }
        });
        RadioGroup radioGroup = findViewById(R.id.r_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the type and list unchanged.
                if (checkedId == R.id.rb_sms) {
                    templateType = "sms";
                    loadTemplates(templateType);
                } else if (checkedId == R.id.rb_whatsapp) {
                    templateType = "wsms";
                    loadTemplates(templateType);
                }
            }
        });


        // This must run last, because loadTemplates reads addButton, progressBar, recyclerView and
        // permission, which are all set above.
        loadTemplates(templateType);
    }

    private void loadTemplates(String type) {
        // Only WhatsApp templates can be added, and only with edit permission
        if (type.equalsIgnoreCase("wsms") && permission.contains("edit")) {
            addButton.setVisibility(View.VISIBLE);
        }
        else {
            addButton.setVisibility(View.GONE);
        }
        // Each call gets a fresh list, and a late answer for an earlier tab or load is dropped, so
        // earlier results stay out of this one.
        final List<SmsTemplate> loadList = new ArrayList<>();
        // Storing the new list in the field is what lets the response below compare identity with
        // it.
        templates = loadList;
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                ApiConstants.BASE_URL + "api_v1/view_smstemplate.php",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Example: an "sms" load starts and the user switches to "wsms" before it
                        // answers. templates now points to the "wsms" list, so the late "sms"
                        // response returns here and adds nothing.
                        if (templates != loadList) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject item = response.getJSONObject(i);
                                // Rows with editable "0" go only to the "sms" tab, and every other
                                // value goes to "wsms". A row missing "editable" or another key
                                // throws, is caught below and is skipped, while the rest of the
                                // array is still read.
                                if (item.getString("editable").equalsIgnoreCase("0") && type.equalsIgnoreCase("sms")) {
                                    SmsTemplate template = new SmsTemplate();
                                    template.setId(item.getString("id"));
                                    template.setType(item.getString("type"));
                                    template.setContent(item.getString("content"));
                                    templates.add(template);
                                }
                                else if (!item.getString("editable").equalsIgnoreCase("0") && type.equalsIgnoreCase("wsms")){
                                    SmsTemplate template = new SmsTemplate();
                                    template.setId(item.getString("id"));
                                    template.setType(item.getString("type"));
                                    template.setContent(item.getString("content"));
                                    templates.add(template);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built for each response rather than updating the old
                        // one, and the current type is passed to it.
                        adapter = new SmsTemplateAdapter(getBaseContext(), templates, templates, ManageSMSTemplate.this, type);
                        recyclerView.setAdapter(adapter);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // progressDialog is only created by deleteTemplate, so it is null on any load that
                // no delete came before.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The list stays hidden after a failure, because it was set GONE before the
                // request.
                progressBar.setVisibility(View.GONE);
                AddMember.showMessage(ManageSMSTemplate.this, getResources().getString(R.string.no_data_found), "e");
            }
        }, params);

        // retry rethrows the error, so Volley makes one attempt, and each attempt may wait up to
        // 500000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(ManageSMSTemplate.this).add(jsonArrayRequest);
    }

    @Override
    public void confirmDelete(String id,String name) {
        // The dialog is skipped while the activity is finishing, because it could no longer be
        // attached to a window.
        if (!isFinishing()) {
            new AlertDialog.Builder(this,R.style.MyDialogTheme)
                    .setTitle(getResources().getString(R.string.confirm)+"?")
                    .setMessage(getResources().getString(R.string.cnfrm_dlt_tmplt)+ name + "' ?")
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button deletes. The negative one does nothing, and
                            // setCancelable(false) means the dialog can't be dismissed any other
                            // way.
                            deleteTemplate(id);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).setCancelable(false)
                    .show();
        }
    }

    private void deleteTemplate(String id) {
        // This assignment also sets the dialog that loadTemplates' error listener dismisses later.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_smstemplate.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JsonResponseParser parser = new JsonResponseParser(s);
                JSONObject object = parser.parse();
                try {
                    String flag = object.getString("error");
                    // The server sends "error" as the string "false" on success. The list is then
                    // fetched again for the same tab, so the deleted row disappears.
                    if (flag.equals("false")) {
                        AddMember.showMessage(ManageSMSTemplate.this, getResources().getString(R.string.tmplt_dlt_dn), "s");
                        loadTemplates(templateType);
                    } else {
                        // On a reported failure the list stays as it was, and the server's
                        // "error_msg" is shown in a snackbar on the root layout.
                        String msg = object.getString("error_msg");
                        Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // If the reply can't be read as expected, the list is reloaded anyway to show
                    // what the server now holds.
                    loadTemplates(templateType);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only closes the dialog. No message is shown and the list is
                // left as it was.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as the POST form body: the "delete" key carries the template id,
                // and "log_by" carries the session uid.
                Map<String, String> params = new HashMap<>();
                params.put("delete", id);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("library_id", libraryId);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(ManageSMSTemplate.this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, rather than returning to whatever
        // screen came before.
        Intent intent=new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
