/*
 * Lists the taxes of the selected library from the server and lets users add and delete them.
 * loadTaxes fetches the list into a new TaxItem list and a new adapter. The adapter calls
 * confirmDelete, which then calls deleteTax, and deleteTax reloads on success. Adding goes through
 * the options menu to AddTax. The menu item exists only with an "edit" permission and is refused
 * in view-only mode. The one progressDialog field is replaced by each load, add or delete, and
 * pull-to-refresh restarts the whole activity instead of calling loadTaxes.
 */
package com.fenbevex.golibrary.taxmgt.activity;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.taxes.adapter.TaxAdapter;
import com.fenbevex.golibrary.tax.adapter.TaxItem;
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

public class TaxManagment extends AppCompatActivity implements TaxAdapter.OnTaxActionListener {
    /**
     * These come from the "appSession" and "selectedLib" preferences in onCreate, as empty strings
     * when missing. They are sent with every request.
     */
    String muid,permission,uid,libraryId;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TaxAdapter adapter;
    List<TaxItem> taxes;
    LinearLayout rootLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_tax_managment);
        Objects.requireNonNull(getSupportActionBar()).setTitle( getResources().getString(R.string.tx_mng));
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        uid =sp.getString("uid", "");
        muid=sp.getString("muid", "");
        permission=sp.getString("permission","");
        SharedPreferences slib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = slib.getString("libId","");
        rootLayout=findViewById(R.id.mainll);
        recyclerView=findViewById(R.id.rv_manageTax);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layout);

        // loadTaxes uses only the list view and fields set above, so it can run before
        // swipeRefresh is looked up. The scroll listener needs swipeRefresh, so it is added after.
        loadTaxes();

        swipeRefresh=findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh finishes this instance and starts the same intent again. The new
                // instance's onCreate then fetches the list, and the 0, 0 transitions hide the
                // switch.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                // The spinner is stopped on this finishing instance, so it doesn't stay shown
                // while the activity closes.
                swipeRefresh.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh only while the list is scrolled to the top
                int topOffset = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topOffset >= 0);


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Without an "edit" substring no add item is inflated. Returning true still shows the
        // menu, for instance the up button.
        if (permission.contains("edit")) {
            inflater.inflate (R.menu.menu_add_item, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            androidx.core.app.NavUtils.navigateUpFromSameTask(TaxManagment.this);
            return true;
        }
        else if (id == R.id.menu_addItem) {
            SharedPreferences sp= getSharedPreferences("stViewType",MODE_PRIVATE);
            // The "viewOnly" value in the "stViewType" preference blocks adding and shows an info
            // message instead.
            if (sp.getString("stViewType","").equals("viewOnly")) {
                AddMember.showMessage(this, "You can only view tax while managing all libraries", "i");
            } else {
                progressDialog = new ProgressDialog(TaxManagment.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                // The new Handler is bound to the calling thread's looper, here the main thread.
                // After one second it closes the dialog and opens AddTax with a slide animation.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent i= new Intent(getBaseContext(), AddTax.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }, 1000);
            }
        }

        // Every item counts as handled, including ids not matched above.
        return true;
    }

    //load all taxes
    private void loadTaxes() {
        recyclerView.setVisibility(View.GONE);
        // A new list on each call keeps a reload after a delete from adding the rows again to the
        // old ones.
        taxes = new ArrayList<>();
        progressDialog = new ProgressDialog(TaxManagment.this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                ApiConstants.BASE_URL + "api_v1/view_tax.php",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        recyclerView.setVisibility(View.VISIBLE);

                        // Each row gets its own TaxItem, so a failed row leaves nothing partly
                        // filled in the list.
                        for (int i = 0; i < response.length(); i++) {
                            // A row missing a key is skipped.
                            TaxItem taxItem = new TaxItem();
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                taxItem.setId(jsonObject.getString("id"));
                                taxItem.setTax(jsonObject.getString("tax"));
                                taxItem.setPercentage(jsonObject.getString("percentage"));
                                taxes.add(taxItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is rebuilt around the new list, with this activity as its
                        // delete listener.
                        adapter = new TaxAdapter(TaxManagment.this, taxes, taxes, TaxManagment.this);
                        recyclerView.setAdapter(adapter);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On failure the list stays hidden and only the no-data message is shown.
                recyclerView.setVisibility(View.GONE);
                AddMember.showMessage(TaxManagment.this, getResources().getString(R.string.no_data_found), "e");
            }
        }, params);

        // retry rethrows, so the request is tried once, with a timeout of up to 500000 ms.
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
        ScreenQueue.of(TaxManagment.this).add(jsonArrayRequest);
    }

    //delete taxes
    private void deleteTax(String id) {
        // This runs only from the positive button of confirmDelete.
        progressDialog = new ProgressDialog(TaxManagment.this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_tax.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(s);
                        JSONObject object = parser.parse();
                        try {
                            String flag = object.getString("error");
                            // An "error" value of "false" means the delete succeeded, and the list
                            // is fetched again. Any other value shows the server's "msg" text in a
                            // snackbar over rootLayout.
                            if (flag.equals("false")) {
                                AddMember.showMessage(TaxManagment.this, getResources().getString(R.string.tx_dlt_dn), "s");
                                loadTaxes();
                            } else {
                                String msg = object.getString("msg");
                                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // If the reply is missing "error" or "msg", a generic error is shown
                            // and the list is not reloaded.
                            e.printStackTrace();
                            AddMember.showMessage(TaxManagment.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure closes the dialog and shows a message.
                progressDialog.dismiss();
                AddMember.showMessage(TaxManagment.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as the POST form body: "delete" carries the tax id, and "log_by"
                // carries the session uid.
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
        ScreenQueue.of(TaxManagment.this).add(stringRequest);
    }

    @Override
    public void confirmDelete(String id,String name) {
        // No dialog is built while the activity is finishing, because it could not be shown on a
        // closing window.
        if (!isFinishing()) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setTitle(getResources().getString(R.string.confirm)+"?");
            alertBox.setMessage(getResources().getString(R.string.cnfrm_dlt_inv)+ name + "' ?");
            alertBox.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteTax(id);
                }
            });
            alertBox.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // With cancel turned off, only the yes or no buttons close the dialog.
            alertBox.setCancelable(false);
            alertBox.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with a slide-right animation and closes this screen.
        Intent intent=new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

}
