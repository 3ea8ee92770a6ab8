/*
 * Adds one template, opens the template list as paid staff and switches to the WhatsApp tab, where
 * that template is the only row. Its edit action's intent opens AddSMSTemp pre-filled, and changed
 * content is submitted. The intent the form starts back is used to open the list again, which must
 * show the new text.
 */
package com.fenbevex.golibrary.smstemplate.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The template list's edit action hands its template to AddSMSTemp (one SmsTemplate class), which updates it. */
@RunWith(RobolectricTestRunner.class)
public class ManageSMSTemplateTest {

    @Test
    public void editsAWhatsappTemplateFromTheList() {
        MemberWorld w = MemberWorld.newLibrary("Template Hall");
        w.call("add_smstemplate", "type", "Welcome", "content", "Welcome to the library", "log_by", w.muid);
        w.staffSession("paid");

        ManageSMSTemplate list = Robolectric.buildActivity(ManageSMSTemplate.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_managesmsTemp);
        await(() -> rows.getAdapter() != null);
        // Four rows are expected on the default tab before the radio switch narrows the list to
        // one.
        assertEquals(4, rows.getAdapter().getItemCount());
        list.findViewById(R.id.rb_whatsapp).performClick();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Rows only exist as child views after measure and layout, so getChildAt(0) would return
        // null without them.
        rows.measure(1080, 2000);
        rows.layout(0, 0, 1080, 2000);
        rows.getChildAt(0).findViewById(R.id.iv_tmpl_edit).performClick();
        Intent edit = shadowOf(list.getApplication()).getNextStartedActivity();

        AddSMSTemp form = Robolectric.buildActivity(AddSMSTemp.class, edit).setup().get();
        EditText content = form.findViewById(R.id.et_smstempContent);
        assertEquals("Welcome to the library", content.getText().toString());
        content.setText("Welcome to the reading room");
        form.findViewById(R.id.btn_submit).performClick();
        // A one-slot array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] back = new Intent[1];
        await(() -> (back[0] = shadowOf(form).getNextStartedActivity()) != null);

        // The list is rebuilt with the intent the form started and read from the WhatsApp tab
        // again, where the single row must carry the edited content.
        ManageSMSTemplate again = Robolectric.buildActivity(ManageSMSTemplate.class, back[0]).setup().get();
        again.findViewById(R.id.rb_whatsapp).performClick();
        RecyclerView after = again.findViewById(R.id.rv_managesmsTemp);
        await(() -> after.getAdapter() != null && after.getAdapter().getItemCount() == 1);
        after.measure(1080, 2000);
        after.layout(0, 0, 1080, 2000);
        View row = after.getChildAt(0);
        assertEquals("Welcome to the reading room", ((TextView) row.findViewById(R.id.tv_tmpl_content)).getText().toString());
    }
}
