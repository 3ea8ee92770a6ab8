/*
 * Drives plan management as admin through AdminWorld. fill builds AddPlan from an intent (an empty
 * one for a new plan, or the intent a list row's edit starts), sets the type, name, amount and
 * duration, and submits. A form that finishes means the plan was accepted. openList builds
 * ManagePlan and waits for its adapter, and results are checked through the list rows and direct
 * view_plan calls.
 */
package com.fenbevex.golibrary.planmaster.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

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

/** D1: plans added (add_plan.php), listed (view_plan.php), edited and deleted (update_plan.php). */
@RunWith(RobolectricTestRunner.class)
public class ManagePlanTest {

    private static RecyclerView openList() {
        ManagePlan screen = Robolectric.buildActivity(ManagePlan.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_managePlan);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static AddPlan fill(Intent intent, int type, String name, String amount, String days) {
        AddPlan form = Robolectric.buildActivity(AddPlan.class, intent).setup().get();
        Spinner types = form.findViewById(R.id.sp_pType);
        types.setSelection(type);
        // The selection listener is called directly, so the form reacts to the chosen type before
        // the fields are filled and submitted.
        types.getOnItemSelectedListener().onItemSelected(types, null, type, type);
        ((EditText) form.findViewById(R.id.et_planName)).setText(name);
        ((EditText) form.findViewById(R.id.et_planAmount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_pDuration_gym)).setText(days);
        form.findViewById(R.id.btn_submit).performClick();
        return form;
    }

    @Test
    public void addsListsEditsAndDeletesPlans() {
        AdminWorld w = AdminWorld.newLibrary("Plan Hall", "10");
        // Polls the form's isFinishing until the submit has been accepted.
        await(fill(new Intent(), 1, "Morning Monthly", "700", "30")::isFinishing);
        await(fill(new Intent(), 5, "Full Day Monthly", "1200", "30")::isFinishing);

        RecyclerView list = openList();
        // AdminWorld.rows joins the row titles in list order, each followed by ";".
        assertEquals("Morning Monthly;Full Day Monthly;", AdminWorld.rows(list, R.id.tv_item_title));
        list.getChildAt(0).findViewById(R.id.tv_item_edit).performClick();
        // The edit intent is read from the application shadow rather than from the screen's.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        await(fill(edit, 1, "Morning Quarterly", "1900", "90")::isFinishing);
        // The raw view_plan reply holds "duo":"90", the edited duration.
        assertTrue(BackendServer.call("view_plan", "muid", w.muid, "library_id", w.libId).contains("\"duo\":\"90\""));

        list = openList();
        assertEquals("Morning Quarterly;Full Day Monthly;", AdminWorld.rows(list, R.id.tv_item_title));
        // The second row, Full Day Monthly, is deleted once the confirmation dialog is accepted.
        list.getChildAt(1).findViewById(R.id.tv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !BackendServer.call("view_plan", "muid", w.muid, "library_id", w.libId).contains("Full Day Monthly"));
    }

    @Test
    public void aPlanWithoutTypeOrWithZeroDaysIsNotSent() {
        AdminWorld w = AdminWorld.newLibrary("Zero Hall", "10");
        // Type index 0 is one of the two refused cases. The next form has a type but zero days.
        AddPlan noType = fill(new Intent(), 0, "Weekly", "200", "7");
        AddPlan zeroDays = fill(new Intent(), 2, "Weekly", "200", "0");
        // Idling runs any queued submit work before the test checks that neither form finished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!noType.isFinishing() && !zeroDays.isFinishing());
        assertTrue(BackendServer.call("view_plan", "muid", w.muid, "library_id", w.libId).contains("No data found"));
    }

    @Test
    public void aDurationTooLongForANumberOfDaysIsRefused() {
        AdminWorld w = AdminWorld.newLibrary("Long Hall", "10");
        // 99999999999 is larger than the int maximum of 2147483647. The form stays open and no
        // plan is stored.
        AddPlan form = fill(new Intent(), 1, "Forever", "200", "99999999999");
        assertTrue(!form.isFinishing());
        assertTrue(BackendServer.call("view_plan", "muid", w.muid, "library_id", w.libId).contains("No data found"));
    }
}
