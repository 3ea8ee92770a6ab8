package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * Writes the document to the stream through OpenPDF.
 */
public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {

    private PdfWriter(com.lowagie.text.pdf.PdfDocument pdf, OutputStream os) {
        super(pdf, os);
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            com.lowagie.text.pdf.PdfDocument pdf = new com.lowagie.text.pdf.PdfDocument();
            document.addDocListener(pdf);
            PdfWriter writer = new PdfWriter(pdf, os);
            pdf.addWriter(writer);
            return writer;
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
