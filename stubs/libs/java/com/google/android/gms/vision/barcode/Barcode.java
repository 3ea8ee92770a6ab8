package com.google.android.gms.vision.barcode;

/**
 * Stand-in for the barcode result of play-services-vision (its barcode runtime is Play
 * services on a device; see BarcodeDetector): the fields the app reads.
 */
public class Barcode {
    public static final int ALL_FORMATS = 0;
    public int format;
    public String rawValue;
    public String displayValue;
}
