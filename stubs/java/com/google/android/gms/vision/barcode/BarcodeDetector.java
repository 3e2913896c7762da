/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which needs Google
 * Play services on the device and is not served on Maven Central: only the members this project
 * calls. The camera is stubs.camera.PictureCamera (frames from the picture file named by the system
 * property camera.picture); BarcodeDetector hands decoding on to ZXing.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;

/**
 * Finds the barcodes in a frame with ZXing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private final GenericMultipleBarcodeReader mReader =
            new GenericMultipleBarcodeReader(new MultiFormatReader());

    private BarcodeDetector() {
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        buffer.rewind();
        byte[] luminance = new byte[buffer.remaining()];
        buffer.get(luminance);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                luminance, width, height, 0, 0, width, height, false)));
        try {
            Result[] results = mReader.decodeMultiple(bitmap);
            for (int i = 0; i < results.length; i++) {
                barcodes.put(i, new Barcode(results[i].getText(), results[i].getText()));
            }
        } catch (NotFoundException e) {
            // none in this frame
        }
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Formats as Barcode's constants; the stand-in always looks for all of them. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
