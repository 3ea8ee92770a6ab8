/*
 * Tests that the attendance history screen builds a day-by-day report from stored staff punches.
 * Asha gets two punches on one day and one on the next, and Ravi gets none. Picking Asha must list
 * the newest day first, with that day's first and last punch times. Picking Ravi must hide the
 * list and show the not-found view.
 */
package com.fenbevex.golibrary.attendance.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** E2: the attendance report of one staff user or member (view_logs.php) from the punches stored. */
@RunWith(RobolectricTestRunner.class)
public class AttandanceHistoryTest {

    @Test
    public void listsThePickedStaffUsersPunchesAndNotFoundForOneWithout() {
        AdminWorld w = AdminWorld.newLibrary("Attendance Hall", "10");
        String asha = w.staff("Asha Rao", "9800000001");
        w.staff("Ravi Kumar", "9800000002");
        // 2026-01-05 gets 09:00 and 13:00; 2026-01-06 gets only 09:30.
        w.post("add_attendance", "punchingcode", asha, "date", "2026-01-05", "time", "09:00:00", "type", "staff");
        w.post("add_attendance", "punchingcode", asha, "date", "2026-01-05", "time", "13:00:00", "type", "staff");
        w.post("add_attendance", "punchingcode", asha, "date", "2026-01-06", "time", "09:30:00", "type", "staff");

        AttandanceHistory screen = Robolectric.buildActivity(AttandanceHistory.class).setup().get();
        CustomSearchableSpinner users = screen.findViewById(R.id.sp_uName);
        await(() -> users.getAdapter() != null);
        screen.findViewById(R.id.rb_staff).performClick();
        // Three entries after switching to staff: the leading entry plus the two staff users.
        await(() -> users.getAdapter().getCount() == 3);
        assertEquals("Asha Rao", users.getAdapter().getItem(1));

        RecyclerView logs = screen.findViewById(R.id.rv_attandancelog);
        users.getOnItemSelectedListener().onItemSelected(users, null, 1, 1);
        await(() -> logs.getAdapter() != null && logs.getVisibility() == View.VISIBLE);
        // The rows helper joins each row's text with ";", and the newest date comes first.
        assertEquals("2026-01-06;2026-01-05;", AdminWorld.rows(logs, R.id.tv_matt_date));
        // "In" is the first punch of each day: 09:30 on the 6th and 09:00 on the 5th.
        assertEquals("In: 09:30:00;In: 09:00:00;", AdminWorld.rows(logs, R.id.tv_matt_in));
        // A day with a single punch has an empty "Last"; the 5th shows its later punch, 13:00.
        assertEquals("Last: ;Last: 13:00:00;", AdminWorld.rows(logs, R.id.tv_matt_out));

        // Position 2 is Ravi, who has no punches, so the not-found view must replace the list.
        users.getOnItemSelectedListener().onItemSelected(users, null, 2, 2);
        await(() -> screen.findViewById(R.id.tv_notfound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, logs.getVisibility());
    }
}
