/*
 * Tests the Refer & Earn screen's reward points and the testimonial-video claim. The claim takes
 * two passes through the "how to earn" sheet. The first pass sends the video and marks it pending
 * in the claimSp preferences. The second pass claims it, after which a fresh screen must show 100
 * more points.
 */
package com.fenbevex.golibrary.coupons.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** H3: Refer &amp; Earn shows the reward points and their value; a testimonial video, once sent, is claimed for 100 points. */
@RunWith(RobolectricTestRunner.class)
public class ReferEarnTest {

    /**
     * Parses the number before the first space once the label holds " Points": a label starting
     * "250 Points" gives 250. It returns -1 before the label is filled, which the waits below use
     * as "not loaded".
     */
    static int points(ReferEarn screen) {
        String text = ((TextView) screen.findViewById(R.id.tv_pts_rs)).getText().toString();
        return text.contains(" Points") ? Integer.parseInt(text.substring(0, text.indexOf(' '))) : -1;
    }

    @Test
    public void claimingASentVideoAddsItsPoints() {
        MemberWorld w = MemberWorld.newLibrary("Refer Hall");
        w.staffSession("paid");
        // Clearing claimSp starts from an unclaimed video, so the sheet offers "Claim".
        prefs("claimSp").edit().clear().commit();

        ReferEarn screen = Robolectric.buildActivity(ReferEarn.class).setup().get();
        await(() -> points(screen) >= 0);
        int before = points(screen);
        // Each point is worth one rupee, printed as a double: 250 points end with "(250.0 Rs)".
        assertTrue(((TextView) screen.findViewById(R.id.tv_pts_rs)).getText().toString().endsWith("(" + (double) before + " Rs)"));

        screen.findViewById(R.id.tv_howtoearn).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        TextView video = sheet.findViewById(R.id.tv_rv_video);
        assertEquals("Claim", video.getText().toString());
        video.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();      // "Send": off to WhatsApp
        // After sending, the video claim is stored as pending until it is claimed.
        assertEquals("pending", prefs("claimSp").getString("ptVideo", ""));

        // With the claim pending, the same video row now leads to the claim confirmation instead
        // of sending.
        screen.findViewById(R.id.tv_howtoearn).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_rv_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();      // "Yes": claim it
        // The claim reply arrives asynchronously; the wait ends when the message dialog replaces
        // the confirmation.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("100 points added to your account", ((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
        done.findViewById(R.id.iv_close).performClick();

        // Closing the message finishes the screen, so a new one is built to read the updated
        // total.
        assertTrue(screen.isFinishing());
        ReferEarn again = Robolectric.buildActivity(ReferEarn.class).setup().get();
        await(() -> points(again) == before + 100);
    }
}
