/*
 * Stand-in camera hardware, shared by the stand-ins of the camera libraries (io.fotoapparat and
 * com.google.android.gms.vision's CameraSource): no camera can be had here, so the "camera" sees
 * one picture, the file named by the system property camera.picture (PNG or JPEG), and hands it
 * on as NV21 preview frames, one every FRAME_INTERVAL_MS, from its own thread while started.
 * No property or no readable picture: no frames.
 */
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PictureCamera {

    /** The system property naming the picture file the camera sees. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    static final long FRAME_INTERVAL_MS = 100;

    public interface FrameListener {
        /** One NV21 frame: width x height luminance bytes, then the interleaved chroma. */
        void onFrame(int width, int height, byte[] nv21);
    }

    private Thread mThread;

    public synchronized void start(final FrameListener listener) {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = readPicture();
                if (picture == null) {
                    return;
                }
                int width = picture.getWidth() & ~1;
                int height = picture.getHeight() & ~1;
                byte[] nv21 = toNv21(picture, width, height);
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        listener.onFrame(width, height, nv21.clone());
                        Thread.sleep(FRAME_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "Picture camera frames");
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private static Bitmap readPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            return null;
        }
        try (InputStream stream = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] toNv21(Bitmap picture, int width, int height) {
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int luminance = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            nv21[i] = (byte) luminance;
        }
        // no colour: every chroma sample at its midpoint
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
