/*
 * Tests the upgrade screen with four plans of different prices and a member on the 500 Basic plan.
 * It checks how many entries the plan spinner holds, picks Max, and checks the prefilled amount of
 * 1200 - 500 = 700 and the new expiry. Submitting opens a seat dialog that is skipped; the test
 * then expects MemberManagment and checks the expiry the backend stored.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.activity.RenewPlanTest.memberData;
import static com.fenbevex.golibrary.member.activity.RenewPlanTest.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** B6: upgrading to a dearer plan bills the price difference and moves the member to it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePlanTest {

    @Test
    public void upgradeListsOnlyDearerPlansAndBillsTheDifference() {
        MemberWorld w = MemberWorld.newLibrary("Upgrade Hall");
        w.staffSession("");
        // Prices: Basic 500, Mini 300, Plus 800, Max 1200; only Plus and Max cost more than Basic.
        String basic = w.plan("Basic", "Half Day", "30", "500");
        w.plan("Mini", "Half Day", "30", "300");
        w.plan("Plus", "Full Day", "30", "800");
        String max = w.plan("Max", "Full Day", "90", "1200");
        LocalDate start = LocalDate.now().minusDays(3);
        JSONObject login = w.member("Uma Devi", "9811100012", basic, start, start.plusDays(30), "500", "500");

        UpgradePlan up = Robolectric.buildActivity(UpgradePlan.class,
                new Intent().putExtra("memberData", memberData(w, login))).setup().get();
        Spinner plans = up.findViewById(R.id.sp_uPlan);
        // The plans load after the screen opens, so the test waits until the spinner has more than
        // one entry.
        await(() -> plans.getCount() > 1);
        assertEquals(3, plans.getCount());
        select(plans, "Max");
        select(up.findViewById(R.id.sp_upaymentType), "Cash");
        // The bill is the price difference: 1200 - 500 = 700.
        assertEquals("700", ((EditText) up.findViewById(R.id.et_uInvAmount)).getText().toString());
        // Max's 90 days are counted from the member's original start, not from today.
        assertEquals(start.plusDays(90).toString(), ((TextView) up.findViewById(R.id.tv_uExpiryDate)).getText().toString());
        ((EditText) up.findViewById(R.id.et_uPaidAmount)).setText("700");

        up.findViewById(R.id.btn_submit).performClick();
        // Submitting shows a seat dialog first; skipping it lets the upgrade go through.
        Dialog seats = ShadowDialog.getLatestDialog();
        seats.findViewById(R.id.btn_skip).performClick();
        await(() -> shadowOf(up).peekNextStartedActivity() != null);

        assertEquals(MemberManagment.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
        JSONObject again = w.call("member_login", "username", "9811100012", "password", "9811100012");
        // The member's stored expiry now matches the 90-day Max plan.
        assertEquals(start.plusDays(90).toString(), again.optString("expiry_date"));
    }
}
