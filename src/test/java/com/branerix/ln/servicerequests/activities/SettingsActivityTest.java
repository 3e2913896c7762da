/*
 * Drives the Settings screen end to end through AppRunner: each test signs in, opens Settings from
 * the home drawer, then taps rows, dialogs and switches as a user would. Results are checked in
 * SharedValues, in the screen's views, and in the intents handed back or sent out of the app. List
 * pickers such as the company and sold-to partner lists give their choice back through pick, which
 * waits for the result to reach the screen below. setUp resets the singletons before signing in,
 * so preferences and shared priorities one test leaves behind cannot satisfy the next.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertArrayEquals;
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
import android.util.Base64;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.adapters.PriorityMultiSelectAdapter;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.AppRunner;
import com.branerix.ln.servicerequests.utilities.LoggingUtilities;
import com.branerix.ln.servicerequests.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The settings jobs, from SettingsActivity as the drawer's Settings opens it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Read only after the reset and sign-in, so it is the instance the app under test writes to.
     */
    private SharedValues values;

    @Before
    public void setUp() throws Exception {
        // Resetting first means sign-in and every later read start from fresh singletons, not ones
        // an earlier test filled.
        TestSupport.resetSingletons();
        runner.signIn();
        values = SharedValues.getInstance(context);
    }

    /** Opens Settings from the home screen's drawer. */
    private SettingsActivity openSettings() {
        ((DrawerLayout) runner.top().findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        // The drawer is opened first so its Settings entry is shown before it is clicked.
        runner.click(R.id.nav_text_settings);
        // until waits for SettingsActivity to be on top and returns it.
        return runner.until(SettingsActivity.class);
    }

    /** Taps a row of the list screen on top, which hands it back to the screen below. */
    private <A extends Activity> A pick(Class<A> type, int row) {
        // Waits for the picker to be on top; the row is clicked with no view and id 0, since only
        // its position is read.
        A picker = runner.until(type);
        ((ListView) picker.findViewById(R.id.company_list)).performItemClick(null, row, 0);
        // A tap must finish the picker at once; step then runs the main looper so the result
        // reaches the screen below.
        assertTrue(picker.isFinishing());
        runner.step();
        return picker;
    }

    @Test
    public void aDifferentCompanyIsHandedBackAndTheHomeListReloadsForIt() throws Exception {
        // The signed-in user starts on company 100, so picking row 1, company 200, is a real
        // change.
        assertEquals("100", values.getCompany());
        SettingsActivity settings = openSettings();
        runner.click(R.id.settingsActivity_companyLayout);
        ListView list = runner.until(CompanyListActivity.class).findViewById(R.id.company_list);
        assertEquals(2, list.getCount());   // the server's logistic companies: 100 and 200
        assertEquals("200", ((Company) list.getItemAtPosition(1)).companyNumber);
        // Row 1 is company 200, the one checked just above.
        pick(CompanyListActivity.class, 1);

        // Settings finishes after the pick and hands the company on, so the home screen comes back
        // on top.
        runner.until(MainActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The chosen company travels back in the "company" extra of Settings' result.
        assertEquals("200", shadowOf(settings).getResultIntent().getStringExtra("company"));
        // the home list reloads for it
        runner.until("the company's requests", () -> runner.homeList().size() == 1
                && "SRV000104".equals(runner.homeList().get(0).getOrderID()));
    }

    @Test
    public void aPartnerSearchedAndPickedIsSaved() throws Exception {
        SettingsActivity settings = openSettings();
        // The sold-to row opens a dialog with a text field and a search button.
        settings.findViewById(R.id.settings_soldToBp_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.soldToBpEditField);
        View search = dialog.findViewById(R.id.imageButton_search_item);
        field.setText("ac");
        assertEquals(View.GONE, search.getVisibility());   // under 3 characters: no search offered
        field.setText("acm");
        assertEquals(View.VISIBLE, search.getVisibility());
        // Searching with "acm" opens the partner list with one match.
        search.performClick();

        assertEquals(1, ((ListView) runner.until(SoldToBPListActivity.class).findViewById(R.id.company_list)).getCount());
        pick(SoldToBPListActivity.class, 0);
        runner.until(SettingsActivity.class);

        // Picking a partner saves both its code and its description.
        assertEquals("C0001", values.getSoldToBP());
        assertEquals("Acme Industries", values.getSoldToBPDesc());
        // The row shows the code and the description joined by two spaces, a dash and two spaces.
        assertEquals("C0001  -  Acme Industries", ((TextView) settings.findViewById(R.id.settings_soldToBp_value_text)).getText().toString());

        // a code typed over it keeps no description of the partner picked before
        settings.findViewById(R.id.settings_soldToBp_layout).performClick();
        // The same row opens the dialog again, now read as an AlertDialog so its positive button
        // can be pressed.
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.soldToBpEditField)).setText("C0002");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // step lets the positive button's save reach SharedValues before it is read.
        runner.step();
        assertEquals("C0002", values.getSoldToBP());
        // The description is cleared to an empty string rather than left with the earlier
        // partner's name.
        assertEquals("", values.getSoldToBPDesc());
    }

    @Test
    public void debugLogOffWritesTheEncryptedLogAndMailsIt() throws Exception {
        // as on a device, the public folders are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Switching debug on asks for confirmation; only the positive button turns it on.
        SettingsActivity settings = openSettings();
        Switch debug = settings.findViewById(R.id.debugSwitch);
        debug.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runner.step();
        assertTrue(values.isDebugEnabled());
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "logcat.txt");
        // Any earlier log is removed, so the file read below can only be the one written when
        // debug is switched off.
        log.delete();

        // Turning debug off writes the log and starts the mail within this call, since the checks
        // follow without a step.
        debug.setChecked(false);

        assertFalse(values.isDebugEnabled());
        // EncryptionUtils' layout: IV length, IV, name length, name, wrapped key length, key, text + GCM tag
        ByteBuffer data = ByteBuffer.wrap(Base64.decode(new String(Files.readAllBytes(log.toPath())), Base64.NO_WRAP));
        // The first byte is the IV length, 12.
        assertEquals(12, data.get());
        // Position 13 skips the length byte and the 12 IV bytes.
        data.position(13);
        // One byte gives the length of the algorithm name that follows.
        byte[] name = new byte[data.get()];
        data.get(name);
        assertEquals("RSA/ECB/OAEPwithSHA-512andMGF1Padding", new String(name));
        assertEquals(256, data.getInt());   // an AES key wrapped by the 2048-bit RSA key
        // After the 256 key bytes only ciphertext and the 16-byte tag remain; GCM ciphertext is as
        // long as the text, so more than 16 + 24 = 40 bytes means the text is longer than the
        // 24-character line "SettingsActivity Created".
        data.position(data.position() + 256);
        assertTrue("the log the logcat stand-in printed is empty", data.remaining() > 16 + "SettingsActivity Created".length());

        // The intent that left the app is a chooser wrapping the send intent.
        Intent chooser = runner.outside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the mail app reads the log through the app's file provider
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.branerix.LN.ServiceRequests.provider", stream.getAuthority());
        // Without the read grant the mail app could not open the provider's URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back yields exactly the file's bytes, so it points at the log just
        // written.
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(log.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deletingTheDebugLogRemovesTheFileItsCreationWrote() {
        // createLogFile and deleteLogFile both work on logcat.txt in the public Documents folder.
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "logcat.txt");
        LoggingUtilities.createLogFile(context);
        assertTrue(log.exists());

        LoggingUtilities.deleteLogFile();

        assertFalse(log.exists());
    }

    @Test
    public void alertsAnalyticsAndQualityAreSaved() {
        // Starting with alerts on lets turning the switch off show that the change is saved.
        values.setShowChecked(true);
        SettingsActivity settings = openSettings();
        Switch alerts = settings.findViewById(R.id.confirmation_alerts_switch);
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        assertTrue(alerts.isChecked());
        alerts.setChecked(false);
        // The switch's listener saves at once, without a step.
        assertFalse(values.isShowChecked());

        // on since the consent screen's Continue
        assertTrue(analytics.isChecked());
        analytics.setChecked(false);
        // Switching analytics off saves false straight away and then shows a notice.
        assertFalse(values.isAnalyticsSet());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.analytics_change_msg), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // The notice is dismissed before the switch is turned on again.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        analytics.setChecked(true);
        assertTrue(values.isAnalyticsSet());

        settings.findViewById(R.id.cameraQualitySetupLayout).performClick();
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 of the quality list is saved as is and shown as the "high" label.
        qualities.performItemClick(null, 2, 0);
        assertEquals(2, values.getQualityPosition());
        assertEquals(context.getString(R.string.high), ((TextView) settings.findViewById(R.id.cqText)).getText().toString());
    }

    @Test
    public void aHighPriorityChosenIsSavedForTheHomeList() throws Exception {
        // The shared priority list is filled at sign-in.
        List<ServiceOrderPriority> shared = ApplicationProperties.getInstance(context).getPriorities();
        assertEquals(3, shared.size());   // High 1, Medium 2, Low 3
        shared.get(1).isChecked = true;   // as the urgency picker leaves the priority it showed chosen

        SettingsActivity settings = openSettings();
        runner.click(R.id.priorityDataSetup);
        PriorityDataSetupActivity setup = runner.until(PriorityDataSetupActivity.class);
        runner.click(R.id.hpSetUpLayout);
        PriorityMultiSelectionActivity select = runner.until(PriorityMultiSelectionActivity.class);
        ListView list = select.findViewById(R.id.priority_multi_list);
        assertEquals(3, list.getCount());
        // Row 0 of the full list is High.
        list.performItemClick(null, 0, 0);   // High
        // after a search, a tap marks the row shown
        ((android.widget.Filterable) list.getAdapter()).getFilter().filter("low");
        // Filtering runs off the calling thread, so the test waits for one row to remain.
        runner.until("the found row", () -> list.getAdapter().getCount() == 1);
        // Row 0 is now Low, so the tap is mapped to the row shown, not to row 0 of the full list.
        list.performItemClick(null, 0, 0);   // Low
        // Save closes the selection and returns to the setup screen.
        shadowOf(select).clickMenuItem(R.id.action_save);
        runner.until(PriorityDataSetupActivity.class);

        ArrayList<ServiceOrderPriority> high = Utils.getSelectedHighPriorities(context);
        // Medium, marked chosen on the shared list earlier, is not in the saved set, so that flag
        // is not carried into the selection.
        assertEquals(2, high.size());
        assertTrue(Utils.getSelectedHighMedPriority(high, 1));
        assertTrue(Utils.getSelectedHighMedPriority(high, 3));
        assertFalse(Utils.getSelectedHighMedPriority(high, 2));
        // The setup row lists the chosen descriptions joined by a comma, in list order.
        assertEquals("High,Low", ((TextView) setup.findViewById(R.id.hpText)).getText().toString());

        // back on the home screen, the rows of those priorities show the high priority icon
        setup.onBackPressed();
        runner.until(SettingsActivity.class).onBackPressed();
        runner.until(MainActivity.class);
        ListView rows = runner.top().findViewById(R.id.mainActivity_listView_serviceOrdersList);
        runner.until("the high priority icon on the rows of priority 1 and 3, none on 2", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                String priority = ((ServiceOrder) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).getActivityLines().get(0).getPriority();
                Drawable icon = ((ImageView) rows.getChildAt(i).findViewById(R.id.listItem_imageView_image)).getDrawable();
                // A row of priority 2 expects no icon (0), every other row the high priority
                // drawable; icons are compared by the resource id they were made from, with 0 when
                // there is none.
                if (("2".equals(priority) ? 0 : R.drawable.high_priority) != (icon == null ? 0 : shadowOf(icon).getCreatedFromResId())) return false;
            }
            // An empty list would pass the loop without a check, so at least one row is required.
            return rows.getChildCount() > 0;
        });
    }

    @Test
    public void prioritySearchPassesOverAPriorityWithoutDescription() {
        // One priority has no description, and the adapter is made for the high priority choice.
        PriorityMultiSelectAdapter adapter = new PriorityMultiSelectAdapter(new ArrayList<>(List.of(
                new ServiceOrderPriority(1, "High"), new ServiceOrderPriority(4, null))), PriorityEnum.HIGH);

        // "hi" finds "High", so the search ignores case.
        adapter.getFilter().filter("hi");

        runner.until("the found row", () -> adapter.getCount() == 1);
        // The row without description is skipped instead of breaking the search.
        assertEquals("High", adapter.getItem(0).getPriorityDescription());
    }

    @Test
    public void analyticsForcedByManagedConfigurationCannotBeSwitched() {
        SettingsActivity settings = openSettings();
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        // With no managed configuration the user can switch analytics.
        assertTrue(analytics.isEnabled());
        analytics.setChecked(false);
        assertFalse(values.isAnalyticsSet());

        // the managed configuration changes while Settings shows; the system tells the app in the foreground
        Bundle restrictions = new Bundle();
        restrictions.putBoolean(ManageConfigurations.KEY_FORCE_ANALYTICS, true);
        // The configuration is set on the RestrictionsManager, then the change is broadcast as the
        // system would.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // step lets the receiver handle the broadcast.
        runner.step();

        assertTrue(analytics.isChecked());
        assertFalse(analytics.isEnabled());
        // The forced value is on, locked and saved.
        assertTrue(values.isAnalyticsSet());
    }
}
