/*
 * Checks SMS to picked members with three members and a bought SMS pack. Select all ticks every
 * listed member, the template at spinner position 1 fills a "Dear Member" text, and after
 * confirmation the SMS history reaches three rows while sentCount returns to 0. A second test taps
 * two categories in quick succession and expects only the later category's members. A third checks
 * that ticking and unticking ids matches whole ids rather than parts of them. The main looper is
 * advanced by hand wherever the screen waits on timed steps.
 */
package com.fenbevex.golibrary.sms.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

/** G2: SMS to picked members, one send_sms.php request per member, debited from the SMS pack. */
@RunWith(RobolectricTestRunner.class)
public class SendBulkMessageTest {

    @Test
    public void sendsToEveryTickedMember() {
        MemberWorld w = MemberWorld.newLibrary("Pick Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Asha Rao", "9811100071", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100072", plan, today, today.plusDays(30), "1000", "1000");
        w.member("Meena Iyer", "9811100073", plan, today, today.plusDays(30), "1000", "1000");
        // The SMS pack is bought before the session starts, so the send has credit.
        w.call("purchase_plan", "plan_id", "sms", "days", "10", "order_id", MemberWorld.paidOrder());
        w.staffSession("paid");

        // Opened as the drawer's "Bulk SMS" item opens it (MainActivityTest): on the "total" category.
        Intent fromDrawer = new Intent(RuntimeEnvironment.getApplication(), SendBulkMessage.class).putExtra("type", "total");
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class, fromDrawer).setup().get();
        // The options menu is built on a later frame, before the member list's reply shows "select all".
        long until = System.currentTimeMillis() + 30000;
        // Polls in 20 ms looper steps, up to 30 seconds of real time, until the screen has built
        // its select-all menu item.
        while (screen.selectAllItem == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        RecyclerView members = screen.findViewById(R.id.rv_manageMember);
        // All three members must be listed before select all can tick them.
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        shadowOf(screen).clickMenuItem(R.id.menu_select_all);
        screen.findViewById(R.id.tv_send_message).performClick();

        Dialog compose = ShadowDialog.getLatestDialog();
        Spinner type = compose.findViewById(R.id.sp_smstype);
        await(type::isEnabled);
        // Position 1 of the template spinner is the one whose text starts "Dear Member".
        type.setSelection(1);
        await(() -> ((TextView) compose.findViewById(R.id.et_message)).getText().toString().startsWith("Dear Member"));
        compose.findViewById(R.id.btn_sendSms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Each next recipient is sent 150 ms after the previous reply, so the clock is moved on.
        long end = System.currentTimeMillis() + 30000;
        // Each 200 ms step is longer than the 150 ms gap between recipients; the loop stops at
        // three history rows or after 30 seconds.
        while (history(w) < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // One history row per member, three in all.
        assertEquals(3, history(w));
        // sentCount drops back to 0 once the last send is done.
        await(() -> screen.sentCount == 0);
    }

    /** Tapping a second category while the first is still loading lists that category's members alone. */
    @Test
    public void aLateListForAnEarlierCategoryIsDropped() {
        MemberWorld w = MemberWorld.newLibrary("Late Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Live Lata", "9811100081", plan, today, today.plusDays(30), "1000", "1000");
        // This member's plan ended ten days ago, so only this member belongs to "expired".
        w.member("Gone Gita", "9811100082", plan, today.minusDays(40), today.minusDays(10), "1000", "1000");
        w.staffSession("paid");
        Intent fromDrawer = new Intent(RuntimeEnvironment.getApplication(), SendBulkMessage.class).putExtra("type", "total");
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class, fromDrawer).setup().get();
        // The "total" category opened first lists both members.
        await(() -> screen.members != null && screen.members.size() == 2);

        // "live" is tapped and then "expired" at once, before the first list arrives.
        screen.onHeaderClick("live", 1);
        screen.onHeaderClick("expired", 1);
        await(() -> screen.members.size() > 0);
        // The looper keeps running for about a second so a late "live" reply would arrive and be
        // seen.
        long settle = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Only the expired member remains, so the earlier category's list was not applied.
        assertEquals(1, screen.members.size());
        assertEquals("Gone Gita", screen.members.get(0).getName());
    }

    /** Picked ids are kept whole: ticking 12 and 1 gives two recipients; unticking 1 leaves 12. */
    @Test
    public void selectionMatchesWholeIds() {
        // Built without an intent, as only the selection methods are used.
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class).setup().get();
        screen.onMemberSelected("12");
        screen.onMemberSelected("1");
        // For two ticked ids, selectedRecipients holds three entries, hence the minus one.
        assertEquals(2, screen.selectedRecipients.size() - 1);
        screen.onMemberDeselected("1");
        // Unticking "1" leaves ",12" whole: the "1" inside "12" is not removed.
        assertEquals(",12", screen.selectedIds);
    }

    /**
     * Asks the backend for this library's SMS history directly, not through a screen.
     */
    private static int history(MemberWorld w) {
        String reply = backend.BackendServer.call("sms_history", "muid", w.muid, "library_id", w.libId);
        try {
            // Returns the array length when the reply is a JSON array, and 0 for any other reply
            // or parse error so the polling loop goes on.
            return reply.trim().startsWith("[") ? new JSONArray(reply).length() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
