package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsMainAdapter;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.camera.PictureCamera;

/**
 * The server settings jobs, run from ServerSettingsActivity and its fragments as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerSettingsActivityTest {

    private static final String CALLBACK = "com.branerix.LN.ServiceRequests://oidc_callback";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(PictureCamera.PICTURE_PROPERTY);
    }

    @Test
    public void listsTheSavedServersAndPicksOne() throws Exception {
        Server first = server("FIRST", "https://first.example"), second = server("SECOND", "https://second.example");
        saveInTable(first, second);
        SettingsUtil.setServerDataInPreferences(app, first);

        ServerSettingsActivity activity = start();
        assertEquals("[FIRST, SECOND]", names(activity).toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());

        ((ViewGroup) row(activity, 1)).getChildAt(0).performClick();
        waitUntil(() -> servers(activity).get(1).isSelected());
        assertEquals(second.serverId, SharedValues.getInstance(app).getServerId());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void addsAServerByScanningItsQrCode() throws Exception {
        ServerSettingsActivity activity = start();
        ServerSettingsScanQRCodeActivity scanner = scan(activity, qrCode("SCANNED", "https://scanned.example", CALLBACK));
        waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(activity).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        waitUntil(() -> activity.findViewById(R.id.test_connection_button) != null);
        assertEquals("SCANNED", ((TextView) activity.findViewById(R.id.server_name)).getText().toString());
        assertEquals("https://sso.example/SCANNED", ((TextView) activity.findViewById(R.id.server_url)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.save);
        waitUntil(() -> list(activity) != null && names(activity).contains("SCANNED"));
        Server saved = (Server) servers(activity).get(0);
        assertTrue(saved.isSelected());
        assertEquals(saved.serverId, SharedValues.getInstance(app).getServerId());
        assertEquals("https://scanned.example", SharedValues.getInstance(app).getBaseURLIONGateWay());
        assertTrue(SRDBOperations.getInstance(app).isServerPresent(saved));
    }

    @Test
    public void refusesTheQrCodeOfAnotherAppAndScansOn() throws Exception {
        ServerSettingsScanQRCodeActivity scanner = scan(start(), qrCode("OTHER", "https://other.example", "com.other.app://callback"));
        waitUntil(() -> app.getString(R.string.invalid_qr).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(scanner.isFinishing());
    }

    // ---- helpers

    /**
     * Taps the add button (this app has no basic servers: it opens the scanner at once) and starts
     * the scanner it asked for, its camera seeing the given QR code.
     */
    private ServerSettingsScanQRCodeActivity scan(ServerSettingsActivity activity, String qrCode) throws Exception {
        File picture = File.createTempFile("server-qr", ".png");
        picture.deleteOnExit();
        BitMatrix matrix = new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(PictureCamera.PICTURE_PROPERTY, picture.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);

        activity.findViewById(R.id.add_server).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServerSettingsScanQRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServerSettingsScanQRCodeActivity.class, started.intent).setup().get();
    }


    /** A server's QR code content, as the server's administrator hands it out. */
    static String qrCode(String tenant, String gateway, String callback) throws Exception {
        return new JSONObject().put("cn", "Service Requests Android").put("ci", "client-" + tenant)
                .put("cs", "secret").put("iu", gateway).put("pu", "https://sso.example/" + tenant)
                .put("oa", "authorize").put("ot", "token").put("or", "revoke").put("ru", callback)
                .put("ti", tenant).put("ev", "prd").put("v", "1").toString();
    }

    private static Server server(String tenant, String gateway) throws Exception {
        return SettingsUtil.parseJSONServerData(qrCode(tenant, gateway, CALLBACK));
    }

    private void saveInTable(Server... servers) throws Exception {
        SRDBOperations operations = SRDBOperations.getInstance(app);
        for (Server server : servers) {
            operations.saveServerDetails(server);
            waitUntil(() -> operations.isServerPresent(server));
        }
    }

    private ServerSettingsActivity start() throws Exception {
        ServerSettingsActivity activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == list(activity).getChildCount());
        return activity;
    }

    private static RecyclerView list(ServerSettingsActivity activity) {
        return activity.findViewById(R.id.server_list);
    }

    private static List<CUIIServer> servers(ServerSettingsActivity activity) {
        return ((CUIServerSettingsMainAdapter) list(activity).getAdapter()).getCurrentList();
    }

    private static List<String> names(ServerSettingsActivity activity) {
        List<String> names = new ArrayList<>();
        for (CUIIServer server : servers(activity)) names.add(server.getName());
        return names;
    }

    private static View row(ServerSettingsActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}
