/*
 * Tests the complaint form: the form is refused while the complaint text is empty, and finishes
 * once both fields are filled and the complaint is submitted.
 */
package com.fenbevex.golibrary.complaint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.window.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A13: the owner submits a complaint from the drawer's "Submit Complaint" screen. */
@RunWith(RobolectricTestRunner.class)
public class MComplainTest {

    @Test
    public void aComplaintNeedsItsTextAndIsSubmitted() {
        Flow.post("ping");
        MComplain screen = Robolectric.buildActivity(MComplain.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_subject)).setText("Fan");
        // With only the subject filled, submit shows a toast and the screen stays open.
        screen.findViewById(R.id.btn_submit_complaint).performClick();
        assertEquals("Please enter subject and complaint", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_complaint)).setText("The fan in hall 2 is broken");
        screen.findViewById(R.id.btn_submit_complaint).performClick();
        // Submission is asynchronous, so the test waits for the screen to finish before reading
        // the success toast.
        Flow.await(screen::isFinishing);
        assertEquals("Complaint submitted", ShadowToast.getTextOfLatestToast());
    }
}
