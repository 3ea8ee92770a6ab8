/*
 * Drives the library-management screens under Robolectric against the backend that AdminWorld
 * seeds. openList builds ManageLib and waits for its list adapter, nextStarted pops the
 * application's next started intent, and save fills and submits AddLibNew from such an intent. The
 * first test chains these to add, rename and delete a library, reopening the list after each save.
 * The second test stores a cap below the account's library count and checks that the add menu
 * shows a dialog instead of starting the form.
 */
package com.fenbevex.golibrary.library.activity;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

import backend.BackendServer;

/** A10: the account's libraries listed (view_org.php), added and edited (AddLibNew), deleted (edit_org.php). */
@RunWith(RobolectricTestRunner.class)
public class ManageLibTest {

    /**
     * Builds a fresh ManageLib on each call and waits for its adapter, which is only set once the
     * list reply is handled. When out is given, its slot 0 receives the activity so the caller can
     * click its menu.
     */
    private static RecyclerView openList(ManageLib[] out) {
        ManageLib screen = Robolectric.buildActivity(ManageLib.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_manageGymRv);
        await(() -> list.getAdapter() != null);
        if (out != null) out[0] = screen;
        return list;
    }

    /**
     * Pops rather than peeks. A call whose result is ignored therefore clears whatever was started
     * earlier, so the following call sees only the newly started intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds the form from the intent the list started, so adding and editing differ only in the
     * extras that intent carries.
     */
    private static void save(Intent intent, String name, String phone) {
        AddLibNew form = Robolectric.buildActivity(AddLibNew.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_libName)).setText(name);
        ((EditText) form.findViewById(R.id.et_libPhone)).setText(phone);
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes after the save is handled, so waiting on isFinishing keeps the next
        // list read from running before the save lands.
        await(form::isFinishing);
    }

    @Test
    public void addsEditsAndDeletesLibraries() {
        AdminWorld.newLibrary("First Hall", "10");
        ManageLib[] screen = new ManageLib[1];
        RecyclerView list = openList(screen);
        assertEquals("First Hall;", AdminWorld.rows(list, R.id.tv_item_title));

        // Drops any intent left over from setup, so the one read after the menu click is the add
        // form's.
        nextStarted();
        shadowOf(screen[0]).clickMenuItem(R.id.menu_addItem);
        // Runs the main looper one second ahead, so work the menu click posted has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent add = nextStarted();
        assertEquals(AddLibNew.class.getName(), add.getComponent().getClassName());
        save(add, "Second Hall", "9000000002");

        list = openList(null);
        assertEquals("First Hall;Second Hall;", AdminWorld.rows(list, R.id.tv_item_title));
        // Row 1 is Second Hall, in the order just asserted.
        list.getChildAt(1).findViewById(R.id.tv_item_edit).performClick();
        save(nextStarted(), "Second Hall Annex", "9000000003");

        list = openList(null);
        assertEquals("First Hall;Second Hall Annex;", AdminWorld.rows(list, R.id.tv_item_title));
        // Deletes First Hall at row 0; the delete request is sent only after the confirmation
        // dialog's positive button is pressed.
        list.getChildAt(0).findViewById(R.id.tv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // list is reassigned above, so the lambda needs this effectively final copy.
        RecyclerView shown = list;
        // The rows change only when the delete reply arrives, so they are polled until just the
        // renamed library is left.
        await(() -> "Second Hall Annex;".equals(AdminWorld.rows(shown, R.id.tv_item_title)));
    }

    @Test
    public void anAccountAboveItsLibraryCapGetsTheLimitMessage() {
        AdminWorld w = AdminWorld.newLibrary("Cap Hall", "10");
        // Adds a second library straight through the endpoint, so the account holds two libraries
        // against the cap of 1 stored below.
        BackendServer.call("edit_org", "type", "add", "muid", w.muid, "name", "Cap Annex", "phone", "9000000004");
        // commit writes synchronously, so the cap is stored before the screen is built on the next
        // line.
        AdminWorld.prefs("appSession").edit().putString("maxOrg", "1").commit();
        ManageLib[] screen = new ManageLib[1];
        assertEquals(2, openList(screen).getAdapter().getItemCount());

        nextStarted();
        shadowOf(screen[0]).clickMenuItem(R.id.menu_addItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null means nothing was started: the cap kept the add form from opening.
        assertNull(nextStarted());
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
    }
}
