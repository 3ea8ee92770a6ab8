package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF paragraph.
 */
public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String string, Font font) {
        super(string, font);
    }

    /** Space above the paragraph, added to its spacing before. */
    public void setPaddingTop(float paddingTop) {
        setSpacingBefore(getSpacingBefore() + paddingTop);
    }
}
