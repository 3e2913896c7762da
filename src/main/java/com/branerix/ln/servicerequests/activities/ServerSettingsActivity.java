package com.branerix.ln.servicerequests.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcode;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.serversettings.CUIServerSettingsActivity;
import com.branerix.android.commonui.serversettings.CUIServerSettingsMainFragment;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.mdm.MDMUtils;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;
import com.branerix.ln.servicerequests.utilities.Utils;
import com.branerix.ln.servicerequests.viewmodels.ServerSettingsViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the configured servers and lets the user test, add and remove them.
 */
public class ServerSettingsActivity extends CUIServerSettingsActivity implements ManageConfigurations.OnFetchServer {

    /**
     * ServerSettingsViewModel
     */
    private ServerSettingsViewModel mServerSettingsViewModel;

    /**
     * Callback of the running connection test; null once the test is cancelled
     */
    private Function1<? super String, Unit> mErrorCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("ServerSettingsActivity Created");
        setAddButtonVisibility();
        mServerSettingsViewModel = ViewModelProviders.of(this).get(ServerSettingsViewModel.class);
        mServerSettingsViewModel.fetchServersFromDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAddButtonVisibility();
    }

    /**
     * On work profile apps, shows or hides the + floating button depending on whether
     * a custom server list is allowed
     */
    public void setAddButtonVisibility() {

        SharedValues sharedValues = SharedValues.getInstance(this);

        // Outside a work profile app, the button is left as the base class sets it.
        if (MDMUtils.isWorkProfileApp(this)) {
            FloatingActionButton addButton = findViewById(R.id.add_server);
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                // The main list fragment sits in the child manager of a top-level fragment, so
                // both levels are searched. The button changes only while that fragment is
                // attached.
                for (Fragment childFragment : fragment.getChildFragmentManager().getFragments()) {
                    if (childFragment instanceof CUIServerSettingsMainFragment) {
                        if (!sharedValues.isAllowCustomServerList()) {
                            addButton.hide();
                        } else {
                            addButton.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Applies the custom-server rule again once the action mode closes.
        setAddButtonVisibility();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu refresh, so the button state follows the current screen.
        setAddButtonVisibility();
        // Reordering is never offered here. The null check covers menus without this item.
        MenuItem reOrderItem = menu.findItem(R.id.reorder_mode);
        if (reOrderItem != null) {
            reOrderItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the activity, and the base class still receives the event.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the running connection test so that its result is ignored
     */
    @Override
    public void cancelConnectionTesting() {
        mErrorCallback = null;
    }

    /**
     * Parse JSON Data from QR code respond
     *
     * @param cuiBarcodeDecodingResult scanned barcodes whose first text holds the server data
     * @return CUI Server
     */
    @Override
    public CUIIServer createServerFromQRCode(final CUIBarcodeDecodingResult cuiBarcodeDecodingResult) {
        final CUIBarcode[] barcodes = cuiBarcodeDecodingResult.getDetectedBarcodes();
        // Precondition: at least one barcode. Only the first one's text is parsed. An empty array
        // throws.
        String barcodesValue = barcodes[0].getText();
        return SettingsUtil.parseJSONServerData(barcodesValue);
    }

    /**
     * Returns the server repository held by the view model
     *
     * @return the CUIIServerSettingsRepository (servers database)
     */
    @Override
    public CUIIServerSettingsRepository getServerRepository() {
        return mServerSettingsViewModel.getServerSettingsRepository();
    }

    /**
     * Server settings configuration using the QR code scanner activity of this app
     *
     * @return CUIServerSettingsConfiguration
     */
    @Override
    public CUIServerSettingsConfiguration getSeverSettingsConfiguration() {
        return new CUIServerSettingsConfiguration(ServerSettingsScanQRCodeActivity.class, false, false, true, true);
    }

    /**
     * Tests the connection to the ION gateway of the given server
     *
     * @param cuiIServer server to test
     * @param cuiServerData contains modifications done to the given server
     * @param errorCallback invoked with null on success or with an error message on failure
     */
    @Override
    public void testConnectionOfServerWithModifications(final CUIIServer cuiIServer, final CUIServerData cuiServerData, Function1<? super String, Unit> errorCallback) {
        // Precondition: the repository only holds Server instances. Any other CUIIServer throws
        // ClassCastException here.
        Server server = (Server) cuiIServer;
        if (server != null) {
            // Kept in a field rather than captured, so that cancelConnectionTesting can stop the
            // result from reaching the caller.
            this.mErrorCallback = errorCallback;
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            final String apiUrl = server.baseUrlIonGateway;
            networkAdapter.apiRequest("get", apiUrl, new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData responseData) {
                    String versionNumber = "";
                    if (responseData != null) {
                        if (responseData.getResponseData() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData.getResponseData());
                                versionNumber = jsonObject.getString("versionNumber");
                                // Runs after the server replies, so mErrorCallback is read at that
                                // moment: a test cancelled in the meantime is dropped, and a test
                                // started in the meantime gets this reply. A body without
                                // "versionNumber" throws JSONException, reported as a server error.
                                if (mErrorCallback != null) {
                                    if (versionNumber != null) {
                                        mErrorCallback.invoke(null);
                                    } else {
                                        mErrorCallback.invoke(getString(R.string.serverError));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mErrorCallback != null) {
                                    mErrorCallback.invoke(getString(R.string.serverError));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAuthorizationFailedCallback() {
                    // callback error received from server
                    if (mErrorCallback != null) {
                        mErrorCallback.invoke(getString(R.string.serverError));
                    }
                }

                @Override
                public void onErrorCallback() {
                    // A failed request is reported as a network error when the device has no
                    // network, and as a server error otherwise.
                    if (mErrorCallback != null) {
                        mErrorCallback.invoke(getString(Utils.isNetworkAvailable(ServerSettingsActivity.this) ? R.string.serverError : R.string.networkConnectionError));
                    }
                }

                @Override
                public void onNullResponse() {
                    // callback error data retrieved is null
                    if (mErrorCallback != null) {
                        mErrorCallback.invoke(getString(R.string.serverNotFound));
                    }
                }
            });
        } else {
            // A null server gets its error at once through the parameter, so cancelling has no
            // effect on it.
            errorCallback.invoke(getString(R.string.serverError));
        }
    }

    /**
     * Nothing else needs clearing when a server is deleted
     *
     * @param cuiIServer the deleted server
     */
    @Override
    public void clearData(CUIIServer cuiIServer) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching between light and dark recreates the activity so that themed resources reload.
        // Other configuration changes are left to the base class.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
        }
    }

    @Override
    public void fetchServers() {
        // Can be called before onCreate has set the view model. It does nothing then.
        if (mServerSettingsViewModel != null) {
            // Cleared before reloading, so the list shows only what the database now holds.
            mServerSettingsViewModel.resetServersData();
            mServerSettingsViewModel.fetchServersFromDB();
        }
    }

    @Override
    public void checkAddButtonVisibility() {
        setAddButtonVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Servers are reloaded after any returning activity, whatever the request or result code.
        fetchServers();
    }
}
