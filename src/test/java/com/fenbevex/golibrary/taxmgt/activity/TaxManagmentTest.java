/*
 * Saves two taxes through AddTax and checks that a form with an empty name stays open. It then
 * lists the taxes, edits the second row into another tax and deletes the first after confirming
 * the dialog. Each open of the list is a fresh TaxManagment whose adapter arrives after the
 * backend reply.
 */
package com.fenbevex.golibrary.taxmgt.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** D2: taxes added and edited (AddTax), listed (view_tax.php) and deleted (update_tax.php). */
@RunWith(RobolectricTestRunner.class)
public class TaxManagmentTest {

    private static RecyclerView openList() {
        TaxManagment screen = Robolectric.buildActivity(TaxManagment.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_manageTax);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds AddTax from the given intent, either an empty one for a new tax or the edit intent,
     * then fills both fields and submits; callers decide whether to wait for the form to finish.
     */
    private static AddTax save(Intent intent, String name, String percentage) {
        AddTax form = Robolectric.buildActivity(AddTax.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_taxName)).setText(name);
        ((EditText) form.findViewById(R.id.et_taxPercentage)).setText(percentage);
        form.findViewById(R.id.btn_submit).performClick();
        return form;
    }

    @Test
    public void addsListsEditsAndDeletesTaxes() {
        AdminWorld w = AdminWorld.newLibrary("Tax Hall", "10");
        await(save(new Intent(), "CGST", "9")::isFinishing);
        await(save(new Intent(), "SGST", "9")::isFinishing);
        // An empty name with a valid percentage must not be sent, so after the main looper drains
        // the form is still open.
        AddTax empty = save(new Intent(), "", "5");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!empty.isFinishing());

        RecyclerView list = openList();
        assertEquals("CGST;SGST;", AdminWorld.rows(list, R.id.tv_item_title));
        assertEquals("9 %;9 %;", AdminWorld.rows(list, R.id.tv_item_details));
        // Row 1 is SGST; its edit intent is taken from the application's started-activity queue
        // and saved as IGST at 18.
        list.getChildAt(1).findViewById(R.id.tv_item_edit).performClick();
        await(save(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "IGST", "18")::isFinishing);

        list = openList();
        assertEquals("CGST;IGST;", AdminWorld.rows(list, R.id.tv_item_title));
        list.getChildAt(0).findViewById(R.id.tv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is checked against the backend, waiting until view_tax no longer names CGST.
        await(() -> !BackendServer.call("view_tax", "library_id", w.libId).contains("CGST"));
    }
}
