/*
 * Tests coupon validation in CouponsActivity against coupons inserted directly into the backend's
 * coupons table. Each coupon is entered in the code field and applied. A rejected coupon raises an
 * AlertDialog whose title gives the reason, and the screen stays open. An accepted one finishes
 * the screen with a "code,discount" result extra.
 */
package com.fenbevex.golibrary.coupons.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevex.golibrary.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** H3 rules: a coupon ending today counts as expired, a plan-bound coupon fits only its plan, a percentage discount stops at its cap. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

    /**
     * Inserts a coupon row using the code as its name and description, allowing 10 users, with no
     * start date and none applied yet. `plans` lists the plans it is bound to, and an empty string
     * binds it to none.
     */
    static void coupon(String code, String type, String value, String upto, String expiry, String plans) {
        BackendServer.call("vendor_add", "table", "coupons", "name", code, "code", code, "description", code, "type", type,
                "value", value, "max_user", "10", "start_date", "", "expiry_date", expiry, "force_close", "0", "upto", upto,
                "applied", "0", "app_plans", plans);
    }

    /**
     * AppCompat alert dialogs put their title in the alertTitle view, which is read here to tell
     * one refusal from another.
     */
    static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void expiryPlanAndCapRules() {
        BackendServer.ensureStarted();
        // LocalDate.toString gives ISO yyyy-MM-dd, here five days ahead, so those coupons are
        // still valid.
        String next = LocalDate.now().plusDays(5).toString();
        // Expires today, which the screen must already treat as expired.
        coupon("LASTDAY", "flat", "20", "", LocalDate.now().toString(), "");
        // Bound only to the gold plan, while the screen is opened for the month plan, so it does
        // not fit.
        coupon("GOLDONLY", "flat", "20", "", next, "golibrary~gold");
        // 20% of 1000 is 200, above the 150 cap, so the discount must stop at 150.
        coupon("TWENTY", "percentage", "20", "150", next, "golibrary~month");

        Intent extras = new Intent().putExtra("finalAmt", "1000").putExtra("ctype", "month").putExtra("cntry", "India")
                .putExtra("splanName", "month");
        CouponsActivity screen = Robolectric.buildActivity(CouponsActivity.class, extras).setup().get();
        EditText code = screen.findViewById(R.id.et_ccode);
        for (String[] c : new String[][]{{"LASTDAY", "Coupon Expired"}, {"GOLDONLY", "Coupon Invalid"}}) {
            // The dialog shown before applying is kept so the wait ends only on a new AlertDialog
            // and not the previous one.
            Dialog before = ShadowDialog.getLatestDialog();
            code.setText(c[0]);
            screen.findViewById(R.id.tv_apply).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
            assertEquals(c[1], dialogTitle(ShadowDialog.getLatestDialog()));
            assertFalse(screen.isFinishing());
        }
        code.setText("TWENTY");
        screen.findViewById(R.id.tv_apply).performClick();
        await(screen::isFinishing);
        // The result extra joins the coupon code and the discount with a comma.
        assertEquals("TWENTY,150", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aCapWithPaiseIsAppliedInWholeRupees() {
        BackendServer.ensureStarted();
        // 20% of 1000 is 200, capped at 150.50; the result carries 150, so the paise are dropped.
        coupon("CAPPAISE", "percentage", "20", "150.50", LocalDate.now().plusDays(5).toString(), "golibrary~month");
        Intent extras = new Intent().putExtra("finalAmt", "1000").putExtra("ctype", "month").putExtra("cntry", "India")
                .putExtra("splanName", "month");
        CouponsActivity screen = Robolectric.buildActivity(CouponsActivity.class, extras).setup().get();
        ((EditText) screen.findViewById(R.id.et_ccode)).setText("CAPPAISE");
        screen.findViewById(R.id.tv_apply).performClick();
        await(screen::isFinishing);
        assertEquals("CAPPAISE,150", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("result"));
    }
}
