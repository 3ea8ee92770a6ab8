/*
 * Lists the notices of the selected library and lets the user add or delete them. onCreate reads
 * the library and session ids from shared preferences, sets up a vertical RecyclerView, and calls
 * loadNotices, which posts a "view" request and fills a NoticeAdapter from the returned array. The
 * adapter calls back confirmDelete, and a confirmed delete runs deleteNotice; a successful delete
 * calls loadNotices again to rebuild the list. The add menu item opens AddNotice, which comes back
 * here by starting a new ManageNotice.
 */
package com.fenbevex.golibrary.notice.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.notice.adapter.NoticeAdapter;
import com.fenbevex.golibrary.notice.adapter.NoticeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageNotice extends AppCompatActivity implements NoticeAdapter.OnDeleteClickListener {
    RecyclerView noticeList;
    List<NoticeModel> notices;
    NoticeAdapter noticeAdapter;
    ProgressDialog progressDialog;
    /**
     * Read once in onCreate; loadNotices sends libraryId and memberUid, and deleteNotice sends
     * logBy.
     */
    String libraryId,memberUid,logBy;

    @Override
    public void onBackPressed() {
        // Back always opens a new MainActivity and finishes this screen, rather than returning to
        // the screen beneath.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_notice);
        SharedPreferences sharedPreferences=getSharedPreferences("appSession",MODE_PRIVATE);
        logBy=sharedPreferences.getString("uid","");
        memberUid=sharedPreferences.getString("muid","");
        libraryId=getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId","");
        noticeList=findViewById(R.id.rv_manageNotice);
        // Nested scrolling is off, so the list does not take part in a scrolling parent's nested
        // scroll.
        noticeList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        noticeList.setLayoutManager(linearLayoutManager);

        loadNotices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_addItem: {
                // Shows a progress dialog for 1000 ms before opening AddNotice. This screen is not
                // finished, so it stays beneath the new one.
                progressDialog=new ProgressDialog(ManageNotice.this);
                progressDialog.setMessage(getResources().getString(R.string.pls_wait));
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent=new Intent(getBaseContext(), AddNotice.class);
                        startActivity(intent);
                    }
                }, 1000);

                break;
            }
            case android.R.id.home: {
                // Up navigation goes to the parent activity declared for this screen.
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;
            }
            default:
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    private void loadNotices() {
        // The list stays hidden and a fresh notices list is built for each load, so a reload after
        // a delete replaces the old rows instead of adding to them.
        noticeList.setVisibility(View.GONE);
        notices=new ArrayList<>();
        progressDialog=new ProgressDialog(ManageNotice.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        Map<String,String> payload=new HashMap<>();
        payload.put("muid",memberUid);
        payload.put("library_id",libraryId);
        payload.put("type","view");
        // The request posts the "view" payload and expects a JSON array whose objects carry id,
        // end_date, start_date, notice and view_to.
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/notice.php", new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                noticeList.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                for(int i=0;i<response.length();i++){
                    NoticeModel noticeModel=new NoticeModel();
                    // If a record lacks a key, it is skipped, so no half-filled notice is listed
                    // for edit or delete.
                    try {
                        JSONObject noticeObject=response.getJSONObject(i);
                        noticeModel.setId(noticeObject.getString("id"));
                        noticeModel.setEndDate(noticeObject.getString("end_date"));
                        noticeModel.setStartDate(noticeObject.getString("start_date"));
                        noticeModel.setNotice(noticeObject.getString("notice"));
                        noticeModel.setViewTo(noticeObject.getString("view_to"));
                        notices.add(noticeModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is created on each load, and this activity is passed as its delete
                // callback.
                noticeAdapter=new NoticeAdapter(ManageNotice.this,notices,ManageNotice.this);
                noticeList.setAdapter(noticeAdapter);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                noticeList.setVisibility(View.GONE);
                // Any request failure, including a network error, hides the list and shows the "no
                // data found" message.
                AddMember.showMessage(ManageNotice.this,getResources().getString(R.string.no_data_found),"e");
            }
        },payload);

        // The timeout is 500000 ms (500 s), ten times that of the delete request, and retry
        // rethrows, so only one attempt is made.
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
        ScreenQueue.of(ManageNotice.this).add(jsonArrayRequest);
    }

    @Override
    public void confirmDelete(final NoticeModel noticeModel) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.confirm) + "?");
            builder.setMessage(getResources().getString(R.string.dlt_ntc_cnfrm));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteNotice(noticeModel.getId());
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
            // The dialog cannot be dismissed by tapping outside it or by back, so one of the two
            // buttons must be chosen.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Posts a "delete" request for the given id and shows a progress dialog until the reply
     * arrives.
     */
    private void deleteNotice(String id) {
        progressDialog = new ProgressDialog(ManageNotice.this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/notice.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jsonResponseParser=new JsonResponseParser(response);
                JSONObject jsonObject=jsonResponseParser.parse();
                try {
                    // Success is the exact text "false" in "error"; the list is then reloaded from
                    // the server rather than edited locally.
                    if(jsonObject.getString("error").equals("false")){
                        AddMember.showMessage(ManageNotice.this,getResources().getString(R.string.ntc_dlt_done),"s");
                        loadNotices();

                    }else {
                        // Unlike the AddNotice replies, the failure text here is read from
                        // "error_msg"; a missing key goes to the generic message in the catch
                        // block.
                        String errMsg=jsonObject.getString("error_msg");
                        AddMember.showMessage(ManageNotice.this,errMsg,"e");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(ManageNotice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the progress dialog and shows an error, and the list is
                // left unchanged.
                progressDialog.dismiss();
                AddMember.showMessage(ManageNotice.this, getResources().getString(R.string.smthn_wnt_wrng), "e");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the id, the "delete" type and the logged-in uid are sent; the library id is
                // not part of this payload.
                Map<String,String> map=new HashMap<>();
                map.put("id",id);
                map.put("type","delete");
                map.put("log_by",logBy);
                return map;
            }
        };
        // A 50 s timeout and one attempt, because retry rethrows.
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
        ScreenQueue.of(ManageNotice.this).add(stringRequest);
    }
}
