package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * Holds an OpenPDF BaseFont. A name like "assets/fonts/x.ttf" is looked up as a file, then as a
 * class-path resource (as on the device, where the app's assets are on the class path).
 */
public class BaseFont {
    public static final boolean EMBEDDED = true;
    public final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
