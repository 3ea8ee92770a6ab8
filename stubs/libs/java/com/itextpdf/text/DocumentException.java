package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * The failure type of the PDF calls (an OpenPDF DocumentException).
 */
public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception e) {
        super(e);
    }
}
