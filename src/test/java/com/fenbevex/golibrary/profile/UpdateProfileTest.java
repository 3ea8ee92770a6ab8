/*
 * Drives the profile screen against the in-process backend in two parts. First it saves a new name
 * and phone, then checks both the session preferences and a fresh login reply. Then it tries a
 * password change, first with a wrong current password and then with the right one. A login
 * through BackendServer.call checks each step, because its JSON reply carries the error flag and
 * the stored name.
 */
package com.fenbevex.golibrary.profile;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A9: the owner edits the profile (update_user.php) and changes the password (login.php, update_password.php). */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {

    /**
     * Types a value into the screen's EditText with this id; the cast fails if the id belongs to
     * another widget type.
     */
    private static void text(UpdateProfile s, int id, String v) {
        ((EditText) s.findViewById(id)).setText(v);
    }

    @Test
    public void savesTheProfileAndChangesThePasswordOnlyWithTheRightCurrentOne() {
        AdminWorld w = AdminWorld.newLibrary("Profile Hall", "10");
        UpdateProfile screen = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        // The form must come up already filled with the owner's current name before anything is
        // edited.
        assertEquals("Owner", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        text(screen, R.id.et_name, "Owner Prime");
        text(screen, R.id.et_ph_number, "9876543210");
        screen.findViewById(R.id.btn_submit).performClick();
        // The save finishes later, so the test polls until the "appSession" preferences hold the
        // new name instead of asserting at once.
        await(() -> AdminWorld.prefs("appSession").getString("name", "").equals("Owner Prime"));
        assertTrue(BackendServer.call("login", "email", w.email, "password", "pw").contains("\"name\":\"Owner Prime\""));

        // A new screen is built so the password fields start empty after the profile save.
        screen = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        text(screen, R.id.et_curr_password, "wrong");
        text(screen, R.id.et_new_password, "newpw");
        text(screen, R.id.et_cnf_password, "newpw");
        screen.findViewById(R.id.btn_chng_pass).performClick();
        // screen is reassigned above, so the lambda needs this separate final reference.
        UpdateProfile shown = screen;
        // The password dialog closing marks the rejected request as finished.
        await(() -> !shown.passwordDialog.isShowing());
        // After the wrong current password, the old password "pw" must still log in.
        assertTrue(BackendServer.call("login", "email", w.email, "password", "pw").contains("\"error\":\"false\""));

        // The new and confirm fields still hold "newpw", so only the current password is corrected
        // before the second try.
        text(screen, R.id.et_curr_password, "pw");
        screen.findViewById(R.id.btn_chng_pass).performClick();
        await(() -> BackendServer.call("login", "email", w.email, "password", "newpw").contains("\"error\":\"false\""));
        // Once the change succeeds, the old password must be refused.
        assertTrue(BackendServer.call("login", "email", w.email, "password", "pw").contains("\"error\":\"true\""));
    }
}
