/*
 * Shows the users of the library chosen in the "selectedLib" preferences and lets the user delete
 * them. onCreate reads session values (uid, muid, permission) and the library id from shared
 * preferences before calling loadUsers. loadUsers posts muid and library_id to view_user.php and
 * rebuilds the list and adapter from the JSON array reply. The adapter calls back
 * onDeleteRequested, which asks for confirmation and then runs deleteUser; a successful delete
 * calls loadUsers again so the list matches the server. The progressDialog field is shared and
 * reassigned by each request, and the add-user menu item appears only when the permission string
 * contains "edit".
 */
package com.fenbevex.golibrary.usermgt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.usermgt.adapter.UserAdapter;
import com.fenbevex.golibrary.usermgt.adapter.UserData;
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

public class UserManagment extends AppCompatActivity implements UserAdapter.OnUserSelectedListener {

    /**
     * Reassigned by deleteUser, loadUsers and the add-user menu action; each callback dismisses
     * whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    RecyclerView userRecyclerView;
    List<UserData> users;
    UserAdapter userAdapter;
    /**
     * Filled in onCreate from the appSession and selectedLib preferences, with empty strings as
     * defaults. loadUsers and deleteUser send them as POST fields, so they must be set before
     * either runs.
     */
    String uid, muid, permission, libraryId;
    LinearLayout mainLayout;
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Posts a delete for one user id to update_user.php and reports the outcome; on success it
     * reloads the whole list instead of removing the row locally.
     */
    private void deleteUser(final String id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/update_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonResponseParser jsonResponseParser = new JsonResponseParser(response);
                        JSONObject json = jsonResponseParser.parse();
                        try {
                            String error = json.getString("error");
                            // The server signals success when the error field reads as the text
                            // "false"; any other value is treated as a failure, and its error_msg
                            // is shown in a Snackbar on mainLayout.
                            if (error.equals("false")) {
                                AddMember.showMessage(UserManagment.this, getResources().getString(R.string.usr_dlt_done), "s");
                                loadUsers();
                            } else {
                                String error_msg = json.getString("error_msg");
                                Snackbar.make(mainLayout, error_msg, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Reached when the reply lacks error, or lacks error_msg on a failure;
                            // the generic message is shown and the list is left as it was.
                            e.printStackTrace();
                            AddMember.showMessage(UserManagment.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts land here: the dialog is closed and
                        // nothing is reloaded.
                        progressDialog.dismiss();
                        AddMember.showMessage(UserManagment.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // "delete" carries the target user id, while log_by carries the uid of the
                // signed-in session.
                Map<String, String> params = new HashMap<String, String>();
                params.put("delete", id);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // retry() is how Volley gives up on a failed attempt, and this one throws at once. The
        // 500000 ms timeout is about 8 minutes 20 seconds per attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        // The request goes through ScreenQueue for this activity; the listeners above run when the
        // reply arrives, after deleteUser has already returned.
        ScreenQueue.of(UserManagment.this).add(stringRequest);
    }

    /**
     * Fetches the user list for the current library and, on success, replaces the adapter with a
     * new one.
     */
    private void loadUsers() {

        // The list stays hidden while loading and on failure; only the success listener makes it
        // visible again.
        userRecyclerView.setVisibility(View.GONE);
        // A fresh list on each call means a reload after a delete starts empty rather than
        // appending to the old rows.
        users = new ArrayList<UserData>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        String urlUsers = ApiConstants.BASE_URL + "api_v1/view_user.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("library_id", libraryId);

        JsonArrayRequest request = new JsonArrayRequest(urlUsers, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                userRecyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                // Each array element becomes one UserData; an empty array yields an empty adapter
                // with the list visible.
                for (int i = 0; i < response.length(); i++) {
                    UserData userData = new UserData();
                    // All getString calls run before any setter. A row missing any of the six keys
                    // is skipped.
                    try {
                        JSONObject json = response.getJSONObject(i);
                        String id = json.getString("id");
                        String name = json.getString("name");
                        String contact = json.getString("phone_no");
                        String role = json.getString("account_type");
                        String permission = json.getString("permission");
                        String email = json.getString("email");
                        userData.setId(id);
                        userData.setName(name);
                        userData.setPhone(contact);
                        userData.setAccountType(role);
                        userData.setPermission(permission);
                        userData.setEmail(email);
                        users.add(userData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built on every load, with this activity as the listener, so
                // delete taps reach onDeleteRequested.
                userAdapter = new UserAdapter(getBaseContext(), users, users, UserManagment.this, "user");
                userRecyclerView.setAdapter(userAdapter);


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                userRecyclerView.setVisibility(View.GONE);
                // Any request failure, not only an empty result, shows the no-users message.
                AddMember.showMessage(UserManagment.this, getResources().getString(R.string.no_usr_found), "e");
            }
        }, params);

        // Same policy as in deleteUser: the first failure goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        ScreenQueue.of(UserManagment.this).add(request);
    }

    @Override
    public void onDeleteRequested(final String userId, String userName) {
        // Skipping the dialog while the activity is finishing avoids showing a window for an
        // activity that is being torn down.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.confirm));
            builder.setMessage("Do you want to delete user " + userName + " ?");
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deleteUser(userId);
                }
            });
            // No does nothing beyond closing the dialog.
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick Yes
            // or No.
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_user_managment);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getResources().getString(R.string.mng_usr));
        // These reads must happen before loadUsers below, which sends muid and library_id.
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = sp.getString("uid", "");
        muid = sp.getString("muid", "");
        permission = sp.getString("permission", "");
        SharedPreferences sharedPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPreferences.getString("libId", "");
        mainLayout = (LinearLayout) findViewById(R.id.mainll);
        userRecyclerView = (RecyclerView) findViewById(R.id.rv_manageUser);
        userRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        userRecyclerView.setLayoutManager(LayoutManager);
        // loadUsers runs once here; later reloads come from a successful delete or from the
        // swipe-to-refresh restart.
        loadUsers();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart the activity without animation to reload the list
                finish();
                overridePendingTransition(0, 0);
                // startActivity(getIntent()) relaunches with the same intent, so the new
                // instance's onCreate rereads the preferences and loads the list again.
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                // Stops the spinner on this finishing instance; the new instance shows its own
                // progress dialog.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // Pull-to-refresh only when the list is scrolled to the top
                int topRowVerticalPosition =
                        (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                // top >= 0 holds when the first visible child's top edge is at or below the list's
                // top. For example, a top of 0 enables refresh, while -40 after scrolling down
                // disables it; with no children the top is treated as 0.
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // contains is a substring test, so any permission value that includes "edit" shows the add
        // item; the empty default hides it.
        if (permission.contains("edit")) {
            menuInflater.inflate(R.menu.menu_add_user, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Up navigation uses NavUtils to move to the parent activity rather than simply
            // finishing this one.
            case android.R.id.home:
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_adduser:
                SharedPreferences sharedPreferences = getSharedPreferences("stViewType", MODE_PRIVATE);
                String viewType = sharedPreferences.getString("stViewType", "");
                // When the stViewType preference is "viewOnly", adding users is blocked and only
                // an info message is shown.
                if (viewType.equals("viewOnly")) {
                    AddMember.showMessage(UserManagment.this, "You can only view Users while managing all libraries", "i");
                } else {
                    progressDialog = new ProgressDialog(UserManagment.this);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    // The no-argument Handler posts to the current thread's looper, here the main
                    // thread, so the Runnable may dismiss dialogs and start activities.
                    android.os.Handler handler = new android.os.Handler();
                    // After a fixed one-second delay the dialog is closed and AddUser is started;
                    // this activity stays on the back stack.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(getBaseContext(), AddUser.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }, 1000);
                }
                break;
        }
        // Returning true for every item, including ones the switch does not handle, marks them all
        // as consumed.
        return true;
    }


}
