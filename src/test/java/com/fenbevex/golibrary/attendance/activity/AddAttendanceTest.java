package com.fenbevex.golibrary.attendance.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.BackendServer;

/** E1: staff marks attendance (add_attendance.php) for a live member and a staff user; no pick, no punch. */
@RunWith(RobolectricTestRunner.class)
public class AddAttendanceTest {

    /**
     * Calls the selection listener directly after setSelection, so the screen reacts to the pick
     * at once instead of waiting for the spinner to report it.
     */
    private static void pick(CustomSearchableSpinner s, int position) {
        s.setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
    }

    @Test
    public void marksAMemberAndAStaffUserAndRefusesWithoutAPick() {
        AdminWorld w = AdminWorld.newLibrary("Punch Hall", "10");
        w.member("Asha Rao", "9811100021");
        String ravi = w.member("Ravi Kumar", "9811100022");
        String meena = w.staff("Meena Iyer", "9800000021");

        AddAttendance screen = Robolectric.buildActivity(AddAttendance.class).setup().get();
        CustomSearchableSpinner users = screen.findViewById(R.id.sp_uName);
        // Three entries: the leading entry at position 0 plus the two members.
        await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
        pick(users, 0);
        screen.findViewById(R.id.btn_submit).performClick();
        // Checked right after the click: with position 0 picked, no member punch exists for today.
        assertTrue(BackendServer.call("today_logs", "library_id", w.libId, "type", "member").contains("No data found"));

        // Member order is not fixed, so Ravi's position is found by name: 1 if he is first,
        // otherwise 2.
        int ravisRow = String.valueOf(users.getAdapter().getItem(1)).startsWith("Ravi Kumar") ? 1 : 2;
        pick(users, ravisRow);
        screen.findViewById(R.id.btn_submit).performClick();
        // The dialog is the sign the punch went through; dismissing it lets later dialogs be the
        // latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.rb_staff).performClick();
        // The staff list has the leading entry plus Meena, so her name at position 1 confirms the
        // switch has loaded.
        await(() -> users.getAdapter().getCount() == 2 && "Meena Iyer".equals(users.getAdapter().getItem(1)));
        pick(users, 1);
        screen.findViewById(R.id.btn_submit).performClick();
        await(() -> BackendServer.call("view_logs", "id", meena, "library_id", w.libId).contains(LocalDate.now().toString()));

        String members = BackendServer.call("today_logs", "library_id", w.libId, "type", "member");
        assertTrue(members, members.contains("Ravi Kumar") && !members.contains("Asha Rao"));
        // Splitting on "log_date" and subtracting one counts its occurrences: one occurrence
        // splits into two parts, so the result is 1 punch.
        assertEquals(1, BackendServer.call("view_logs", "id", ravi, "library_id", w.libId).split("log_date").length - 1);
    }
}
