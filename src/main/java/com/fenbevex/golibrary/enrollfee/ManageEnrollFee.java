/*
 * Shows and edits a library's enrollment fee on one screen. onCreate reads the signed-in user's
 * ids and the selected library from shared preferences. loadEnrollFee then fetches the current fee
 * into the text field. The field and the update button are unlocked only when the stored
 * permission string contains "edit". Tapping update stores the trimmed text in enrollment and,
 * when it is not empty, updateEnrollFee posts it with the same ids. Both requests go through
 * ScreenQueue and report failures through AddMember.showMessage, and a swipe-to-refresh restarts
 * the activity to reload the fee.
 */
package com.fenbevex.golibrary.enrollfee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageEnrollFee extends AppCompatActivity {
    
    /**
     * Disabled on creation and enabled only for users with edit permission; it also receives the
     * fee loaded from the server.
     */
    EditText enrollFeeField;
    LinearLayout mainLayout;
    /**
     * enrollment holds the trimmed text taken on the last update tap. getParams() reads it when called, so
     * it must be set before updateEnrollFee runs.
     */
    String logBy, muid, permission, enrollment = "", libraryId;
    SwipeRefreshLayout refreshLayout;
    /**
     * Reassigned by each load or update, and each listener dismisses whatever dialog the field
     * holds when its response arrives.
     */
    ProgressDialog progressDialog;
    Button updateButton;

    /**
     * Fetches the stored fee with a request carrying muid and library_id, and keeps a "please
     * wait" dialog up until it answers. Each object in the returned array writes its "enrollment"
     * value into the field, so with several objects the last one stays shown. An empty array
     * leaves the field as it was, and an object without that key is logged and skipped.
     */
    private void loadEnrollFee() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        final Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/manage_enroll_fee.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                progressDialog.dismiss();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        enrollFeeField.setText(object.getString("enrollment"));
                        // Puts the cursor after the loaded text so typing appends to it.
                        enrollFeeField.setSelection(enrollFeeField.getText().length());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(ManageEnrollFee.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, params);
        // Each attempt may wait up to 500,000 ms (500 s). retry() rethrows, so the first timeout
        // or network error goes straight to the error listener without another attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Volley delivers the response on the main thread, so the field may be filled after
        // onCreate has already returned.
        ScreenQueue.of(ManageEnrollFee.this).add(jsonArrayRequest);
    }

    /**
     * Posts the value held in enrollment with the user and library ids under an "updating" dialog.
     * On success the server's msg appears both as a Snackbar and as a success message. Otherwise
     * the msg appears in a dialog whose OK button only closes it.
     */
    private void updateEnrollFee() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();
        // The fields come from getParams() below, not from the URL.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/manage_enroll_fee.php".replaceAll(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject jsonObj = parser.parse();
                String msg;
                try {
                    // Only the exact string "false" counts as success. A missing "error" or "msg"
                    // key throws, is logged and shows an error message.
                    if(jsonObj.getString("error").equals("false")) {
                            msg = jsonObj.getString("msg");
                            Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG).show();
                            AddMember.showMessage(ManageEnrollFee.this, msg,"s");
                    } else{
                            msg = jsonObj.getString("msg");
                            // The failure dialog is skipped when the activity is already
                            // finishing, since its window may be going away.
                            if (!ManageEnrollFee.this.isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ManageEnrollFee.this,R.style.MyDialogTheme);
                                builder.setCancelable(true);
                                builder.setMessage(msg);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.create().show();
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(ManageEnrollFee.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // A network failure closes the progress dialog and shows an error message.
            progressDialog.dismiss();
            AddMember.showMessage(ManageEnrollFee.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("enrollment", enrollment);
                map.put("muid", muid);
                map.put("library_id", libraryId);
                map.put("log_by", logBy);
                return map;
            }
        };
        // Same policy as the load: a 500 s timeout and no retries, because retry() rethrows.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
       ScreenQueue.of(ManageEnrollFee.this).add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed, which only finishes this screen;
        // returning true marks the event handled.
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
        ActivityHelper.setup(ManageEnrollFee.this, "");
        setContentView(R.layout.a_manage_enroll_fee);
        //tool bar
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mng_enrl_fee));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Missing keys read as empty strings, so muid, logBy, permission and libraryId are never
        // null when the requests are built.
        SharedPreferences sharedPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPrefs.getString("uid", "");
        muid = sharedPrefs.getString("muid", "");
        permission = sharedPrefs.getString("permission", "");
        SharedPreferences sharedPrefsLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPrefsLib.getString("libId", "");
        enrollFeeField = (EditText) findViewById(R.id.et_enrollFee);
        // Kept read-only until the permission check below unlocks it.
        enrollFeeField.setEnabled(false);
        mainLayout = (LinearLayout) findViewById(R.id.mainll);

        loadEnrollFee();
        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setVisibility(View.GONE);
        // A substring test: a permission string such as "view,edit" shows the button and unlocks
        // the field. Without "edit" the button stays gone and the field stays read-only.
        if(permission.contains("edit")) {
            updateButton.setVisibility(View.VISIBLE);
            enrollFeeField.setEnabled(true);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a value of only spaces counts as empty and "  250 " is sent as
                // "250".
                enrollment = enrollFeeField.getText().toString().trim();
                if (enrollment.equals("")) {
                    // An empty value closes the keyboard so the Snackbar is visible, and nothing
                    // is sent.
                    hideKeyboard();
                    Snackbar.make(mainLayout,getResources().getString(R.string.entr_fee),Snackbar.LENGTH_LONG).show();
                }
                else{
                    updateEnrollFee();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
        //set color refreshing layout
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Finishes this screen and restarts it with the same intent, with both transitions
                // set to 0,0 so no animation plays. The new instance loads the fee again in its
                // own onCreate.
                ManageEnrollFee.this.finish();
                ManageEnrollFee.this.overridePendingTransition(0, 0);
                ManageEnrollFee.this.startActivity(getIntent());
                ManageEnrollFee.this.overridePendingTransition(0, 0);
                // Clears the spinner on the swipe layout of the instance that is finishing.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hides the soft keyboard from whichever view has focus; with nothing focused there is no
     * window token to use, so it does nothing.
     */
    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
