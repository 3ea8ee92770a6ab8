/*
 * Adds a staff user through AddUser with view and hide-mobile permissions, then lists users, edits
 * one from its row and deletes another after confirming the dialog. A second test checks that the
 * form sends nothing without a name or without any permission. Each list open is a fresh
 * UserManagment, waited on until its adapter is set. Edit intents are read from the application's
 * started-activity queue.
 */
package com.fenbevex.golibrary.usermgt.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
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

/** A11: staff users listed (view_user.php), added, edited and deleted (add_user.php, update_user.php). */
@RunWith(RobolectricTestRunner.class)
public class UserManagmentTest {

    private static RecyclerView openList() {
        UserManagment screen = Robolectric.buildActivity(UserManagment.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_manageUser);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Pops the oldest intent in the application's started-activity queue; each call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void text(AddUser form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void addsAUserThenEditsAndDeletesUsersFromTheList() {
        AdminWorld w = AdminWorld.newLibrary("Users Hall", "10");
        w.staff("Asha Rao", "9800000001");

        AddUser add = Robolectric.buildActivity(AddUser.class).setup().get();
        text(add, R.id.et_uName, "Ravi Kumar");
        text(add, R.id.et_uPhone, "9800000002");
        text(add, R.id.et_uEmail, "ravi" + System.nanoTime() + "@example.com");
        text(add, R.id.et_uPwd, "secret");
        text(add, R.id.et_ucnfPwd, "secret");
        ((CheckBox) add.findViewById(R.id.chk_view)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.chk_hideMob)).setChecked(true);
        Spinner type = add.findViewById(R.id.sp_uType);
        // Selecting position 2 and calling the item-selected listener by hand ensures the form's
        // handler runs for the chosen account type within the test.
        type.setSelection(2);
        type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
        add.findViewById(R.id.btn_submit).performClick();
        await(add::isFinishing);
        // Ticking view and hide mobile is expected to be stored as exactly this permission string.
        assertTrue(BackendServer.call("view_user", "muid", w.muid, "library_id", w.libId)
                .contains("\"permission\":\"(,view,hide_mobile\""));

        RecyclerView list = openList();
        assertEquals("Asha Rao;Ravi Kumar;", AdminWorld.rows(list, R.id.tv_user_name));

        // Discards an intent queued earlier, so the following call returns the one the edit action
        // starts.
        nextStarted();
        // Row 1 is Ravi Kumar, as the list is ordered Asha then Ravi.
        list.getChildAt(1).findViewById(R.id.tv_user_edit).performClick();
        AddUser edit = Robolectric.buildActivity(AddUser.class, nextStarted()).setup().get();
        assertEquals("Ravi Kumar", ((EditText) edit.findViewById(R.id.et_uName)).getText().toString());
        // The edit form must restore the hide-mobile box from the stored permissions.
        assertTrue(((CheckBox) edit.findViewById(R.id.chk_hideMob)).isChecked());
        text(edit, R.id.et_uName, "Ravi K. Kumar");
        edit.findViewById(R.id.btn_submit).performClick();
        await(edit::isFinishing);

        list = openList();
        assertEquals("Asha Rao;Ravi K. Kumar;", AdminWorld.rows(list, R.id.tv_user_name));
        list.getChildAt(0).findViewById(R.id.tv_user_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // list is reassigned above, so the lambda needs an effectively final copy.
        RecyclerView shown = list;
        // Deleting row 0 removes Asha Rao; the wait lasts until the laid-out list shows only the
        // renamed user.
        await(() -> "Ravi K. Kumar;".equals(AdminWorld.rows(shown, R.id.tv_user_name)));
    }

    @Test
    public void aUserWithoutNameOrPermissionIsNotSent() {
        AdminWorld w = AdminWorld.newLibrary("Strict Hall", "10");
        AddUser add = Robolectric.buildActivity(AddUser.class).setup().get();
        Spinner type = add.findViewById(R.id.sp_uType);
        type.setSelection(1);
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
        text(add, R.id.et_uPhone, "9800000003");
        text(add, R.id.et_uEmail, "nobody@example.com");
        text(add, R.id.et_uPwd, "pw");
        text(add, R.id.et_ucnfPwd, "pw");
        ((CheckBox) add.findViewById(R.id.chk_view)).setChecked(true);
        // The first submit has no name, and the second has a name but every permission box
        // cleared; neither may reach the backend.
        add.findViewById(R.id.btn_submit).performClick();
        text(add, R.id.et_uName, "Meena");
        ((CheckBox) add.findViewById(R.id.chk_view)).setChecked(false);
        add.findViewById(R.id.btn_submit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the looper drains, view_user still reports no users for this library.
        assertTrue(BackendServer.call("view_user", "muid", w.muid, "library_id", w.libId).contains("No data found"));
    }
}
