package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.mdm.MDMConfigReceiver;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;
import com.branerix.ln.servicerequests.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings jobs, from SettingsActivity as the drawer's Settings opens it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context context;
    private SharedValues values;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        ServerReplacementProcess.get().pointAppAt(context);
        values = SharedValues.getInstance(context);
        // the app state behind the drawer: the home list loaded once, as HomeFragment loads it
        // (the company and the priorities come with it)
        ApplicationProperties.getInstance(context).setInitialCall(true);
        loadHomeList();
    }

    private ArrayList<ServiceOrder> loadHomeList() throws Exception {
        String[] body = new String[1];
        new NetworkAdapter(context).apiRequest("newget", XMLParser.getInstance(context).getOrderRequestBody(), new OnNetworkResponse() {
            public void onResponseCallback(ResponseData responseData) { body[0] = responseData.getResponseData(); }
            public void onErrorCallback() { body[0] = ""; }
            public void onAuthorizationFailedCallback() { body[0] = ""; }
            public void onNullResponse() { body[0] = ""; }
        });
        waitFor(() -> body[0] != null);
        ArrayList<ServiceOrder> orders = XMLParser.getInstance(context).getServiceOrders(body[0]);
        ApplicationProperties.getInstance(context).setInitialCall(false);
        return orders;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens Settings as the drawer's Settings does (HomeFragment.openSettings: a plain intent, for result 112). */
    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
    }

    /** The activity the screen started for result, built and shown. */
    private <T extends Activity> T startedForResult(Activity from, Class<T> type, int requestCode) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Taps a row, then hands the picker's result back to the screen that asked for it. */
    private void pick(Activity picker, ListView list, int row, Activity caller, int requestCode) {
        list.performItemClick(null, row, 0);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aDifferentCompanyIsHandedBackAndTheHomeListReloadsForIt() throws Exception {
        assertEquals("100", values.getCompany());
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settingsActivity_companyLayout).performClick();
        CompanyListActivity companies = startedForResult(settings, CompanyListActivity.class, 666);
        ListView list = companies.findViewById(R.id.company_list);
        assertEquals(2, list.getCount());   // the server's logistic companies: 100 and 200
        assertEquals("200", ((com.branerix.ln.servicerequests.datamodels.Company) list.getItemAtPosition(1)).companyNumber);
        pick(companies, list, 1, settings, 666);

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        String company = shadowOf(settings).getResultIntent().getStringExtra("company");
        assertEquals("200", company);
        // what HomeFragment does with it
        ApplicationProperties.getInstance(context).setInitialCall(true);
        ApplicationProperties.getInstance(context).setCompanyFromSettings(company);
        ArrayList<ServiceOrder> orders = loadHomeList();
        assertEquals(1, orders.size());
        assertEquals("SRV000104", orders.get(0).getOrderID());
    }

    @Test
    public void aPartnerSearchedAndPickedIsSaved() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_soldToBp_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.soldToBpEditField);
        View search = dialog.findViewById(R.id.imageButton_search_item);
        field.setText("ac");
        assertEquals(View.GONE, search.getVisibility());   // under 3 characters: no search offered
        field.setText("acm");
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();

        SoldToBPListActivity partners = startedForResult(settings, SoldToBPListActivity.class, 999);
        ListView list = partners.findViewById(R.id.company_list);
        assertEquals(1, list.getCount());
        pick(partners, list, 0, settings, 999);

        assertEquals("C0001", values.getSoldToBP());
        assertEquals("Acme Industries", values.getSoldToBPDesc());
        assertEquals("C0001  -  Acme Industries", ((TextView) settings.findViewById(R.id.settings_soldToBp_value_text)).getText().toString());
    }

    @Test
    public void debugLogOffWritesTheEncryptedLogAndMailsIt() throws Exception {
        SettingsActivity settings = openSettings();
        Switch debug = settings.findViewById(R.id.debugSwitch);
        debug.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(values.isDebugEnabled());
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "logcat.txt");
        log.delete();

        debug.setChecked(false);

        assertFalse(values.isDebugEnabled());
        // EncryptionUtils' layout: IV length, IV, name length, name, wrapped key length, key, text + GCM tag
        ByteBuffer data = ByteBuffer.wrap(Base64.decode(new String(Files.readAllBytes(log.toPath())), Base64.NO_WRAP));
        assertEquals(12, data.get());
        data.position(13);
        byte[] name = new byte[data.get()];
        data.get(name);
        assertEquals("RSA/ECB/OAEPwithSHA-512andMGF1Padding", new String(name));
        assertEquals(256, data.getInt());   // an AES key wrapped by the 2048-bit RSA key
        data.position(data.position() + 256);
        assertTrue("the log the logcat stand-in printed is empty", data.remaining() > 16 + "SettingsActivity Created".length());

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(log.getAbsolutePath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void alertsAnalyticsAndQualityAreSaved() {
        values.setShowChecked(true);
        SettingsActivity settings = openSettings();
        Switch alerts = settings.findViewById(R.id.confirmation_alerts_switch);
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        assertTrue(alerts.isChecked());
        alerts.setChecked(false);
        assertFalse(values.isShowChecked());

        analytics.setChecked(true);
        assertTrue(values.isAnalyticsSet());
        analytics.setChecked(false);
        assertFalse(values.isAnalyticsSet());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.analytics_change_msg), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        settings.findViewById(R.id.cameraQualitySetupLayout).performClick();
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        qualities.performItemClick(null, 2, 0);
        assertEquals(2, values.getQualityPosition());
        assertEquals(context.getString(R.string.high), ((TextView) settings.findViewById(R.id.cqText)).getText().toString());
    }

    @Test
    public void aHighPriorityChosenIsSavedForTheHomeList() throws Exception {
        List<ServiceOrderPriority> shared = ApplicationProperties.getInstance(context).getPriorities();
        assertEquals(3, shared.size());   // High 1, Medium 2, Low 3
        shared.get(1).isChecked = true;   // as the urgency picker leaves the priority it showed chosen

        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.priorityDataSetup).performClick();
        Intent setupIntent = shadowOf(settings).getNextStartedActivity();
        PriorityDataSetupActivity setup = Robolectric.buildActivity(PriorityDataSetupActivity.class, setupIntent).setup().get();
        setup.findViewById(R.id.hpSetUpLayout).performClick();
        PriorityMultiSelectionActivity select = startedForResult(setup, PriorityMultiSelectionActivity.class, 896);
        ListView list = select.findViewById(R.id.priority_multi_list);
        assertEquals(3, list.getCount());
        list.performItemClick(null, 0, 0);   // High
        // after a search, a tap marks the row shown
        ((android.widget.Filterable) list.getAdapter()).getFilter().filter("low");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);   // Low
        shadowOf(select).clickMenuItem(R.id.action_save);
        shadowOf(setup).receiveResult(new Intent(setup, PriorityMultiSelectionActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ArrayList<ServiceOrderPriority> high = Utils.getSelectedHighPriorities(context);
        assertEquals(2, high.size());
        assertTrue(Utils.getSelectedHighMedPriority(high, 1));
        assertTrue(Utils.getSelectedHighMedPriority(high, 3));
        assertFalse(Utils.getSelectedHighMedPriority(high, 2));
        assertEquals("High,Low", ((TextView) setup.findViewById(R.id.hpText)).getText().toString());
    }

    @Test
    public void analyticsForcedByManagedConfigurationCannotBeSwitched() {
        SettingsActivity settings = openSettings();
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        assertFalse(analytics.isChecked());
        assertTrue(analytics.isEnabled());

        // the managed configuration changes while Settings shows
        Bundle restrictions = new Bundle();
        restrictions.putBoolean(ManageConfigurations.KEY_FORCE_ANALYTICS, true);
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        // as the system delivers the change to the receiver SRApplication registers in the foreground
        new MDMConfigReceiver().onReceive(context, new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

        assertTrue(analytics.isChecked());
        assertFalse(analytics.isEnabled());
        assertTrue(values.isAnalyticsSet());
    }
}
