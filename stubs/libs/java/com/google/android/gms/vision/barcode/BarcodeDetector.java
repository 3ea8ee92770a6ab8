package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

/**
 * Stand-in for play-services-vision's BarcodeDetector: the real one hands each camera frame to
 * the barcode runtime of Play services on a device, which this machine lacks. This one finds
 * nothing in camera frames; a scanned value reaches the app's processor (through the served
 * Detector of play-services-vision-common) only when a test calls ScannerStandIn.scan(value).
 */
public final class BarcodeDetector extends Detector<Barcode> {
    static BarcodeDetector last;
    private String pending;

    private BarcodeDetector() {
    }

    void scan(String value) {
        pending = value;
        receiveFrame(new Frame.Builder().setBitmap(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)).build());
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        if (pending != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = pending;
            barcode.displayValue = pending;
            barcodes.append(0, barcode);
            pending = null;
        }
        return barcodes;
    }

    @Override
    public boolean isOperational() {
        return true;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            last = new BarcodeDetector();
            return last;
        }
    }
}
