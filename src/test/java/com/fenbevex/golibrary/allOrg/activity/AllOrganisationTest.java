/*
 * Tests the account's library list and the library details screen together. It creates two
 * libraries under one account and two plans, then opens AllOrganisation as paid staff. It taps the
 * row for the first library and checks the Intent sent to LibDetails. It then drives LibDetails
 * through its enquiry form, plan selection and call button.
 */
package com.fenbevex.golibrary.allOrg.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.library.details.model.LibraryModel;
import com.fenbevex.golibrary.member.MemberWorld;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A10: all libraries of the account listed; one opens in LibDetails with its plans to enquire about. */
@RunWith(RobolectricTestRunner.class)
public class AllOrganisationTest {

    @Test
    public void listsTheLibrariesAndOpensOneWithItsPlans() {
        MemberWorld w = MemberWorld.newLibrary("First Hall");
        // Adds a second library under the same muid, so the list must show two; its phone differs
        // from the one the call button expects later.
        BackendServer.call("edit_org", "type", "add", "muid", w.muid, "name", "Second Hall", "address", "Lake Road",
                "city", "Nashik", "state", "MH", "phone", "9000000002", "m_seats", "5");
        w.plan("Monthly", "Full Day", "30", "900");
        w.plan("Weekly", "Half Day", "7", "250");
        // Run after the data is in place, so the screens open as a paid staff session.
        w.staffSession("paid");

        AllOrganisation all = Robolectric.buildActivity(AllOrganisation.class).setup().get();
        ListView list = all.findViewById(R.id.lv_all_org);
        // The list loads asynchronously; the wait ends only once both libraries are there.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row order is not fixed, so the row whose text starts with "First Hall" is chosen: 0 if
        // it is first, otherwise 1.
        int first = String.valueOf(list.getAdapter().getItem(0)).startsWith("First Hall") ? 0 : 1;
        list.performItemClick(null, first, first);
        await(() -> shadowOf(all).peekNextStartedActivity() != null);
        // Taking the intent here consumes it, so the later getNextStartedActivity on details sees
        // only the call intent.
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(2, ((LibraryModel) open.getSerializableExtra("libDetails")).getPlans().size());

        // Built from the very intent AllOrganisation sent, so the screen reads the same
        // "libDetails" extra checked just above.
        LibDetails details = Robolectric.buildActivity(LibDetails.class, open).setup().get();
        assertEquals("First Hall", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        details.findViewById(R.id.tv_enquire_now).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_enq_form).getVisibility());
        details.findViewById(R.id.tv_enquire_plan).performClick();
        RecyclerView plans = details.findViewById(R.id.rv_plans);
        // RecyclerView creates no child views until it is measured and laid out, so both are done
        // by hand with room for two rows.
        plans.measure(1080, 2000);
        plans.layout(0, 0, 1080, 2000);
        assertEquals(2, plans.getChildCount());
        ((CheckBox) plans.getChildAt(0).findViewById(R.id.chk_lib_plan)).setChecked(true);
        assertEquals(2, details.selectedPlans.size());                           // "" and the ticked plan's id
        details.findViewById(R.id.ll_call).performClick();
        // The call button starts an intent whose data is a tel: URI built from the shown library's
        // phone.
        assertEquals("tel:9000000000", shadowOf(details).getNextStartedActivity().getDataString());
    }
}
