package com.itextpdf.text;

import java.io.IOException;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * An image read by OpenPDF (JPEG, PNG, GIF ...).
 */
public class Image extends com.lowagie.text.Image {

    // public: OpenPDF copies images through this constructor by reflection
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
