/*
 * Shows a library's seats in a four-column grid with total, booked and empty counts, and lets the
 * user allot or free a seat through the adapter's callback or look up one member's seat by id.
 * Every call is a POST to the same seat.php endpoint, and a type field selects view, allotment,
 * unallotment or getseat; each call also carries muid, log_by and library_id, which onCreate reads
 * from shared preferences before the first load. A successful allotment or release reloads the
 * whole grid through loadSeats, which replaces the seat list and adapter. A member lookup instead
 * edits one cell of the current list in place. The requests share one progressDialog field, and
 * each call overwrites it.
 */
package com.fenbevex.golibrary.seat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.seating.list.adapter.SeatAdapter;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocateSeat extends AppCompatActivity implements SeatAdapter.SeatActionListener {
    /**
     * Rows of the grid: loadSeats replaces this with a new list on every call and builds a new
     * adapter on it, while fetchSeatByMember edits it in place.
     */
    List<SeatItem> seats;
    SeatAdapter seatAdapter;
    RecyclerView seatRecycler;
    TextView totalSeatsText,bookedSeatsText,emptySeatsText;
    /**
     * Each request creates a new dialog here, and callbacks read the field when they run, so they
     * dismiss whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * These lists hold only the raw status strings of booked and free seats; only their sizes are
     * used, as the counters.
     */
    List<String> bookedSeats;
    List<String> freeSeats;
    /**
     * Session values set in onCreate from shared preferences and sent with every request.
     */
    String logBy = "";
    String muid = "";
    String libraryId = "";
    EditText memberIdInput;
    TextView getSeatButton;
    /**
     * Last text read from the member id box, refreshed on each edit and on each get seat click.
     */
    String memberId = "";

    /**
     * Posts an allotment for the seat, member and plan. On success it shows a message and reloads
     * the whole grid so seat states and counts come from the server again; otherwise it shows the
     * server's msg or a generic error.
     */
    private void allotSeat(final String seatNo, final String memberId, final String planId)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();

        // replaceAll binds to the path literal alone, so BASE_URL is used as it is.
        final String url = ApiConstants.BASE_URL + "api_v1/seat.php".replaceAll(" ", "%20");
        // The request is a POST, so getParams below is sent as the form body.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResposnse) {

                        progressDialog.dismiss();
                        JsonResponseParser parse = new JsonResponseParser(serverResposnse);
                        JSONObject jsonObject = parse.parse();

                        try {
                            //fetch error flag from jsonObject
                            String errorFlag = jsonObject.getString("error");

                            // Only the exact text false counts as success; a missing error key, or
                            // a missing msg in the else branch, throws and ends in the catch with
                            // the generic message.
                            if (errorFlag.equals("false")) {
                                AddMember.showMessage(AllocateSeat.this, "Seat alloted Successfully", "s");
                                loadSeats();
                            } else {
                                String message = jsonObject.getString("msg");
                                AddMember.showMessage(AllocateSeat.this,message, "e");
                            }
                        } catch (JSONException ex) {

                            progressDialog.dismiss();
                            ex.printStackTrace();
                            AddMember.showMessage(AllocateSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                        progressDialog.dismiss();
                        AddMember.showMessage(AllocateSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            // Volley calls this when it sends the request, so muid, logBy and libraryId are read
            // at that moment, not when allotSeat was called.
            @Override
            protected Map<String, String> getParams() {

                // Providing all the parameters for requesting from server
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "allotment");
                params.put("member_id", memberId);
                params.put("plan_id",planId);
                params.put("seat_no", seatNo);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("library_id", libraryId);
                return params;
            }
        };



        // The timeout is in milliseconds, so one attempt may wait 500 seconds; retry rethrows at
        // once, so a failed attempt is not repeated and goes straight to the error listener.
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
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        // Using the screen's shared RequestQueue.

        // Adding the StringRequest object into requestQueue.
        ScreenQueue.of(AllocateSeat.this).add(stringRequest);

    }


    /**
     * Same flow as allotSeat, but with type unallotment; planId is not part of the call, and a
     * successful reply also reloads the grid.
     */
    private void freeSeat(final String seatNo, final String memberId)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();

        final String url = ApiConstants.BASE_URL + "api_v1/seat.php".replaceAll(" ", "%20");
        // The request is a POST, so getParams below is sent as the form body.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResposnse) {

                        progressDialog.dismiss();
                        JsonResponseParser parse = new JsonResponseParser(serverResposnse);
                        JSONObject jsonObject = parse.parse();

                        try {
                            //fetch error flag from jsonObject
                            String errorFlag = jsonObject.getString("error");

                            if (errorFlag.equals("false")) {
                                AddMember.showMessage(AllocateSeat.this, "Seat Free Successfully", "s");
                                loadSeats();
                            } else {
                                String message = jsonObject.getString("msg");
                                AddMember.showMessage(AllocateSeat.this,message, "e");
                            }
                        } catch (JSONException ex) {

                            progressDialog.dismiss();
                            ex.printStackTrace();
                            AddMember.showMessage(AllocateSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                        progressDialog.dismiss();
                        AddMember.showMessage(AllocateSeat.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Providing all the parameters for requesting from server
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "unallotment");
                params.put("member_id", memberId);
                params.put("seat_no", seatNo);
                params.put("muid", muid);
                params.put("log_by", logBy);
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
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        // Using the screen's shared RequestQueue.

        // Adding the StringRequest object into requestQueue.
        ScreenQueue.of(AllocateSeat.this).add(stringRequest);
    }

    /**
     * Linear search that trims both sides before comparing, so " 12" matches "12"; it returns the
     * first matching index or -1, and needs seatNumber and every item's seat number to be
     * non-null.
     */
    public int findSeatIndex(String seatNumber,List<SeatItem> seatItemList) {

        for (int i = 0; i < seatItemList.size(); i++) {
            SeatItem item = seatItemList.get(i);
            if (seatNumber.trim().equals(item.getSeatNo().trim())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Asks the server which seat a member holds, puts the returned data into the matching grid
     * cell and scrolls to it. Unlike allot and free, a network error or a malformed reply only
     * closes the dialog and shows no message.
     */
    private void fetchSeatByMember(final String memberId)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();

        final String url = ApiConstants.BASE_URL + "api_v1/seat.php".replaceAll(" ", "%20");
        // The request is a POST, so getParams below is sent as the form body.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverResposnse) {

                        progressDialog.dismiss();
                        JsonResponseParser parse = new JsonResponseParser(serverResposnse);
                        JSONObject jsonObject = parse.parse();

                        try {
                            //fetch error flag from jsonObject
                            String errorFlag = jsonObject.getString("error");

                            if (errorFlag.equals("false")) {

                                String seat_number = jsonObject.getString("seat_no");
                                String plan_type = jsonObject.getString("plan_type");
                                String mem_id = jsonObject.getString("muid");

                                // Before the first load finishes, seats is an empty list, so the
                                // index is -1 and seatAdapter, still null then, is never touched.
                                int seatFindIndex = findSeatIndex(seat_number,seats);

                                SeatItem item = new SeatItem(jsonObject.getString("id"),seat_number,"00",
                                        mem_id,jsonObject.getString("name"),plan_type);
                                // A seat number that is not in the grid leaves the screen
                                // unchanged and shows no message.
                                if (seatFindIndex != -1) {
                                seats.set(seatFindIndex,item);

                                // Only this cell is redrawn; the total, booked and empty counters
                                // keep their values.
                                seatAdapter.notifyItemChanged(seatFindIndex);
                                seatRecycler.scrollToPosition(seatFindIndex);
                                }

                            } else {
                                String message = jsonObject.getString("msg");
                                AddMember.showMessage(AllocateSeat.this,message, "e");
                            }
                        } catch (JSONException ex) {

                            progressDialog.dismiss();
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Providing all the parameters for requesting from server
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "getseat");
                // The key is mem_id here, while allotment and unallotment send member_id.
                params.put("mem_id", memberId);
                params.put("muid", muid);
                params.put("log_by", logBy);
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
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        // Using the screen's shared RequestQueue.

        // Adding the StringRequest object into requestQueue.
        ScreenQueue.of(AllocateSeat.this).add(stringRequest);
    }


    /**
     * The adapter calls this. A status equal to free in any letter case, such as FREE, frees the
     * seat and drops planId; every other value allots it. A null status throws
     * NullPointerException.
     */
    @Override
    public void onSeatAction(String seatNumber, String memberId, String planId, String status) {

        if (status.equalsIgnoreCase("free")) {
            freeSeat(seatNumber, memberId);
        } else {
            allotSeat(seatNumber, memberId, planId);
        }
    }


    /**
     * Fetches the full seat list, then rebuilds the adapter and the three counters; the lists are
     * replaced before the request so each load counts from zero.
     */
    private void loadSeats() {
        // Undoes the GONE set by an earlier failed load.
        seatRecycler.setVisibility(View.VISIBLE);
        seats = new ArrayList<>();
        bookedSeats = new ArrayList<>();
        freeSeats = new ArrayList<>();

        // A load still pending would fill the new lists too, so it is cancelled first.
        ScreenQueue.of(AllocateSeat.this).cancelAll(this);
        // cancelAll above matches only requests tagged with this activity, and only this method
        // sets that tag, so pending allot, free or lookup requests still complete. The old dialog
        // is dismissed before the field is replaced, so it cannot stay on screen with nothing left
        // to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // These parameters are built now rather than at send time, so muid and libraryId must
        // already be set.
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("library_id", libraryId);
        params.put("type", "view");

        String url = ApiConstants.BASE_URL + "api_v1/seat.php";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progressDialog.dismiss();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = null;
                            SeatItem item = new SeatItem();
                            // If a key is missing, the setters before it have already run, but the
                            // item is skipped: it is added only once every field has been read.
                            try {
                                jsonObject = response.getJSONObject(i);

                                item.setId(jsonObject.getString("id"));
                                item.setSeatNo(jsonObject.getString("seat_no"));
                                item.setStatus(jsonObject.getString("status"));

                                item.setMemId(jsonObject.getString("mem_id"));
                                item.setMemberId(jsonObject.getString("member_id"));
                                item.setMemberName(jsonObject.getString("member_name"));
                                item.setPlanType(jsonObject.getString("plan_type"));
                                seats.add(item);

                                // Status 0 counts as free and 1 as booked; any other value adds
                                // only to the total. For statuses 0, 1 and 2 the screen shows
                                // total 3, booked 1 and empty 1.
                                if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                    freeSeats.add(jsonObject.getString("status"));
                                } else if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                                    bookedSeats.add(jsonObject.getString("status"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        emptySeatsText.setText(String.valueOf(freeSeats.size()));
                        // Both branches give 0 when every row is free, since a row is never added
                        // to both lists.
                        if (freeSeats.size() == seats.size()) {
                            bookedSeatsText.setText("0");
                        } else {
                            bookedSeatsText.setText(String.valueOf(bookedSeats.size()));
                        }

                        // A new adapter is built on each load and receives the same list for both
                        // list arguments; fetchSeatByMember later edits this same list.
                        seatAdapter = new SeatAdapter(AllocateSeat.this, seats, seats, AllocateSeat.this);
                        seatRecycler.setAdapter(seatAdapter);

                        totalSeatsText.setText(String.valueOf(seats.size()));


                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any failure, a network error included, hides the grid and reports No Seats
                // Found; the counters keep their previous text.
                progressDialog.dismiss();
                seatRecycler.setVisibility(View.GONE);
                AddMember.showMessage(AllocateSeat.this, "No Seats Found", "e");

            }
        }
                , params);

        // Same policy as the other requests: long timeout and no repeat.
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

        // The tag lets the next loadSeats cancel this request while it is still pending.
        jsonArrayRequest.setTag(this);
        ScreenQueue.of(AllocateSeat.this).add(jsonArrayRequest);

    }

    /**
     * Needs a focused view: requireNonNull throws NullPointerException when nothing has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Back opens a new MainActivity with a slide animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_allocate_seat);

        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException when the theme provides no action bar.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle("Allot Seat");

        SharedPreferences SP = getSharedPreferences("appSession", MODE_PRIVATE);

        // Missing keys leave these fields empty, and they are then sent as they are in every
        // request.
        logBy = SP.getString("uid", "");
        muid = SP.getString("muid", "");
        String permission = SP.getString("permission", "");

        //library id
        SharedPreferences sharedPreferences = getSharedPreferences("selectedLib", MODE_PRIVATE);
        // The selected library id comes from a separate preferences file.
        libraryId = sharedPreferences.getString("libId", "");

        totalSeatsText = (TextView) findViewById(R.id.tv_total_seat);
        bookedSeatsText = (TextView) findViewById(R.id.tv_booked_seat);
        emptySeatsText = (TextView) findViewById(R.id.tv_empty_seat);
        memberIdInput = (EditText) findViewById(R.id.et_memid);
        getSeatButton = (TextView) findViewById(R.id.tv_getSeat);

        seatRecycler = (RecyclerView) findViewById(R.id.rv_seats);
        // Four seats per row.
        seatRecycler.setLayoutManager(new GridLayoutManager(this, 4));


        // Runs after the views are found, since loadSeats uses seatRecycler and the counter views.
        loadSeats();

        getSeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberId = memberIdInput.getText().toString();
                // Only empty text is rejected; text of spaces is sent to the server as typed.
                if (memberId.equals("")) {
                    AddMember.showMessage(AllocateSeat.this,"Please enter member id","e");
                } else {
                    hideKeyboard();
                    fetchSeatByMember(memberId);
                }

            }
        });

        memberIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box reloads the full grid, which also drops any cell changed by a
                // member lookup.
                memberId = memberIdInput.getText().toString();
                if (memberId.equals("")) {
                    hideKeyboard();
                    loadSeats();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_seat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // home opens MainActivity and finishes without the back animation; menu_addSeat opens
        // AddDeleteSeat and keeps this screen on the stack.
        switch (itemId) {
            case android.R.id.home:{
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                finish();
                break;
            }
            case R.id.menu_addSeat: {
                Intent i = new Intent(getBaseContext(), AddDeleteSeat.class);
                startActivity(i);
                break;
            }

        }

        // true is returned for every item, whether a case handled it or not.
        return true;
    }
}
