/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which needs Google
 * Play services on the device and is not served on Maven Central: only the members this project
 * calls. The camera is stubs.camera.PictureCamera (frames from the picture file named by the system
 * property camera.picture); BarcodeDetector hands decoding on to ZXing.
 */
package com.google.android.gms.vision.barcode;

/**
 * One barcode found: {@code rawValue} as encoded, {@code displayValue} as shown to the user.
 */
public class Barcode {

    /** Look for every format ZXing reads. */
    public static final int ALL_FORMATS = 0;

    public String rawValue;
    public String displayValue;

    public Barcode(String rawValue, String displayValue) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
    }
}
