/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which needs Google
 * Play services on the device and is not served on Maven Central: only the members this project
 * calls. The camera is stubs.camera.PictureCamera (frames from the picture file named by the system
 * property camera.picture); BarcodeDetector hands decoding on to ZXing.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of type T in frames and hands every frame's items to its processor.
 */
public abstract class Detector<T> {

    private volatile Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    /** Whether the detector can run; this one needs no download. */
    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    /** Detects in {@code frame} and hands the items, found or not, to the processor. */
    public void receiveFrame(Frame frame) {
        Processor<T> processor = mProcessor;
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void release() {
        Processor<T> processor = mProcessor;
        mProcessor = null;
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
