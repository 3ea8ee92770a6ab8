/*
 * Checks where the app's start leads. The lock screen hands over to SplashActivity, which routes
 * by the stored preferences: with no session it goes to AppLogin, with a staff uid to
 * MainActivity, and with a member flag to MemDash. Two more tests use MemberWorld to build a
 * library with a paid plan and open MainActivity from the start intent. One checks the notice list
 * shown to staff. The other unlocks by PIN with an expired plan and checks the upgrade dialog,
 * which leads to Subscription. Preferences must be set before start() runs, since the route
 * depends on them.
 */
package com.fenbevex.golibrary.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;
import com.fenbevex.golibrary.security.SecurityAuthentication;
import com.fenbevex.golibrary.subscription.activity.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

import backend.BackendServer;

/** A1: the lock screen, the splash and the route by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    static {
        BackendServer.ensureStarted();
    }

    private static String route() {
        return start().getComponent().getClassName();
    }

    private static Intent start() {
        // When no PIN is stored, the lock screen goes straight on to the splash and finishes
        // itself. The splash is then built from that very intent.
        SecurityAuthentication lock = Robolectric.buildActivity(SecurityAuthentication.class).setup().get();
        Intent splash = Flow.next(lock);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(lock.isFinishing());
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Idles two seconds of main-looper time so that the splash's delayed routing post runs
        // before its next intent is read.
        Flow.wait(2);
        Intent next = Flow.next(screen);
        // Only some routes carry the act extra. When it is present, it must be sp.
        if (next.hasExtra("act")) {
            assertEquals("sp", next.getStringExtra("act"));
        }
        return next;
    }

    /** An owner whose library bought a plan until expiry, and the session its dashboard stored. */
    private static MemberWorld planLibrary(LocalDate expiry) {
        MemberWorld w = MemberWorld.newLibrary("Plan Hall");
        JSONObject bought = w.call("purchase_plan", "plan_id", "starter", "days", "180", "order_id", MemberWorld.paidOrder(),
                "payment_mode", "online", "expiry_date", expiry.toString());
        w.staffSession("paid");
        // purchase_plan replies with an expiry such as a date followed by 23:59:59. Splitting at
        // the space keeps only the date part for user_Sub_Expire.
        MemberWorld.prefs("selectedLib").edit().putString("user_Sub_Expire", bought.optString("expiry_date").split(" ")[0]).commit();
        return w;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutPinOrSessionTheStartEndsAtTheLogin() {
        assertEquals(AppLogin.class.getName(), route());
    }

    @Test
    public void aStoredStaffSessionOpensTheDashboardAndAMemberSessionMemDash() {
        // Only uid is set, and that alone must route to the dashboard.
        context().getSharedPreferences("appSession", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
        assertEquals(MainActivity.class.getName(), route());
        // Clearing appSession removes the uid, so the second route depends on the member entry
        // alone.
        context().getSharedPreferences("appSession", Context.MODE_PRIVATE).edit().clear().commit();
        context().getSharedPreferences("memDetails", Context.MODE_PRIVATE).edit().putString("member", "yes").commit();
        assertEquals(MemDash.class.getName(), route());
    }

    @Test
    public void anActivePlanStartsOnTheDashboardWithTheUserNotices() {
        // An expiry ninety days ahead keeps the plan active.
        MemberWorld w = planLibrary(LocalDate.now().plusDays(90));
        w.call("notice", "type", "add", "notice", "Fees due by the 5th", "view_to", "User");
        w.call("notice", "type", "add", "notice", "Closed on Sunday", "view_to", "Member");
        w.call("notice", "type", "add", "notice", "New seats on floor 2", "view_to", "User");

        MainActivity dash = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
        // Notices arrive through a backend call delivered on the main looper, so the test waits
        // for the notice bar to become visible.
        Flow.await(() -> dash.findViewById(R.id.ll_notice).getVisibility() == View.VISIBLE);
        dash.findViewById(R.id.tv_notice).performClick();
        // Only the two User notices are expected, newest first. The Member notice is left out.
        assertEquals(Arrays.asList("New seats on floor 2", "Fees due by the 5th"), Flow.next(dash).getStringArrayListExtra("message"));
    }

    @Test
    public void anExpiredPlanUnlockedByPinStartsOnTheUpgradeDialog() {
        planLibrary(LocalDate.now().minusDays(3));
        // The stored pin 12345 matches the five digit buttons pressed below.
        MemberWorld.prefs("fingerprint").edit().putString("pincode", "yes").putString("pincodepass", "12345").commit();
        SecurityAuthentication lock = Robolectric.buildActivity(SecurityAuthentication.class).setup().get();
        for (int digit : new int[] {R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive}) {
            lock.findViewById(digit).performClick();
        }
        // Lets three seconds of looper time pass, so the lock screen's delayed start of the next
        // screen runs.
        Flow.wait(3);
        Intent next = Flow.next(lock);
        // Unlike in start(), the target class is not checked here. Only the act extra is, and
        // MainActivity is then built from this intent directly.
        assertEquals("sp", next.getStringExtra("act"));

        MainActivity dash = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The expiry three days back makes MainActivity show the upgrade dialog during setup. Its
        // OK button must start Subscription.
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.findViewById(R.id.btn_ok).performClick();
        assertEquals(Subscription.class.getName(), Flow.next(dash).getComponent().getClassName());
    }
}
