/*
 * Tests attendance marking. Each test makes a fresh library with one plan and one paid-up member,
 * stores that member's login with memberSession, and builds MarkAttandance. It then passes a
 * scanned code to the activity through ScannerStandIn.scan. A code equal to the library id leads
 * to MemAttendenceHistory showing one log row. Any other code finishes the screen without starting
 * anything and leaves the member with no logs on the backend.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import com.google.android.gms.vision.barcode.ScannerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** C4: attendance by scanning the library's QR code, then the member's attendance history. */
@RunWith(RobolectricTestRunner.class)
public class MarkAttandanceTest {
    private MemberWorld w;

    @Before
    public void member() {
        // The permission is granted here because each test builds MarkAttandance only after this
        // setup method has run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        w = MemberWorld.newLibrary("Scan Hall");
        String plan = w.plan("Monthly", "Full Day", "30", "700");
        // The membership starts today, runs 30 days and has the full 700 paid, so it is active
        // when attendance is marked.
        JSONObject login = w.member("Omar Khan", "9811100006", plan, LocalDate.now(), LocalDate.now().plusDays(30), "700", "700");
        MemberWorld.memberSession(login);
    }

    @Test
    public void scanningTheLibraryCodeMarksAttendanceAndShowsTheHistory() {
        MarkAttandance scan = Robolectric.buildActivity(MarkAttandance.class).setup().get();
        // The static camera field stays null, which shows the activity did not open a camera of
        // its own.
        assertNull("the camera is left to the scanner", MarkAttandance.camera);
        ScannerStandIn.scan(w.libId);
        // The scan result is handled asynchronously, so the test polls for a queued start. peek
        // leaves the intent in place for getNextStartedActivity on the next line.
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MemAttendenceHistory.class.getName(), next.getComponent().getClassName());

        // The history screen is built from the exact intent MarkAttandance started, so the extras
        // it sent, including the punch time, reach it.
        MemAttendenceHistory history = Robolectric.buildActivity(MemAttendenceHistory.class, next).setup().get();
        RecyclerView logs = history.findViewById(R.id.rv_attandancelog);
        await(() -> logs.getAdapter() != null);
        assertEquals(1, logs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_today).getVisibility());
        assertEquals("Omar Khan", ((TextView) history.findViewById(R.id.tv_member)).getText().toString());
        // The time changes from run to run, so only its shape is checked: two-digit hour and
        // minute, then AM or PM, as in "09:05 PM".
        assertTrue(((TextView) history.findViewById(R.id.tv_date)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void aCodeOfAnotherLibraryMarksNothing() {
        MarkAttandance scan = Robolectric.buildActivity(MarkAttandance.class).setup().get();
        // Appending "9" gives an id that differs from this library's id.
        ScannerStandIn.scan(w.libId + "9");
        // Idling runs the queued work for the rejected scan before the checks. No await is used
        // because nothing is expected to appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
        // The backend is asked directly for the logs of the member id stored in memDetails. An
        // "error" value of "true" is how the test confirms that nothing was recorded.
        assertEquals("true", MemberWorld.json(backend.BackendServer.call("view_logs", "id",
                MemberWorld.prefs("memDetails").getString("id", ""), "library_id", w.libId)).optString("error"));
    }
}
