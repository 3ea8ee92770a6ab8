/*
 * Shows the libraries stored for the session's muid in a RecyclerView, and lets the user add or
 * delete them. onCreate reads session values from the "appSession" preferences. loadLibraries then
 * fetches view_org.php and builds LibraryItem rows into a new LibraryAdapter. The adapter calls
 * back into confirmDelete, whose Yes button runs deleteLibrary; that posts to edit_org.php and
 * reloads the list on success. Adding goes to AddLibNew, either from the empty-state button or
 * through the menu, which first compares the library count with maxOrg. The progressDialog field
 * is shared: each action replaces it, and each network callback dismisses whichever dialog it
 * holds at that moment.
 */
package com.fenbevex.golibrary.library.activity;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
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
import com.fenbevex.golibrary.libraries.adapter.LibraryAdapter;
import com.fenbevex.golibrary.libraries.adapter.LibraryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageLib extends AppCompatActivity implements LibraryAdapter.Callback {
    /**
     * Replaced by each action that shows progress; a network callback dismisses whichever dialog
     * the field holds when that callback runs.
     */
    ProgressDialog progressDialog;
    RecyclerView libraryList;
    /**
     * Rows of the latest load; the add menu compares its size with maxOrg.
     */
    List<LibraryItem> libraries;
    LibraryAdapter adapter;
    LinearLayout emptyView;
    TextView addButton;
    /**
     * Session values read in onCreate; each stays an empty string when the preference is absent,
     * and an empty maxOrg makes the add menu show a message instead of opening AddLibNew.
     */
    String muid = "", permission = "", uid = "", maxOrg = "";
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        ActivityHelper.setup(ManageLib.this, "");
        setContentView(R.layout.a_manage_lib);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Fails at once with a NullPointerException if the theme provides no action bar, rather
        // than later at setTitle.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getResources().getString(R.string.mng_lib));
        // muid is sent with the list and delete requests, uid is sent as log_by on delete, and
        // permission decides whether the add menu item appears.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");
        maxOrg = sharedPreferences.getString("maxOrg", "");
        sharedPreferences = ManageLib.this.getSharedPreferences("selectedLib", MODE_PRIVATE);
        String libId = sharedPreferences.getString("libId", "");
        emptyView = findViewById(R.id.lladdgym);
        // Stays hidden until a failed load reveals it.
        emptyView.setVisibility(View.GONE);
        addButton = (TextView) findViewById(R.id.tv_addGym);
        libraryList = (RecyclerView) findViewById(R.id.rv_manageGymRv);
        libraryList.setNestedScrollingEnabled(false);
        LinearLayoutManager libLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        libraryList.setLayoutManager(libLayoutManager);
        // Runs after emptyView and libraryList are assigned, since its callbacks change both.
        loadLibraries();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageLib.this, AddLibNew.class);
                startActivity(intent);
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the screen: finish plus startActivity with the same intent,
                // with zero-duration transitions on both so it looks in place; the new instance's
                // onCreate reloads the list.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                swipeRefresh.setRefreshing(false);
            }
        });
        // Pull to refresh is only enabled while the list is scrolled to the top
        libraryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no visible rows the position counts as 0 and refresh stays on; once the
                // first row's top goes negative, e.g. -40 after scrolling down, refresh is
                // disabled until it is back at 0 or more.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // contains is a substring test, so a permission such as "view,edit" shows the add item,
        // and one without "edit" leaves the menu empty.
        if (permission.contains("edit"))
            menuInflater.inflate(R.menu.menu_add_item, menu);
        // Returning true keeps the menu shown even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_addItem:
                // The dialog covers a fixed one-second pause only; the limit check below uses
                // values that were already loaded.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.pls_wait));
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (!maxOrg.isEmpty()) {
                            // Example: with maxOrg "3", a list of 3 rows still opens AddLibNew and
                            // a list of 4 rows shows the limit dialog; libraries.size() is the
                            // count from the last load.
                            if (Integer.parseInt(maxOrg) >= libraries.size()) {
                                Intent intent = new Intent(getBaseContext(), AddLibNew.class);
                                startActivity(intent);
                            } else {
                                // The runnable fires a second later, possibly after the activity
                                // has begun finishing, when a dialog can no longer be shown.
                                if (!ManageLib.this.isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageLib.this,R.style.MyDialogTheme);
                                    builder.setTitle(getResources().getString(R.string.message_ww));
                                    builder.setMessage(getResources().getString(R.string.usr_cn_crt) + " "+maxOrg+" "+getResources().getString(R.string.max_lib_msg));
                                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Not cancelable, so only the OK button closes it.
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        } else {
                            AddMember.showMessage(ManageLib.this, getResources().getString(R.string.lgot_lgin), "i");
                        }
                    }
                }, 1000);
                break;
        }
        // Every item, including ones not handled by the switch, is reported as handled.
        return true;
    }

    private void loadLibraries() {
        // Each load starts from a fresh list, so the adapter built in onResponse holds only this
        // response's rows; deleteLibrary relies on this when it reloads after a delete.
        emptyView.setVisibility(View.GONE);
        libraries = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        String url = ApiConstants.BASE_URL + "api_v1/view_org.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("muid", muid);
        // param carries muid; the response is read as a JSON array with one object per library.
        JsonArrayRequest request = new JsonArrayRequest(url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            LibraryItem item = new LibraryItem();
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Only the text before the first space is kept, so "a b" becomes
                                // "a"; an empty date leaves the item's date unset.
                                if (!jsonObject.getString("date").equals("")) {
                                    String date_val = jsonObject.getString("date");
                                    String[] splitted = date_val.split(" ");
                                    item.setDate(splitted[0]);
                                }
                                // No empty check is needed here: splitting "" yields one empty
                                // element, so the expiry date becomes "".
                                String exp_date_val = jsonObject.getString("expiry_date");
                                String[] splittedExp = exp_date_val.split(" ");
                                item.setExpiryDate(splittedExp[0]);
                                // The first character is upper-cased, so "basic" becomes "Basic";
                                // the empty check stops substring(0, 1) from throwing on "".
                                if(!jsonObject.getString("sub_pro_id").equals("")){
                                    String mySub = jsonObject.getString("sub_pro_id").substring(0,1).toUpperCase()+jsonObject.getString("sub_pro_id").substring(1);
                                    item.setSubProId(mySub);
                                }else {
                                    item.setSubProId(jsonObject.getString("sub_pro_id"));
                                }
                                item.setId(jsonObject.getString("id"));
                                item.setMuid(jsonObject.getString("muid"));
                                item.setName(jsonObject.getString("name"));
                                item.setLogo(jsonObject.getString("logo"));
                                item.setAddress(jsonObject.getString("address"));
                                item.setAddress2(jsonObject.getString("address2"));
                                item.setCity(jsonObject.getString("city"));
                                item.setState(jsonObject.getString("state"));
                                item.setEmail(jsonObject.getString("email"));
                                item.setPhone(jsonObject.getString("phone"));
                                item.setCountry(jsonObject.getString("country"));
                                item.setCurrency(jsonObject.getString("currency"));
                                item.setWebsite(jsonObject.getString("website"));
                                item.setGstNo(jsonObject.getString("gst_no"));
                                item.setOwnerContact(jsonObject.getString("owner_contact"));
                                item.setAutoMsg(jsonObject.getString("auto_msg"));
                                item.setStatus(jsonObject.getString("status"));
                                item.setMSeats(jsonObject.getString("m_seats"));
                                item.setPlanExpType(jsonObject.getString("plan_exp_type"));
                                // batch_change is optional; without it the item keeps its default.
                                if (jsonObject.has("batch_change")){
                                    item.setBatchChange(jsonObject.getString("batch_change"));
                                }
                                item.setNotes(jsonObject.getString("notes"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The add sits outside the try, so a row that lacks a key still
                            // appears, with only the fields set before the JSONException.
                            libraries.add(item);
                        }
                        // A new adapter replaces the old one on each load, with this activity as
                        // both context and delete callback.
                        adapter = new LibraryAdapter(ManageLib.this, libraries, ManageLib.this);
                        libraryList.setAdapter(adapter);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On any request error the empty view replaces the list and the stored
                // selected-library preferences are cleared.
                emptyView.setVisibility(View.VISIBLE);
                libraryList.setVisibility(View.GONE);
                SharedPreferences manager = ManageLib.this.getSharedPreferences("selectedLib", MODE_PRIVATE);
                SharedPreferences.Editor editor = manager.edit();
                editor.clear();
                editor.apply();
            }
        }, param) ;
        // retry rethrows the error, so Volley makes no further attempt after a failure;
        // getCurrentTimeout gives the time allowed per attempt, in milliseconds.
        request.setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        // The request is dispatched through the queue that ScreenQueue.of returns for this
        // activity.
        ScreenQueue.of(ManageLib.this).add(request);
    }

    @Override
    public void confirmDelete(final String id, String nm, final int pos) {
        // Skips the dialog if the activity is finishing, when showing a window can fail.
        if(!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.confirm) + "?");
            // The row's name is inserted after the localized prompt and followed by "' ?".
            builder.setMessage(getResources().getString(R.string.dlt_exp_cnfrmtn) + nm + "' ?");
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only Yes starts deletion; the row is not removed locally, and the list is
                    // reloaded after a successful reply.
                    deleteLibrary(id);
                }
            });
            // No does nothing beyond the dialog closing itself.
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Not cancelable, so the user must answer Yes or No.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /****
     *
     * Delete library
     *
     * **/
    private void deleteLibrary(String id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.getResources().getString(R.string.dltng));
        progressDialog.show();

        String url = ApiConstants.BASE_URL + "api_v1/edit_org.php";
        // 1 = POST
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject jsonObject = parser.parse();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddMember.showMessage(ManageLib.this, getResources().getString(R.string.lib_dltd),"s");
                                // The list is fetched again from the server so the deleted row
                                // disappears.
                                loadLibraries();
                            } else {
                                // A failure reply without msg throws here and falls through to the
                                // generic message below.
                                String errorMsg = jsonObject.getString("msg");
                                AddMember.showMessage(ManageLib.this, errorMsg,"e");
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse, so this
                            // call changes nothing visible.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddMember.showMessage(ManageLib.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the dialog and shows a message; the list is left
                // as it was.
                progressDialog.dismiss();
                AddMember.showMessage(ManageLib.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "delete");
                params.put("id", id);
                params.put("muid", muid);
                params.put("log_by", uid);
                return params;
            }

        };
        // Same policy as the list request: one attempt and no retry.
        request.setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        ScreenQueue.of(ManageLib.this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity with a slide animation and finishes this screen, instead of
        // returning to the previous one.
        Intent intent = new Intent(ManageLib.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
