/*
 * Two tests seed a library through MemberWorld with members on one plan, start a staff session,
 * and then open the due-amount screen. The first test checks that the list holds only members
 * whose paid amount is below the plan amount, each shown with what remains. The second test checks
 * that a library where everyone has paid in full shows the not-found text and hides the list. The
 * list fills asynchronously, so each test polls with await before it asserts.
 */
package com.fenbevex.golibrary.dueAmt.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** F7: members with an outstanding due amount (due_report.php), from payments stored in the backend. */
@RunWith(RobolectricTestRunner.class)
public class ManageDueAmtTest {

    @Test
    public void listsOnlyMembersWhoStillOweWithTheirDue() {
        MemberWorld w = MemberWorld.newLibrary("Due Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate start = LocalDate.now();
        // The last two arguments are the total and the amount paid. Asha owes 1000 − 600 = 400,
        // Ravi owes 1000 − 1000 = 0 and so is left out, and Meena owes 1000 − 250 = 750.
        w.member("Asha Rao", "9811100011", plan, start, start.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100012", plan, start, start.plusDays(30), "1000", "1000");
        w.member("Meena Iyer", "9811100013", plan, start, start.plusDays(30), "1000", "250");
        w.staffSession("paid");

        ManageDueAmt screen = Robolectric.buildActivity(ManageDueAmt.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_dueAmtRv);
        // The adapter is attached only once the data has loaded, so the item count is read only
        // after it exists.
        await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create its row views; without this step
        // getChildCount is 0, the string stays empty and the contains checks fail.
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tv_due_name)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.tv_due_due)).getText()).append(';');
        }
        String text = rows.toString();
        // The built string reads like "Asha Rao=400;Meena Iyer=750;". Checking with contains makes
        // the result independent of row order, and the absence of "Ravi" confirms that the fully
        // paid member was dropped.
        assertEquals(true, text.contains("Asha Rao=400") && text.contains("Meena Iyer=750") && !text.contains("Ravi"));
    }

    @Test
    public void aLibraryWithoutDuesShowsTheNotFoundText() {
        MemberWorld w = MemberWorld.newLibrary("Paid Up Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "500");
        w.member("Ravi Kumar", "9811100014", plan, LocalDate.now(), LocalDate.now().plusDays(30), "500", "500");
        w.staffSession("paid");

        ManageDueAmt screen = Robolectric.buildActivity(ManageDueAmt.class).setup().get();
        TextView notFound = screen.findViewById(R.id.tv_notfound);
        // Waiting on the not-found view first means the load has finished before the list's
        // visibility is checked.
        await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rv_dueAmtRv).getVisibility());
    }
}
