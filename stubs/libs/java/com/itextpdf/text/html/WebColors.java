package com.itextpdf.text.html;

import com.itextpdf.text.BaseColor;

/**
 * Replacement for iText 5 (served only under the AGPL): the members the app calls, handing on to OpenPDF (com.lowagie.text, LGPL/MPL), so PDFs are real files.
 * Colours from "#rrggbb" or colour names, read by OpenPDF's WebColors.
 */
public class WebColors {

    public static BaseColor getRGBColor(String name) {
        java.awt.Color color = com.lowagie.text.html.WebColors.getRGBColor(name);
        return new BaseColor(color.getRed(), color.getGreen(), color.getBlue());
    }
}
