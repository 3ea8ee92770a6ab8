/*
 * Drives a plan purchase across Subscription, PaymentOption and CouponsActivity. The picked plan's
 * intent carries its id, day count and end date, and a coupon applied in CouponsActivity comes
 * back as a result and lowers the shown total. The pay button grants nothing until PaymentGateway
 * approves the charge; after that, the backend record and the selectedLib preferences carry the
 * plan and end date. The second test checks that SMS packs start at 3000 messages and pass the
 * count and price on.
 */
package com.fenbevex.golibrary.subscription.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.json;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.coupons.activity.CouponsActivity;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.subscription.payment.PaymentGateway;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

/**
 * H4 with H3's coupons: a plan picked on Subscription goes to PaymentOption; a coupon from
 * CouponsActivity lowers the total; the billing stand-in answers unpaid, so nothing is granted,
 * until the test itself approves the charge; then the backend holds the plan until the end date.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Fetches the library's subscription record from the backend as JSON, to check what was
     * granted.
     */
    static JSONObject subData(MemberWorld w) {
        return json(BackendServer.call("get_sub_data", "library_id", w.libId));
    }

    @Test
    public void aPlanIsGrantedOnlyAfterAPaidCharge() {
        MemberWorld w = MemberWorld.newLibrary("Plan Hall");
        w.staffSession("");
        // A flat 50-off coupon whose expiry is ten days ahead, so it is valid when applied below.
        BackendServer.call("vendor_add", "table", "coupons", "name", "Flat fifty", "code", "FLAT50", "description", "50 off",
                "type", "flat", "value", "50", "max_user", "100", "start_date", "", "expiry_date", LocalDate.now().plusDays(10).toString(),
                "force_close", "0", "upto", "100", "applied", "0", "app_plans", "");

        Subscription sub = Robolectric.buildActivity(Subscription.class).setup().get();
        RecyclerView plans = sub.findViewById(R.id.manage_rec_view);
        await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 6);
        plans.measure(1080, 1200);
        plans.layout(0, 0, 1080, 1200);
        plans.getChildAt(0).findViewById(R.id.btn_plan_buy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(sub).getNextStartedActivity();
        assertEquals("month", pick.getStringExtra("planId"));
        assertEquals("30", pick.getStringExtra("planDays"));
        // A 30-day plan is expected to end on today plus 29 days, so today counts as its first
        // day; only the date prefix of eDate is compared.
        String end = LocalDate.now().plusDays(29).toString();
        assertTrue(pick.getStringExtra("eDate").startsWith(end));

        PaymentOption pay = Robolectric.buildActivity(PaymentOption.class, pick).setup().get();
        pay.findViewById(R.id.tv_pay_coupon).performClick();
        Intent couponsIntent = shadowOf(pay).getNextStartedActivity();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, couponsIntent).setup().get();
        RecyclerView offered = coupons.findViewById(R.id.rv_coupans);
        await(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() >= 1);
        ((EditText) coupons.findViewById(R.id.et_ccode)).setText("FLAT50");
        coupons.findViewById(R.id.tv_apply).performClick();
        await(coupons::isFinishing);
        // The coupon screen returns code and value joined by a comma; receiveResult hands that
        // intent to PaymentOption, as the two activities were built separately.
        assertEquals("FLAT50,50", shadowOf(coupons).getResultIntent().getStringExtra("result"));
        shadowOf(pay).receiveResult(couponsIntent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("Total: \u20B9249", ((TextView) pay.findViewById(R.id.tv_pay_total)).getText().toString());

        pay.findViewById(R.id.btn_pay).performClick();                          // billing answers unpaid
        assertNull(shadowOf(pay).getNextStartedActivity());
        // A direct purchase_plan with an order id that was never paid is also refused, so the plan
        // cannot be granted past the payment screen.
        assertEquals("true", w.call("purchase_plan", "plan_id", "month", "days", "30", "order_id", "ORDER-1").optString("error"));
        assertEquals("", subData(w).optString("sub_pro_id"));                   // nor does a made-up order

        // Approving ORDER-1 makes the next charge succeed; the pay click then finishes the screen
        // and the backend records the plan with the expected end date.
        PaymentGateway.approveNextCharge("ORDER-1");
        pay.findViewById(R.id.btn_pay).performClick();
        await(() -> pay.isFinishing());
        JSONObject granted = subData(w);
        assertEquals("success", granted.optString("status"));
        assertTrue(granted.optString("expiry_date").startsWith(end));

        Subscription after = Robolectric.buildActivity(Subscription.class).setup().get();
        // The fresh Subscription screen copies the granted plan id and expiry into selectedLib
        // after its backend reply, hence the wait before reading them.
        await(() -> end.equals(prefs("selectedLib").getString("user_Sub_Expire", "")));
        assertEquals("month", prefs("selectedLib").getString("user_Sub_ID", ""));
        after.finish();
    }

    @Test
    public void smsPacksStartAt3000MessagesAtTheCountsPrice() {
        MemberWorld w = MemberWorld.newLibrary("Pack Hall");
        w.staffSession("");
        Subscription sub = Robolectric.buildActivity(Subscription.class).setup().get();
        RecyclerView plans = sub.findViewById(R.id.manage_rec_view);
        await(() -> plans.getAdapter() != null);                                 // country known
        ((android.widget.RadioButton) sub.findViewById(R.id.chk_sms)).setChecked(true);
        EditText count = sub.findViewById(R.id.et_smscount);
        TextView pay = sub.findViewById(R.id.smschoose);
        // 2500 is below the smallest pack, so the pay label must either lack "Pay" or be hidden;
        // 3000 reaches it.
        count.setText("2500");
        assertTrue(!pay.getText().toString().contains("Pay") || !pay.isShown());
        count.setText("3000");
        assertTrue(pay.getText().toString().contains("Pay"));
        pay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(sub).getNextStartedActivity();
        assertEquals("sms", pick.getStringExtra("planId"));
        // For SMS packs the intent reuses planDays for the message count, here 3000, with a price
        // of 540.0.
        assertEquals("540.0", pick.getStringExtra("planPrice"));
        assertEquals("3000", pick.getStringExtra("planDays"));
    }
}
