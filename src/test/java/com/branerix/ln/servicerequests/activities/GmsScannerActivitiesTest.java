/*
 * Tests that the app's two camera scanning activities act on what the camera sees. A barcode's
 * text comes back as the ITEM_CODE result, and a QR code of server JSON is saved into SharedValues
 * only when its client name and callback match. Each test first draws the code into a PNG with
 * showCamera and stores its path in PictureCamera's system property, then starts the activity
 * through scan, which also fires the surface callbacks. tearDown destroys the controller that scan
 * stored, so every test here calls scan at least once.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.branerix.ln.servicerequests.testsupport.AppRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.camera.PictureCamera;

/**
 * The app's two camera scanners, with the stand-in camera looking at a picture made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GmsScannerActivitiesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Controller of the activity the latest scan call built; scan destroys a previous one before
     * building another, and tearDown destroys the last.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // Clearing the picture path keeps a later test from seeing this test's picture.
        System.clearProperty(PictureCamera.PICTURE_PROPERTY);
        controller.destroy();
    }

    @Test
    public void scannerReturnsTheItemCodeOfTheBarcodeInSight() throws Exception {
        showCamera(BarcodeFormat.CODE_128, "ITEM-0042", 400, 120);
        Activity activity = scan(ScannerActivity.class, R.id.scannerActivity_surfaceView_cameraView);

        // The scanner finishes on its own timing, so the test polls for isFinishing before reading
        // the result code and intent.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ITEM-0042", shadowOf(activity).getResultIntent().getStringExtra("ITEM_CODE"));
    }

    @Test
    public void scannerClosesWhenTheCameraQuestionIsInterrupted() throws Exception {
        // Undoes the grant made in setUp, so the test itself delivers the permission answer below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = scan(ScannerActivity.class, R.id.scannerActivity_surfaceView_cameraView);

        // the system answers an interrupted question with no results
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        // The empty permission and grant arrays alone must be enough to finish the activity at
        // once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkConfigurationSavesTheServerOfTheQrCodeInSight() throws Exception {
        // The QR code is square (400 by 400), while the item barcode above is a wide 400 by 120
        // strip.
        showCamera(BarcodeFormat.QR_CODE, serverCode("LN ServiceRequests Android").toString(), 400, 400);
        Activity activity = scan(SdkConfigurationActivity.class, R.id.sdkconfigurationActivity_surfaceView_cameraView);

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The JSON keys map onto the stored values: "ci" to client ID, "cs" to secret, "iu" to the
        // gateway base URL, "ti" to tenant and "v" to version. The "sc" array is joined with
        // spaces, so ["openid","profile","offline_access"] becomes "openid profile
        // offline_access".
        SharedValues values = SharedValues.getInstance(activity);
        assertTrue(values.isSharedPreferencesSaved());
        assertEquals("client-7", values.getClientID());
        assertEquals("secret-7", values.getClientSecret());
        assertEquals("https://localhost:8443", values.getBaseURLIONGateWay());
        assertEquals("SRSTUB", values.getTenantId());
        assertEquals("openid profile offline_access", values.getScopes());
        assertEquals("2.0", values.getQrAppAuthVersion());
    }

    @Test
    public void sdkConfigurationRefusesAnotherAppsQrCode() throws Exception {
        // Each refused code differs from the accepted one in one field: the client name "cn" here,
        // the callback "ru" in the next.
        JSONObject iosCode = serverCode("LN ServiceRequests iOS");
        JSONObject otherCallback = serverCode("LN ServiceRequests Android").put("ru", "com.example.other://callback");
        for (JSONObject code : new JSONObject[]{iosCode, otherCallback}) {
            // Clearing the log on each pass makes the frame count below count only this pass's
            // activity.
            ShadowLog.clear();
            showCamera(BarcodeFormat.QR_CODE, code.toString(), 400, 400);
            Activity activity = scan(SdkConfigurationActivity.class, R.id.sdkconfigurationActivity_surfaceView_cameraView);

            // several frames with the code seen and passed over
            waitFor(() -> ShadowLog.getLogsForTag("ServiceRequests").stream()
                    .filter(log -> log.msg.endsWith("Enter: receiveDetections")).count() >= 3);
            // Three or more frames handled and the activity still open shows the code was passed
            // over rather than accepted.
            assertFalse(activity.isFinishing());
            assertFalse(SharedValues.getInstance(activity).isSharedPreferencesSaved());
            assertNotEquals("client-7", SharedValues.getInstance(activity).getClientID());
        }
    }

    /**
     * JSONObject.put returns the same object, so callers can chain another put to override one
     * field, as the refusal test does with "ru".
     */
    private static JSONObject serverCode(String clientName) throws Exception {
        return new JSONObject()
                .put("ru", "com.branerix.LN.ServiceRequests://oidc_callback").put("cn", clientName)
                .put("ci", "client-7").put("cs", "secret-7").put("iu", "https://localhost:8443")
                .put("pu", "https://localhost:8443/SRSTUB/as/").put("oa", "authorization.oauth2")
                .put("ot", "token.oauth2").put("or", "revoke_token.oauth2").put("ti", "SRSTUB")
                .put("ev", "STUB").put("v", "2.0").put("sc", new JSONArray().put("openid").put("profile").put("offline_access"));
    }

    /** Points the stand-in camera at a picture of {@code content} as a {@code format} code. */
    private static void showCamera(BarcodeFormat format, String content, int width, int height) throws Exception {
        // The writer returns a matrix of the requested size, so a CODE_128 at 400 by 120 gives a
        // 400 by 120 picture.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);
        Bitmap picture = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black and all others white, giving the camera full contrast.
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("camera", ".png");
        // The temp file is removed when the JVM exits, not at test end.
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder sees exactly the drawn modules; Android ignores the
            // quality value for PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is set only after the file is fully written and closed.
        System.setProperty(PictureCamera.PICTURE_PROPERTY, file.getPath());
    }

    /** Starts the activity and, as the window does, creates its camera surface. */
    private Activity scan(Class<? extends Activity> type, int surfaceId) {
        if (controller != null) {
            // Needed when one test scans more than once, as the refusal loop does, so two
            // activities never stay alive together.
            controller.destroy();
        }
        controller = Robolectric.buildActivity(type).setup();
        Activity activity = controller.get();
        SurfaceView surface = activity.findViewById(surfaceId);
        // Robolectric does not create the surface itself, so each registered callback gets
        // surfaceCreated with the view's holder; without this, code waiting for the surface never
        // runs.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }
}
