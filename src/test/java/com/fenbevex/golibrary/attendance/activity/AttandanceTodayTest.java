/*
 * Tests today's check-in screen with three member punches for today and no staff punches. Asha
 * punches at 08:00 and 12:30, and Ravi only at 09:15. The member tab must list Ravi first, with
 * "Out: -" for his single punch, and show Asha's 12:30 out time. The staff tab must hide the list
 * and show the not-found view.
 */
package com.fenbevex.golibrary.attendance.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** E2: today's check-ins (today_logs.php) of members, and none for staff. */
@RunWith(RobolectricTestRunner.class)
public class AttandanceTodayTest {

    @Test
    public void listsTodaysMemberCheckInsWithOutTimeAndNoStaffCheckIns() {
        AdminWorld w = AdminWorld.newLibrary("Today Hall", "10");
        String asha = w.member("Asha Rao", "9811100001");
        String ravi = w.member("Ravi Kumar", "9811100002");
        String today = LocalDate.now().toString();
        // Asha's second punch, at 12:30, is what the list must show as her out time.
        w.post("add_attendance", "punchingcode", asha, "date", today, "time", "08:00:00", "type", "member");
        w.post("add_attendance", "punchingcode", ravi, "date", today, "time", "09:15:00", "type", "member");
        w.post("add_attendance", "punchingcode", asha, "date", today, "time", "12:30:00", "type", "member");

        AttandanceToday screen = Robolectric.buildActivity(AttandanceToday.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_attandance);
        await(() -> list.getAdapter() != null);
        String names = AdminWorld.rows(list, R.id.tv_ci_name);
        // Ravi's row comes before Asha's even though her first punch, at 08:00, is earlier than
        // his; each name is followed by " (".
        assertTrue(names, names.startsWith("Ravi Kumar (") && names.contains(";Asha Rao ("));
        String outs = AdminWorld.rows(list, R.id.tv_ci_out);
        // "Out: -" marks Ravi's one punch with no out time; Asha's row carries 12:30:00.
        assertTrue(outs, outs.startsWith("Out: -;") && outs.contains("12:30:00"));

        screen.findViewById(R.id.rb_staff).performClick();
        // No staff punches exist today, so switching tabs must end with the not-found view shown.
        await(() -> screen.findViewById(R.id.tv_notfound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
