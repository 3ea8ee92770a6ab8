/*
 * Seeds one library with a member, SMS and MMS purchases, 25 bulk messages and two single sends
 * through the backend, then opens SmsHistory and WhatsappHistory as a paid staff session. The SMS
 * list must show 20 rows first and all 25 after it is scrolled to its end. The other screen reuses
 * the same list id and must show the two sends.
 */
package com.fenbevex.golibrary.sms.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.whatsapp.WhatsappHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

/** G3: SMS history in pages of 20 (the next page loads when the list is scrolled to its end), and WhatsApp history. */
@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest {

    @Test
    public void smsHistoryPagesByTwentyAndWhatsappHistoryLists() {
        MemberWorld w = MemberWorld.newLibrary("History Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        w.member("Asha Rao", "9811100091", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "1000");
        w.call("purchase_plan", "plan_id", "sms", "days", "30", "order_id", MemberWorld.paidOrder());
        w.call("purchase_plan", "plan_id", "mms", "days", "5", "order_id", MemberWorld.paidOrder());
        // 25 messages make one full page of 20 plus a second page of 5, so both loads are checked.
        for (int i = 1; i <= 25; i++) {
            w.call("send_bulksms", "type", "all", "message", "Notice " + i, "no_msg", "1", "message_word", "8", "log_by", w.muid);
        }
        w.call("send_wsms", "mobile_no", "9811100091", "type", "invoice", "message", "Your invoice", "log_by", w.muid);
        w.call("send_wsms", "mobile_no", "9811100091", "type", "receipt", "message", "Your receipt", "log_by", w.muid);
        w.staffSession("paid");

        SmsHistory sms = Robolectric.buildActivity(SmsHistory.class).setup().get();
        RecyclerView list = sms.findViewById(R.id.rv_smshistory);
        await(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getItemCount());
        // The list needs a measured size before scrollBy can move it and reach the last row.
        list.measure(1080, 800);
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 100000);
        // Advancing the main-looper clock by three seconds lets delayed work posted by the scroll
        // run before the wait for the second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> list.getAdapter().getItemCount() == 25);

        WhatsappHistory whatsapp = Robolectric.buildActivity(WhatsappHistory.class).setup().get();
        RecyclerView wlist = whatsapp.findViewById(R.id.rv_smshistory);
        await(() -> wlist.getAdapter() != null);
        assertEquals(2, wlist.getAdapter().getItemCount());
    }
}
