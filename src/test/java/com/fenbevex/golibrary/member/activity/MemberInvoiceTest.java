/*
 * Drives the new-member invoice screen in two Robolectric tests that each build a library and
 * member through the add-member helper and then press one invoice button. The PDF path waits for a
 * send intent, then checks the single file written under the app folder and waits for it to grow
 * past 500 bytes. The WhatsApp path expects a shown AlertDialog and follows its positive button to
 * the Subscription screen. Both grant the storage permission before the screen is opened.
 */
package com.fenbevex.golibrary.member.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.subscription.activity.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * B9: the invoice of a new member as a PDF shared by a send intent, and the WhatsApp invoice,
 * which a library without WhatsApp credit is refused, with plans offered.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberInvoiceTest {

    @Test
    public void invoicePdfIsWrittenAndShared() throws Exception {
        com.fenbevex.golibrary.export.Shared.freshFileProvider();
        // Robolectric's grantPermissions makes the app's permission checks report the storage
        // permission as granted, so generating the invoice can go ahead in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberInvoice inv = AddMemberTest.addMemberAndOpenInvoice(MemberWorld.newLibrary("Pdf Hall"), "Kiran Rao", "9822200011");
        inv.findViewById(R.id.btn_generate).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // gets the same send intent.
        await(() -> shadowOf(inv).peekNextStartedActivity() != null);

        Intent send = shadowOf(inv).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // Same path as the invoice folder: external files dir, then the app_folder string, then
        // "/Invoice".
        File pdf = new File(inv.getExternalFilesDir(""), inv.getString(R.string.app_folder) + "/Invoice");
        File[] files = pdf.listFiles();
        // Exactly one file is expected, the one written by this click.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        // The worker thread closes the document after posting the share.
        await(() -> files[0].length() > 500);
    }

    @Test
    public void whatsappInvoiceWithoutCreditOffersThePlans() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberInvoice inv = AddMemberTest.addMemberAndOpenInvoice(MemberWorld.newLibrary("No Credit Hall"), "Ajay Kale", "9822200012");
        inv.findViewById(R.id.btn_sharewhatsapp).performClick();
        // The dialog comes up only after the credit check, so the test polls until it exists and
        // is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click so the started activity is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(inv).getNextStartedActivity();
        assertEquals(Subscription.class.getName(), next.getComponent().getClassName());
    }
}
