/*
 * Tests adding, refusing, editing and deleting library batches through the AddBatch form and the
 * ManageBatch list, checking results against the backend's batch_list reply. Each form is filled
 * through its views and time pickers and then submitted. A form that finishes counts as accepted,
 * and one that stays open counts as refused. The list is then read and driven by row, and deletion
 * is confirmed by polling the backend.
 */
package com.fenbevex.golibrary.batch.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** D3: batches added and edited (AddBatch: add_batch.php, update_batch.php), listed and deleted (ManageBatch). */
@RunWith(RobolectricTestRunner.class)
public class ManageBatchTest {

    /**
     * Clicking the field opens the picker in the same call, so the latest dialog is taken to be
     * that TimePickerDialog; its positive button writes the chosen time back into the field.
     */
    private static void time(AddBatch form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Submits a morning batch from fromHour:00 to toHour:00 and returns without waiting, so the
     * caller decides whether finishing or staying open is the expected result.
     */
    private static AddBatch form(Intent intent, String name, int fromHour, int toHour, int loaded) {
        AddBatch form = Robolectric.buildActivity(AddBatch.class, intent).setup().get();
        // The form loads the existing batches asynchronously; waiting until `loaded` of them are
        // present makes the overlap check on submit see every earlier batch.
        await(() -> form.batches.size() == loaded);
        form.findViewById(R.id.rb_morning).performClick();
        ((EditText) form.findViewById(R.id.batch_name_input)).setText(name);
        time(form, R.id.start_time_input, fromHour, 0);
        time(form, R.id.end_time_input, toHour, 0);
        form.findViewById(R.id.submit_button).performClick();
        return form;
    }

    @Test
    public void addsBatchesOutsideOthersTimesThenEditsAndDeletesOne() {
        AdminWorld w = AdminWorld.newLibrary("Batch Hall", "10");
        // "Early" runs 05:00–08:00 with no other batches loaded, so the form accepts it and
        // finishes.
        await(form(new Intent(), "Early", 5, 8, 0)::isFinishing);
        // 04:00–07:00 overlaps Early's 05:00–08:00, so this form must stay open.
        AddBatch clash = form(new Intent(), "Clash", 4, 7, 1);
        // Running the looper's queued work first means any posted finish would already have
        // happened before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(clash.isFinishing());
        // 08:00–11:00 starts exactly where Early ends and is accepted, so a shared boundary does
        // not count as an overlap.
        await(form(new Intent(), "Late", 8, 11, 1)::isFinishing);

        ManageBatch screen = Robolectric.buildActivity(ManageBatch.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_batch);
        await(() -> list.getAdapter() != null);
        assertEquals("Early;Late;", AdminWorld.rows(list, R.id.tv_item_title));
        assertEquals("05:00 - 08:00, limit , available 0;08:00 - 11:00, limit , available 0;",
                AdminWorld.rows(list, R.id.tv_item_details));

        // The edit control on the second row (Late) starts AddBatch; that intent is replayed into
        // a new form, which must come up prefilled with "Late".
        list.getChildAt(1).findViewById(R.id.tv_item_edit).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AddBatch editing = Robolectric.buildActivity(AddBatch.class, edit).setup().get();
        assertEquals("Late", ((EditText) editing.findViewById(R.id.batch_name_input)).getText().toString());
        ((EditText) editing.findViewById(R.id.batch_name_input)).setText("Late Morning");
        editing.findViewById(R.id.submit_button).performClick();
        await(editing::isFinishing);

        // A long click on the first row (Early) asks for confirmation, and the positive button
        // deletes that batch.
        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until two reads of the list agree and "Early" is no longer in it.
        await(() -> BackendServer.call("batch_list", "library_id", w.libId).equals(
                BackendServer.call("batch_list", "library_id", w.libId)) && !BackendServer.call("batch_list", "library_id", w.libId).contains("Early"));
        assertEquals(true, BackendServer.call("batch_list", "library_id", w.libId).contains("Late Morning"));
    }
}
