/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which needs Google
 * Play services on the device and is not served on Maven Central: only the members this project
 * calls. The camera is stubs.camera.PictureCamera (frames from the picture file named by the system
 * property camera.picture); BarcodeDetector hands decoding on to ZXing.
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * One camera image: its luminance plane first, as in an NV21 preview frame.
 */
public class Frame {

    private final ByteBuffer mData;
    private final Metadata mMetadata;

    private Frame(ByteBuffer data, Metadata metadata) {
        mData = data;
        mMetadata = metadata;
    }

    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public static class Metadata {
        private final int mWidth;
        private final int mHeight;

        Metadata(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class Builder {
        private ByteBuffer mData;
        private int mWidth;
        private int mHeight;

        /** {@code format} is an android.graphics.ImageFormat; NV21 is what the camera gives. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mData = data;
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Frame build() {
            return new Frame(mData, new Metadata(mWidth, mHeight));
        }
    }
}
