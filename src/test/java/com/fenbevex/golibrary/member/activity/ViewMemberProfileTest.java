/*
 * Loads a member's profile after one joining purchase, one renewal and one Food bill have been set
 * up through MemberWorld calls. It checks the name and phone, two plan rows and three invoice
 * rows, and the totals shown on the plan rows once the list is laid out.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.activity.RenewPlanTest.memberData;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** B4: a member's profile with the plans bought and all invoices. */
@RunWith(RobolectricTestRunner.class)
public class ViewMemberProfileTest {

    /**
     * Reads a TextView's text by id; a view of another type makes the cast fail.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void profileListsPlansAndInvoices() {
        MemberWorld w = MemberWorld.newLibrary("Profile Hall");
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate start = LocalDate.now().minusDays(20);
        // Of the 1000 plan, 600 is paid at joining, so 400 is still due.
        JSONObject login = w.member("Vikram Sen", "9811100013", plan, start, start.plusDays(30), "1000", "600");
        // The renewal's figures are 1000 - 100 discount + 162 tax (18 % of 900) = 1062, all paid
        // in Cash.
        w.call("member_renewal", "member_id", login.optString("id"), "plan_id", plan, "date", LocalDate.now().toString(),
                "start_date", start.plusDays(30).toString(), "expiry_date", start.plusDays(60).toString(), "amount", "1000",
                "discount_type", "amount", "discount", "100", "discount_amount", "100", "tax_amount", "162",
                "paid_amount", "1062", "payment_method", "Cash");
        // Adds a Food bill of 80, paid in full, which makes the third invoice.
        w.call("bill", "type", "add", "member_id", login.optString("id"), "s_plan_id", "Food", "s_amount", "80",
                "s_paid_amount", "80", "s_payment_method", "Cash");

        ViewMemberProfile p = Robolectric.buildActivity(ViewMemberProfile.class,
                new Intent().putExtra("memberDataProfile", memberData(w, login))).setup().get();
        RecyclerView plans = p.findViewById(R.id.rv_myplan), invoices = p.findViewById(R.id.rv_invoice);
        // The invoice list is checked for readiness; the test expects the plan list to be loaded
        // by then too.
        await(() -> invoices.getAdapter() != null);

        assertEquals("Vikram Sen", text(p.getWindow().getDecorView(), R.id.tw_uName));
        assertEquals("9811100013", text(p.getWindow().getDecorView(), R.id.tw_uMobile));
        // Two plans: the joining plan and the renewal.
        assertEquals(2, plans.getAdapter().getItemCount());
        // Three invoices: joining, renewal and the Food bill.
        assertEquals(3, invoices.getAdapter().getItemCount());
        // Laying out the plan list binds its rows, so getChildAt returns them.
        plans.measure(1080, 4000);
        plans.layout(0, 0, 1080, 4000);
        // Renewal: 1000 - 100 discount + 162 tax.
        assertEquals("Total: 1062", text(plans.getChildAt(1), R.id.tv_myplan_total));
        // Row 0 is the joining plan: 1000 - 600 = 400 due.
        assertEquals("Due: 400", text(plans.getChildAt(0), R.id.tv_myplan_due));
        // After the Food bill, the bill section is expected to be shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.llbill).getVisibility());
    }
}
