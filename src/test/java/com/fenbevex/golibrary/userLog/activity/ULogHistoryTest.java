/*
 * Seeds owner writes and one staff write through the backend, then opens ULogHistory. It checks
 * the owner's log, the switch to a staff user's log, a day filter with no writes, and paging of a
 * filtered log. Entries are expected newest first, and each filter or user pick replaces the
 * list's adapter, which the tests wait on.
 */
package com.fenbevex.golibrary.userLog.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

/** A12: the user log (user_logs.php) as the backend records the owner's writes, with the day filter and paging. */
@RunWith(RobolectricTestRunner.class)
public class ULogHistoryTest {

    /**
     * Opens the date dialog from the floating button, sets its date field to the given day in ISO
     * form and confirms.
     */
    private static void filterDay(ULogHistory screen, LocalDate day) {
        screen.findViewById(R.id.fabdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tv_date)).setText(day.toString());
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void listsTheOwnersWritesNewestFirstAndADayWithoutWritesShowsNoData() {
        AdminWorld w = AdminWorld.newLibrary("Log Hall", "10");
        w.post("add_plan", "plan_name", "Monthly", "type", "fullday", "duo", "30", "price", "500", "description", "");
        w.post("add_tax", "tax", "GST", "percentage", "18");
        String asha = w.staff("Asha Rao", "9800000011");
        // This tax is logged by the staff user, so it stays out of the owner's list and shows only
        // once that user is picked.
        BackendServer.call("add_tax", "muid", w.muid, "library_id", w.libId, "log_by", asha, "tax", "Cess", "percentage", "1");

        ULogHistory screen = Robolectric.buildActivity(ULogHistory.class).setup().get();
        RecyclerView logs = screen.findViewById(R.id.rv_userlog);
        await(() -> logs.getAdapter() != null);
        // staff() posts add_user as the owner, so it is the newest of the owner's three writes.
        assertEquals("add_user;add_tax;add_plan;", AdminWorld.rows(logs, R.id.tv_log_page));
        assertEquals("Add;Add;Add;", AdminWorld.rows(logs, R.id.tv_log_action));

        RecyclerView users = screen.findViewById(R.id.rv_users);
        // Lays the users list out so its first row exists as a child view that can be clicked.
        AdminWorld.rows(users, R.id.tv_user_name);
        RecyclerView.Adapter<?> owners = logs.getAdapter();
        users.getChildAt(0).performClick();
        // Waiting for a different adapter instance shows that the user's log has replaced the
        // owner's.
        await(() -> logs.getAdapter() != owners);
        assertEquals("tax: Cess;", AdminWorld.rows(logs, R.id.tv_log_details));

        filterDay(screen, LocalDate.now().minusDays(1));
        await(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, logs.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frl).getVisibility());
    }

    @Test
    public void theNextPageOfAFilteredLogLoadsOnScrollingToTheEnd() {
        AdminWorld w = AdminWorld.newLibrary("Busy Hall", "10");
        // 55 writes on one day fill a first page of 50 and leave 5 for the second.
        for (int i = 1; i <= 55; i++) w.post("add_tax", "tax", "Tax " + i, "percentage", "5");

        ULogHistory screen = Robolectric.buildActivity(ULogHistory.class).setup().get();
        RecyclerView logs = screen.findViewById(R.id.rv_userlog);
        await(() -> logs.getAdapter() != null);
        RecyclerView.Adapter<?> unfiltered = logs.getAdapter();
        filterDay(screen, LocalDate.now());
        await(() -> logs.getAdapter() != unfiltered);
        assertEquals(50, logs.getAdapter().getItemCount());

        logs.scrollToPosition(49);
        AdminWorld.rows(logs, R.id.tv_log_page);
        // Scrolling to the last row adds one row before the next page arrives, hence 51. Once the
        // five come in, the count is 55 and the screen's page number is 2.
        assertEquals(51, logs.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> logs.getAdapter().getItemCount() == 55);
        assertEquals(2, screen.pageNumber);
    }
}
