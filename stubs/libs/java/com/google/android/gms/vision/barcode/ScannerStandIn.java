package com.google.android.gms.vision.barcode;

/**
 * Not part of Play services: the only way a scanned value reaches the app. A test calls
 * scan(value) after the screen has built its BarcodeDetector; the value then goes to the
 * processor the app set on that detector, as a detected barcode. Nothing here is called by the app.
 */
public final class ScannerStandIn {

    private ScannerStandIn() {
    }

    public static void scan(String value) {
        BarcodeDetector.last.scan(value);
    }
}
