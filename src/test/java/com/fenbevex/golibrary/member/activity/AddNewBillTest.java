/*
 * Tests AddNewBill in add and edit mode. Each test seeds a library, plan and member through
 * MemberWorld and opens the form from an intent whose extras name the member and, for an edit, the
 * existing invoice. After submitting, the tests read the outcome from the mbill prefs or from the
 * MemberInvoice the form starts. The first test also checks that a locker bill without its number
 * starts nothing, and the last reaches the form through the member list and profile instead of a
 * hand-built intent.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.activity.RenewPlanTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** B8: a new bill (locker, other...) for a member, and editing one. */
@RunWith(RobolectricTestRunner.class)
public class AddNewBillTest {

    private static void type(AddNewBill b, int id, String text) {
        ((EditText) b.findViewById(id)).setText(text);
    }

    @Test
    public void lockerBillNeedsItsNumberAndOpensTheInvoiceWithTheSeat() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Bill Hall");
        // An empty plan type is stored in the selectedLib prefs for this session.
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        JSONObject login = w.member("Wasim Ali", "9811100014", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "1000");
        w.call("seat", "type", "add", "seat_no", "3");
        // Moves the member to seat 2, which the bill later carries as m_seat.
        w.call("update_member", "edit", login.optString("id"), "seat_no", "2");

        AddNewBill bill = Robolectric.buildActivity(AddNewBill.class, new Intent().putExtra("action", "add")
                .putExtra("payname", "Wasim Ali").putExtra("payid", login.optString("id")).putExtra("paymemid", login.optString("mem_id")))
                .setup().get();
        // select comes from RenewPlanTest and picks a spinner entry by its label.
        select(bill.findViewById(R.id.sp_ubill), "Locker");
        // Choosing Locker shows the locker-number row, which the first submit below leaves empty.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_locker).getVisibility());
        select(bill.findViewById(R.id.sp_upaymentType), "Cash");
        type(bill, R.id.et_ubillAmount, "200");
        type(bill, R.id.et_uPaidAmount, "150");
        bill.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no locker number the submit starts nothing, so the bill was refused.
        assertNull(shadowOf(bill).peekNextStartedActivity());

        type(bill, R.id.et_locker_number, "7");
        bill.findViewById(R.id.btn_submit).performClick();
        // A new intent appears only after the save reply is handled, so it is polled for.
        await(() -> shadowOf(bill).peekNextStartedActivity() != null);
        assertEquals(MemberInvoice.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences mbill = MemberWorld.prefs("mbill");
        // The bill kind and locker number are joined with a hyphen: Locker and 7 give "Locker-7".
        assertEquals("Locker-7", mbill.getString("m_program_name", ""));
        // 200 billed minus 150 paid leaves 50 due.
        assertEquals("50", mbill.getString("m_due_amount", ""));
        assertEquals("2", mbill.getString("m_seat", ""));
    }

    @Test
    public void editingRestoresOtherAndLockerBills() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Bill Room");
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        JSONObject login = w.member("Yash Jain", "9811100015", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "1000");
        // Adds a bill directly with the free-text kind "Printing", which the edit below must
        // restore.
        w.call("bill", "type", "add", "member_id", login.optString("id"), "s_plan_id", "Printing", "s_amount", "40",
                "s_paid_amount", "40", "s_payment_method", "Cash");
        JSONArray invs = new JSONArray(backend.BackendServer.call("member_invoice", "muid", w.muid, "library_id", w.libId,
                "id", login.optString("id")));
        // The test takes the last invoice listed as the Printing bill, after the plan invoice
        // created by member().
        JSONObject printing = invs.getJSONObject(invs.length() - 1);

        // A kind outside the spinner's fixed entries opens as "Other", with the text moved into
        // the custom-type field.
        AddNewBill other = edit(login, printing.getString("id"), "Printing", "40");
        assertEquals("Other", ((Spinner) other.findViewById(R.id.sp_ubill)).getSelectedItem().toString());
        assertEquals("Printing", ((EditText) other.findViewById(R.id.et_ubilltype)).getText().toString());
        type(other, R.id.et_ubillAmount, "60");
        type(other, R.id.et_uPaidAmount, "60");
        other.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals("Printing", MemberWorld.prefs("mbill").getString("m_program_name", ""));
        assertEquals("60", MemberWorld.prefs("mbill").getString("m_amount", ""));

