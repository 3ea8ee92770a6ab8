/*
 * Covers the expense list and its form. The floating add button opens AddExpense, where a blank
 * title is refused. A filled form with two item lines posts and then starts an intent, and that
 * intent builds the next ExpenseManager. The manager shows the summed total. Its row edit action
 * reopens the form with both items; after one amount is changed, a fresh manager shows the new
 * total. Deleting after the confirmation dialog brings the total back to "0".
 */
package com.fenbevex.golibrary.expense.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

/** F4: expenses added with item lines, listed with their total, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseManagerTest {

    @Test
    public void addEditAndDeleteAnExpense() {
        MemberWorld w = MemberWorld.newLibrary("Expense Hall");
        w.staffSession("paid");

        ExpenseManager list = Robolectric.buildActivity(ExpenseManager.class).setup().get();
        // The floating add button starts AddExpense, and the started intent is passed on to build
        // the form.
        list.findViewById(R.id.fabadd_expense).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddExpense form = Robolectric.buildActivity(AddExpense.class, add).setup().get();

        // A missing title is refused on the device: nothing is posted.
        form.findViewById(R.id.btn_submit).performClick();
        // If the title is empty, submit starts no activity.
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.et_title)).setText("Pantry");
        RecyclerView rows = form.findViewById(R.id.rv_dynamic);
        // The form starts with one item row; a second row appears only after the add-more click on
        // the next line.
        item(rows, 0, "Tea", "20");
        form.findViewById(R.id.ll_addmore).performClick();
        item(rows, 1, "Milk", "15.5");
        form.findViewById(R.id.btn_submit).performClick();
        // The form's next started intent is what opens the refreshed manager screen.
        Intent back = nextAfter(form);

        ExpenseManager manager = Robolectric.buildActivity(ExpenseManager.class, back).setup().get();
        RecyclerView expenses = manager.findViewById(R.id.rv_expenses);
        await(() -> expenses.getAdapter() != null);
        assertEquals(1, expenses.getAdapter().getItemCount());
        // Totals keep the paise: 20 and 15.5 make 35.5.
        assertEquals("35.5", ((TextView) manager.findViewById(R.id.tv_expense2)).getText().toString());

        // Edit: the row's edit action opens the form with the stored bill and its two items.
        View row = layout(expenses).getChildAt(0);
        // Clicking edit on the only row starts AddExpense carrying the stored bill, which is why
        // it shows two item rows.
        row.findViewById(R.id.iv_exp_edit).performClick();
        AddExpense edit = Robolectric.buildActivity(AddExpense.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView editRows = edit.findViewById(R.id.rv_dynamic);
        assertEquals(2, editRows.getAdapter().getItemCount());
        // Changing Milk from 15.5 to 25 gives a total of 20 + 25 = 45, shown as "45.0".
        item(editRows, 1, "Milk", "25");
        edit.findViewById(R.id.btn_submit).performClick();
        manager = Robolectric.buildActivity(ExpenseManager.class, nextAfter(edit)).setup().get();
        TextView total = manager.findViewById(R.id.tv_expense2);
        // The total loads asynchronously, so the test polls until it reads "45.0".
        await(() -> "45.0".equals(total.getText().toString()));

        // Delete after confirming.
        RecyclerView after = manager.findViewById(R.id.rv_expenses);
        await(() -> after.getAdapter() != null);
        // Clicking delete on the row only opens a dialog, and the delete goes through once the
        // positive button is pressed.
        layout(after).getChildAt(0).findViewById(R.id.iv_exp_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "0".equals(total.getText().toString()));
    }

    /**
     * Lays out the rows and fills the description and amount of row i; row i must already exist as
     * a child view.
     */
    private static void item(RecyclerView rows, int i, String desc, String amount) {
        View row = layout(rows).getChildAt(i);
        ((EditText) row.findViewById(R.id.et_item_desc)).setText(desc);
        ((EditText) row.findViewById(R.id.et_item_amount)).setText(amount);
    }

    /**
     * A 1080×3000 layout makes the RecyclerView create its visible rows so they can be reached
     * with getChildAt.
     */
    private static RecyclerView layout(RecyclerView rv) {
        rv.measure(1080, 3000);
        rv.layout(0, 0, 1080, 3000);
        return rv;
    }

    /**
     * getNextStartedActivity consumes the intent, so the value from the call that returned
     * non-null is kept in a one-slot array the lambda can write to.
     */
    private static Intent nextAfter(android.app.Activity form) {
        Intent[] next = new Intent[1];
        MemberWorld.await(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        return next[0];
    }
}
