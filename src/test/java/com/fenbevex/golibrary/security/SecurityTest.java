/*
 * Walks through setting a PIN in SecuritySetting, the lock it places on SecurityAuthentication,
 * and removing it. Setting it, "1234" is refused for length, a mismatched second entry is refused,
 * and entering "12345" after the mismatch completes it. Once set, the "fingerprint" preferences
 * hold "yes" under "pincode" and the switch is on. The lock screen refuses five ones and opens
 * AppLogin for the right PIN. Removal through the same switch needs the right PIN, deletes the key
 * and turns the switch off.
 */
package com.fenbevex.golibrary.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A8: setting the PIN, the lock it puts on the start, and turning it off. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Types a PIN into the open dialog's field and presses its OK button.
     */
    private static void enter(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.et_pincode)).setText(pin);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    /**
     * Presses the lock screen's keypad buttons in order, then calls Flow.wait(1) before the caller
     * checks toasts or started activities.
     */
    private static void type(SecurityAuthentication lock, int... buttons) {
        for (int id : buttons) {
            lock.findViewById(id).performClick();
        }
        Flow.wait(1);
    }

    @Test
    public void aPinSetInSettingsLocksTheStartUntilItIsEnteredAndCanBeRemoved() {
        SecuritySetting settings = Robolectric.buildActivity(SecuritySetting.class).setup().get();
        Switch pinSwitch = settings.findViewById(R.id.switch_pin);
        pinSwitch.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "1234");
        assertEquals(settings.getString(R.string.entr_5_dgt_pn), ShadowToast.getTextOfLatestToast());
        enter(dialog, "12345");
        enter(dialog, "54321");
        assertEquals(settings.getString(R.string.pswrd_nt_mtch), ShadowToast.getTextOfLatestToast());
        enter(dialog, "12345");
        SharedPreferences lockPrefs = settings.getSharedPreferences("fingerprint", Context.MODE_PRIVATE);
        assertEquals("yes", lockPrefs.getString("pincode", ""));
        assertEquals(true, pinSwitch.isChecked());

        SecurityAuthentication lock = Robolectric.buildActivity(SecurityAuthentication.class).setup().get();
        // Opening the lock screen must not start anything by itself.
        assertNull(shadowOf(lock).getNextStartedActivity());
        type(lock, R.id.btnOne, R.id.btnOne, R.id.btnOne, R.id.btnOne, R.id.btnOne);
        assertEquals(lock.getString(R.string.wrng_pswrd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        type(lock, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive);
        // After the right PIN, a further Flow.wait(3) comes before Flow.next reads the activity
        // the lock started.
        Flow.wait(3);
        assertEquals(AppLogin.class.getName(), Flow.next(lock).getComponent().getClassName());

        // Clicking the switch while it is on opens the remove dialog; a wrong PIN leaves the flag,
        // and the right one deletes the key.
        pinSwitch.performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        enter(remove, "99999");
        assertEquals("yes", lockPrefs.getString("pincode", ""));
        enter(remove, "12345");
        assertFalse(lockPrefs.contains("pincode"));
        assertFalse(pinSwitch.isChecked());
    }
}
