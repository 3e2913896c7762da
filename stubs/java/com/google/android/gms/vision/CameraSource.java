/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which needs Google
 * Play services on the device and is not served on Maven Central: only the members this project
 * calls. The camera is stubs.camera.PictureCamera (frames from the picture file named by the system
 * property camera.picture); BarcodeDetector hands decoding on to ZXing.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

import stubs.camera.PictureCamera;

/**
 * Runs the camera and hands each preview frame to its detector, on the camera's own thread.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> mDetector;
    private final PictureCamera mCamera = new PictureCamera();

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        mCamera.start(new PictureCamera.FrameListener() {
            @Override
            public void onFrame(int width, int height, byte[] nv21) {
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                        .build());
            }
        });
        return this;
    }

    public void stop() {
        mCamera.stop();
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> mDetector;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        /** The picture camera faces one way only. */
        public Builder setFacing(int facing) {
            return this;
        }

        /** The preview has the picture's size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(mDetector);
        }
    }
}
