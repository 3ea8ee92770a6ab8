package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF font from a standard family or an embedded BaseFont.
 */
public class Font extends com.lowagie.text.Font {

    public enum FontFamily {
        COURIER, HELVETICA, TIMES_ROMAN, SYMBOL, ZAPFDINGBATS
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.ordinal(), size, style, color);
    }

    public Font(BaseFont baseFont, float size, int style, BaseColor color) {
        super(baseFont.font, size, style, color);
    }
}
