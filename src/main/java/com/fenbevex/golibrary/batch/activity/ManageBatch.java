/*
 * Shows the selected library's batches and lets the user delete one or open AddBatch to create
 * one. loadBatches posts the member and library ids to batch_list.php, rebuilds the list and
 * adapter, and reports the count. A long press on an item asks for confirmation and then calls
 * deleteBatch, which posts a "delete" request to update_batch.php and reloads the list on success.
 * The add entry in the menu appears only for a permission containing "edit", and AddBatch returns
 * here after a successful save.
 */
package com.fenbevex.golibrary.batch.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.batches.adapter.BatchAdapter;
import com.fenbevex.golibrary.batches.adapter.BatchItem;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageBatch extends AppCompatActivity implements BatchAdapter.BatchClickListener {

    LinearLayout mainLayout;
    /**
     * All four are read from shared preferences in onCreate; userId is sent as the logged-by
     * value, and permission decides whether the add menu appears.
     */
    String userId, memberUid, permission, libraryId;
    List<BatchItem> batches;
    BatchAdapter adapter;
    RecyclerView batchList;

    ProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled by tapping outside it, so the user must choose; "no" only
     * closes it, and "yes" passes the item's id to deleteBatch.
     */
    @Override
    public void onItemLongClick(BatchItem batchItem, String from) {
        new AlertDialog.Builder(ManageBatch.this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.confirm))
                .setMessage("Do you want to delete " + batchItem.getBatch() + " ?")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBatch(batchItem.getId());
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Sends the batch id as "delete" with the member, user and library ids to update_batch.php;
     * the same endpoint updates batches in AddBatch.
     */
    private void deleteBatch(String batch_id) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("deleting...");
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_batch.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JSONObject jsonObject = new JsonResponseParser(response).parse();
                try {
                    // getString throws if "error" is missing, which sends a malformed reply to the
                    // catch block's "Could not delete batch" snackbar.
                    if (jsonObject.getString("error").equals("false")) {
                        Toast.makeText(getBaseContext(), "Batch Deleted Successfully", Toast.LENGTH_SHORT).show();
                        // The list is fetched again rather than edited in place, so the screen
                        // shows the server's state after the delete.
                        loadBatches();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(mainLayout, "Could not delete batch", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Could not delete batch", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("delete", batch_id);
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };

        // Each attempt waits up to 50,000 ms; retry rethrows the error it receives, so Volley
        // makes no second attempt and calls the error listener.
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
        ScreenQueue.of(ManageBatch.this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ManageBatch.this, MainActivity.class));

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");

        setContentView(R.layout.a_manage_batch);
        getSupportActionBar().setTitle("Manage Batch");

        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uid", "");
        memberUid = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");

        sharedPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        // The library id comes from a separate "selectedLib" preferences file, unlike the session
        // values above.
        libraryId = sharedPreferences.getString("libId", "");

        mainLayout = (LinearLayout) findViewById(R.id.mainll);
        batchList = (RecyclerView) findViewById(R.id.rv_batch);
        batchList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        // The layout manager is set before loadBatches, whose response attaches the adapter.
        batchList.setLayoutManager(linearLayoutManager);
        loadBatches();

    }

    private void loadBatches() {
        // The list is made visible again because a failed load hides it.
        batchList.setVisibility(View.VISIBLE);
        // A new list is made on every call, so reloading after a delete does not duplicate
        // entries.
        batches = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("muid", memberUid);
        map.put("library_id", libraryId);
        JsonArrayRequest arrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/batch_list.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {

                progressDialog.dismiss();
                // An entry missing a key is skipped, so it is neither listed for edit or delete
                // nor counted in the total shown below.
                for (int i = 0; i < array.length(); i++) {
                    BatchItem batchItem = new BatchItem();
                    JSONObject object = null;
                    try {
                        object = array.getJSONObject(i);

                        batchItem.setId(object.getString("id"));
                        batchItem.setBatch(object.getString("batch"));
                        batchItem.setLimit(object.getString("b_limit"));
                        batchItem.setFromTime(object.getString("from_time"));
                        batchItem.setToTime(object.getString("to_time"));
                        batchItem.setAvailable(object.getString("available"));
                        batches.add(batchItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter in "batch" mode is attached on each load, with this activity
                // receiving long clicks.
                adapter = new BatchAdapter(ManageBatch.this, batches, ManageBatch.this, "batch");
                batchList.setAdapter(adapter);
                // The total counts only entries that parsed fully, including when it is zero.
                Snackbar.make(mainLayout, "Total: " + String.valueOf(batches.size()) + " Batch", Snackbar.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any request failure hides the list and shows the "nothing found" text, without
                // telling a network error apart from an empty result.
                batchList.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.nothing_found), Toast.LENGTH_LONG).show();
            }
        }, map);
        ScreenQueue.of(ManageBatch.this).add(arrayRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // A substring test, so any permission string containing "edit" shows the add item.
        if (permission.contains("edit")) {
            inflater.inflate(R.menu.menu_add_item, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(ManageBatch.this);
                break;
            case R.id.menu_addItem:

                progressDialog = new ProgressDialog(ManageBatch.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                // After a one-second wait AddBatch starts with no extras, so it opens in add mode;
                // this screen stays open beneath it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getBaseContext(), AddBatch.class);
                        startActivity(intent);
                    }
                }, 1000);
        }
        return true;
    }

}
