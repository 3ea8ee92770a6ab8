/*
 * Exercises the member list screen with test data built through MemberWorld and opened through
 * open(), which stores the session values before building the activity. The static helpers lay out
 * the list to reach rows and count items, and tests read the list's adapter identity: a test saves
 * the adapter before an action and waits for a different one to tell that the list reloaded. The
 * tests cover paging and search, the type headers, blocking, unblocking and deleting with
 * invoices, the due-amount and plan filters, and editing a member through AddMember. After an
 * edit, results are checked directly against BackendServer.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

/**
 * B2: member lists by type with their header counts, paging and search (MemberManagment);
 * B3: edit, block, unblock and delete a member and delete its invoices from the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberManagmentTest {

    /** Opens the member screen as the dashboard does (extra "type") and waits for its list. */
    static MemberManagment open(MemberWorld w, String type) {
        // Both the staff session and the "position" value are written before the activity is
        // built, so its onCreate finds them.
        w.staffSession("0");
        MemberWorld.prefs("appSession").edit().putString("position", "0").commit();
        // setup() runs create, start and resume; the "type" extra chooses which member list loads
        // first.
        MemberManagment m = Robolectric.buildActivity(MemberManagment.class,
                new Intent(Intent.ACTION_VIEW).putExtra("type", type)).setup().get();
        RecyclerView list = m.findViewById(R.id.rv_manageMember);
        // The list's adapter is set only once the data arrives, so the wait marks that the first
        // load is done.
        await(() -> list.getAdapter() != null);
        return m;
    }

    /**
     * Returns the row view at an adapter position; the list is laid out first, because
     * findViewHolderForAdapterPosition gives null for rows that have not been bound.
     */
    static View row(MemberManagment m, int position) {
        RecyclerView list = m.findViewById(R.id.rv_manageMember);
        // A 6000-pixel height is tall enough to bind every row of a 20-item page at once.
        list.measure(1080, 6000);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(MemberManagment m) {
        return ((RecyclerView) m.findViewById(R.id.rv_manageMember)).getAdapter().getItemCount();
    }

    /**
     * Tests keep this reference and compare it by identity to detect when the list has been
     * reloaded with a new adapter.
     */
    static RecyclerView.Adapter<?> adapter(MemberManagment m) {
        return ((RecyclerView) m.findViewById(R.id.rv_manageMember)).getAdapter();
    }

    /**
     * Presses the positive button of the newest dialog; it must be an AlertDialog, or the cast
     * fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPageByPageAndByTypeAndSearches() {
        MemberWorld w = MemberWorld.newLibrary("Big Library");
        String plan = w.plan("Monthly", "Full Day", "30", "800");
        for (int i = 1; i <= 23; i++) {
            // Phones run from 9800000011 to 9800000033 (10 + i for i = 1..23), so each member has
            // a different number.
            w.member("Reader " + i, "98000000" + (10 + i), plan, LocalDate.now(), LocalDate.now().plusDays(30), "800", "800");
        }
        // Started 60 days ago and expired 30 days ago, this is the only expired member.
        w.member("Old Timer", "9800000099", plan, LocalDate.now().minusDays(60), LocalDate.now().minusDays(30), "800", "800");
        MemberManagment m = open(w, "total");
        // The first page holds 20 of the 24 members.
        assertEquals(20, count(m));

        // Scrolling to the end loads page 2 after the loading row's delay.
        RecyclerView list = m.findViewById(R.id.rv_manageMember);
        // Scrolling to index 19, the last row of page 1, triggers loading the next page.
        list.scrollToPosition(19);
        // Moves the main looper clock forward 3 seconds so the delayed page load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 24 = the 23 readers plus Old Timer, all on pages 1 and 2.
        await(() -> count(m) == 24);

        m.onHeaderClick("expired", 2);
        await(() -> count(m) == 1);
        assertEquals("Old Timer", ((TextView) row(m, 0).findViewById(R.id.tv_member_name)).getText().toString());

        // Going back to "total" reloads page 1 only, so the count is 20 again.
        m.onHeaderClick("total", 0);
        await(() -> count(m) == 20);
        ((EditText) m.findViewById(R.id.etsearch)).setText("Reader 17");
        // "Reader 17" matches one reader; a shorter query such as "Reader 1" would match several.
        await(() -> count(m) == 1);
        assertEquals("Reader 17", ((TextView) row(m, 0).findViewById(R.id.tv_member_name)).getText().toString());
    }

    @Test
    public void blocksUnblocksAndDeletesWithInvoices() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Row Actions");
        String plan = w.plan("Monthly", "Full Day", "30", "500");
        JSONObject asha = w.member("Asha", "9811100011", plan, LocalDate.now(), LocalDate.now().plusDays(30), "500", "500");
        MemberManagment m = open(w, "total");

        // Pressing block opens a confirmation dialog and blocks nothing yet.
        row(m, 0).findViewById(R.id.tv_act_block).performClick();
        // The adapter is saved before confirming, so the wait can tell when the list has been
        // rebuilt after the block.
        RecyclerView.Adapter<?> before = adapter(m);
        confirm();
        await(() -> "Member blocked successfully".equals(ShadowToast.getTextOfLatestToast()) && adapter(m) != before);
        RecyclerView.Adapter<?> total = adapter(m);
        // Saves the reloaded list's adapter first, then switches to the blocked list and waits for
        // another adapter.
        m.onHeaderClick("block", 7);
        await(() -> adapter(m) != total);
        assertEquals(1, count(m));

        TextView unblock = row(m, 0).findViewById(R.id.tv_act_block);
        // On a blocked member's row the same action reads "unblock".
        assertEquals("unblock", unblock.getText().toString());
        unblock.performClick();
        confirm();
        await(() -> "Member unblocked successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Once the only member is unblocked, the blocked list is empty and the not-found view
        // shows.
        await(() -> m.findViewById(R.id.tv_notfound).getVisibility() == View.VISIBLE);

        m.onHeaderClick("total", 0);
        await(() -> count(m) == 1);
        row(m, 0).findViewById(R.id.tv_act_delete).performClick();
        confirm();
        // Confirming the delete opens a second dialog listing the member's invoices
        // (rv_allinvoice); it is accepted with btn_ok.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_allinvoice) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_ok).performClick();
        await(() -> m.getString(R.string.mmbr_dltd_success).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> m.findViewById(R.id.tv_notfound).getVisibility() == View.VISIBLE);
        // Queries the backend directly with the member's id to see whether any invoice is left.
        String invoices = BackendServer.call("member_invoice", "muid", w.muid, "library_id", w.libId, "id", asha.optString("id"));
        // A reply starting with "[{" would be a non-empty JSON array of invoices; any other reply
        // passes.
        assertFalse(invoices.trim().startsWith("[{"));
    }

    @Test
    public void dueAmountRangeKeepsOnlyMembersInsideTheRange() {
        MemberWorld w = MemberWorld.newLibrary("Dues Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        // Each member owes 1000 minus the amount paid: dues of 100, 400 and 900.
        w.member("Due Hundred", "9811100041", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "900");
        w.member("Due Four Hundred", "9811100042", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "600");
        w.member("Due Nine Hundred", "9811100043", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "100");
        // The "dueamount" type lists members who still owe money, here all three.
        MemberManagment m = open(w, "dueamount");
        assertEquals(3, count(m));

        shadowOf(m).clickMenuItem(R.id.menu_filter_amt);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The filter sheet's bounds come from the smallest and largest dues listed, 100 and 900,
        // shown with a rupee sign.
        assertEquals("\u20B9100", ((TextView) sheet.findViewById(R.id.textMin5)).getText().toString());
        assertEquals("\u20B9900", ((TextView) sheet.findViewById(R.id.textMax5)).getText().toString());
        // The user narrows the range to 300..900 on the seek bar.
        m.minimum = "300";
        RecyclerView.Adapter<?> before = adapter(m);
        sheet.findViewById(R.id.submit).performClick();
        await(() -> adapter(m) != before);

        // Of dues 100, 400 and 900, only 400 and 900 lie in 300..900.
        assertEquals(2, count(m));
        // Newest first, as the backend lists them; the 100 due is left out and no blank row is added.
        assertEquals("Due Nine Hundred", ((TextView) row(m, 0).findViewById(R.id.tv_member_name)).getText().toString());
        assertEquals("Due Four Hundred", ((TextView) row(m, 1).findViewById(R.id.tv_member_name)).getText().toString());
    }

    @Test
    public void planFilterShowsOnlyThatPlansMembers() {
        MemberWorld w = MemberWorld.newLibrary("Two Plans");
        String monthly = w.plan("Monthly", "Full Day", "30", "1000");
        String weekly = w.plan("Weekly", "Morning", "7", "300");
        w.member("On Monthly", "9811100051", monthly, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "1000");
        w.member("On Weekly", "9811100052", weekly, LocalDate.now(), LocalDate.now().plusDays(7), "300", "300");
        MemberManagment m = open(w, "total");
        assertEquals(2, count(m));

        shadowOf(m).clickMenuItem(R.id.menu_filter_plan);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView plans = sheet.findViewById(R.id.rv_plans);
        // The plan list in the sheet loads on its own, so the test waits for both plans.
        await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2);
        plans.measure(1080, 2000);
        plans.layout(0, 0, 1080, 2000);
        // The Weekly row is found by its name, so the order of the plans in the sheet does not
        // matter.
        for (int i = 0; i < 2; i++) {
            View planRow = plans.getChildAt(i);
            if (((TextView) planRow.findViewById(R.id.tv_plan_name)).getText().toString().startsWith("Weekly")) planRow.performClick();
        }
        RecyclerView.Adapter<?> before = adapter(m);
        sheet.findViewById(R.id.button_ok).performClick();
        await(() -> adapter(m) != before);

        assertEquals(1, count(m));
        assertEquals("On Weekly", ((TextView) row(m, 0).findViewById(R.id.tv_member_name)).getText().toString());
        // After filtering, the header shows the chosen plan's name.
        assertEquals("Weekly", ((TextView) m.findViewById(R.id.tv_pname)).getText().toString());
    }

    @Test
    public void editFromTheRowUpdatesTheMember() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Edit Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "500");
        w.tax("SGST", "9");
        // Total 500 with 200 paid; the part payment on the next line brings paid to 300, leaving a
        // due of 200.
        JSONObject login = w.member("Ravi", "9811100021", plan, LocalDate.now(), LocalDate.now().plusDays(30), "500", "200");
        w.call("add_partpayment", "invoice_no", login.optString("invoice_no"), "amount", "100", "payment_method", "Cash");
        MemberManagment m = open(w, "total");

        row(m, 0).findViewById(R.id.tv_act_edit).performClick();
        // The edit action starts AddMember with the row's member as a serializable "memberData"
        // extra.
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals("Ravi", ((MemberData) edit.getSerializableExtra("memberData")).getMemberName());
        AddMember a = Robolectric.buildActivity(AddMember.class, edit).setup().get();
        EditText name = a.findViewById(R.id.et_uName);
        // The form fills in and the tax list loads separately; submitting before both are ready
        // could send incomplete values.
        await(() -> "Ravi".equals(name.getText().toString()) && ((RecyclerView) a.findViewById(R.id.rv_mtax)).getAdapter() != null);
        name.setText("Ravi Kumar");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(MemberManagment.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Only one member exists, so row 0 of page 1 is Ravi.
        JSONArray rows = new JSONArray(BackendServer.call("view_member", "muid", w.muid, "library_id", w.libId, "page", "1"));
        assertEquals("Ravi Kumar", rows.optJSONObject(0).optString("member_name"));
        assertEquals("200", rows.optJSONObject(0).optString("due_amount"));               // paid 200 + 100 stays 300
    }

    @Test
    public void editFromTheFirstPageKeepsTheBatch() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Batch Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "500");
        // Creates an Evening batch and keeps its id so it can be assigned to the member and
        // checked afterwards.
        String batch = w.call("add_batch", "batch", "Evening", "b_limit", "10", "from_time", "17:00", "to_time", "21:00").optString("id");
        JSONObject sunil = w.member("Sunil", "9811100022", plan, LocalDate.now(), LocalDate.now().plusDays(30), "500", "500");
        w.call("update_member", "edit", sunil.optString("id"), "batch", batch);
        MemberManagment m = open(w, "total");

        row(m, 0).findViewById(R.id.tv_act_edit).performClick();
        AddMember a = Robolectric.buildActivity(AddMember.class, shadowOf(m).getNextStartedActivity()).setup().get();
        EditText paid = a.findViewById(R.id.et_uPaidAmount);
        // Waits until the batch list has loaded and the paid field is filled before submitting
        // unchanged, so the batch the form sends back is the assigned one.
        await(() -> a.batchList != null && "500".equals(paid.getText().toString()));
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        // Submitting without touching the batch must leave the member's stored batch as it was.
        assertEquals(batch, w.memberRow(sunil.optString("mem_id")).optString("batch"));
    }

    @Test
    public void editOfATaxedMemberWithTwoPaymentsKeepsTaxAndPayments() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Ledger Desk");
        AddMemberTest.addMemberAndOpenInvoice(w, "Meera Shah", "9822200041");      // 1000 + GST 18 %, 500 Cash
        // Reads the row with mem_id "1", the first and only member, added by the helper above.
        JSONObject meera = w.memberRow("1");
        // The member's receipt_no is the invoice number used for part payments and the payments
        // list.
        String invoiceNo = meera.optString("receipt_no");
        w.call("add_partpayment", "invoice_no", invoiceNo, "amount", "300", "payment_method", "Online");
        MemberManagment m = open(w, "total");

        row(m, 0).findViewById(R.id.tv_act_edit).performClick();
        AddMember a = Robolectric.buildActivity(AddMember.class, shadowOf(m).getNextStartedActivity()).setup().get();
        EditText address = a.findViewById(R.id.et_uAddress);
        RecyclerView taxes = a.findViewById(R.id.rv_mtax);
        // The paid field should show 800: 500 Cash at joining plus 300 Online.
        await(() -> "800".equals(((EditText) a.findViewById(R.id.et_uPaidAmount)).getText().toString())
                && taxes.getAdapter() != null);
        // Lets the work posted while the form loaded finish before the tax rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taxes.getAdapter().getItemCount());                        // GST listed once
        address.setText("7 New Street");
        while (shadowOf(a).getNextStartedActivity() != null) ;                    // the invoice's permission request
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        JSONObject invoice = new JSONArray(BackendServer.call("member_invoice", "muid", w.muid, "library_id", w.libId,
                "id", meera.optString("id"))).getJSONObject(0);
        // 18 % of 1000 is 180.
        assertEquals("180", invoice.optString("tax_amount"));
        assertEquals("800", invoice.optString("paid_amount"));
        // 1000 + 180 tax - 800 paid = 380 due.
        assertEquals("380", invoice.optString("due_amount"));
        JSONArray payments = new JSONArray(BackendServer.call("view_payments", "muid", w.muid, "library_id", w.libId,
                "invoice_no", invoiceNo));
        // Payments come back in the order made; the 300 entered as "Online" is expected back
        // labelled "Online Payment".
        assertEquals("500 Cash, 300 Online Payment", payments.getJSONObject(0).optString("amount") + " "
                + payments.getJSONObject(0).optString("payment_method") + ", " + payments.getJSONObject(1).optString("amount")
                + " " + payments.getJSONObject(1).optString("payment_method"));
        assertEquals("7 New Street", w.memberRow("1").optString("member_address"));
    }
}
