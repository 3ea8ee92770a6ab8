/*
 * Tests AddPayment, reached from the member list's Pay and edit-bill actions. openFromRow seeds a
 * member on a 1000 plan who paid 400 and waits for the form's amount to arrive. The tests submit a
 * part payment, an edited paid total or a full taxed payment, then check the receipt intent or the
 * due_amount the backend lists. One test shows an overpayment refused by a snackbar with nothing
 * started.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.BackendServer;

/**
 * B7: a part payment against the member's invoice from the member list's "Pay" action, leading to
 * the receipt; a payment above the due is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentTest {

    /**
     * The member owes 600 of 1000, and the amount field stays empty until the invoice reply fills
     * it, so the test polls for it.
     */
    static AddPayment openFromRow(MemberWorld w) {
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        w.member("Neha", "9811100031", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "400");
        MemberManagment m = MemberManagmentTest.open(w, "total");
        MemberManagmentTest.row(m, 0).findViewById(R.id.tv_act_pay).performClick();
        Intent pay = shadowOf(m).getNextStartedActivity();
        AddPayment a = Robolectric.buildActivity(AddPayment.class, pay).setup().get();
        EditText amount = a.findViewById(R.id.et_uAmount);
        await(() -> !amount.getText().toString().isEmpty());
        return a;
    }

    @Test
    public void partPaymentReducesTheDueAndOpensTheReceipt() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Pay Desk");
        AddPayment a = openFromRow(w);
        EditText amount = a.findViewById(R.id.et_uAmount);
        // 1000 minus 400 paid is 600, shown in the field as "600.0".
        assertEquals("600.0", amount.getText().toString());
        amount.setText("250");
        ((Spinner) a.findViewById(R.id.sp_upaymentType)).setSelection(1);
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent receipt = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberReceipt.class.getName(), receipt.getComponent().getClassName());
        // The receipt is given the typed payment, not the full due, as rPay.
        assertEquals("250", receipt.getStringExtra("rPay"));
        assertEquals("Neha", receipt.getStringExtra("rName"));
        JSONArray rows = new JSONArray(BackendServer.call("view_member", "muid", w.muid, "library_id", w.libId, "page", "1"));
        // 600 due minus the 250 just paid leaves 350.
        assertEquals("350", rows.optJSONObject(0).optString("due_amount"));
    }

    @Test
    public void editBillChangesThePaidAmount() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Bill Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        String invoice = w.member("Omkar", "9811100032", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "400")
                .optString("invoice_no");
        // 400 at signup plus 300 here makes 700 paid, which the edit form shows below.
        w.call("add_partpayment", "invoice_no", invoice, "amount", "300", "payment_method", "Cash");
        MemberManagment m = MemberManagmentTest.open(w, "total");
        MemberManagmentTest.row(m, 0).findViewById(R.id.tv_act_edit_bill).performClick();
        AddPayment a = Robolectric.buildActivity(AddPayment.class, shadowOf(m).getNextStartedActivity()).setup().get();
        EditText paid = a.findViewById(R.id.et_uPaidAmount);
        await(() -> "700".equals(paid.getText().toString()));
        Spinner method = a.findViewById(R.id.sp_upaymentType);
        EditText amount = a.findViewById(R.id.et_uAmount);
        // The invoice reply leaves its due in the amount field; the plan list, loaded after it, puts the plan price back.
        com.fenbevex.golibrary.export.Shared.awaitFrames(() -> "Cash".equals(method.getSelectedItem())
                && "1000".equals(amount.getText().toString()));
        // The history menu loads the invoice again; the plan amount stays.
        a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_oldplan));
        // The bottom sheet appears only after the history reply is handled, so the amount check
        // after it comes after that reload.
        await(() -> ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertEquals("1000", amount.getText().toString());

        // Replaces the paid total, so the due becomes 1000 minus 900.
        paid.setText("900");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> a.isFinishing());

        JSONArray rows = new JSONArray(BackendServer.call("view_member", "muid", w.muid, "library_id", w.libId, "page", "1"));
        assertEquals("100", rows.optJSONObject(0).optString("due_amount"));            // the two payments sum to 900
    }

    @Test
    public void taxedInvoicePaidInFullIsUpdated() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Tax Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        String gst = w.tax("GST", "18");
        // Added straight through the endpoint with 180 tax on 1000 and 1000 paid, so 180 is due
        // before the edit.
        w.call("add_member", "member_name", "Pooja", "cell_phone", "9811100033", "gender", "female", "plan_id", plan,
                "start_date", LocalDate.now().toString(), "expiry_date", LocalDate.now().plusDays(30).toString(), "amount", "1000",
                "tax_id", "{," + gst + ",", "tax_amount", "180", "paid_amount", "1000", "payment_method", "Cash");
        MemberManagment m = MemberManagmentTest.open(w, "total");
        MemberManagmentTest.row(m, 0).findViewById(R.id.tv_act_edit_bill).performClick();
        AddPayment a = Robolectric.buildActivity(AddPayment.class, shadowOf(m).getNextStartedActivity()).setup().get();
        Spinner method = a.findViewById(R.id.sp_upaymentType);
        EditText amount = a.findViewById(R.id.et_uAmount);
        // Also waits for the tax list and planPrice, so both are loaded before the paid amount is
        // typed.
        com.fenbevex.golibrary.export.Shared.awaitFrames(() -> "Cash".equals(method.getSelectedItem())
                && "1000".equals(amount.getText().toString()) && ((RecyclerView) a.findViewById(R.id.rv_mtax)).getAdapter() != null
                && !a.planPrice.isEmpty());

        ((EditText) a.findViewById(R.id.et_uPaidAmount)).setText("1180");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> a.isFinishing());
        JSONArray rows = new JSONArray(BackendServer.call("view_member", "muid", w.muid, "library_id", w.libId, "page", "1"));
        // 1180 paid covers 1000 plus 180 tax, leaving nothing due.
        assertEquals("0", rows.optJSONObject(0).optString("due_amount"));
    }

    @Test
    public void paymentAboveTheDueIsRefused() {
        // The due is 600, so an amount of 900 exceeds it.
        AddPayment a = openFromRow(MemberWorld.newLibrary("Pay Check"));
        ((EditText) a.findViewById(R.id.et_uAmount)).setText("900");
        ((Spinner) a.findViewById(R.id.sp_upaymentType)).setSelection(1);
        a.findViewById(R.id.btn_submit).performClick();
        // The refusal is shown in a snackbar; idling lets it appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The snackbar's text view is looked up in the window's decor view by its Material id.
        TextView snack = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(a.getString(R.string.paid_mor_due), snack.getText().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
