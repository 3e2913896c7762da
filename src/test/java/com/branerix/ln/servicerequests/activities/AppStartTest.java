/*
 * Robolectric tests that launch the app through AppRunner and follow it from start-up to the home
 * list. The server data read from server-qr.json is what the tests compare against or alter. setUp
 * first clears the app's singletons with TestSupport.resetSingletons, so each launch starts
 * without state from an earlier test, and then builds a fresh AppRunner. A test gets its server in
 * one of four ways: the camera reads a QR picture, managed app restrictions supply it,
 * AppRunner.signIn runs, or altered server data is written to preferences to make sign-in fail.
 * Most tests then wait for the home list through listed.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.AppRunner;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.camera.PictureCamera;

/** The app as it starts itself, against the running server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The order ids expected at the end of the home list for the seeded month, in the order the
     * list shows them. PREVIOUS_MONTH is what one tap on the previous-month button should show.
     */
    private static final List<String> SEEDED_MONTH = Arrays.asList("SRV000103", "SRV000102", "SRV000101");
    private static final List<String> PREVIOUS_MONTH = Arrays.asList("SRV000092", "SRV000091");

    private final Application app = RuntimeEnvironment.getApplication();
    private AppRunner runner;
    private Server server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ServerReplacementProcess.get();
        // ServerReplacementProcess.get() runs before this JSON is read. The parsed Server is
        // compared with stored settings and, in the failure tests, altered before it is written
        // back to preferences.
        server = SettingsUtil.parseJSONServerData(new String(Files.readAllBytes(
                Paths.get("target", "server-replacement-test", "server-qr.json"))));
        runner = new AppRunner();
    }

    /** The order ids the home list shows once they end with these (requests other tests created this month come first). */
    private List<String> listed(List<String> expected) {
        return runner.until("the requests " + expected, () -> {
            List<String> ids = new ArrayList<>();
            for (ServiceOrder order : runner.homeList()) ids.add(order.getOrderID());
            // Matches a suffix, not the whole list. With ids [X, SRV000103, SRV000102, SRV000101]
            // and SEEDED_MONTH, 4 >= 3 and subList(1, 4) equals the expected three, so the whole
            // list is returned. Null means the suffix is not there yet.
            return ids.size() >= expected.size() && ids.subList(ids.size() - expected.size(), ids.size()).equals(expected) ? ids : null;
        });
    }

    @Test
    public void theFirstStartSetsUpTheServerByItsQrCodeAndListsTheMonth() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Points PictureCamera.PICTURE_PROPERTY at the server's QR picture. As a system property
        // it outlives the test, which is why the finally block clears it.
        System.setProperty(PictureCamera.PICTURE_PROPERTY, Paths.get("target", "server-replacement-test", "server-qr.png").toString());
        try {
            runner.launch();
            // With no server stored, the launch is expected to pass through
            // SdkConfigurationActivity before it reaches the analytics screen.
            runner.until(SdkConfigurationActivity.class);
            runner.until(CUIAnalyticsActivity.class);
            runner.click(app.getString(R.string.cui_analytics_continue));
            listed(SEEDED_MONTH);
            assertEquals(server.baseUrlIonGateway, SharedValues.getInstance(app).getBaseURLIONGateWay());
        } finally {
            System.clearProperty(PictureCamera.PICTURE_PROPERTY);
        }
    }

    @Test
    public void managedRestrictionsMakeTheManagedServerCurrent() throws Exception {
        Bundle restrictions = new Bundle();
        restrictions.putString(ManageConfigurations.KEY_CLIENT_ID, server.clientID);
        restrictions.putString(ManageConfigurations.KEY_CLIENT_SECRET, server.clientSecret);
        restrictions.putString(ManageConfigurations.KEY_BASE_URL_ION_GATEWAY, server.baseUrlIonGateway);
        restrictions.putString(ManageConfigurations.KEY_BASE_URL_AUTHORIZATION, server.baseUrlAuthorization);
        restrictions.putString(ManageConfigurations.KEY_AUTH_PATH, server.authorizationPath);
        restrictions.putString(ManageConfigurations.KEY_TENANT, server.tenantId);
        restrictions.putString(ManageConfigurations.KEY_ENVIRONMENT_VARIABLE, server.environmentVariable);
        // Every server field goes into the app restrictions that the RestrictionsManager returns,
        // so no QR scan or stored preference supplies the server here.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        runner.launch();
        runner.until(CUIAnalyticsActivity.class);
        SharedValues values = SharedValues.getInstance(app);
        // Before the analytics screen is passed, the stored server must already be flagged as MDM
        // and carry the restricted gateway URL.
        assertTrue(values.isMDMServer());
        assertEquals(server.baseUrlIonGateway, values.getBaseURLIONGateWay());
        runner.click(app.getString(R.string.cui_analytics_continue));
        listed(SEEDED_MONTH);
    }

    @Test
    public void previousAndNextMonthListOtherRequests() throws Exception {
        runner.signIn();
        listed(SEEDED_MONTH);
        // Previous and then next returns to the seeded month. One more next then reaches a month
        // with no requests.
        runner.click(R.id.mainActivity_imageButton_previousMonth);
        listed(PREVIOUS_MONTH);
        runner.click(R.id.mainActivity_imageButton_nextMonth);
        listed(SEEDED_MONTH);
        runner.click(R.id.mainActivity_imageButton_nextMonth);
        runner.until("no requests", () -> runner.top().findViewById(R.id.mainActivity_textView_noRequests).getVisibility() == View.VISIBLE);
        // An empty month shows the no-requests text and hides the list view, rather than showing
        // an empty list.
        assertEquals(View.GONE, runner.top().findViewById(R.id.mainActivity_listView_serviceOrdersList).getVisibility());
    }

    @Test
    public void signOutReturnsToTheSplashScreen() throws Exception {
        runner.signIn();
        listed(SEEDED_MONTH);
        runner.click(R.id.nav_text_signout);
        runner.until(SplashActivity.class);
        assertTrue(TextUtils.isEmpty(SharedValues.getInstance(app).getAccessToken()));
        // it waits for the user, who signs in again
        for (int i = 0; i < 10; i++) runner.step();
        // Ten steps with no input give any automatic sign-in time to move on, yet the top must
        // still be the splash screen.
        assertTrue(runner.top() instanceof SplashActivity);
        runner.click(app.getString(R.string.splash_sign_in));
        runner.until(MainActivity.class);
        listed(SEEDED_MONTH);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheListLoads() throws Exception {
        runner.signIn();
        listed(SEEDED_MONTH);
        SharedValues values = SharedValues.getInstance(app);
        String expired = "standin.1.expired";
        // Replaces the access token with one the test treats as expired but keeps the refresh
        // token. Loading the previous month must then refresh it, so the stored token ends up
        // different.
        values.saveToken(expired, values.getRefreshToken(), "Bearer");
        runner.click(R.id.mainActivity_imageButton_previousMonth);
        listed(PREVIOUS_MONTH);
        assertNotEquals(expired, values.getAccessToken());
    }

    @Test
    public void aFailedSignInStaysOnTheSplashScreenWithItsMessage() throws Exception {
        // An empty client secret is stored before launch, so sign-in stops on the splash screen
        // with its message instead of moving on.
        server.clientSecret = "";
        SettingsUtil.setServerDataInPreferences(app, server);
        runner.launch();
        TextView message = runner.until("a message", () -> {
            TextView text = runner.top().findViewById(R.id.splash_message);
            return text.length() > 0 ? text : null;
        });
        assertEquals("The server's sign-in configuration is incomplete.", message.getText().toString());
        assertTrue(runner.top() instanceof SplashActivity);
    }

    @Test
    public void aUserInfoErrorShowsTheServersMessageAndReturnsToSignIn() throws Exception {
        // A tenant the user is not registered in makes the user-info call fail. The server's own
        // message is expected in an AlertDialog shown over MainActivity.
        server.tenantId = "OTHER";
        SettingsUtil.setServerDataInPreferences(app, server);
        runner.launch();
        AlertDialog alert = runner.until("the server's message", () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowAlertDialog.getLatestDialog() : null);
        assertEquals("User jdoe is not registered in tenant OTHER.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // the drawer's Settings, with no home screen loaded, does nothing
        runner.click(R.id.nav_text_settings);
        assertTrue(runner.top() instanceof MainActivity);
        // Confirming the dialog takes the app back to the splash screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.until(SplashActivity.class);
    }
}
