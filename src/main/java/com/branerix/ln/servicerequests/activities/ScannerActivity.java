/*
 * Opens the back camera into a surface view, feeds its frames to a barcode detector that accepts
 * every format, and finishes with RESULT_OK once a frame yields a barcode, putting the first
 * decoded value under the ITEM_CODE extra of its own launch intent. The camera starts only after
 * the surface exists and camera permission is held. Without permission it asks for it, and a grant
 * recreates the activity so that surface creation runs the start path again. Destroying the
 * surface stops the camera, and onDestroy releases both the camera source and the detector.
 */
package com.branerix.ln.servicerequests.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.IOException;

/**
 * ScannerActivity scans a barcode with the camera and returns its value as ITEM_CODE.
 */
public class ScannerActivity extends BaseActivity {

    private BarcodeDetector m_barcodeDetector;
    private CameraSource m_cameraSource;
    private SurfaceView m_cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("ScannerActivity Created");
        setContentView(R.layout.activity_scanner);
        m_cameraView = findViewById(R.id.scannerActivity_surfaceView_cameraView);
        // ALL_FORMATS lets the detector report any barcode symbology, so QR codes and linear codes
        // both produce a result.
        m_barcodeDetector = new BarcodeDetector.Builder(ScannerActivity.this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // The camera source pushes preview frames to the detector. Preview size and frame rate are
        // only requests, and the library picks the closest values the device supports.
        m_cameraSource = new CameraSource.Builder(this, m_barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1024, 768).setAutoFocusEnabled(true)
                .setRequestedFps(24.0f)
                .build();
        if (!m_barcodeDetector.isOperational()) {
            Toast.makeText(getApplicationContext(), "Sorry, Couldn't setup the detector", Toast.LENGTH_LONG).show();
            finish();
        }
        m_cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Utils.trackLogThread("Enter: Camera Success callback");
                try {
                    // Starting the camera without the runtime permission cannot succeed, so the
                    // request is made here and the start is left to the permission result.
                    if (ActivityCompat.checkSelfPermission(ScannerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                        return;
                    }
                    // The preview draws into the holder of the layout's surface view, which has
                    // just reported that it exists.
                    m_cameraSource.start(m_cameraView.getHolder());
                } catch (IOException ie) {
                    ie.printStackTrace();
                    Utils.trackLogThread("CAMERA SOURCE" + ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Utils.trackLogThread("Enter: Camera surfaceDestroyed()");
                m_cameraSource.stop();
            }
        });
        m_barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                Utils.trackLogThread("Enter: receiveDetections()");
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Detections arrive once for each processed frame, and a frame with no barcode
                // leaves the activity open for the next one.
                if (barcodes.size() != 0) {
                    // When several barcodes are in view, only the first entry of the sparse array
                    // is used. displayValue is the readable form of the code.
                    final String itemCode = barcodes.valueAt(0).displayValue;
                    // The result reuses the launching intent, so any extras the caller put in come
                    // back alongside ITEM_CODE.
                    getIntent().putExtra("ITEM_CODE", itemCode);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                Utils.trackLogThread("Exit: receiveDetections()");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.trackLogThread("Enter: onDestroy()");
        m_cameraSource.release();
        m_barcodeDetector.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread("Enter: onRequestPermissionsResult");
        // An interrupted request delivers no results and counts as a denial.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            finish();
        } else {
            // Recreating rebuilds the surface, and its creation callback then finds the permission
            // granted and starts the camera.
            recreate();
        }
        Utils.trackLogThread("Exit: onRequestPermissionsResult");
    }
}
