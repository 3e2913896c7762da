/*
 * Scans a configuration QR code with the back camera, checks that its JSON is meant for this app's
 * Android callback, and copies the connection settings it carries into SharedValues before
 * finishing with RESULT_OK. Camera setup follows the usual pattern: a surface callback starts the
 * camera once permission is held, a detector processor parses the first barcode of each frame, and
 * onDestroy releases the camera and the detector. The permission result restarts the camera and
 * attaches both callbacks again instead of recreating the activity. Separate private methods write
 * fixed preset settings for two environments into the same SharedValues keys and save a matching
 * Server row through SRDBOperations. Back returns RESULT_CANCELED.
 */
package com.branerix.ln.servicerequests.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.mdm.MDMUtils;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigurationActivity extends BaseActivity {

    private BarcodeDetector m_barcodeDetector;
    private CameraSource m_cameraSource;
    private SurfaceView m_cameraView;
    /**
     * These are the environment names that testEnvironment matches. Any other value falls to its
     * default branch.
     */
    private final static String QAC_INFOR_MOBILE_TST = "qac";
    private final static String GWT = "gwt";
    /**
     * The database helper is fetched once in onCreate and is used by the preset methods to store
     * Server rows.
     */
    private SRDBOperations srdbOperations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdkconfiguration);
        Utils.trackLogThread("SdkConfigurationActivity Created");

        srdbOperations = SRDBOperations.getInstance(this.getApplicationContext());

        // An exception while building the view, the detector or the callbacks is printed, and the
        // activity stays open.
        try {
            m_cameraView = findViewById(R.id.sdkconfigurationActivity_surfaceView_cameraView);
            m_barcodeDetector = new BarcodeDetector.Builder(SdkConfigurationActivity.this)
                    .setBarcodeFormats(Barcode.ALL_FORMATS).build();
            m_cameraSource = new CameraSource.Builder(this, m_barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1024, 768).setAutoFocusEnabled(true)
                    .setRequestedFps(24.0f)
                    .build();
            if (!m_barcodeDetector.isOperational()) {
                Toast.makeText(getApplicationContext(), R.string.featureDetectionFailed, Toast.LENGTH_LONG).show();
                finish();
            }
            setCameraHolderCallback();
            setBarcodeProcessor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Context getClassContext() {
        return this;
    }

    /**
     * Registers a surface callback. On surface creation it starts the camera if camera permission
     * is held, or otherwise requests the permission with code 10. When the surface goes away it
     * stops the camera. Each call adds one more callback to the same holder.
     */
    private void setCameraHolderCallback() {
        m_cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(SdkConfigurationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SdkConfigurationActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                        return;
                    }
                    m_cameraSource.start(m_cameraView.getHolder());

                } catch(IOException ie){
                    // An IOException from start is only logged, and the activity remains on screen
                    // without a preview.
                    Utils.trackLogThread("CAMERA SOURCE" + ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                m_cameraSource.stop();
            }
        });
    }

    /**
     * Installs the processor that turns a scanned QR code into stored configuration.
     */
    private void setBarcodeProcessor() {
        m_barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                Utils.trackLogThread("Enter: receiveDetections");
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                JSONObject qrData;
                // Frames without a barcode are ignored. Otherwise only the first detected barcode
                // is parsed.
                if (barcodes.size() != 0) {
                    final String rawValue = barcodes.valueAt(0).displayValue;
                    try {
                        // Text that is not a JSON object, or that lacks any key read with
                        // getString, throws JSONException. The exception is printed and scanning
                        // carries on with later frames.
                        qrData = new JSONObject(rawValue);
                        final String redirectURI = qrData.getString("ru");
                        final String clientInfo = qrData.getString("cn");
                        // A code is ignored, and the scanner keeps looking, if its "ru" value
                        // differs from this app's callback URI (ignoring case) or its "cn" value
                        // does not contain the text Android.
                        if (!redirectURI.equalsIgnoreCase("com.branerix.LN.ServiceRequests://oidc_callback")  || !clientInfo.contains("Android")) {
                            return;
                        }

                        // In a work profile, the code is dropped without saving anything while
                        // MDMUtils.isServerConfigurationUnavailable returns true.
                        if (MDMUtils.isWorkProfileApp(SdkConfigurationActivity.this)) {
                            if (MDMUtils.isServerConfigurationUnavailable(SdkConfigurationActivity.this)) {
                                return;
                            }
                        }

                        // All eleven string reads happen before the first SharedValues write. If
                        // any of these keys is missing, the stored settings stay untouched.
                        String clientID = qrData.getString("ci");
                        String clientSecret = qrData.getString("cs");
                        String baseUrl_IONGateway = qrData.getString("iu");
                        String baseUrl_authorization = qrData.getString("pu");
                        String authorizationPath = qrData.getString("oa");
                        String tokenPath = qrData.getString("ot");
                        String revokePath = qrData.getString("or");
                        String callBackURL = qrData.getString("ru");
                        String tenantId = qrData.getString("ti");
                        String environmentVariable = qrData.getString("ev");
                        String qrAppAuthVersion = qrData.getString("v");
                        SharedValues sharedValues = SharedValues.getInstance(SdkConfigurationActivity.this);
                        sharedValues.setQrAppAuthVersion(qrAppAuthVersion);
                        // Scopes arrive as a JSON array and are joined with single spaces, and
                        // trim drops the trailing space. For example, ["openid","profile","email"]
                        // becomes "openid profile email". When the key is absent, "openid profile"
                        // is stored instead.
                        if(qrData.has("sc")){
                            JSONArray scopeArray = qrData.getJSONArray("sc");
                            StringBuilder scopes = new StringBuilder();
                            for(int i = 0;i<scopeArray.length();i++) {
                                scopes.append(scopeArray.getString(i));
                                scopes.append(" ");
                            }
                            sharedValues.setScopes(scopes.toString().trim());
                        }else{
                            sharedValues.setScopes("openid profile");
                        }
                        // The client secret is left out of the log
                        JSONObject loggedData = new JSONObject(qrData.toString());
                        loggedData.remove("cs");
                        Utils.trackLogThread("QR code data "+loggedData);
                        sharedValues.setEnvironmentVariable(environmentVariable);
                        sharedValues.setClientID(clientID);
                        sharedValues.setClientSecret(clientSecret);
                        sharedValues.setBaseURLIONGateWay(baseUrl_IONGateway);
                        sharedValues.setBaseURL_authorization(baseUrl_authorization);
                        sharedValues.setShowChecked(true);
                        sharedValues.setAuthorizationPath(authorizationPath);
                        sharedValues.setTokenPath(tokenPath);
                        sharedValues.setRevokePath(revokePath);
                        sharedValues.setCallBackURL(callBackURL);
                        sharedValues.setTenantId(tenantId);
                        // Every scanned configuration stores quality position 0 and a new random
                        // server id, so scanning the same code again produces a different id.
                        sharedValues.setQualityPosition(0);
                        sharedValues.setServerId(UUID.randomUUID().toString());
                        // The saved flag is set last, after every other value has been written.
                        SharedValues.getInstance(SdkConfigurationActivity.this).setIsSharedPreferencesSaved(true);
                        // The settings are not placed in the result intent; they are held only in
                        // SharedValues.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release failures are printed so that teardown still completes.
        try {
            m_cameraSource.release();
            m_barcodeDetector.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread("Enter: " + requestCode);
        // Only the request code used by the surface callback is handled.
        if (requestCode == 10) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial closes the whole task with finishAffinity, not just this screen.
                    finishAffinity();
                } else {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The preview is started directly without recreating the activity. A new
                        // surface callback and processor are then attached to the existing holder
                        // and detector.
                        m_cameraSource.start(m_cameraView.getHolder());
                        setCameraHolderCallback();
                        setBarcodeProcessor();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps an environment name to a preset. The qac name writes the QAC preset and the gwt name
     * writes the GWT preset. Any other value writes the GWT preset and also stores a QAC Server
     * row.
     */
    private void testEnvironment(String environment){
        switch (environment) {
            case QAC_INFOR_MOBILE_TST:
                openInforMobileTst();
                break;
            case GWT:
                openJavagwt();
                break;
            default:
                openJavagwt();
                saveInforMobileDataInDB();
        }
    }

    /**
     * Writes fixed GWT connection settings into SharedValues, including scopes "openid profile"
     * and a new random server id, and then marks them saved. It then sets RESULT_OK, calls finish,
     * and stores the same values as a Server row.
     */
    private void openJavagwt() {
        SharedValues sharedValues = SharedValues.getInstance(this);
        sharedValues.setEnvironmentVariable("YOUR_GWT_ENVIRONMENT");
        sharedValues.setScopes("openid profile");
        sharedValues.setClientID("YOUR_GWT_CLIENT_ID");
        sharedValues.setClientSecret("");
        sharedValues.setBaseURLIONGateWay("https://gwt.example:7443");
        sharedValues.setBaseURL_authorization("https://gwt.example:444/sts/");
        sharedValues.setShowChecked(true);
        sharedValues.setAuthorizationPath("connect/authorize");
        sharedValues.setTokenPath("connect/token");
        sharedValues.setRevokePath("connect/revocation");
        sharedValues.setCallBackURL("com.branerix.LN.ServiceRequests://oidc_callback");
        sharedValues.setServerId(UUID.randomUUID().toString());
        sharedValues.setTenantId("tenant");
        SharedValues.getInstance(this).setIsSharedPreferencesSaved(true);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        saveJavaGWTDataInDB();
    }

    /**
     * Builds a Server from the same fixed values that the GWT preset writes to SharedValues, adds
     * app auth version 1.0, and hands it to SRDBOperations.
     */
    private void saveJavaGWTDataInDB() {
        Server server = new Server();
        server.environmentVariable = "YOUR_GWT_ENVIRONMENT";
        server.scopes = "openid profile";
        server.clientID = "YOUR_GWT_CLIENT_ID";
        server.clientSecret = "";
        server.baseUrlIonGateway = "https://gwt.example:7443";
        server.baseUrlAuthorization = "https://gwt.example:444/sts/";
        server.authorizationPath = "connect/authorize";
        server.tokenPath = "connect/token";
        server.revokePath = "connect/revocation";
        server.callbackUrl = "com.branerix.LN.ServiceRequests://oidc_callback";
        server.tenantId = "tenant";
        server.qrAppAuthVersion = "1.0";
        srdbOperations.saveServerDetails(server);
    }

    /**
     * Builds the QAC counterpart of the GWT row, with the QAC endpoints, paths and tenant and the
     * same app auth version 1.0.
     */
    private void saveInforMobileDataInDB() {
        Server server = new Server();
        server.environmentVariable = "YOUR_QAC_ENVIRONMENT";
        server.scopes = "openid profile";
        server.clientID = "YOUR_QAC_CLIENT_ID";
        server.clientSecret = "";
        server.baseUrlIonGateway = "https://ionapi.qac.example";
        server.baseUrlAuthorization = "https://sso.qac.example:443/TEST_TENANT/as/";
        server.authorizationPath = "authorization.oauth2";
        server.tokenPath = "token.oauth2";
        server.revokePath = "revoke_token.oauth2";
        server.callbackUrl = "com.branerix.LN.ServiceRequests://oidc_callback";
        server.tenantId = "TEST_TENANT";
        server.qrAppAuthVersion = "1.0";
        srdbOperations.saveServerDetails(server);
    }

    /**
     * Writes the QAC endpoints, paths and tenant into SharedValues with a new random server id and
     * marks them saved. It then sets RESULT_OK, calls finish, and stores the QAC Server row.
     */
    private void openInforMobileTst() {
        SharedValues sharedValues = SharedValues.getInstance(this);
        sharedValues.setEnvironmentVariable("YOUR_QAC_ENVIRONMENT");
        sharedValues.setClientID("YOUR_QAC_CLIENT_ID");
        sharedValues.setClientSecret("");
        sharedValues.setBaseURLIONGateWay("https://ionapi.qac.example");
        sharedValues.setBaseURL_authorization("https://sso.qac.example:443/TEST_TENANT/as/");
        sharedValues.setShowChecked(true);
        sharedValues.setAuthorizationPath("authorization.oauth2");
        sharedValues.setTokenPath("token.oauth2");
        sharedValues.setRevokePath("revoke_token.oauth2");
        sharedValues.setCallBackURL("com.branerix.LN.ServiceRequests://oidc_callback");
        sharedValues.setTenantId("TEST_TENANT");
        sharedValues.setServerId(UUID.randomUUID().toString());
        SharedValues.getInstance(this).setIsSharedPreferencesSaved(true);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        saveInforMobileDataInDB();
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:back");
        // Back returns RESULT_CANCELED with the launching intent, so the caller can tell that no
        // configuration was scanned.
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masking uiMode keeps only the night bits. Both YES and NO recreate the activity so its
        // resources reload for the new mode, while an undefined night mode does nothing.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
        }
    }
}
