/*
 * Tests MemDash. Each test seeds a new library and member through MemberWorld, stores the login
 * with memberSession, builds the activity and polls with await for its background loads. One test
 * checks the expiry banner and the invoice rows built from a plan plus an extra bill. One deletes
 * the member first and expects a redirect to AppLogin with memDetails cleared and no invoices
 * loaded. One checks that only member notices reach ViewNotice, and covers the About and
 * confirmed-logout menu actions.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.about.AboutUs;
import com.fenbevex.golibrary.notice.activity.ViewNotice;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.window.AppLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * C1: the member dashboard (plan, expiry banner, invoices) and the forced logout of a removed member;
 * C6: notices, About and logout from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MemDashTest {

    @Test
    public void showsExpiredBannerAndInvoicesComputedFromTheBackend() {
        MemberWorld w = MemberWorld.newLibrary("Quiet Corner");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        // Starting 40 days ago on a 30-day plan puts the expiry 10 days in the past, which is what
        // makes the banner show.
        LocalDate start = LocalDate.now().minusDays(40);
        JSONObject login = w.member("Asha Rao", "9811100001", plan, start, start.plusDays(30), "1000", "600");
        // A second bill for the same member adds a second invoice row. Its 150.5 amount with 100
        // paid exercises rounding in that row.
        w.call("bill", "type", "add", "member_id", login.optString("id"), "entry_date", LocalDate.now().toString(),
                "s_plan_id", "Locker-4", "s_amount", "150.5", "s_paid_amount", "100", "s_payment_method", "Cash");
        MemberWorld.memberSession(login);

        MemDash dash = Robolectric.buildActivity(MemDash.class).setup().get();
        RecyclerView list = dash.findViewById(R.id.rv_printMember);
        // The assertions below run only once the adapter is attached, which is how the test knows
        // the invoice data has arrived.
        await(() -> list.getAdapter() != null);

        TextView banner = dash.findViewById(R.id.tv_mem_expired);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getText().toString().startsWith("Dear Asha Rao, your membership has expired"));
        assertEquals("Invoice for Asha Rao/" + login.optString("mem_id"), ((TextView) dash.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Robolectric does not lay out the list by itself. Measuring and laying it out at a tall
        // size creates views for both rows, so getChildAt returns them.
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        View plan1 = list.getChildAt(0), locker = list.getChildAt(1);
        // For the plan row, 1000 charged minus 600 paid gives the balance of 400 checked next.
        assertEquals("Total: 1000", ((TextView) plan1.findViewById(R.id.tv_inv_total)).getText().toString());
        assertEquals("Balance: 400", ((TextView) plan1.findViewById(R.id.tv_inv_balance)).getText().toString());
        // 150.5 rounds half up to 151; 151 - 100 leaves 51.
        assertEquals("Amount: 151", ((TextView) locker.findViewById(R.id.tv_inv_amount)).getText().toString());
        assertEquals("Balance: 51", ((TextView) locker.findViewById(R.id.tv_inv_balance)).getText().toString());
    }

    @Test
    public void removedMemberIsLoggedOutWithoutLoadingInvoices() {
        MemberWorld w = MemberWorld.newLibrary("Study Hub");
        String plan = w.plan("Weekly", "Half Day", "7", "300");
        JSONObject login = w.member("Ravi Das", "9811100002", plan, LocalDate.now(), LocalDate.now().plusDays(7), "300", "300");
        MemberWorld.memberSession(login);
        // The member is deleted after the session is stored, so the dashboard starts with a login
        // that no longer exists on the backend.
        w.call("update_member", "delete", login.optString("id"));

        MemDash dash = Robolectric.buildActivity(MemDash.class).setup().get();
        // Polls the activity's isFinishing until the forced logout has finished it.
        await(dash::isFinishing);

        assertTrue(dash.isFinishing());
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(AppLogin.class.getName(), next.getComponent().getClassName());
        // The forced logout empties memDetails completely, not only some keys.
        assertTrue(MemberWorld.prefs("memDetails").getAll().isEmpty());
        // Nothing after the logout runs: no invoice title, no invoice list.
        assertEquals("", ((TextView) dash.findViewById(R.id.tv_title)).getText().toString());
        assertNull(((RecyclerView) dash.findViewById(R.id.rv_printMember)).getAdapter());
    }

    @Test
    public void noticesAboutAndLogout() {
        MemberWorld w = MemberWorld.newLibrary("Read Well");
        String plan = w.plan("Monthly", "Full Day", "30", "900");
        JSONObject login = w.member("Meena Iyer", "9811100003", plan, LocalDate.now(), LocalDate.now().plusDays(30), "900", "900");
        // One notice is for "Member" and one for "User". Only the member one should appear in the
        // list passed to ViewNotice.
        w.call("notice", "type", "add", "notice", "Closed on Sunday", "view_to", "Member");
        w.call("notice", "type", "add", "notice", "Staff meeting", "view_to", "User");
        MemberWorld.memberSession(login);

        MemDash dash = Robolectric.buildActivity(MemDash.class).setup().get();
        // The notice panel becoming visible marks the end of loading. The banner stays GONE
        // because the plan runs from today to 30 days ahead.
        await(() -> dash.findViewById(R.id.ll_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dash.findViewById(R.id.tv_mem_expired).getVisibility());

        dash.findViewById(R.id.iv_view_notice).performClick();
        Intent notices = shadowOf(dash).getNextStartedActivity();
        assertEquals(ViewNotice.class.getName(), notices.getComponent().getClassName());
        // ViewNotice receives the audience through the "for" extra and the notice texts through
        // "message".
        assertEquals("member", notices.getStringExtra("for"));
        assertEquals(java.util.Arrays.asList("Closed on Sunday"), notices.getStringArrayListExtra("message"));

        shadowOf(dash).clickMenuItem(R.id.menu_mem_about_us);
        assertEquals(AboutUs.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        // Logout first asks for confirmation. Only the positive button finishes the dashboard and
        // starts AppLogin.
        shadowOf(dash).clickMenuItem(R.id.menu_mem_log_out);
        // The latest dialog is the appcompat AlertDialog, so it is cast to that class to reach its
        // button.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(dash::isFinishing);
        assertEquals(AppLogin.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MemberWorld.prefs("memDetails").getAll().isEmpty());
    }
}
