/*
 * Reads the managed restrictions from RestrictionsManager, writes the flags into SharedValues,
 * stores a managed server when both of its base URLs are given, and then refreshes whatever screen
 * SRApplication reports as current. MDMConfigReceiver calls it when the restrictions change, and
 * SplashActivity relies on it having run as the app came to the foreground. Preferences and the
 * database are written before any screen is notified, so the screen reloads data that already
 * holds the new values.
 */
package com.branerix.ln.servicerequests.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.branerix.ln.servicerequests.activities.SRApplication;
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;
import com.branerix.ln.servicerequests.utilities.Utils;

/**
 * Applies the app's managed restrictions (res/xml/app_restrictions.xml): a managed server, saved as
 * an MDM server and made the current one, whether custom servers may be added, and forced
 * analytics. The screen on top is then told through the interfaces below.
 */
public class ManageConfigurations {

    // The restriction keys, named after the SharedValues fields they fill.
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_CLIENT_SECRET = "clientSecret";
    public static final String KEY_BASE_URL_ION_GATEWAY = "baseUrlIonGateway";
    public static final String KEY_BASE_URL_AUTHORIZATION = "baseUrlAuthorization";
    public static final String KEY_AUTH_PATH = "authPath";
    public static final String KEY_TOKEN_PATH = "tokenPath";
    public static final String KEY_REVOKE_PATH = "revokePath";
    public static final String KEY_CALLBACK_URL = "callbackUrl";
    public static final String KEY_TENANT = "tenant";
    public static final String KEY_ENVIRONMENT_VARIABLE = "environmentVariable";
    public static final String KEY_SCOPES = "scopes";
    public static final String KEY_ALLOW_CUSTOM_SERVER_LIST = "allowCustomServerList";
    public static final String KEY_FORCE_ANALYTICS = "forceAnalytics";

    /**
     * A screen that lists the servers.
     */
    public interface OnFetchServer {
        void fetchServers();

        void checkAddButtonVisibility();
    }

    /**
     * A screen that shows the analytics setting.
     */
    public interface OnForceAnalyticsChange {
        void switchAnalyticsToggle(boolean analyticsSet);
    }

    public void manageConfigurations(Context context) {
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        // With no restrictions at all the method returns before writing anything, so the saved
        // flags and servers stay as they were instead of falling back to the defaults below.
        if (restrictions == null || restrictions.isEmpty()) {
            return;
        }
        Utils.trackLogThread("MDM restrictions " + restrictions.keySet());
        SharedValues sharedValues = SharedValues.getInstance(context);
        // A missing key reads as false, so any non-empty configuration that leaves it out stops
        // custom servers from being added.
        sharedValues.setAllowCustomServerList(restrictions.getBoolean(KEY_ALLOW_CUSTOM_SERVER_LIST, false));
        boolean forceAnalytics = restrictions.getBoolean(KEY_FORCE_ANALYTICS, false);
        sharedValues.setForceAnalytics(forceAnalytics);
        // Forcing only ever switches analytics on; a false value leaves the user's own analytics
        // choice untouched.
        if (forceAnalytics) {
            sharedValues.setAnalytics(true);
        }

        // Both URLs are required. If either is null or "", no server is saved, but the flags above
        // still apply.
        if (!TextUtils.isEmpty(restrictions.getString(KEY_BASE_URL_ION_GATEWAY))
                && !TextUtils.isEmpty(restrictions.getString(KEY_BASE_URL_AUTHORIZATION))) {
            saveManagedServer(context, restrictions);
        }

        // getActivity() may return null. instanceof is false for null, so in that case both
        // notifications are skipped.
        Activity activity = ((SRApplication) context.getApplicationContext()).getActivity();
        if (activity instanceof OnFetchServer) {
            ((OnFetchServer) activity).fetchServers();
            ((OnFetchServer) activity).checkAddButtonVisibility();
        }
        // A screen may implement both interfaces; each one is checked on its own.
        if (activity instanceof OnForceAnalyticsChange) {
            ((OnForceAnalyticsChange) activity).switchAnalyticsToggle(sharedValues.isAnalyticsSet());
        }
    }

    /**
     * Saves or updates the managed server in the database, found by its authorization URL, and
     * makes it the current server.
     */
    private void saveManagedServer(Context context, Bundle restrictions) {
        String tenant = restrictions.getString(KEY_TENANT);
        String authorizationUrl = restrictions.getString(KEY_BASE_URL_AUTHORIZATION);
        Server server = new Server(tenant, authorizationUrl, restrictions.getString(KEY_AUTH_PATH), tenant, true, true);
        server.clientID = restrictions.getString(KEY_CLIENT_ID);
        server.clientSecret = restrictions.getString(KEY_CLIENT_SECRET);
        server.baseUrlIonGateway = restrictions.getString(KEY_BASE_URL_ION_GATEWAY);
        server.baseUrlAuthorization = authorizationUrl;
        server.authorizationPath = restrictions.getString(KEY_AUTH_PATH);
        server.tokenPath = restrictions.getString(KEY_TOKEN_PATH);
        server.revokePath = restrictions.getString(KEY_REVOKE_PATH);
        server.callbackUrl = restrictions.getString(KEY_CALLBACK_URL);
        server.environmentVariable = restrictions.getString(KEY_ENVIRONMENT_VARIABLE);
        // Bundle.getString with a default returns "openid profile" both when the key is absent and
        // when its value is null.
        server.scopes = restrictions.getString(KEY_SCOPES, "openid profile");

        SRDBOperations dbOperations = SRDBOperations.getInstance(context);
        // Branching on isServerPresent means that applying the same configuration again goes down
        // the update path.
        if (dbOperations.isServerPresent(server)) {
            dbOperations.updateServerDetails(server);
        } else {
            dbOperations.saveServerDetails(server);
        }
        // This runs after the database write, on both the update and save paths, so the managed
        // server becomes the current one.
        SettingsUtil.setServerDataInPreferences(context, server);
    }
}
