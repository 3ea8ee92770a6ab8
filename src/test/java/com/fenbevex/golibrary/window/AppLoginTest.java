/*
 * Drives AppLogin through its bound views against the backend. It covers a staff log-in with a
 * wrong then right password, a sign-up that first fails on mismatched passwords, Google sign-in
 * twice with one email, and a member log-in that needs a library id of the form GL- followed by
 * the library's id. Successful routes are checked by the class of the next started activity and by
 * what lands in the appSession or memDetails preferences. There, show is yes for a newly created
 * account and no otherwise.
 */
package com.fenbevex.golibrary.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.databinding.AAppLoginBinding;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import backend.BackendServer;

/** A2 staff log-in, A3 registration, A4 Google sign-in and A6 member log-in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {
    static {
        // The static block runs before any instance field, so the backend is up before the field
        // below builds the screen for each test.
        BackendServer.ensureStarted();
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own AppLogin.
     */
    private final AppLogin screen = Robolectric.buildActivity(AppLogin.class).setup().get();
    private final AAppLoginBinding form = screen.binding;

    private SharedPreferences prefs(String name) {
        return screen.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void staffLogsInWithTheRightPasswordAndIsRefusedWithAWrongOne() {
        String email = "staff" + System.nanoTime() + "@example.com";
        JSONObject account = Flow.owner(email, "secret1");

        form.etLoginEmail.setText(email);
        form.etLoginPassword.setText("wrong");
        form.btnLogin.performClick();
        Flow.await(() -> ShadowToast.getLatestToast() != null);
        // The expected toast is whatever the backend answers to the same wrong login, so the
        // message is not fixed in the test.
        assertEquals(Flow.post("login", "email", email, "password", "wrong", "logintype", "Direct").optString("msg"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        form.etLoginPassword.setText("secret1");
        form.btnLogin.performClick();
        Intent next = Flow.next(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.optString("id"), prefs("appSession").getString("uid", ""));
        // show is no for an existing account, unlike the yes set after sign-up.
        assertEquals("no", prefs("appSession").getString("show", ""));
    }

    @Test
    public void aNewAccountOpensTheDashboardWithTheWelcomeFlagAndTwiceIsRefused() {
        String email = "new" + System.nanoTime() + "@example.com";
        form.cvSignupTab.performClick();
        form.etName.setText("Asha");
        form.etEmail.setText(email);
        // Adds up to 999999998 to 8000000000, giving a ten-digit number from 8000000000 to
        // 8999999998 that differs per run.
        form.etMobile.setText(String.valueOf(8000000000L + System.nanoTime() % 999999999L));
        form.etPassword.setText("pw123");
        // The mismatched confirmation is refused with a toast, which the assertion reads straight
        // after the click with no wait.
        form.etConfirmPassword.setText("pw12");
        form.btnSignup.performClick();
        assertEquals(screen.getString(com.fenbevex.golibrary.R.string.pswrd_nt_mtch), ShadowToast.getTextOfLatestToast());

        form.etConfirmPassword.setText("pw123");
        form.btnSignup.performClick();
        Intent next = Flow.next(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("act"));
        assertEquals("yes", prefs("appSession").getString("show", ""));
        assertEquals(email, prefs("appSession").getString("email", ""));
        // The backend accepts the new credentials, showing the account was created.
        assertEquals("false", Flow.post("login", "email", email, "password", "pw123", "logintype", "Direct").optString("error"));
    }

    @Test
    public void googleSignInRegistersANewAccountAndLogsInAnExistingOne() {
        String email = "g" + System.nanoTime() + "@example.com";
        // On the first pass no account has this email, so sign-in registers it and sets show to
        // yes; the second pass finds it and logs in with no.
        for (String expectedShow : new String[]{"yes", "no"}) {
            AppLogin login = Robolectric.buildActivity(AppLogin.class).setup().get();
            login.binding.btnGoogleSignIn.performClick();
            Intent signIn = shadowOf(login).getNextStartedActivity();
            // The sign-in result is delivered by hand, carrying an account for the test's email.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                    GoogleSignInAccount.zaa("1", null, email, "Gita", null, null, null, Long.MAX_VALUE / 1000, "x", new HashSet<>())));
            assertEquals(MainActivity.class.getName(), Flow.next(login).getComponent().getClassName());
            assertEquals(expectedShow, login.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("show", ""));
            assertEquals("GooglePlus", login.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("source", ""));
        }
    }

    @Test
    public void aMemberLogsInWithTheLibraryIdAndOpensMemDash() {
        String email = "lib" + System.nanoTime() + "@example.com";
        String muid = Flow.owner(email, "pw").optString("muid");
        String libId = Flow.post("edit_org", "type", "add", "muid", muid, "name", "Quiet Hall", "m_seats", "10").optString("id");
        Flow.post("add_member", "muid", muid, "library_id", libId, "member_name", "Ravi", "cell_phone", "9123456789",
                "start_date", "2026-12-01", "expiry_date", "2027-01-01", "amount", "500", "paid_amount", "500");

        form.cbMemberLogin.setChecked(true);
        // The member logs in with the cell phone number as both login and password.
        form.etLoginEmail.setText("9123456789");
        form.etLoginPassword.setText("9123456789");
        // GL without the library's id is refused with the invalid-library-id toast.
        form.etLibraryId.setText("GL");
        form.btnLogin.performClick();
        assertEquals(screen.getString(com.fenbevex.golibrary.R.string.ivld_lib_id), ShadowToast.getTextOfLatestToast());

        form.etLibraryId.setText("GL-" + libId);
        form.btnLogin.performClick();
        assertEquals(MemDash.class.getName(), Flow.next(screen).getComponent().getClassName());
        assertEquals("yes", prefs("memDetails").getString("member", ""));
        assertEquals("Ravi", prefs("memDetails").getString("member_name", ""));
        assertEquals(libId, prefs("memDetails").getString("library_id", ""));
    }
}
