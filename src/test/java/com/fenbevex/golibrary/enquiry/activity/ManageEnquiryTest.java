/*
 * Drives the enquiry screens end to end. One enquiry is seeded with a direct backend call, and a
 * second is added through the AddEnquiry form. That second enquiry is then edited, found by
 * search, found in the "today" follow-up view and deleted. Each ManageEnquiry instance is built
 * fresh after a form submits, so it reloads the stored enquiries. The second test narrows the
 * permission string and sets stViewType to viewOnly, then checks that adding is refused while the
 * search menu item stays visible.
 */
package com.fenbevex.golibrary.enquiry.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** H1: enquiries added, edited, listed, searched, followed up today and deleted, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageEnquiryTest {

    /**
     * Lays the list out in a 1080×4000 area so that its rows exist as child views and can be read
     * or clicked.
     */
    static RecyclerView laidOut(ManageEnquiry screen) {
        RecyclerView list = screen.findViewById(R.id.rv_manageEnquiry);
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Sets the name, phone, follow-up and description fields and returns the same form, so a
     * caller can chain straight into the submit click. The follow-up text is a date and time such
     * as "2024-01-01 10:30" in the form of LocalDate.toString plus a time.
     */
    static AddEnquiry fill(AddEnquiry form, String name, String phone, String followUp, String description) {
        ((EditText) form.findViewById(R.id.et_uName)).setText(name);
        ((EditText) form.findViewById(R.id.et_eMobile)).setText(phone);
        ((TextView) form.findViewById(R.id.tv_followup_date)).setText(followUp);
        ((EditText) form.findViewById(R.id.et_enq_desc)).setText(description);
        return form;
    }

    @Test
    public void addListEditSearchFollowUpAndDelete() {
        MemberWorld w = MemberWorld.newLibrary("Enquiry Hall");
        w.staffSession("paid");
        // This permission string includes view, edit and delete. The second test drops delete to
        // check the view-only behaviour.
        prefs("appSession").edit().putString("permission", "(,view,edit,delete").commit();
        String today = LocalDate.now().toString();
        // The follow-up for this enquiry is three days ahead, so it is absent from the "today"
        // list later on; only the enquiry added below appears there.
        w.call("add_enquiry", "name", "Old Lead", "number", "9000000001", "ientry", "asked last week",
                "ifollowup", LocalDate.now().plusDays(3).toString(), "ifollowuptime", "10:00");

        ManageEnquiry list = Robolectric.buildActivity(ManageEnquiry.class).setup().get();
        await(() -> list.enquiries != null && list.enquiries.size() == 1);
        // The add menu item starts AddEnquiry, and the started intent is reused to build the form.
        shadowOf(list).clickMenuItem(R.id.menu_addEnq);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddEnquiry.class.getName(), add.getComponent().getClassName());

        AddEnquiry form = fill(Robolectric.buildActivity(AddEnquiry.class, add).setup().get(), "Asha Rao", "9811100011",
                "", "wants a morning seat");
        form.findViewById(R.id.btn_submit).performClick();
        // An empty follow-up date makes submit start nothing, which shows the form checked its
        // input before posting.
        assertTrue(shadowOf(form).getNextStartedActivity() == null);   // follow-up date missing: nothing sent
        // The follow-up is today at 10:30, which is what puts this enquiry into the "today" view
        // checked further down.
        fill(form, "Asha Rao", "9811100011", today + " 10:30", "wants a morning seat").findViewById(R.id.btn_submit).performClick();
        // A successful post ends with the form starting another activity. It happens after the
        // asynchronous request, so the test polls for it.
        await(() -> shadowOf(form).getNextStartedActivity() != null);

        ManageEnquiry all = Robolectric.buildActivity(ManageEnquiry.class).setup().get();
        await(() -> all.enquiries != null && all.enquiries.size() == 2);
        RecyclerView rows = laidOut(all);
        // Row order is not fixed, so the index of Asha's row is found by comparing the first row's
        // name: 0 if it matches, 1 otherwise.
        int asha = "Asha Rao".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_enq_name)).getText()) ? 0 : 1;

        rows.getChildAt(asha).findViewById(R.id.tv_enq_edit).performClick();
        Intent edit = shadowOf(all).getNextStartedActivity();
        AddEnquiry editForm = Robolectric.buildActivity(AddEnquiry.class, edit).setup().get();
        assertEquals("9811100011", ((EditText) editForm.findViewById(R.id.et_eMobile)).getText().toString());
        // The edit form receives the stored record, so its date field shows the date the enquiry
        // was added, which is today.
        assertEquals(today, ((TextView) editForm.findViewById(R.id.tv_eDate)).getText().toString());
        ((EditText) editForm.findViewById(R.id.et_uName)).setText("Asha R. Rao");
        editForm.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(editForm).getNextStartedActivity() != null);

        ManageEnquiry search = Robolectric.buildActivity(ManageEnquiry.class).setup().get();
        await(() -> search.enquiries != null && search.enquiries.size() == 2);
        ((EditText) search.findViewById(R.id.etsearch)).setText("R. Rao");
        // The text "R. Rao" matches only the edited name, so the filtered list shrinks from 2 to
        // 1.
        await(() -> search.enquiries != null && search.enquiries.size() == 1);
        assertEquals("Asha R. Rao", search.enquiries.get(0).getName());

        ManageEnquiry followUps = Robolectric.buildActivity(ManageEnquiry.class,
                new Intent().putExtra("type", "today")).setup().get();
        await(() -> followUps.enquiries != null && followUps.enquiries.size() == 1);
        assertEquals("Asha R. Rao", followUps.enquiries.get(0).getName());

        // The search screen still shows its single filtered row, Asha's, so the delete action acts
        // on her. After the delete is confirmed, the list reloads and holds only Old Lead.
        laidOut(search).getChildAt(0).findViewById(R.id.tv_enq_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> search.enquiries != null && search.enquiries.size() == 1 && "Old Lead".equals(search.enquiries.get(0).getName()));
    }

    @Test
    public void viewOnlyModeRefusesAddingButSearchIsOffered() {
        MemberWorld w = MemberWorld.newLibrary("View Only Hall");
        w.staffSession("paid");
        // This permission string lacks delete, and the stViewType entry switches the screen into
        // its view-only mode.
        prefs("appSession").edit().putString("permission", "(,view,edit").commit();
        prefs("stViewType").edit().putString("stViewType", "viewOnly").commit();
        try {
            ManageEnquiry list = Robolectric.buildActivity(ManageEnquiry.class).setup().get();
            // The main looper is idled so that menu creation and any posted visibility changes
            // have run before the menu item is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(list.searchMenuItem.isVisible());
            shadowOf(list).clickMenuItem(R.id.menu_addEnq);
            assertTrue(shadowOf(list).getNextStartedActivity() == null);
        } finally {
            prefs("stViewType").edit().clear().commit();
        }
    }
}
