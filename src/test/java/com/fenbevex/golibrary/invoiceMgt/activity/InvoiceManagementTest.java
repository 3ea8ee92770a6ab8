/*
 * Seeds three members, each with one invoice: two on current plans and one whose plan ended ten
 * days ago. The test checks that the search action view filters the invoice list and that clearing
 * the query restores all three. Deleting the current member's invoice is refused with a toast.
 * Deleting the expired member's invoice removes it, leaving two.
 */
package com.fenbevex.golibrary.invoiceMgt.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** F5: invoice management lists the stored invoices, searches them, and deletes only inactive ones. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceManagementTest {

    @Test
    public void searchAndDeleteOnlyAnInactiveInvoice() {
        MemberWorld w = MemberWorld.newLibrary("Invoice Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "1000");
        LocalDate today = LocalDate.now();
        w.member("Asha Rao", "9811100081", plan, today, today.plusDays(30), "1000", "600");
        w.member("Ravi Kumar", "9811100082", plan, today, today.plusDays(30), "1000", "1000");
        // This plan started 40 days ago and ended 10 days ago, so Meena's invoice is the inactive
        // one.
        w.member("Meena Iyer", "9811100083", plan, today.minusDays(40), today.minusDays(10), "1000", "1000");
        w.staffSession("paid");

        InvoiceManagement screen = Robolectric.buildActivity(InvoiceManagement.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_manageInv);
        // The list shows one invoice per seeded member.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.app_bar_search).getActionView();
        // Passing true submits the query, and the list narrows to the one matching name. The empty
        // query that follows, with no submit, brings all three back.
        search.setQuery("Meena", true);
        await(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        await(() -> list.getAdapter().getItemCount() == 3);

        // The live member's invoice is refused by check_invoice.php.
        delete(list, "Asha Rao");
        // The refusal arrives as a toast after the backend check, so the test polls for its exact
        // text.
        await(() -> "Sorry! You can not delete active invoice!".equals(ShadowToast.getTextOfLatestToast()));
        // The expired member's invoice goes (invoice.php answers "true" on success).
        delete(list, "Meena Iyer");
        // After a successful delete the list reloads without Meena's invoice, going from 3 to 2.
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Clicks the delete icon on every row whose name matches, then presses the positive button of
     * the most recent dialog. The helper relies on exactly one matching row having opened that
     * dialog.
     */
    private static void delete(RecyclerView list, String name) {
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_inv_name)).getText().toString())) {
                row.findViewById(R.id.iv_inv_delete).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
