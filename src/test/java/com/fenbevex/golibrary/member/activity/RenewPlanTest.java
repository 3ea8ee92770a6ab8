/*
 * Tests the renew screen. memberData builds the MemberData that the member screens receive,
 * reading every field from the backend's member row. open launches RenewPlan with it, waits for
 * the plans to load, and picks Cash. One test renews on the current plan and checks the new
 * expiry, the invoice saved in the "mbill" preferences, and the expiry the backend then returns.
 * The other adds an 18 % tax and checks that the paid amount may equal the taxed total but not
 * exceed it.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** B5: renewing a member's plan gives a renewal invoice and moves the expiry on. */
@RunWith(RobolectricTestRunner.class)
public class RenewPlanTest {

    /** The member as MemberManagment builds it from its list row and hands it to the member screens. */
    static MemberData memberData(MemberWorld w, JSONObject login) {
        // The row is found by mem_id; each field is then copied with optString, which gives "" for
        // any missing key.
        JSONObject row = w.memberRow(login.optString("mem_id"));
        MemberData m = new MemberData();
        m.setAmount(row.optString("amount"));
        m.setCellPhone(row.optString("cell_phone"));
        m.setCourse(row.optString("course"));
        m.setDate(row.optString("date"));
        m.setDesignation(row.optString("designation"));
        m.setDob(row.optString("dob"));
        m.setDueAmount(row.optString("due_amount"));
        m.setEmergencyName(row.optString("emergency_name"));
        m.setEmergencyPhone(row.optString("emergency_phone"));
        m.setExpiryDate(row.optString("expiry_date"));
        m.setFName(row.optString("f_name"));
        m.setFreezeDate(row.optString("freeze_date"));
        m.setGender(row.optString("gender"));
        m.setGmail(row.optString("gmail"));
        m.setHomePhone(row.optString("home_phone"));
        m.setId(row.optString("id"));
        m.setId1(row.optString("id1"));
        m.setId2(row.optString("id2"));
        m.setId3(row.optString("id3"));
        m.setImage(row.optString("image"));
        m.setInstitute(row.optString("institute"));
        m.setLastInvoiceAmt(row.optString("last_invoice_amt"));
        m.setMarriageAnniversary(row.optString("marriage_anniversary"));
        m.setMemId(row.optString("mem_id"));
        m.setMemberAddress(row.optString("member_address"));
        m.setMemberName(row.optString("member_name"));
        m.setPaidAmount(row.optString("paid_amount"));
        m.setPlanId(row.optString("plan_id"));
        m.setPlanName(row.optString("plan_name"));
        m.setPlanType(row.optString("plan_type"));
        m.setReceiptNo(row.optString("receipt_no"));
        m.setReceiptPt(row.optString("receipt_pt"));
        m.setReferred(row.optString("referred"));
        m.setRemark(row.optString("remark"));
        m.setSeatId(row.optString("seat_id"));
        m.setSeatNo(row.optString("seat_no"));
        m.setStartDate(row.optString("start_date"));
        m.setTrash(row.optString("trash"));
        m.setUid(row.optString("uid"));
        m.setVip(row.optString("vip"));
        return m;
    }

    /**
     * Selects the first entry whose text starts with label, then idles the main looper so the
     * spinner's selection listener runs; with no match it throws an AssertionError.
     */
    static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(label)) {
                spinner.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }

    private RenewPlan open(MemberWorld w, MemberData m) {
        RenewPlan renew = Robolectric.buildActivity(RenewPlan.class, new Intent().putExtra("memberData", m)).setup().get();
        // The plan spinner is enabled only once the plans have loaded, so this wait must come
        // before selecting anything.
        await(() -> renew.findViewById(R.id.sp_uPlan).isEnabled());
        select(renew.findViewById(R.id.sp_upaymentType), "Cash");
        return renew;
    }

    @Test
    public void renewalOnTheCurrentPlanOpensTheInvoice() {
        MemberWorld w = MemberWorld.newLibrary("Renew Hall");
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        // The plan started 25 days ago and ends 5 days from now, so the member is renewing before
        // expiry.
        LocalDate start = LocalDate.now().minusDays(25), expiry = start.plusDays(30);
        JSONObject login = w.member("Sita Ram", "9811100010", plan, start, expiry, "1000", "1000");

        RenewPlan renew = open(w, memberData(w, login));
        // The amount is prefilled from the member's plan price of 1000.
        assertEquals("1000", ((EditText) renew.findViewById(R.id.et_uAmount)).getText().toString());
        // The new expiry is the old expiry plus the plan's 30 days, not today plus 30.
        assertEquals(expiry.plusDays(30).toString(), ((TextView) renew.findViewById(R.id.tv_uExpiryDate)).getText().toString());
        ((EditText) renew.findViewById(R.id.et_uPaidAmount)).setText("700");
        renew.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(renew).peekNextStartedActivity() != null);

        assertEquals(MemberInvoice.class.getName(), shadowOf(renew).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences bill = MemberWorld.prefs("mbill");
        assertEquals("Sita Ram", bill.getString("m_member_name", ""));
        assertEquals(expiry.plusDays(30).toString(), bill.getString("m_expiry_date", ""));
        // 1000 due minus 700 paid leaves 300.
        assertEquals("300", bill.getString("m_due_amount", ""));
        // Logging in as the member shows the expiry the backend stored.
        JSONObject again = w.call("member_login", "username", "9811100010", "password", "9811100010");
        assertEquals(expiry.plusDays(30).toString(), again.optString("expiry_date"));
    }

    @Test
    public void paidAmountMayReachTheTaxedTotalButNotPassIt() {
        MemberWorld w = MemberWorld.newLibrary("Renew Room");
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        String gst = w.tax("GST", "18");
        LocalDate start = LocalDate.now().minusDays(25), expiry = start.plusDays(30);
        JSONObject login = w.member("Tara Bose", "9811100011", plan, start, expiry, "1000", "1000");

        RenewPlan renew = open(w, memberData(w, login));
        // Adding the 18 % tax raises the total to 1000 + 180 = 1180.
        renew.onTaxAdded("18", gst);
        ((EditText) renew.findViewById(R.id.et_uPaidAmount)).setText("1181");
        renew.findViewById(R.id.btn_submit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With 1181 paid, one more than the total, submit starts no screen.
        assertNull(shadowOf(renew).peekNextStartedActivity());

        ((EditText) renew.findViewById(R.id.et_uPaidAmount)).setText("1180");
        renew.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(renew).peekNextStartedActivity() != null);
        SharedPreferences bill = MemberWorld.prefs("mbill");
        assertEquals("180", bill.getString("m_tax_amount", ""));
        // Paying exactly 1180 leaves nothing due.
        assertEquals("0", bill.getString("m_due_amount", ""));
    }
}
