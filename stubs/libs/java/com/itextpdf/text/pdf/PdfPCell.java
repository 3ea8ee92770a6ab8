package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF table cell; a cell event gets this cell, its bounds and the canvases.
 */
public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
        super();
    }

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }

    public void setCellEvent(final PdfPCellEvent event) {
        final PdfPCell cell = this;
        setCellEvent(new com.lowagie.text.pdf.PdfPCellEvent() {
            @Override
            public void cellLayout(com.lowagie.text.pdf.PdfPCell laidOut, com.lowagie.text.Rectangle position, com.lowagie.text.pdf.PdfContentByte[] canvases) {
                PdfContentByte[] wrapped = new PdfContentByte[canvases.length];
                for (int i = 0; i < canvases.length; i++) {
                    wrapped[i] = new PdfContentByte(canvases[i]);
                }
                event.cellLayout(cell, new Rectangle(position), wrapped);
            }
        });
    }
}
