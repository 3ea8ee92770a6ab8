package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF rectangle (page sizes, cell bounds) with its border constants.
 */
public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
