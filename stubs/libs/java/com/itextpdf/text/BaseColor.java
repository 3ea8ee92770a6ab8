package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * A colour; it is a java.awt.Color, which OpenPDF takes.
 */
public class BaseColor extends java.awt.Color {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor RED = new BaseColor(255, 0, 0);
    public static final BaseColor DARK_GRAY = new BaseColor(64, 64, 64);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
