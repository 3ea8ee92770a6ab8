/*
 * Replaces PdfDocument under Robolectric, where the real class has no native code. startPage gives
 * the caller a Canvas over a fresh bitmap of the page's size. finishPage queues that bitmap, and
 * writeTo writes each queued bitmap, in order, as one full-page PNG image through OpenPDF. Calls
 * must alternate startPage then finishPage, since both share the current field.
 */
package com.fenbevex.golibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's native PDF writer (android.graphics.pdf.PdfDocument has no native
 * code on the JVM): each page is drawn on a bitmap and written as a real PDF page through OpenPDF.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Finished page bitmaps in finish order; writeTo emits one PDF page for each.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * The bitmap of the most recently started page; finishPage queues this one and ignores the
     * Page it is given.
     */
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Page has no public constructor, so reflection builds one whose canvas draws straight
        // into the current bitmap.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(current), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        for (Bitmap bitmap : pages) {
            // Set before open or newPage so the page about to start takes this bitmap's size: one
            // pixel becomes one point, e.g. 595 by 842 pixels gives an A4-sized page.
            document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
            // The first page opens the document, and each later page starts a new one; this is why
            // the page size is set first.
            if (!document.isOpen()) document.open(); else document.newPage();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; the PNG bytes are what
            // Image.getInstance decodes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Image image = Image.getInstance(png.toByteArray());
            // Placed at the lower-left origin; since the page matches the bitmap's size, the image
            // fills the page exactly.
            image.setAbsolutePosition(0, 0);
            document.add(image);
        }
        document.close();
    }

    /**
     * Does nothing; the queued bitmaps stay in pages after close.
     */
    @Implementation
    protected void close() {
    }
}
