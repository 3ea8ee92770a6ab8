/*
 * Covers the seat map screen and the allotment screen it opens with a long press. Seats are
 * allotted through a dialog that takes a member id and a plan id, and the total, booked and empty
 * counters follow each change. A member's seat can be found by typing the member id on either
 * screen. Libraries, members and plans are set up with direct backend posts through AdminWorld, so
 * only the screens under test go through the UI. AllocateSeat is built from the intent the map
 * actually started, so it receives whatever extras the map passes.
 */
package com.fenbevex.golibrary.seat.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** D5: the seat map (ManageSeat) opens AllocateSeat, which allots and frees seats, and both find a member's seat (seat.php). */
@RunWith(RobolectricTestRunner.class)
public class AllocateSeatTest {

    /**
     * Returns the text of the TextView with this id on the given activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Allots the seat at the given grid position through the dialog: the dialog's first EditText
     * takes the member id and the second takes the plan id.
     */
    private static void allot(RecyclerView grid, int seat, String member, String plan) {
        // rows is run before each child is looked up by position in this file; its returned text
        // is not needed here.
        AdminWorld.rows(grid, R.id.tv_seat_number);
        grid.getChildAt(seat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(member);
        ((EditText) form.getChildAt(1)).setText(plan);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the member id into the search field of a phone-sized screen, as a user who taps it first. */
    private static void search(Activity screen, String member) {
        // The content view is measured and laid out at 1080 by 1920 so the search field gets a
        // real width and can take focus.
        View content = screen.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        EditText field = screen.findViewById(R.id.et_memid);
        // A zero width would mean the layout did not happen and focus could not be requested as a
        // tap would.
        assertTrue(field.getWidth() > 0);
        assertTrue(field.requestFocus());
        field.setText(member);
        screen.findViewById(R.id.tv_getSeat).performClick();
    }

    @Test
    public void allotsAndFreesSeatsWithTheCountersFollowing() {
        // The limit and the seats added directly both come to two, so the screens start with two
        // free seats.
        AdminWorld w = AdminWorld.newLibrary("Map Hall", "2");
        w.post("seat", "type", "add", "seat_no", "2");
        String asha = w.member("Asha Rao", "9811100031");
        String ravi = w.member("Ravi Kumar", "9811100032");
        // Plans are fetched after both members exist, and idOf picks each member's plan by its
        // name, "Plan " plus the member name.
        String plans = w.post("view_plan");

        ManageSeat map = Robolectric.buildActivity(ManageSeat.class).setup().get();
        RecyclerView mapGrid = map.findViewById(R.id.rv_seat);
        await(() -> mapGrid.getAdapter() != null);
        AdminWorld.rows(mapGrid, R.id.tv_seat_number);
        // A long press on the first map seat must start AllocateSeat; the intent is read from the
        // application and reused to build that screen.
        mapGrid.getChildAt(0).performLongClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AllocateSeat.class.getName(), open.getComponent().getClassName());

        AllocateSeat screen = Robolectric.buildActivity(AllocateSeat.class, open).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_seats);
        await(() -> grid.getAdapter() != null);
        // Total, booked and empty start as 2, 0 and 2.
        assertEquals("2/0/2", text(screen, R.id.tv_total_seat) + "/" + text(screen, R.id.tv_booked_seat) + "/" + text(screen, R.id.tv_empty_seat));

        // Each allotment moves one seat from empty to booked: after the first it is 1 and 1, after
        // the second 2 and 0.
        allot(grid, 0, asha, AdminWorld.idOf(plans, "plan_name", "Plan Asha Rao"));
        await(() -> "1".equals(text(screen, R.id.tv_booked_seat)));
        assertEquals("1", text(screen, R.id.tv_empty_seat));
        allot(grid, 1, ravi, AdminWorld.idOf(plans, "plan_name", "Plan Ravi Kumar"));
        await(() -> "2".equals(text(screen, R.id.tv_booked_seat)));
        assertEquals("0", text(screen, R.id.tv_empty_seat));

        // A fresh map loads its counts from the server and must already show both bookings.
        map = Robolectric.buildActivity(ManageSeat.class).setup().get();
        RecyclerView mapAgain = map.findViewById(R.id.rv_seat);
        await(() -> mapAgain.getAdapter() != null);
        assertEquals("2", text(map, R.id.tv_booked_seat));
        AdminWorld.rows(mapAgain, R.id.tv_seat_number);
        mapAgain.getChildAt(0).performClick();
        TextView holder = ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_name);
        // Tapping the first booked seat opens a dialog naming its holder, with the name followed
        // by "(".
        assertTrue(holder.getText().toString().startsWith("Asha Rao("));

        // Back on the still-open AllocateSeat, tapping the booked first seat and confirming frees
        // it, so booked and empty return to 1 and 1.
        AdminWorld.rows(grid, R.id.tv_seat_number);
        grid.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "1".equals(text(screen, R.id.tv_empty_seat)));
        assertEquals("1", text(screen, R.id.tv_booked_seat));
    }

    @Test
    public void bothScreensFindAMembersSeatByTheTypedMemberId() {
        AdminWorld w = AdminWorld.newLibrary("Find Hall", "2");
        w.post("seat", "type", "add", "seat_no", "2");
        String asha = w.member("Asha Rao", "9811100041");
        // Seat 2 is allotted straight through the backend, so only the search is done through the
        // screens.
        w.post("seat", "type", "allotment", "member_id", asha, "seat_no", "2",
                "plan_id", AdminWorld.idOf(w.post("view_plan"), "plan_name", "Plan Asha Rao"));

        ManageSeat map = Robolectric.buildActivity(ManageSeat.class).setup().get();
        RecyclerView mapGrid = map.findViewById(R.id.rv_seat);
        await(() -> mapGrid.getAdapter() != null);
        search(map, asha);
        // seats.get(1) is seat 2, Asha's seat; the search must leave its status at "00".
        await(() -> map.seats.get(1).getStatus().equals("00"));

        AdminWorld.rows(mapGrid, R.id.tv_seat_number);
        mapGrid.getChildAt(0).performLongClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AllocateSeat screen = Robolectric.buildActivity(AllocateSeat.class, open).setup().get();
        await(() -> ((RecyclerView) screen.findViewById(R.id.rv_seats)).getAdapter() != null);
        // The same member id typed on AllocateSeat must mark the same seat there.
        search(screen, asha);
        await(() -> screen.seats.get(1).getStatus().equals("00"));
    }
}
