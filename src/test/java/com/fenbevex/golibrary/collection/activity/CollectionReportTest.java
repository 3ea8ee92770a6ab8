/*
 * Tests the collection report, which lists every payment in the period with a total. It also
 * checks the payment-method filter from the menu's bottom sheet, and the Excel and PDF exports
 * written under the app's external files directory. Three payments are set up: two full or partial
 * plan payments in cash and one online part-payment. Totals are then compared before and after
 * filtering, and the exported files are checked after each export button.
 */
package com.fenbevex.golibrary.collection.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.export.Shared;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;

/** F1: the collection report by period and payment method, with its Excel and PDF exports. */
@RunWith(RobolectricTestRunner.class)
public class CollectionReportTest {

    @Test
    public void totalsThePaymentsFiltersByMethodAndExports() {
        Shared.freshFileProvider();
        MemberWorld w = MemberWorld.newLibrary("Coll Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        JSONObject asha = w.member("Asha Rao", "9811100021", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100022", plan, today, today.plusDays(30), "1000", "1000");
        // An online part-payment of 150.5 on Asha's invoice makes three payments: 600 + 1000 +
        // 150.5 = 1750.5.
        w.call("add_partpayment", "invoice_no", asha.optString("invoice_no"), "amount", "150.5", "payment_method", "Online Payment");
        w.staffSession("paid");

        CollectionReport screen = Robolectric.buildActivity(CollectionReport.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_collection);
        TextView total = screen.findViewById(R.id.total_range);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // The total is shown in brackets with a rupee sign and the amount as a decimal.
        assertEquals("(\u20b91750.5)", total.getText().toString());

        // Payment-method filter from the bottom sheet: only the two cash payments remain.
        shadowOf(screen).clickMenuItem(R.id.menu_filter);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.rb_cash).performClick();
        // The cash filter drops the 150.5 online payment, leaving 600 + 1000, shown as 1600.0.
        await(() -> "(\u20b91600.0)".equals(total.getText().toString()));
        assertEquals(2, list.getAdapter().getItemCount());

        // Excel workbook and PDF are written where the screen writes them; the PDF is shared.
        File base = new File(screen.getExternalFilesDir(""), "GoLibrary/Collection Report");
        screen.findViewById(R.id.tv_generate_excel).performClick();
        // The export file name carries the applied filter ("Total_Cash"); waiting for a non-empty
        // file covers the write finishing after the click.
        await(() -> new File(base, "Excel/Collection_Report_Total_Cash.xlsx").length() > 0);
        screen.findViewById(R.id.tv_generate_pdf).performClick();
        // The PDF button shares the document with an ACTION_SEND intent, while the file itself
        // appears asynchronously.
        assertEquals(Intent.ACTION_SEND, Shared.nextStarted(screen).getAction());
        await(() -> new File(base, "PDF/Collection_Report_Total_Cash.pdf").length() > 0);
    }
}
