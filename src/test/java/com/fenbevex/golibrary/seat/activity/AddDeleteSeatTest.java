/*
 * Runs the seat screen for a library created with "6" as its seat limit. It adds four seats
 * through the add dialog, then makes two requests that would go past the limit, and checks the
 * grid rows and the action bar title after each step. It then deletes one seat by tapping it and
 * deletes all of them through the checkbox and link. Each delete is confirmed through the
 * AlertDialog's positive button, and each change is awaited because the screen updates after the
 * server replies.
 */
package com.fenbevex.golibrary.seat.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** D5: seats added by count up to the library's cap, deleted one and all (seat.php add / delete). */
@RunWith(RobolectricTestRunner.class)
public class AddDeleteSeatTest {

    /**
     * Opens the add dialog from the floating button, types the count into the newest dialog and
     * presses its OK button.
     */
    private static void addSeats(AddDeleteSeat screen, String count) {
        screen.findViewById(R.id.fab_add_seat).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_no_of_seat)).setText(count);
        sheet.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Presses the positive button of the newest AlertDialog, which is the confirmation shown
     * before a delete.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsSeatsWithinTheCapAndDeletesOneThenAll() {
        AdminWorld.newLibrary("Seat Hall", "6");
        AddDeleteSeat screen = Robolectric.buildActivity(AddDeleteSeat.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_seat);
        // A new library has no seats, so the grid is hidden.
        await(() -> grid.getVisibility() == View.GONE);

        addSeats(screen, "4");
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        // rows joins each row's seat number text with ";", giving "1;2;3;4;" for four seats.
        assertEquals("1;2;3;4;", AdminWorld.rows(grid, R.id.tv_seat_number));
        assertEquals("Seat Hall (4 Seats)", screen.getSupportActionBar().getTitle().toString());

        // Four seats plus three more would be seven, over the limit of six: the dialog closes but
        // the count stays at four.
        addSeats(screen, "3");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Asking for seven at once leaves the dialog open, so the test dismisses it itself.
        addSeats(screen, "7");
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> "Seat Hall (4 Seats)".equals(screen.getSupportActionBar().getTitle().toString()));

        // Child 1 is the second row, seat 2; the remaining seats keep their numbers, giving
        // "1;3;4;".
        grid.getChildAt(1).performClick();
        yes();
        await(() -> "1;3;4;".equals(AdminWorld.rows(grid, R.id.tv_seat_number)));

        ((CheckBox) screen.findViewById(R.id.chk_deleteAll)).setChecked(true);
        // Delete-all acts on the text link only after the checkbox above is ticked.
        screen.findViewById(R.id.tv_deleteAll).performClick();
        yes();
        await(() -> grid.getVisibility() == View.GONE);
        // With no seats left, the title loses its seat count.
        assertEquals("Seat Hall", screen.getSupportActionBar().getTitle().toString());
    }
}
