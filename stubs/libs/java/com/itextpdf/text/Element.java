package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * The element constants (ALIGN_LEFT, ALIGN_CENTER ...) of OpenPDF's Element.
 */
public interface Element extends com.lowagie.text.Element {
}
