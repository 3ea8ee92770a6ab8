/*
 * Drives notice management as paid staff. fill types the text and both dates into AddNotice and
 * picks the audience from the spinner, and clicking submit sends the notice. A send that is
 * accepted shows as AddNotice starting its next activity. ManageNotice lists the stored notices,
 * and its rows open edit and delete. The test ends with one notice left, holding the edited text.
 */
package com.fenbevex.golibrary.notice.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

/** D7: notices added (with the date and audience checks), listed, edited and deleted through notice.php. */
@RunWith(RobolectricTestRunner.class)
public class ManageNoticeTest {

    /**
     * The dates are written straight into the TextViews, without the date pickers. Idling lets the
     * spinner's selection callback run before submit.
     */
    static AddNotice fill(AddNotice form, String text, String start, String end, int audience) {
        ((EditText) form.findViewById(R.id.et_notice)).setText(text);
        ((TextView) form.findViewById(R.id.tv_start_date)).setText(start);
        ((TextView) form.findViewById(R.id.tv_end_date)).setText(end);
        ((Spinner) form.findViewById(R.id.sp_view_to)).setSelection(audience);
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void addEditAndDeleteNotices() {
        MemberWorld w = MemberWorld.newLibrary("Notice Hall");
        w.staffSession("paid");
        String today = LocalDate.now().toString(), later = LocalDate.now().plusDays(5).toString();

        ManageNotice list = Robolectric.buildActivity(ManageNotice.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_addItem);
        // The started activity is read only after one second of simulated time, so any delayed
        // work from the menu click has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent add = shadowOf(list).getNextStartedActivity();

        AddNotice form = fill(Robolectric.buildActivity(AddNotice.class, add).setup().get(), "Closed on Sunday", later, today, 3);
        // The start date is after the end date. No activity starting shows the submit was refused.
        form.findViewById(R.id.btn_submit1).performClick();                   // start after end: refused
        assertNull(shadowOf(form).getNextStartedActivity());
        fill(form, "Closed on Sunday", today, later, 3).findViewById(R.id.btn_submit1).performClick();
        await(() -> shadowOf(form).getNextStartedActivity() != null);
        // A form built with no intent adds a new notice. Audience index 2 is used here, and index
        // 3 shows as "Both" in the list below.
        AddNotice second = fill(Robolectric.buildActivity(AddNotice.class).setup().get(), "Fees due by the 5th", today, today, 2);
        second.findViewById(R.id.btn_submit1).performClick();
        await(() -> shadowOf(second).getNextStartedActivity() != null);

        ManageNotice notices = Robolectric.buildActivity(ManageNotice.class).setup().get();
        // The notices field is null until the load completes, hence the null check before the size
        // check.
        await(() -> notices.notices != null && notices.notices.size() == 2);
        RecyclerView rows = notices.findViewById(R.id.rv_manageNotice);
        rows.measure(1080, 4000);
        rows.layout(0, 0, 1080, 4000);
        // The row order is not fixed, so the test finds the Sunday row. The other notice is at 1 -
        // sunday.
        int sunday = "Closed on Sunday".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_ntc_text)).getText()) ? 0 : 1;
        assertEquals("Both", ((TextView) rows.getChildAt(sunday).findViewById(R.id.tv_ntc_view_to)).getText().toString());

        // The edit click opens AddNotice with the existing text already filled in.
        rows.getChildAt(sunday).findViewById(R.id.tv_ntc_edit).performClick();
        AddNotice edit = Robolectric.buildActivity(AddNotice.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("Closed on Sunday", ((EditText) edit.findViewById(R.id.et_notice)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_notice)).setText("Closed on Sunday and Monday");
        edit.findViewById(R.id.btn_submit1).performClick();
        await(() -> shadowOf(edit).getNextStartedActivity() != null);

        // The same laid-out rows are reused. The check below polls the screen's notices field,
        // which reflects both the delete and the earlier edit.
        rows.getChildAt(1 - sunday).findViewById(R.id.tv_ntc_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> notices.notices.size() == 1 && "Closed on Sunday and Monday".equals(notices.notices.get(0).getNotice()));
    }
}
