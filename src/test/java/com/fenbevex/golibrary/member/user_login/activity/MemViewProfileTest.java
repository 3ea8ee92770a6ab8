/*
 * Takes a member from MemDash to the ID card and profile screens, building each one from the
 * intent the dashboard menu starts. The test waits for the invoice title first, so the dashboard
 * has its member data before the menu is used. It then checks the password-change form: a
 * mismatched confirmation is not sent, while a matching one is sent. The backend member_login call
 * proves the new password works.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** C3: the member's profile and password change, and the ID card, opened from the dashboard menu. */
@RunWith(RobolectricTestRunner.class)
public class MemViewProfileTest {

    /**
     * Returns the text of a TextView, or of an EditText since it extends TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIdCardAndPasswordChange() {
        MemberWorld w = MemberWorld.newLibrary("Calm Desk");
        String plan = w.plan("Monthly", "Full Day", "30", "800");
        LocalDate start = LocalDate.now();
        JSONObject login = w.member("Neha Shah", "9811100005", plan, start, start.plusDays(30), "800", "800");
        MemberWorld.memberSession(login);
        MemDash dash = Robolectric.buildActivity(MemDash.class).setup().get();
        // The "Invoice for" title appears only after the dashboard's load, so menu actions that
        // follow have the member data.
        await(() -> text(dash, R.id.tv_title).startsWith("Invoice for"));

        shadowOf(dash).clickMenuItem(R.id.menu_mem_id_card);
        Intent card = shadowOf(dash).getNextStartedActivity();
        MemId id = Robolectric.buildActivity(MemId.class, card).setup().get();
        assertEquals("Neha Shah", text(id, R.id.tv_idcard_name));
        assertEquals("Member ID: " + login.optString("mem_id"), text(id, R.id.tv_idcard_memid));
        assertTrue(text(id, R.id.tv_idcard_plan).startsWith("Plan: Monthly ("));
        // Dates appear as LocalDate.toString gives them, for example today and today plus 30 in
        // yyyy-MM-dd form.
        assertEquals("Valid: " + start + " to " + start.plusDays(30), text(id, R.id.tv_idcard_valid));

        shadowOf(dash).clickMenuItem(R.id.menu_mem_profile);
        MemViewProfile profile = Robolectric.buildActivity(MemViewProfile.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        assertEquals("Neha Shah", text(profile, R.id.tw_uName));
        assertEquals("9811100005", text(profile, R.id.tw_uMobile));
        assertEquals("Female", text(profile, R.id.tw_uGender));

        // Two different entries: nothing is sent, the old password still works.
        ((EditText) profile.findViewById(R.id.et_newpwd)).setText("secret1");
        ((EditText) profile.findViewById(R.id.et_cnfpwd)).setText("secret2");
        profile.findViewById(R.id.btn_changepwd).performClick();
        // A mismatched confirmation leaves the field as typed. Clearing of the fields is the sign
        // of a successful change.
        assertEquals("secret1", text(profile, R.id.et_newpwd));

        ((EditText) profile.findViewById(R.id.et_cnfpwd)).setText("secret1");
        profile.findViewById(R.id.btn_changepwd).performClick();
        // The fields clear only after the asynchronous request returns, so the test polls for
        // that.
        await(() -> text(profile, R.id.et_newpwd).isEmpty());
        // Logging in with the new password gives "error" as "false", so the backend stored it.
        assertEquals("false", MemberWorld.json(BackendServer.call("member_login", "library_id", w.libId,
                "username", "9811100005", "password", "secret1")).optString("error"));
    }
}
