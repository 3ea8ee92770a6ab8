package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * Told when a cell has been laid out, with its bounds and the table's canvases.
 */
public interface PdfPCellEvent {
    void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases);
}
