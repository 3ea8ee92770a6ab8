/*
 * Exercises AddMember end to end against the backend. openForm stores a staff session and waits
 * for the generated id, the plan list and the tax list; fill sets the form fields;
 * addMemberAndOpenInvoice ticks the first tax, submits, skips the seat dialog and opens the
 * MemberInvoice the form starts. The other tests submit with an empty name or a lone "." as the
 * paid amount and check the toast and that nothing started. One also reads the saved member row
 * back to check the age and the batch.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.CustomSearchableSpinner;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * B1: add a member with plan, tax and part payment (AddMember) and get the invoice the backend
 * computed (MemberInvoice); the form refuses an empty name.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMemberTest {

    /**
     * The staff session must be stored before the activity is built, since the form's requests are
     * made during setup.
     */
    static AddMember openForm(MemberWorld w) {
        w.staffSession("0");
        AddMember a = Robolectric.buildActivity(AddMember.class).setup().get();
        EditText id = a.findViewById(R.id.et_uID);
        CustomSearchableSpinner plans = a.findViewById(R.id.sp_uPlan);
        RecyclerView taxes = a.findViewById(R.id.rv_mtax);
        // fill selects plan index 1, so the plan spinner must hold at least two entries before the
        // form is used.
        await(() -> !id.getText().toString().isEmpty() && plans.getAdapter() != null && plans.getAdapter().getCount() > 1
                && taxes.getAdapter() != null);
        return a;
    }

    static void fill(AddMember a, String name, String phone, String paid) {
        ((EditText) a.findViewById(R.id.et_uName)).setText(name);
        ((RadioButton) a.findViewById(R.id.rb_female)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_uCellPhone)).setText(phone);
        ((TextView) a.findViewById(R.id.tv_ustartdate)).setText(LocalDate.now().toString());
        ((Spinner) a.findViewById(R.id.sp_uPlan)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_upaymentType)).setSelection(1);
        // Runs what the spinner selections posted before the paid amount is typed, so the paid
        // text is the last value entered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_uPaidAmount)).setText(paid);
    }

    /** Adds a member through the form (plan 1000, GST 18%, 500 paid) and opens the invoice it leads to. */
    static MemberInvoice addMemberAndOpenInvoice(MemberWorld w, String name, String phone) {
        // Seeded before openForm so that the form's plan and tax lists include them.
        w.plan("Monthly", "Full Day", "30", "1000");
        w.tax("GST", "18");
        AddMember a = openForm(w);
        fill(a, name, phone, "500");
        RecyclerView taxes = a.findViewById(R.id.rv_mtax);
        // Robolectric does not lay out views by itself, so measuring and laying out by hand makes
        // the list bind its rows; without this, getChildAt(0) finds no row to tick.
        taxes.measure(1080, 2000);
        taxes.layout(0, 0, 1080, 2000);
        ((CheckBox) taxes.getChildAt(0).findViewById(R.id.chk_tax)).setChecked(true);

        a.findViewById(R.id.btn_submit).performClick();
        // Submitting first shows a seat dialog, and the member is saved only after it is skipped.
        Dialog seats = ShadowDialog.getLatestDialog();
        seats.findViewById(R.id.btn_skip).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberInvoice.class.getName(), next.getComponent().getClassName());
        // Builds the invoice from the very intent AddMember started, so it gets the extras the
        // form passed.
        return Robolectric.buildActivity(MemberInvoice.class, next).setup().get();
    }

    @Test
    public void addsMemberWithTaxAndPaymentAndShowsTheInvoice() {
        MemberInvoice inv = addMemberAndOpenInvoice(MemberWorld.newLibrary("Reading Room"), "Meera Shah", "9822200001");

        assertEquals("Meera Shah", text(inv, R.id.tw_name));
        // 1000 plus 18% tax is 1180; 500 paid leaves 680 due.
        assertEquals("180", text(inv, R.id.tw_taxAmt));
        assertEquals("1180", text(inv, R.id.tw_finalAmtdebit));
        assertEquals("500", text(inv, R.id.tw_finalAmtcredit));
        assertEquals("680", text(inv, R.id.tw_dueAmt));
    }

    @Test
    public void emptyNameIsRefusedBeforeAnyRequest() {
        MemberWorld w = MemberWorld.newLibrary("Silent Hall");
        w.plan("Weekly", "Morning", "7", "300");
        w.tax("CGST", "9");
        AddMember a = openForm(w);
        fill(a, "", "9822200002", "300");

        a.findViewById(R.id.btn_submit).performClick();

        // The refusal comes as a toast and no activity starts, so the form stopped before anything
        // was saved.
        assertEquals(a.getString(R.string.empty_mem_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void sendsTheAgeFromTheBirthDateAndThePickedBatch() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Batch Hall");
        w.plan("Monthly", "Full Day", "30", "1000");
        w.tax("GST", "18");
        String batch = w.call("add_batch", "batch", "Early Birds", "b_limit", "10", "from_time", "07:00", "to_time", "11:00").optString("id");
        AddMember a = openForm(w);
        // batchList is filled by the form's own request, so waiting for it gives the batch picker
        // rows to show.
        await(() -> a.batchList != null);
        fill(a, "Tara Iyer", "9822200003", "1000");
        // Born five days before today's date thirty years ago: 30 years old.
        ((TextView) a.findViewById(R.id.tv_uDOB)).setText(LocalDate.now().minusYears(30).minusDays(5).toString());
        a.findViewById(R.id.tv_uBatch).performClick();
        RecyclerView batches = ShadowDialog.getLatestDialog().findViewById(R.id.rv_batchlist);
        batches.measure(1080, 2000);
        batches.layout(0, 0, 1080, 2000);
        // The library has one batch, Early Birds, so row 0 is that batch; the next line checks its
        // name was copied into the field.
        batches.getChildAt(0).performClick();
        assertEquals("Early Birds", text(a, R.id.tv_uBatch));

        a.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        // The library is new and has one member, so row 0 of page 1 is Tara.
        JSONObject row = new JSONArray(BackendServer.call("view_member", "muid", w.muid, "library_id", w.libId, "page", "1")).getJSONObject(0);
        // Birth date 30 years and 5 days ago gives an age of 30, which must have been stored as
        // the form sent it.
        assertEquals("30", row.getString("age"));
        assertEquals(batch, row.getString("batch"));
    }

    @Test
    public void aLonePointInThePaidAmountCountsAsNothingPaid() {
        MemberWorld w = MemberWorld.newLibrary("Dot Hall");
        w.plan("Monthly", "Full Day", "30", "1000");
        w.tax("GST", "18");
        AddMember a = openForm(w);
        // "." as the paid amount draws the same enter-paid-amount message as an empty field, so it
        // is treated as nothing paid.
        fill(a, "Dev Rao", "9822200009", ".");

        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(a.getString(R.string.entr_paid_amt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
