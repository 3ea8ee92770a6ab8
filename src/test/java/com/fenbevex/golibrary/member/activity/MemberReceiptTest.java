/*
 * Checks the part-payment receipt screen: it creates a library, a member and a 250 Cash part
 * payment through MemberWorld, then opens MemberReceipt with the payment's fields passed as intent
 * extras. Once the library name appears in the header, it checks the name, member id and amount,
 * presses generate, and expects a non-empty PDF named after the invoice number plus a send intent
 * of type application/pdf. The test runs with ShadowPdfDocument registered in place of the
 * framework's PDF class.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.ShadowPdfDocument;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;

/** B7: the receipt of a part payment, with the library's header, turned into a PDF to share. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowPdfDocument.class)
public class MemberReceiptTest {

    @Test
    public void receiptShowsThePaymentAndMakesAPdf() {
        // Grants read and write storage so the permission checks pass when the PDF is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberWorld w = MemberWorld.newLibrary("Receipt Hall");
        w.staffSession("");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        // Total 1000, of which 400 is paid at joining; the part payment below adds 250.
        JSONObject login = w.member("Zoya Mir", "9811100016", plan, LocalDate.now(), LocalDate.now().plusDays(30), "1000", "400");
        JSONObject paid = w.call("add_partpayment", "invoice_no", login.optString("invoice_no"), "amount", "250",
                "payment_method", "Cash", "entry_date", LocalDate.now().toString());

        // Every extra comes from the add_partpayment reply except rId, left empty, and finish, set
        // to "false".
        Intent extras = new Intent().putExtra("rInv", paid.optString("invoice_no")).putExtra("rName", paid.optString("member_name"))
                .putExtra("rId", "").putExtra("rmemId", paid.optString("mem_id")).putExtra("rDate", paid.optString("entry_date"))
                .putExtra("rPay", paid.optString("amount")).putExtra("rPayMode", paid.optString("pay_mode")).putExtra("finish", "false");
        MemberReceipt receipt = Robolectric.buildActivity(MemberReceipt.class, extras).setup().get();
        TextView org = receipt.findViewById(R.id.tw_companyName);
        // The library name is loaded after the screen opens, so the test waits for it before
        // checking.
        await(() -> org.getText().length() > 0);
        assertEquals("Receipt Hall", org.getText().toString());
        // The header is the member's name followed by "#" and the mem_id from the member's login
        // reply.
        assertEquals("For Zoya Mir #" + login.optString("mem_id"), ((TextView) receipt.findViewById(R.id.tv_mNameId)).getText().toString());
        // Only the end of the text is checked, so any currency prefix before " 250" passes.
        assertTrue(((TextView) receipt.findViewById(R.id.tv_paymentAmt)).getText().toString().endsWith(" 250"));

        receipt.findViewById(R.id.btn_generate).performClick();
        // The expected file is GoLib_Receipt_<invoice_no>.pdf in the Receipt folder under the app
        // folder.
        File pdf = new File(receipt.getExternalFilesDir("") + "/" + receipt.getString(R.string.app_folder) + "/Receipt/GoLib_Receipt_"
                + paid.optString("invoice_no") + ".pdf");
        // The file is checked with no wait, so this test expects it written by the time the click
        // returns.
        assertTrue(pdf.length() > 0);
        Intent share = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }
}
