/*
 * Shows the seat grid of the library chosen earlier for one time plan at a time, and lets staff
 * look up where a member sits. onCreate reads the member uid, library id and name from shared
 * preferences and wires five plan buttons that each set planType and call loadSeats. loadSeats
 * posts an availability request, rebuilds the seats list and the free, booked and total counters,
 * and installs a new SeatAdapter. The search button calls searchSeat, which replaces one entry of
 * that same seats list, found through findSeatIndex. Tapping a seat reaches onSeatClicked, which
 * opens a bottom sheet with the member's details.
 */
package com.fenbevex.golibrary.seat.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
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

public class ManageSeat extends AppCompatActivity implements SeatAdapter.SeatSelectionListener {

    RecyclerView seatRecycler;
    List<SeatItem> seats;
    SeatAdapter seatAdapter;
    TextView totalSeatText, bookedSeatText, emptySeatText;
    List<String> freeSeats;
    List<String> bookedSeats;
    RadioButton morningButton, afternoonButton, eveningButton, nightButton, fullDayButton;
    EditText memberIdInput;
    String memberId;
    TextView getSeatButton;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    /**
     * planType starts as "morning" to match the radio button checked in onCreate; both requests
     * read it when they are sent.
     */
    String memberUid = "", libraryId = "", libraryName = "", planType = "morning";
    BottomSheetDialog detailsSheet;
    /**
     * Tag shared by every availability request so that a newer load can cancel an older one still
     * in flight.
     */
    private static final String SEAT_LOAD_TAG = "seat_load";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_manage_seat);
        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        pref.getString("uid", "");
        memberUid = pref.getString("muid", "");
        pref.getString("permission", "");
        SharedPreferences libraryPrefs = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = libraryPrefs.getString("libId", "");
        libraryName = libraryPrefs.getString("libName", "");
        libraryPrefs.getString("libseats", "");
        // Every entry in the SeatSelectPref store is removed each time this screen is created, so
        // it always starts empty.
        SharedPreferences Prefs = getSharedPreferences("SeatSelectPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor seatEditor = Prefs.edit();
        seatEditor.clear();
        seatEditor.apply();
        ActionBar ab = getSupportActionBar();
        // requireNonNull throws if the theme provides no action bar; the title is replaced with a
        // seat count once seats load.
        Objects.requireNonNull(ab).setTitle(libraryName);

        totalSeatText = findViewById(R.id.tv_total_seat);
        bookedSeatText = findViewById(R.id.tv_booked_seat);
        emptySeatText = findViewById(R.id.tv_empty_seat);
        seatRecycler = findViewById(R.id.rv_seat);
        seatRecycler.setNestedScrollingEnabled(false);
        // Four columns, so for example 10 seats fill three rows with two seats in the last.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        seatRecycler.setLayoutManager(layoutManager);

        progressBar = findViewById(R.id.pbar);
        memberIdInput = findViewById(R.id.et_memid);
        getSeatButton = findViewById(R.id.tv_getSeat);

        morningButton = findViewById(R.id.rb_morning);
        eveningButton = findViewById(R.id.rb_evening);
        fullDayButton = findViewById(R.id.rb_fullday);
        nightButton = findViewById(R.id.rb_night);
        afternoonButton = findViewById(R.id.rb_afternoon);
        morningButton.setChecked(true);

        // Initial load for the default morning plan; seats is assigned synchronously inside
        // loadSeats, so it is never null when the search button is later tapped.
        loadSeats(planType);
        // Each of the five listeners below sets planType, checks only its own button, unchecks the
        // other four by hand and reloads the grid for that plan.
        morningButton.setOnClickListener(v -> {
            planType = "morning";
            morningButton.setChecked(true);
            afternoonButton.setChecked(false);
            eveningButton.setChecked(false);
            nightButton.setChecked(false);
            fullDayButton.setChecked(false);
            loadSeats(planType);
        });
        afternoonButton.setOnClickListener(v -> {
            planType = "afternoon";
            morningButton.setChecked(false);
            afternoonButton.setChecked(true);
            eveningButton.setChecked(false);
            nightButton.setChecked(false);
            fullDayButton.setChecked(false);
            loadSeats(planType);
        });
        eveningButton.setOnClickListener(v -> {
            planType = "evening";
            morningButton.setChecked(false);
            afternoonButton.setChecked(false);
            eveningButton.setChecked(true);
            nightButton.setChecked(false);
            fullDayButton.setChecked(false);
            loadSeats(planType);
        });
        nightButton.setOnClickListener(v -> {
            planType = "night";
            morningButton.setChecked(false);
            afternoonButton.setChecked(false);
            eveningButton.setChecked(false);
            nightButton.setChecked(true);
            fullDayButton.setChecked(false);
            loadSeats(planType);
        });
        fullDayButton.setOnClickListener(v -> {
            planType = "fullday";
            morningButton.setChecked(false);
            afternoonButton.setChecked(false);
            eveningButton.setChecked(false);
            nightButton.setChecked(false);
            fullDayButton.setChecked(true);
            loadSeats(planType);
        });
        getSeatButton.setOnClickListener(v -> {
            memberId = memberIdInput.getText().toString();
            // Only an exactly empty field is rejected; input made of spaces is not trimmed and is
            // sent as it is.
            if (memberId.equals("")) {
                AddMember.showMessage(ManageSeat.this, getResources().getString(R.string.pls_entr_mem_id), "e");
            } else {
                searchSeat(memberId);
            }
        });

        swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // A refresh finishes this screen and restarts it with the same intent and no transition
        // animation, so onCreate runs again and the plan resets to morning.
        swipeRefresh.setOnRefreshListener(
                () -> {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                    swipeRefresh.setRefreshing(false);

                }
        );
        // Pull-to-refresh is only enabled while the seat grid is scrolled to the top
        seatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // getTop of the first visible child turns negative once the grid is scrolled, e.g.
                // -40 disables refresh while 0 enables it; an empty grid counts as at the top.
                int topRowVerticalPosition = (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Asks the server for the seat of the given member under the current plan and, if that seat is
     * in the loaded grid, replaces its item and scrolls to it.
     */
    private void searchSeat(String memid) {

        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, ApiConstants.BASE_URL + "api_v1/seat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JsonResponseParser parser = new JsonResponseParser(response);
                        JSONObject obj = parser.parse();
                        try {
                            // The server's error flag is compared as the string "false", so any
                            // other value shows error_msg instead.
                            if (obj.getString("error").equals("false")) {
                                // Accepts only an optional minus sign followed by an integer
                                // without leading zeros: "12" passes, while "012", "A1" or "" show
                                // the not-exist message.
                                if (obj.getString("seat_no").matches("-?(0|[1-9]\\d*)")) {
                                    String seatNo = obj.getString("seat_no");
                                    String plan = obj.getString("plan_name");
                                    String memberName = obj.getString("member_name");
                                    String memUid = obj.getString("mem_id");
                                    // The lookup runs against the seats list from the most recent
                                    // loadSeats; while a load is still in flight that list is
                                    // empty, so pos is -1.
                                    int pos = findSeatIndex(seatNo, seats);
                                    // The replacement item gets the status "00" instead of the "0"
                                    // or "1" used by loadSeats, and the header counters are not
                                    // recalculated here.
                                    SeatItem seatItem = new SeatItem(obj.getString("seat_id")
                                            , seatNo
                                            , "00"
                                            , memUid
                                            , memberName
                                            , plan
                                    );
                                    // A seat number absent from the current grid changes nothing
                                    // and shows no message.
                                    if (pos != -1) {
                                        seats.set(pos,seatItem);
                                        seatAdapter.notifyItemChanged(pos);
                                        seatRecycler.scrollToPosition(pos);
                                    }
                                } else {
                                    AddMember.showMessage(ManageSeat.this, getResources().getString(R.string.nt_exst), "e");
                                }
                            } else {
                                String kmsg = obj.getString("error_msg");
                                AddMember.showMessage(ManageSeat.this, kmsg, "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddMember.showMessage(ManageSeat.this, getResources().getString(R.string.nt_exst), "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Any Volley failure, such as a network or HTTP error, is reported with the
                // no-seat-found message.
                AddMember.showMessage(ManageSeat.this, getResources().getString(R.string.no_seat_found), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("type", "search_availability");
                param.put("mem_id", memid);
                // planType is read when Volley builds the body, so it reflects the plan selected
                // at send time.
                param.put("plan_type", planType);
                param.put("muid", memberUid);
                param.put("library_id", libraryId);
                return param;
            }
        };
        // Timeout is 500000 ms and retry rethrows the error, so Volley makes no second attempt and
        // delivers the failure to the error listener.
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
        // This request carries no tag, so the cancelAll in loadSeats does not cancel it.
        ScreenQueue.of(ManageSeat.this).add(request);

    }

    /**
     * The parameter shadows the field; callers always pass the field, so both hold the same plan
     * when the request is sent.
     */
    private void loadSeats(String planType) {
        // New lists replace the old ones right away, while the adapter still on screen keeps its
        // own reference to the previous list until the response installs a new one.
        seats = new ArrayList<>();
        bookedSeats = new ArrayList<>();
        freeSeats = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        // The grid stays hidden until the response or the error arrives.
        seatRecycler.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        params.put("plan_type", planType);
        params.put("type", "availability");
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/seat.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                seatRecycler.setVisibility(View.VISIBLE);
                // Each array element becomes one SeatItem; if a key is missing, the JSONException
                // is caught and the partly filled item is still added, uncounted as free or
                // booked.
                for (int i = 0; i < response.length(); i++) {
                    SeatItem seatItem = new SeatItem();
                    JSONObject obj;
                    try {
                        obj = response.getJSONObject(i);
                        seatItem.setId(obj.getString("id"));
                        seatItem.setSeatNo(obj.getString("seat_no"));
                        seatItem.setStatus(obj.getString("status"));
                        seatItem.setMemberId(obj.getString("mem_id"));
                        seatItem.setMemberName(obj.getString("member_name"));
                        seatItem.setPlanName(obj.getString("plan_name"));
                        // Status "0" counts as free and "1" as booked; any other status adds to
                        // neither list but still adds to the total.
                        if (obj.getString("status").equalsIgnoreCase("0")) {
                            freeSeats.add(obj.getString("status"));
                        } else if (obj.getString("status").equalsIgnoreCase("1")) {
                            bookedSeats.add(obj.getString("status"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    seats.add(seatItem);

                }
                emptySeatText.setText(String.valueOf(freeSeats.size()));
                // With 20 seats, 12 free and 8 booked, the screen shows 12 empty, 8 booked and 20
                // total; when every seat is free, booked is set to "0" directly.
                if (freeSeats.size() == seats.size()) {
                    bookedSeatText.setText("0");
                } else {
                    bookedSeatText.setText(String.valueOf(bookedSeats.size()));
                }
                // A new adapter is built on each load with the mode "free" and the current
                // planType, and this activity acts as the click listener.
                seatAdapter = new SeatAdapter(getBaseContext(), seats,ManageSeat.this,"free", ManageSeat.this.planType);
                seatRecycler.setAdapter(seatAdapter);
                totalSeatText.setText(String.valueOf(seats.size()));
                ActionBar ab = getSupportActionBar();
                // For example a library named "Central" with 20 items becomes "Central (20
                // Seats)".
                Objects.requireNonNull(ab).setTitle(libraryName + " (" + seats.size() + " Seats)");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                seatRecycler.setVisibility(View.GONE);
                AddMember.showMessage(ManageSeat.this, getResources().getString(R.string.no_seat_found), "e");
            }
        }, params);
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
        // Cancelling tagged requests first means that when plans are switched quickly, a slower
        // earlier response is not delivered and cannot overwrite the grid for the newer plan.
        ScreenQueue.of(ManageSeat.this).cancelAll(SEAT_LOAD_TAG);
        request.setTag(SEAT_LOAD_TAG);
        ScreenQueue.of(ManageSeat.this).add(request);
    }
    /**
     * Inflates a fresh layout and a new bottom sheet on each call; the field keeps only the most
     * recent sheet.
     */
    private void showMemberDetails(String seatNo, String memberName, String memberId, String planName) {

        View layoutView = getLayoutInflater().inflate(R.layout.pop_mem_details, null);

        TextView seat = (TextView) layoutView.findViewById(R.id.tv_seat_no);
        TextView name = (TextView) layoutView.findViewById(R.id.tv_user_name);
        TextView plan = (TextView) layoutView.findViewById(R.id.tv_plan_name);

        // Seat 12 with member id M7 displays as "S-12" and "Name(M7)"; concatenation turns a null
        // value into the text "null".
        seat.setText("S-" + seatNo);
        name.setText(memberName + "(" + memberId + ")");
        plan.setText(planName + "");
        detailsSheet = new BottomSheetDialog(this);
        detailsSheet.setContentView(layoutView);
        detailsSheet.show();
    }
    @Override
    public void onSeatClicked(String id, String seatNo, ImageView seatImage, ImageView statusImage, String memberName, String memberID, String planName) {
        showMemberDetails(seatNo, memberName, memberID, planName);

    }

    /**
     * Linear scan returning the index of the first item whose seat number equals seatNo after
     * trimming both, so " 7" matches "7"; it returns -1 when nothing matches or the list is empty.
     */
    public int findSeatIndex(String seatNo, List<SeatItem> seatList) {
        for (int i = 0; i < seatList.size(); i++) {
            SeatItem item = seatList.get(i);
            if (seatNo.trim().equals(item.getSeatNo().trim())) {
                return i;
            }
        }
        return -1;
    }

}
