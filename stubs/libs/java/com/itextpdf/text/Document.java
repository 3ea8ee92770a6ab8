package com.itextpdf.text;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An OpenPDF document; add() failures come as this package's DocumentException.
 */
public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
