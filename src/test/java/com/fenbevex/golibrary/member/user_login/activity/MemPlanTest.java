/*
 * Tests MemPlan, opened with the library and member extras MemDash would pass. pick lays out the
 * plan list, taps one row and confirms the framework dialog, which sends an enquiry for that plan.
 * The first test reads the stored enquiry back through view_enquiry and checks its name, plan and
 * next-day follow-up. The second sends an empty phone and expects the server's refusal text in an
 * appcompat dialog.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** C2: the library's plans for a member, and an enquiry for one of them. */
@RunWith(RobolectricTestRunner.class)
public class MemPlanTest {

    private static MemPlan open(MemberWorld w, String name, String phone) {
        // mem_id is fixed at "1". The phone is a parameter so that a test can leave it empty.
        Intent i = new Intent().putExtra("lib_id", w.libId).putExtra("muid", w.muid).putExtra("mem_id", "1")
                .putExtra("name", name).putExtra("address", "12 Lane").putExtra("phone", phone);
        return Robolectric.buildActivity(MemPlan.class, i).setup().get();
    }

    /**
     * Lays the list out so getChildAt(row) returns a view, taps the row in adapter order, then
     * presses the positive button of the android.app AlertDialog that opens.
     */
    private static void pick(MemPlan screen, int row) {
        RecyclerView list = screen.findViewById(R.id.rv_plans);
        await(() -> list.getAdapter() != null);
        list.measure(1080, 2000);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPlansAndSendsAnEnquiryForThePickedOne() throws Exception {
        MemberWorld w = MemberWorld.newLibrary("Plan Hall");
        w.plan("Monthly", "Full Day", "30", "1000");
        // Its return value is compared below with the enquiry's "package" field, so this second
        // row is the one picked.
        String quarterly = w.plan("Quarterly", "Half Day", "90", "2500");
        MemPlan screen = open(w, "Kiran", "9811100004");
        RecyclerView list = screen.findViewById(R.id.rv_plans);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        pick(screen, 1);
        // The enquiry is sent asynchronously, so the test polls until exactly one is stored. Any
        // parse failure counts as "not yet", for example while the reply is not a JSON array.
        await(() -> {
            try {
                return new JSONArray(backend.BackendServer.call("view_enquiry", "muid", w.muid, "library_id", w.libId)).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject q = new JSONArray(backend.BackendServer.call("view_enquiry", "muid", w.muid, "library_id", w.libId)).getJSONObject(0);
        assertEquals("Kiran", q.getString("name"));
        assertEquals(quarterly, q.getString("package"));
        // The follow-up date is one day after today, in ISO form.
        assertEquals(LocalDate.now().plusDays(1).toString(), q.getString("ifollowup"));
    }

    @Test
    public void refusedEnquiryShowsTheServerMessage() {
        MemberWorld w = MemberWorld.newLibrary("Plan Room");
        w.plan("Monthly", "Full Day", "30", "1000");
        // Opened before the dashboard had the member's details: no phone number is sent.
        MemPlan screen = open(w, "Kiran", "");
        pick(screen, 0);
        // The confirm dialog from pick is an android.app AlertDialog. Waiting for an appcompat one
        // tells the server's error dialog apart from it.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter name and number", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
