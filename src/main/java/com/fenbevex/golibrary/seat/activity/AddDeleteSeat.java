/*
 * Shows and edits the seats of the library saved in the "selectedLib" preferences, acting for the
 * user in the "appSession" preferences. loadSeats fetches the seat list into a four-column grid;
 * the add dialog, a tap on a seat and the delete-all checkbox each start a POST to the same seat
 * endpoint, told apart by its "type" parameter. Every successful add or delete calls loadSeats
 * again, so the grid and title always come from a fresh server reply. The request methods share
 * one progressDialog field, and addSeats reads seatCount, which the add dialog sets just before
 * calling it.
 */
package com.fenbevex.golibrary.seat.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.seating.grid.adapter.SeatAdapter;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter made in loadSeats gets this activity as its listener, so a tap on a seat comes back
 * through onSeatSelected.
 */
public class AddDeleteSeat extends AppCompatActivity implements SeatAdapter.SeatSelectionListener {
    RecyclerView seatRecyclerView;
    List<SeatItem> seats;
    SeatAdapter seatAdapter;
    /**
     * All start empty and stay empty when a preference key is missing; empty values are then sent
     * as they are. librarySeats must hold a decimal integer, because the add dialog passes it to
     * Integer.parseInt without a catch.
     */
    String userId = "", memberUid = "", libraryId = "", libraryName = "", librarySeats = "", seatCount = "";
    FloatingActionButton fabAddSeat;
    CheckBox deleteAllCheckBox;
    TextView deleteAllText;
    /**
     * One dialog is shared by all requests: each request method puts a new one here, and a
     * callback dismisses whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout deleteAllLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");

        setContentView(R.layout.a_add_delete_seat);
        SharedPreferences appSession = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = appSession.getString("uid", "");
        memberUid = appSession.getString("muid", "");
        String permission = appSession.getString("permission", "");

        SharedPreferences selectedLibrary = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = selectedLibrary.getString("libId", "");
        libraryName = selectedLibrary.getString("libName", "");
        librarySeats = selectedLibrary.getString("libseats", "");

        // requireNonNull throws at once if the theme gives no action bar, instead of failing later
        // in the title updates in loadSeats.
        Objects.requireNonNull(getSupportActionBar()).setTitle(libraryName);


        deleteAllCheckBox = findViewById(R.id.chk_deleteAll);
        deleteAllText = findViewById(R.id.tv_deleteAll);

        deleteAllLayout=findViewById(R.id.llDeleteAll);
        // The delete-all row stays hidden until loadSeats shows it; a failed load hides it again.
        deleteAllLayout.setVisibility(View.GONE);

        // This text, not the checkbox, starts delete-all, so it only appears while the box is
        // ticked.
        deleteAllText.setVisibility(View.GONE);
        fabAddSeat = findViewById(R.id.fab_add_seat);
        fabAddSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddSeatDialog();
            }
        });

        seatRecyclerView = findViewById(R.id.rv_seat);
        seatRecyclerView.setNestedScrollingEnabled(false);
        // Four seats per row, e.g. 10 seats fill rows of 4, 4 and 2.
        seatRecyclerView.setLayoutManager(new GridLayoutManager(AddDeleteSeat.this, 4));

        // Ticking only reveals the delete text; nothing is sent to the server here.
        deleteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteAllText.setVisibility(View.VISIBLE);
                } else {
                    deleteAllText.setVisibility(View.GONE);
                }
            }
        });
        // Must run after deleteAllLayout and seatRecyclerView are assigned above, since loadSeats
        // changes both at once.
        loadSeats();
        deleteAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteAllCheckBox.isChecked()) {
                    // A dialog shown on a finishing activity has no window to attach to, so it is
                    // skipped then.
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddDeleteSeat.this);
                        builder.setTitle(getResources().getString(R.string.confirm)+"?")
                                .setMessage(getResources().getString(R.string.dlt_al_seat))
                                .setPositiveButton(getResources().getString(R.string.yes), new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                deleteAllSeats();
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no),new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Unticking hides the delete text again through the
                                                // checkbox listener, putting the screen back as it
                                                // was before.
                                                deleteAllCheckBox.setChecked(false);
                                            }
                                        })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the activity with its own intent and no transition animation,
                // so onCreate reads the preferences again and reloads the seats.
                AddDeleteSeat.this.finish();
                AddDeleteSeat.this.overridePendingTransition(0, 0);
                startActivity(AddDeleteSeat.this.getIntent());
                AddDeleteSeat.this.overridePendingTransition(0, 0);
                // Only stops the spinner of the instance being finished; the new instance starts
                // with no spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Pull-to-refresh only while the list is scrolled to the top
        seatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children the value is 0 and refresh stays enabled; once the first
                // attached row is scrolled partly off, its top is negative and refresh is
                // disabled.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ?
                        0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }


    /**
     * Sends the same delete request as deleteSeat but with no seat "id", for the whole library.
     * Both callbacks untick the checkbox, so the delete text is hidden again whatever the result.
     */
    private void deleteAllSeats() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        String url = ApiConstants.BASE_URL + "api_v1/seat.php";
        Request<String> request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the reply is not usable
                // JSON; the dismiss in the catch is then a second call.
                progressDialog.dismiss();
                deleteAllCheckBox.setChecked(false);
                JsonResponseParser jp = new JsonResponseParser(response);
                JSONObject jo = jp.parse();

