package com.fenbevex.golibrary.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;
import com.fenbevex.golibrary.security.SecurityAuthentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A1: the lock screen, the splash and the route by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    static {
        BackendServer.ensureStarted();
    }

    private static String route() {
        SecurityAuthentication lock = Robolectric.buildActivity(SecurityAuthentication.class).setup().get();
        Intent splash = Flow.next(lock);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(lock.isFinishing());
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Flow.wait(2);
        Intent next = Flow.next(screen);
        if (next.hasExtra("act")) {
            assertEquals("sp", next.getStringExtra("act"));
        }
        return next.getComponent().getClassName();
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
        context().getSharedPreferences("appSession", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
        assertEquals(MainActivity.class.getName(), route());
        context().getSharedPreferences("appSession", Context.MODE_PRIVATE).edit().clear().commit();
        context().getSharedPreferences("memDetails", Context.MODE_PRIVATE).edit().putString("member", "yes").commit();
        assertEquals(MemDash.class.getName(), route());
    }
}
