/*
 * Checks the QR screen for the library stored in the "selectedLib" preferences. It must show the
 * id as "GOLIB ID: GL-" plus the id and draw a QR image whose decoded text is the bare id. From
 * the print menu item it must write a PDF under the app folder and start a send intent for it. The
 * image is decoded with ZXing, so the test checks the encoded content, not just that a picture
 * exists. The card is laid out by hand before printing because nothing under the test runner gives
 * it a size.
 */
package com.fenbevex.golibrary.qrCode;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenbevex.golibrary.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** H5: the selected library's QR code (its id) shown, saved as a PDF and offered for sharing. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void showsTheLibraryIdAsQrAndSharesItAsPdf() throws Exception {
        // The file provider setup from the export tests' Shared helper runs before the screen
        // exists, since the share step later needs a Uri for the saved file.
        com.fenbevex.golibrary.export.Shared.freshFileProvider();
        // Both storage permissions are granted up front so saving the PDF does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit() writes synchronously, so the activity built next already reads id "4711" and
        // name "Quiet Hall".
        prefs("selectedLib").edit().putString("libId", "4711").putString("libName", "Quiet Hall").commit();

        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        View card = screen.findViewById(R.id.mainrl);
        // The card turns visible only once the screen has filled it, so the text and image checks
        // wait for that.
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("GOLIB ID: GL-4711", ((TextView) screen.findViewById(R.id.gym_id)).getText().toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
        // if it finds no code, which fails the test.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("4711", content);

        // The card is measured and laid out at 600 by 800 pixels so that drawing it into the PDF
        // has a non-zero size.
        card.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 600, 800);
        shadowOf(screen).clickMenuItem(R.id.menu_printqr);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The expected path joins the app_folder string, a QRCODE folder and the library name from
        // the preferences, with the space in the name kept.
        File pdf = new File(screen.getExternalFilesDir(""), screen.getString(R.string.app_folder) + "/QRCODE/GOLIB_QR_Quiet Hall.pdf");
        // The first four bytes, read as US-ASCII, must be the "%PDF" header that opens every PDF
        // file.
        assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
        // The shared stream Uri must point at the file named after the library.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().contains("GOLIB_QR_Quiet"));
    }
}
