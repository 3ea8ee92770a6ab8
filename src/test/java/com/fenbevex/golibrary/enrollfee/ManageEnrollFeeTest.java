/*
 * Opens the enrolment-fee screen for a new library, where the field loads as "0". The test submits
 * a blank value, then 250, and confirms through a direct backend call that 250 is stored. It then
 * narrows the session permission to view only and opens a second screen. That screen shows the
 * stored fee in a disabled field with the update button gone.
 */
package com.fenbevex.golibrary.enrollfee;

import static com.fenbevex.golibrary.usermgt.AdminWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.usermgt.AdminWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** D4: the enrolment fee read and set (manage_enroll_fee.php); only an "edit" permission may change it. */
@RunWith(RobolectricTestRunner.class)
public class ManageEnrollFeeTest {

    @Test
    public void readsAndSetsTheFeeAndAViewOnlyUserCannotEditIt() {
        AdminWorld w = AdminWorld.newLibrary("Fee Hall", "10");
        ManageEnrollFee screen = Robolectric.buildActivity(ManageEnrollFee.class).setup().get();
        EditText fee = screen.findViewById(R.id.et_enrollFee);
        // A newly created library has no fee set and shows "0" once loading finishes.
        await(() -> "0".equals(fee.getText().toString()));
        // A blank value is submitted first; the test checks only the final stored value, so this
        // click must not prevent the 250 update that follows.
        fee.setText(" ");
        screen.findViewById(R.id.btn_update).performClick();
        fee.setText("250");
        screen.findViewById(R.id.btn_update).performClick();
        // The backend is read directly, without a screen, and its JSON must carry the string "250"
        // under enrollment.
        await(() -> BackendServer.call("manage_enroll_fee", "library_id", w.libId).contains("\"enrollment\":\"250\""));

        // With only view in the permission string, the new screen disables the field and hides the
        // update button.
        AdminWorld.prefs("appSession").edit().putString("permission", "(,view").commit();
        ManageEnrollFee viewer = Robolectric.buildActivity(ManageEnrollFee.class).setup().get();
        EditText shown = viewer.findViewById(R.id.et_enrollFee);
        await(() -> "250".equals(shown.getText().toString()));
        assertFalse(shown.isEnabled());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_update).getVisibility());
    }
}
