package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * Page sizes in points.
 */
public class PageSize {
    public static final Rectangle A4 = new Rectangle(595, 842);
}
