/*
 * Tests the balance sheet against two member payments and one expense. It checks the row count and
 * the signed net total. It then checks the Excel export file and the PDF export, which is shared
 * with ACTION_SEND, and that the PDF prints its header once. Last, it filters to a day with no
 * rows and checks that the list and total are cleared.
 */
package com.fenbevex.golibrary.balancesheet.activity;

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
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;

/** F3: the balance sheet merges stored expenses (debits) and payments (credits) into a net total. */
@RunWith(RobolectricTestRunner.class)
public class BalanceSheetTest {

    @Test
    public void netOfPaymentsAndExpensesWithExports() throws Exception {
        // Called before any export runs, so the Excel and PDF exports below can work under the
        // test.
        Shared.freshFileProvider();
        MemberWorld w = MemberWorld.newLibrary("Ledger Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        // Asha pays 600 of the 1000 plan fee, and Ravi pays the full 1000 below; these paid
        // amounts are the credits.
        w.member("Asha Rao", "9811100041", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100042", plan, today, today.plusDays(30), "1000", "1000");
        // As AddExpense posts an expense: items "desc,amount~desc,amount" and the client-side sum.
        w.call("add_expanse", "date", today.toString(), "title", "Pantry", "discription", "Tea,20~Milk,15.5",
                "f_amount", "35.5", "log_by", w.muid);
        // Opened as paid staff only after all rows are stored, so the first load sees them.
        w.staffSession("paid");

        BalanceSheet screen = Robolectric.buildActivity(BalanceSheet.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_balancesheet);
        await(() -> list.getAdapter() != null);
        // Three rows: the two payments and the single expense entry, whose two items do not become
        // separate rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // Net total 600 + 1000 - 35.5 = 1564.5, shown with a leading "+" when the result is
        // positive.
        assertEquals("+1564.5", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());

        // Both export files are looked for under this folder in the app's external files
        // directory.
        File base = new File(screen.getExternalFilesDir(""), "GoLibrary/Balance Sheet");
        screen.findViewById(R.id.btn_export_excel).performClick();
        // The file name carries today's ISO date, e.g. Balance_Sheet_Overall_2026-01-05.xlsx; the
        // wait ends once the file has content.
        await(() -> new File(base, "Excel/Balance_Sheet_Overall_" + today + ".xlsx").length() > 0);
        screen.findViewById(R.id.tv_export_pdf).performClick();
        // The PDF export shares the file with ACTION_SEND, which can come before the file is fully
        // written, hence the wait that follows.
        assertEquals(Intent.ACTION_SEND, Shared.nextStarted(screen).getAction());
        File pdf = new File(base, "PDF/Balance_Sheet_Overall_" + today + ".pdf");
        await(() -> pdf.length() > 0);
        String page = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        // A limit of -1 keeps trailing empty parts, so the part count minus one is the exact
        // number of times the header occurs.
        assertEquals("the header is printed once", 1, page.split("Overall Record", -1).length - 1);

        // A day with no rows empties the list and the total instead of leaving the old ones.
        shadowOf(screen).clickMenuItem(R.id.menu_custom);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((TextView) filter.findViewById(R.id.tv_date)).setText("2000-01-01");
        filter.findViewById(R.id.btn_ok).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        // The total must be an empty string, not "+0" or the earlier "+1564.5".
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());
    }
}
