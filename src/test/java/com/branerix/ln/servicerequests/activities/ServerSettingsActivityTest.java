/*
 * Tests the server settings screen as users drive it: listing and picking servers, adding one from
 * a scanned or gallery-picked QR code, and editing, renaming and connection-testing it. It also
 * covers deleting with undo and sharing a server as a QR picture. Servers are built from qrCode
 * JSON through SettingsUtil and stored with saveInTable, and qrPicture and decode turn code text
 * into a PNG and back. start builds the activity and waits until the list shows exactly the
 * repository's servers. App work finishes asynchronously, so tests poll with waitFor, and several
 * reset singletons and start again to check what was persisted rather than what the open screen
 * holds.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.branerix.ln.servicerequests.testsupport.AppRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;

import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsMainAdapter;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.sharing.CUIServerSettingsFileProvider;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.camera.PictureCamera;

/**
 * The server settings jobs, run from ServerSettingsActivity and its fragments as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerSettingsActivityTest {

    /**
     * The callback every accepted code carries; the refusal test swaps it for another app's
     * callback.
     */
    private static final String CALLBACK = "com.branerix.LN.ServiceRequests://oidc_callback";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Scanning tests store a picture path here; clearing it stops the next test's camera from
        // seeing it.
        System.clearProperty(PictureCamera.PICTURE_PROPERTY);
    }

    @Test
    public void listsTheSavedServersAndPicksOne() throws Exception {
        // a server saved only in the preferences moves into the table
        Server first = server("FIRST", "https://first.example"), second = server("SECOND", "https://second.example");
        // FIRST is only in the preferences; starting the screen must list it and then copy it into
        // the database table, which the waitFor checks.
        SettingsUtil.setServerDataInPreferences(app, first);
        assertEquals(List.of("FIRST"), names(start()));
        waitFor(() -> SRDBOperations.getInstance(app).isServerPresent(first));

        // SECOND goes straight into the table; after a singleton reset a fresh screen lists both.
        // FIRST, the server in the preferences, is the one marked checked.
        saveInTable(second);
        TestSupport.resetSingletons();
        ServerSettingsActivity activity = start();
        assertEquals(List.of("FIRST", "SECOND"), names(activity));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());

        ((ViewGroup) row(activity, 1)).getChildAt(0).performClick();
        waitFor(() -> servers(activity).get(1).isSelected());
        assertEquals(second.serverId, SharedValues.getInstance(app).getServerId());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void addsAServerByScanningItsQrCode() throws Exception {
        ServerSettingsActivity activity = start();
        accept(activity, scan(activity, qrCode("SCANNED", "https://scanned.example", CALLBACK)));
        assertEquals("SCANNED", ((TextView) activity.findViewById(R.id.server_name)).getText().toString());
        assertEquals("https://sso.example/SCANNED", ((TextView) activity.findViewById(R.id.server_url)).getText().toString());

        // Saving returns to the list, where the new server is selected and its "iu" gateway
        // becomes the app's base gateway URL.
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> list(activity) != null && names(activity).contains("SCANNED"));
        assertEquals("[SCANNED]", names(activity).toString());
        Server saved = (Server) servers(activity).get(0);
        assertTrue(saved.isSelected());
        assertEquals(saved.serverId, SharedValues.getInstance(app).getServerId());
        assertEquals("https://scanned.example", SharedValues.getInstance(app).getBaseURLIONGateWay());
        assertTrue(SRDBOperations.getInstance(app).isServerPresent(saved));
    }

    @Test
    public void refusesTheQrCodeOfAnotherAppAndScansOn() throws Exception {
        ServerSettingsScanQRCodeActivity scanner = scan(start(), qrCode("OTHER", "https://other.example", "com.other.app://callback"));
        // The refusal is reported only by a toast, so the test waits for that text.
        waitFor(() -> app.getString(R.string.invalid_qr).equals(ShadowToast.getTextOfLatestToast()));
        // One second of main looper time lets any delayed finish happen before the scanner is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(scanner.isFinishing());
        // the camera goes on, and its torch switches
        ImageView torch = scanner.findViewById(com.branerix.android.commonui.barcodescanner.R.id.light_icon);
        assertTrue(torch.isEnabled());
        torch.performClick();
        // After one tap the icon offers to turn the light off, which shows the torch switched on.
        assertEquals(app.getString(com.branerix.android.commonui.barcodescanner.R.string.cui_barcode_turn_off_flashlight),
                torch.getContentDescription());
    }

    @Test
    public void theClosedScannerEndsItsDecodingThread() throws Exception {
        ServerSettingsActivity activity = start();
        // Other tests may leave decoding threads alive, so the count is taken first; returning to
        // it shows the thread this scanner started has ended.
        long threads = decodingThreads();
        activity.findViewById(R.id.add_server).performClick();
        Robolectric.buildActivity(ServerSettingsScanQRCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().pause().stop().destroy();
        waitFor(() -> decodingThreads() == threads);
    }

    @Test
    public void scansAServerQrCodePickedFromTheGallery() throws Exception {
        File picture = qrPicture(qrCode("PICKED", "https://picked.example", CALLBACK));
        // Only storage is granted, not the camera, and the scanner's first started activity is
        // expected to be the GET_CONTENT picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ServerSettingsScanQRCodeActivity scanner = startScanner(start());
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // The picker's answer is a file URI of the drawn picture, which the scanner decodes in
        // place of a camera frame.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        CUIBarcodeDecodingResult result = shadowOf(scanner).getResultIntent()
                .getParcelableExtra(ServerSettingsScanQRCodeActivity.RESULTS_EXTRA);
        // The result carries the whole JSON text as the first detected barcode.
        assertEquals(qrCode("PICKED", "https://picked.example", CALLBACK), result.getDetectedBarcodes()[0].getText());
    }

    @Test
    public void renamesAServerInItsDetailsAndShowsItsQrCode() throws Exception {
        Server first = server("FIRST", "https://first.example");
        saveInTable(first);
        ServerSettingsActivity activity = start();
        // Counted before the details open, to compare with the count after returning to the list.
        int observers = observers(list(activity).getAdapter());
        contextMenu(activity, 0, R.id.server_details);
        ImageView qrCode = activity.findViewById(R.id.qr_code);
        // The details image must decode back to exactly the server's QR code string.
        assertEquals(first.getQRCodeString(), decode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));

        ((TextView) activity.findViewById(R.id.server_name)).setText("Renamed");
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> list(activity) != null && names(activity).equals(List.of("Renamed")));
        // the list's adapter, kept while the details showed, observes the new list alone
        assertEquals(observers, observers(list(activity).getAdapter()));
        // After a singleton reset, a fresh screen reads the new name from the database rather than
        // from memory.
        TestSupport.resetSingletons();
        assertEquals(List.of("Renamed"), names(start()));
    }

    @Test
    public void aNewUrlOfTheCurrentServerIsTheOneTheAppSignsInAt() throws Exception {
        Server first = server("FIRST", "https://first.example");
        saveInTable(first);
        // Also storing FIRST in the preferences makes it the current server, the case where a URL
        // edit must reach the sign-in address.
        SettingsUtil.setServerDataInPreferences(app, first);
        ServerSettingsActivity activity = start();
        contextMenu(activity, 0, R.id.server_details);

        ((TextView) activity.findViewById(R.id.server_url)).setText("https://sso2.example/FIRST");
        shadowOf(activity).clickMenuItem(R.id.save);

        waitFor(() -> list(activity) != null && "https://sso2.example/FIRST".equals(servers(activity).get(0).getURL()));
        // The saved URL lands in SharedValues' authorization base URL, not only in the list row.
        assertEquals("https://sso2.example/FIRST", SharedValues.getInstance(app).getBaseURL_authorization());
        TestSupport.resetSingletons();
        assertEquals("https://sso2.example/FIRST", servers(start()).get(0).getURL());
    }

    @Test
    public void keepsAServerWhoseNewNameIsEmpty() throws Exception {
        saveInTable(server("FIRST", "https://first.example"));
        ServerSettingsActivity activity = start();
        contextMenu(activity, 0, R.id.server_details);
        TextView name = activity.findViewById(R.id.server_name);
        // Two spaces must count as an empty name, so the value is checked after trimming.
        name.setText("  ");
        shadowOf(activity).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();

        // A TextInputLayout wraps its text field in an inner frame, so the layout sits two parents
        // up.
        TextInputLayout nameLayout = (TextInputLayout) name.getParent().getParent();
        assertEquals(app.getString(R.string.error_field_cannot_be_empty), nameLayout.getError().toString());
        // The details stay open and the name is unchanged in the database afterwards.
        assertTrue(activity.findViewById(R.id.qr_code).isShown());
        TestSupport.resetSingletons();
        assertEquals(List.of("FIRST"), names(start()));
    }

    @Test
    public void testsTheConnectionToTheServer() throws Exception {
        // The gateway address comes from ServerReplacementProcess, so the test reaches a real
        // answer.
        saveInTable(server("STUB", ServerReplacementProcess.get().gateway()));
        ServerSettingsActivity activity = start();
        contextMenu(activity, 0, R.id.server_details);
        activity.findViewById(R.id.test_connection_button).performClick();
        TextView success = activity.findViewById(R.id.testing_success_text);
        waitFor(success::isShown);
        assertEquals(app.getString(R.string.server_connection_ok), success.getText().toString());
        assertFalse(activity.findViewById(R.id.testing_error_text).isShown());
    }

    @Test
    public void aConnectionTestToAnAddressThatIsNoGatewayEndsInAnError() throws Exception {
        ServerReplacementProcess stub = ServerReplacementProcess.get();
        stub.pointAppAt(app);
        // signed in, the server answers a missing service (404) and a service without a version (200)
        saveInTable(server("MISSING", stub.gateway() + "/SRSTUB/missing"),
                server("USER", stub.gateway() + "/SRSTUB/Mingle/SocialService.Svc/User/Detail"));
        // Each pass starts a fresh screen and opens one of the two servers, so both answers must
        // show the same error text.
        for (int row = 0; row < 2; row++) {
            ServerSettingsActivity activity = start();
            contextMenu(activity, row, R.id.server_details);
            activity.findViewById(R.id.test_connection_button).performClick();
            TextView error = activity.findViewById(R.id.testing_error_text);
            waitFor(error::isShown);
            assertEquals(app.getString(R.string.serverError), error.getText().toString());
        }
    }

    @Test
    public void deletesAServerFromItsMenuAndUndoes() throws Exception {
        Server first = server("FIRST", "https://first.example"), second = server("SECOND", "https://second.example");
        saveInTable(first, second);
        ServerSettingsActivity activity = start();
        // Deleting takes the server out of the table at once, before any undo.
        contextMenu(activity, 0, R.id.server_delete);
        waitFor(() -> names(activity).equals(List.of("SECOND")));
        assertFalse(SRDBOperations.getInstance(app).isServerPresent(first));

        // The snackbar's action is the undo; it restores both the row and the table entry.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> names(activity).equals(List.of("FIRST", "SECOND")));
        waitFor(() -> SRDBOperations.getInstance(app).isServerPresent(first));
    }

    @Test
    public void undoBringsBackBothServersDeletedTogether() throws Exception {
        Server first = server("FIRST", "https://first.example"), second = server("SECOND", "https://second.example"),
                third = server("THIRD", "https://third.example");
        saveInTable(first, second, third);
        ServerSettingsActivity activity = start();
        ((ViewGroup) row(activity, 0)).getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) row(activity, 2)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The action mode's delete button is searched for in the view tree because it has no
        // direct lookup.
        actionModeItem(activity, R.id.delete_servers).performClick();
        waitFor(() -> names(activity).equals(List.of("SECOND")));

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> names(activity).equals(List.of("FIRST", "SECOND", "THIRD")));
        waitFor(() -> SRDBOperations.getInstance(app).isServerPresent(first)
                && SRDBOperations.getInstance(app).isServerPresent(third));
    }

    @Test
    public void sharesAServerAsAQrCodePicture() throws Exception {
        Server first = server("FIRST", "https://first.example");
        saveInTable(first);
        ServerSettingsActivity activity = start();
        contextMenu(activity, 0, R.id.server_share);
        // The share picture is written asynchronously, so the test waits for the chooser to start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority must equal the file provider's class name.
        assertEquals(CUIServerSettingsFileProvider.class.getName(), picture.getAuthority());
        File shared = File.createTempFile("shared-qr", ".png");
        shared.deleteOnExit();
        // The content URI is copied to a file so BitmapFactory can decode it.
        try (InputStream in = app.getContentResolver().openInputStream(picture)) {
            Files.copy(in, shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals(first.getQRCodeString(), decode(BitmapFactory.decodeFile(shared.getPath())));

        // deleted, the server comes back from its shared picture through the add button's scanner
        contextMenu(activity, 0, R.id.server_delete);
        waitFor(() -> names(activity).isEmpty() && !SRDBOperations.getInstance(app).isServerPresent(first));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the undo offer runs out
        // The shared PNG is fed to the add button's scanner, so the saved server is rebuilt from
        // the picture alone.
        accept(activity, scan(activity, shared));
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> list(activity) != null && names(activity).equals(List.of("FIRST")));
        Server added = (Server) servers(activity).get(0);
        assertEquals(first.getQRCodeString(), added.getQRCodeString());
        // The gateway and client ID come from the picture's JSON: tenant FIRST gives
        // "client-FIRST".
        assertEquals("https://first.example", added.baseUrlIonGateway);
        assertEquals("client-FIRST", added.clientID);
    }

    // ---- helpers

    /** Starts the scanner through the add button, its camera seeing the given QR code. */
    private ServerSettingsScanQRCodeActivity scan(ServerSettingsActivity activity, String qrCode) throws Exception {
        // Draws the code first and then follows the picture path below.
        return scan(activity, qrPicture(qrCode));
    }

    /** Starts the scanner through the add button, its camera seeing the given picture. */
    private ServerSettingsScanQRCodeActivity scan(ServerSettingsActivity activity, File picture) {
        // Camera access needs all three: the picture path, the camera permission and a device that
        // reports a camera.
        System.setProperty(PictureCamera.PICTURE_PROPERTY, picture.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        return startScanner(activity);
    }

    /** Waits for the scanner to accept its code and hands its result back, which opens the new server's details. */
    private static void accept(ServerSettingsActivity activity, ServerSettingsScanQRCodeActivity scanner) throws Exception {
        // A refused code never finishes the scanner, so this wait only succeeds for accepted
        // codes.
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result goes back under the scanner's own intent, matching the request the add button
        // made.
        shadowOf(activity).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The details view is ready once its test button exists.
        waitFor(() -> activity.findViewById(R.id.test_connection_button) != null);
    }

    /** Taps the add button (this app has no basic servers: it opens the scanner at once). */
    private static ServerSettingsScanQRCodeActivity startScanner(ServerSettingsActivity activity) {
        activity.findViewById(R.id.add_server).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the add button went straight to the scanner rather than another screen.
        assertEquals(ServerSettingsScanQRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServerSettingsScanQRCodeActivity.class, started.intent).setup().get();
    }

    private static long decodingThreads() {
        // Only threads with exactly this name are counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ZXing scanner background thread")).count();
    }

    /** The observers an adapter has: each list it is set on, and the fragment's own. */
    private static int observers(RecyclerView.Adapter<?> adapter) throws Exception {
        // Reads the adapter's private observer list by reflection, because the adapter offers no
        // public count.
        Field observable = RecyclerView.Adapter.class.getDeclaredField("mObservable");
        observable.setAccessible(true);
        Field observers = android.database.Observable.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        return ((List<?>) observers.get(observable.get(adapter))).size();
    }

    private static File qrPicture(String qrCode) throws Exception {
        File picture = File.createTempFile("server-qr", ".png");
        picture.deleteOnExit();
        // QRCodeWriter pads the code to the requested 400 by 400, which the fixed loop bounds rely
        // on.
        BitMatrix matrix = new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Reads ARGB pixels row by row, with the bitmap width as stride, for RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // ZXing throws if no QR code is found, so an unreadable picture fails the test instead of
        // giving null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** Taps a row's menu icon and the item of the menu it opens. */
    private static void contextMenu(ServerSettingsActivity activity, int position, int itemId) throws Exception {
        row(activity, position).findViewById(R.id.context_menu_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the chosen item rather than tapping a
        // popup view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        // Only the details item needs waiting for, until its QR view appears; for any other item
        // the condition is already true.
        waitFor(() -> itemId != R.id.server_details || activity.findViewById(R.id.qr_code) != null);
    }

    /** The view of an item of the action mode's bar. */
    private static View actionModeItem(ServerSettingsActivity activity, int itemId) {
        // Breadth-first search from the window's decor view, so the action bar's item views are
        // found wherever they are nested.
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == itemId) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        // Fails the test when the action mode is not showing the wanted item.
        throw new AssertionError("no action mode item " + itemId);
    }

    /** A server's QR code content, as the server's administrator hands it out. */
    static String qrCode(String tenant, String gateway, String callback) throws Exception {
        // Every server built here shares the same client name, secret and endpoint paths; only the
        // tenant, gateway and callback vary, and the tenant also sets "ci" and the "pu" address.
        return new JSONObject().put("cn", "Service Requests Android").put("ci", "client-" + tenant)
                .put("cs", "secret").put("iu", gateway).put("pu", "https://sso.example/" + tenant)
                .put("oa", "authorize").put("ot", "token").put("or", "revoke").put("ru", callback)
                .put("ti", tenant).put("ev", "prd").put("v", "1").toString();
    }

    private static Server server(String tenant, String gateway) throws Exception {
        // Parses through SettingsUtil, the same path the app uses for scanned codes, so test
        // servers match real ones.
        return SettingsUtil.parseJSONServerData(qrCode(tenant, gateway, CALLBACK));
    }

    private void saveInTable(Server... servers) throws Exception {
        SRDBOperations operations = SRDBOperations.getInstance(app);
        for (Server server : servers) {
            operations.saveServerDetails(server);
            // Each save is confirmed before the next, so the table's order follows the argument
            // order the list tests assert.
            waitFor(() -> operations.isServerPresent(server));
        }
    }

    private ServerSettingsActivity start() throws Exception {
        ServerSettingsActivity activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        // the servers loaded from the database, then shown, each in its row
        waitFor(() -> activity.getServerRepository().getServers().getValue() != null && list(activity).getAdapter() != null
                && servers(activity).equals(activity.getServerRepository().getServers().getValue())
                && list(activity).getAdapter().getItemCount() == list(activity).getChildCount());
        // Once the item count equals the child count, every row has a view holder, which row
        // relies on.
        return activity;
    }

    private static RecyclerView list(ServerSettingsActivity activity) {
        return activity.findViewById(R.id.server_list);
    }

    private static List<CUIIServer> servers(ServerSettingsActivity activity) {
        // The adapter's current list is what is shown, not necessarily what the repository holds.
        return ((CUIServerSettingsMainAdapter) list(activity).getAdapter()).getCurrentList();
    }

    private static List<String> names(ServerSettingsActivity activity) {
        List<String> names = new ArrayList<>();
        for (CUIIServer server : servers(activity)) names.add(server.getName());
        return names;
    }

    private static View row(ServerSettingsActivity activity, int position) {
        // Gives null when the position is not laid out, so it is used only after start's wait.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }
}