                try {
                    // The server flag is compared as text: only "false" counts as success, any
                    // other value shows "error_msg", and a missing key throws and shows the
                    // generic message.
                    if (jo.getString("error").equals("false")) {
                        AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.al_st_dltd),"s");
                        loadSeats();
                    } else {
                        String error = jo.getString("error_msg");
                        AddMember.showMessage(AddDeleteSeat.this, error, "e");
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                deleteAllCheckBox.setChecked(false);
                progressDialog.dismiss();
                AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }
        ) {
            // Volley calls this when it builds the body, so the field values are read at send
            // time, not when the request object is made.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "delete");
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };
        // A 500000 ms (500 s) timeout; retry() rethrows the error at once, so the first failure
        // goes straight to the error listener and the request is never sent again.
        request.setRetryPolicy(new RetryPolicy() {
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
        // Unlike the seat load, this request gets no tag, so the cancelAll in loadSeats does not
        // match it.
        ScreenQueue.of(AddDeleteSeat.this).add(request);
    }

    /**
     * Same flow as deleteAllSeats except that the seat "id" narrows the delete to one seat; it
     * does not touch the checkbox.
     */
    private void deleteSeat(String seatId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dltng));
        progressDialog.show();
        String url = ApiConstants.BASE_URL + "api_v1/seat.php";

        Request<String> request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jp = new JsonResponseParser(response);
                JSONObject jo = jp.parse();
                try {
                    if (jo.getString("error").equals("false")) {
                        AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.seat_dlt_done),"s");
                        loadSeats();
                    } else {
                        String error = jo.getString("error_msg");
                        AddMember.showMessage(AddDeleteSeat.this, error, "e");
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }
        ) {
            // seatId is the effectively final argument of deleteSeat, captured by this anonymous
            // class.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "delete");
                params.put("id", seatId);
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(AddDeleteSeat.this).add(request);
    }

    /**
     * Builds a plain Dialog styled as a bottom sheet with a seat-count field; the OK button checks
     * the input and calls addSeats only when it passes.
     */
    private void showAddSeatDialog() {
        View Sheetview = View.inflate(this, R.layout.btmsheet_add_seat, null);
        final Dialog MBottomSheetDialog = new Dialog(this);
        MBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MBottomSheetDialog.setContentView(Sheetview);

        EditText numberOfSeat = MBottomSheetDialog.findViewById(R.id.et_no_of_seat);
        Button btnOK = MBottomSheetDialog.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field rather than a local because addSeats reads it later from its
                // getParams.
                seatCount = numberOfSeat.getText().toString();
                // Worked cases with librarySeats "10": "" asks for a number, "0" gives the zero
                // message, "12" or "abc" (parsed as Integer.MAX_VALUE) gives the maximum message
                // ending in 10, and "8" closes the dialog and sends the add.
                if (seatCount.equals("")) {
                    AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.entr_nmbr_of_seat),"e");
                }else if(parseSeatCount(seatCount)==0){
                    AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.seat_cnt_zero),"e");
                } else {
                    if (parseSeatCount(seatCount) > Integer.parseInt(librarySeats)) {
                        AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.max_alloted_is) + Integer.parseInt(librarySeats),"e");
                    } else {
                        // The dialog closes only on valid input, so after an error message the
                        // user can correct the value in place.
                        MBottomSheetDialog.dismiss();
                        addSeats();
                    }
                }
            }
        });

        // Window set up as a bottom sheet: its own animation style, pinned to the bottom, full
        // width and only as tall as its content.
        Objects.requireNonNull(MBottomSheetDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation_2;
        MBottomSheetDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        MBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MBottomSheetDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        MBottomSheetDialog.getWindow();
        MBottomSheetDialog.show();
    }

    /**
     * Each call starts a new list and a new adapter, so a reload replaces the grid instead of
     * adding to it. The row and grid are shown first and hidden again only by the error path.
     */
    private void loadSeats() {
        deleteAllLayout.setVisibility(View.VISIBLE);
        seatRecyclerView.setVisibility(View.VISIBLE);
        seats = new ArrayList<>();
        // A load still pending would fill the new list too, so it is cancelled first.
        ScreenQueue.of(AddDeleteSeat.this).cancelAll(this);
        // Closes any dialog still open from an earlier step, so reloads never leave one dialog
        // stacked on another.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        // Asks for seat availability for the "fullday" plan; the map goes to the JsonArrayRequest
        // helper along with the listeners.
        params.put("plan_type", "fullday");
        params.put("type", "availability");

        String url = ApiConstants.BASE_URL + "api_v1/seat.php";

        Request<JSONArray> seatsRequest = new JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                // Each object becomes one SeatItem. add() comes after every setter inside the try,
                // so an object missing any key is skipped whole while the rest still load.
                for (int i = 0; i < response.length(); i++) {
                    SeatItem seat = new SeatItem();
                    try {
                        JSONObject jo = response.getJSONObject(i);
                        seat.setId(jo.getString("id"));
                        seat.setSeatNo(jo.getString("seat_no"));
                        seat.setStatus(jo.getString("status"));
                        seat.setMemberId(jo.getString("member_id"));
                        seat.setMemberName(jo.getString("member_name"));
                        seat.setPlanType(jo.getString("plan_type"));
                        seats.add(seat);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Passing this activity as listener routes seat taps to onSeatSelected.
                seatAdapter  = new SeatAdapter(getBaseContext(), seats, AddDeleteSeat.this,"Manage","");
                seatRecyclerView.setAdapter(seatAdapter);
                // Counts the seats actually parsed, e.g. libraryName "Hall A" with 3 good objects
                // gives "Hall A (3 Seats)", even if the reply held a fourth object that was
                // skipped.
                Objects.requireNonNull(getSupportActionBar()).setTitle(libraryName +" (" + seats.size() +" Seats)");
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error the grid and delete-all row are hidden and the title loses its
                // count, so no stale seat list stays on screen.
                deleteAllLayout.setVisibility(View.GONE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(libraryName);
                progressDialog.dismiss();
                seatRecyclerView.setVisibility(View.GONE);
                AddMember.showMessage(AddDeleteSeat.this,getResources().getString(R.string.no_seat_found),"e");
            }
        }, params);
        seatsRequest.setRetryPolicy(new RetryPolicy() {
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
        // Tagging with the activity is what lets the cancelAll(this) at the start of the next load
        // match this request.
        seatsRequest.setTag(this);
        ScreenQueue.of(AddDeleteSeat.this).add(seatsRequest);
    }

    private void addSeats() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.updtng));
        progressDialog.show();

        // replaceAll binds to the path literal alone, before the +, so BASE_URL is left unchanged;
        // the literal has no spaces, so the URL equals the one used by the other methods.
        String url = ApiConstants.BASE_URL + "api_v1/seat.php".replaceAll(" ", "%20");
        Request<String> request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser jp = new JsonResponseParser(response);
                JSONObject jo = jp.parse();
                try {
                    if (jo.getString("error").equals("false")) {
                        // A success reply must also carry "msg"; without it the JSONException
                        // branch shows the generic message.
                        String s = jo.getString("msg");

                        AddMember.showMessage(AddDeleteSeat.this,s,"s");
                        loadSeats();
                    } else {
                        String error = jo.getString("error_msg");
                        AddMember.showMessage(AddDeleteSeat.this,error,"e");
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddDeleteSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "add");
                // The parameter named "seat_no" carries seatCount, the count typed in the add
                // dialog.
                params.put("seat_no", seatCount);
                params.put("muid", memberUid);
                params.put("log_by", userId);
                params.put("library_id", libraryId);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        ScreenQueue.of(AddDeleteSeat.this).add(request);
    }

    @Override
    public void onSeatSelected(String seatId, String seatNumber, ImageView img, ImageView imgDot, String permission, String memeberName, String shDate) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.confirm)+"?")
                    .setMessage(getResources().getString(R.string.cnfrm_dlt_seat) + seatNumber + "' ?")
                    .setPositiveButton("Yes", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteSeat(seatId);
                                }
                            })
                    .setNegativeButton(android.R.string.no,new
                            DialogInterface.OnClickListener() {
                                // No just closes the dialog, since setCancelable(false) leaves the
                                // two buttons as the only way out.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Turns the typed count into an int for the checks in the add dialog; the caller has already
     * ruled out empty text.
     */
    private int parseSeatCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            // A number too large for an int is above any allotted seat count.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public void onBackPressed() {

        Intent i=new Intent(getBaseContext(), MainActivity.class);
        startActivity(i);
        overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right );
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item starts navigation; the switch has no break, and every item, home or
        // not, returns true and counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();

        }
        return true;
    }

    }
