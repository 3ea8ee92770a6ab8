/*
 * Checks bulk SMS to a member group on a library with two members on one plan. With no SMS credit,
 * the reply text starts "Not enough SMS credit", and the dialog's positive button opens the
 * subscription screen. After an "sms" pack is bought through the backend, a new screen sends to
 * both members, and the SMS history then lists two rows. send drives the group, template and
 * confirm dialogs and returns the text of the server's reply dialog; message reads that text.
 */
package com.fenbevex.golibrary.sms.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.export.Shared;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** G1: bulk SMS to a group; without credit the app offers the plans, with credit the server sends. */
@RunWith(RobolectricTestRunner.class)
public class SendBulkMessageNewTest {

    @Test
    public void noCreditOffersPlansThenAPurchasedPackSendsToTheGroup() {
        MemberWorld w = MemberWorld.newLibrary("Sms Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Asha Rao", "9811100061", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100062", plan, today, today.plusDays(30), "1000", "1000");
        w.staffSession("paid");

        SendBulkMessageNew screen = Robolectric.buildActivity(SendBulkMessageNew.class).setup().get();
        String sent = send(screen);
        // The reply text is passed as the assertion message, so a failure shows what the server
        // said.
        assertTrue(sent, sent.startsWith("Not enough SMS credit"));
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the positive button's activity start runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent plans = shadowOf(screen).getNextStartedActivity();
        // The subscription screen is compared by class name string, as its class is not imported
        // here.
        assertEquals("com.fenbevex.golibrary.subscription.activity.Subscription", plans.getComponent().getClassName());

        // The pack is bought through the billing path (here the test's own call), then the send goes out.
        w.call("purchase_plan", "plan_id", "sms", "days", "10", "order_id", MemberWorld.paidOrder());
        // A new screen is built after the purchase instead of reusing the first one.
        screen = Robolectric.buildActivity(SendBulkMessageNew.class).setup().get();
        // "2 members" covers both members of the group.
        assertEquals("Message sent to 2 members", send(screen));

        SmsHistory history = Robolectric.buildActivity(SmsHistory.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_smshistory);
        await(() -> rows.getAdapter() != null);
        // The history has one row per recipient, two here.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    /** Picks "All Total Members", the "Due Amount" template, confirms, and returns the server's reply text. */
    static String send(SendBulkMessageNew screen) {
        // The group list is measured and laid out at 1080 by 2000 so its first child row exists to
        // be clicked.
        RecyclerView groups = screen.findViewById(R.id.rv_type);
        await(() -> groups.getAdapter() != null);
        groups.measure(1080, 2000);
        groups.layout(0, 0, 1080, 2000);
        groups.getChildAt(0).performClick();
        Dialog compose = ShadowDialog.getLatestDialog();
        Spinner type = compose.findViewById(R.id.sp_smstype);
        // The template spinner turns on only once its entries are loaded.
        await(type::isEnabled);
        // Each entry is compared with "Due Amount", and a match is selected; if none matches, the
        // selection stays and the wait below does not succeed.
        for (int i = 0; i < type.getCount(); i++) {
            if ("Due Amount".equals(type.getItemAtPosition(i))) type.setSelection(i);
        }
        // The chosen template's text, containing "due against", must fill the message box before
        // sending.
        Shared.awaitFrames(() -> ((TextView) compose.findViewById(R.id.et_message)).getText().toString().contains("due against"));
        compose.findViewById(R.id.btn_sendSms).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ProgressDialog is a kind of AlertDialog, so it is excluded; what remains is a new
        // AlertDialog other than the confirm dialog, which holds the server's reply.
        await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return message((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the AlertDialog's message text, or "" when it has no message view.
     */
    static String message(AlertDialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }
}