        // Reuses the invoice id with kind "Locker-12"; the form splits that into the Locker entry
        // and the number 12. This form is only read, never submitted.
        AddNewBill locker = edit(login, printing.getString("id"), "Locker-12", "60");
        assertEquals("Locker", ((Spinner) locker.findViewById(R.id.sp_ubill)).getSelectedItem().toString());
        assertEquals("12", ((EditText) locker.findViewById(R.id.et_locker_number)).getText().toString());
    }

    @Test
    public void billOpensForEditFromTheProfileAndIsPaidInFull() {
        MemberWorld w = MemberWorld.newLibrary("Locker Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        String gst = w.tax("GST", "18");
        JSONObject login = w.member("Zoya Khan", "9811100016", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "1000");
        // "{," followed by the tax id and a comma lists GST as the bill's tax, whereas the edit
        // helper's bare "{," lists none.
        w.call("bill", "type", "add", "member_id", login.optString("id"), "s_plan_id", "Locker-4", "s_amount", "500",
                "s_discount_type", "percent", "s_discount", "10", "s_discount_amount", "50", "s_tax_id", "{," + gst + ",",
                "s_paid_amount", "300", "s_payment_method", "Cash");
        MemberManagment m = MemberManagmentTest.open(w, "total");
        MemberManagmentTest.row(m, 0).performClick();
        ViewMemberProfile p = Robolectric.buildActivity(ViewMemberProfile.class, shadowOf(m).getNextStartedActivity()).setup().get();
        RecyclerView invoices = p.findViewById(R.id.rv_invoice);
        // Waits until both the plan invoice and this bill are listed; the Locker selection
        // asserted below shows that row 1 opened the bill.
        await(() -> invoices.getAdapter() != null && invoices.getAdapter().getItemCount() == 2);
        invoices.measure(1080, 4000);
        invoices.layout(0, 0, 1080, 4000);
        invoices.getChildAt(1).performClick();

        AddNewBill bill = Robolectric.buildActivity(AddNewBill.class, shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView taxes = bill.findViewById(R.id.rv_mtax);
        // Waits frame by frame until the tax list is bound and the saved percent discount has been
        // restored into selectedDiscountType.
        com.fenbevex.golibrary.export.Shared.awaitFrames(() -> taxes.getAdapter() != null && "Percent".equals(bill.selectedDiscountType));
        assertEquals("Locker", ((Spinner) bill.findViewById(R.id.sp_ubill)).getSelectedItem().toString());
        type(bill, R.id.et_uPaidAmount, "531");
        // 500 - 10% = 450, with 18% GST 81: 531 in all, nothing due.
        assertEquals("0", ((EditText) bill.findViewById(R.id.et_udueamt)).getText().toString());
        // With 531 paid the bill is cleared, and the invoice opened next shows that zero due.
        bill.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(bill).peekNextStartedActivity() != null);

        MemberInvoice inv = Robolectric.buildActivity(MemberInvoice.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        assertEquals("0", AddMemberTest.text(inv, R.id.tw_dueAmt));
    }

    /**
     * Builds the form as if it were editing the given invoice, with paid equal to the amount, no
     * discount and the empty tax list "{,".
     */
    private static AddNewBill edit(JSONObject login, String invoiceId, String billType, String amount) {
        AddNewBill b = Robolectric.buildActivity(AddNewBill.class, new Intent().putExtra("action", "edit")
                .putExtra("payname", login.optString("member_name")).putExtra("payid", login.optString("id"))
                .putExtra("paymemid", login.optString("mem_id")).putExtra("payDate", LocalDate.now().toString())
                .putExtra("payInvID", invoiceId).putExtra("paybilltype", billType).putExtra("paybillamt", amount)
                .putExtra("paymethod", "Cash").putExtra("paypaid", amount).putExtra("paydisctype", "")
                .putExtra("paydisc", "").putExtra("paytaxid", "{,")).setup().get();
        // Lets what setup posted run, so the restored fields are in place before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }
}
