package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF phrase.
 */
public class Phrase extends com.lowagie.text.Phrase {

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
