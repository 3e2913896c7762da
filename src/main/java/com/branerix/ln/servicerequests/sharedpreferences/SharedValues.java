package com.branerix.ln.servicerequests.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerix.ln.servicerequests.utilities.Utils;

import org.json.JSONArray;

/**
 * This class manages preference values.
 */

public class SharedValues {

    /**
     * The single shared instance, created by the first getInstance call. Later calls reuse it and
     * never rebuild it.
     */
    private static SharedValues INSTANCE;
    private static final String CREDENTIALS = "CREDENTIALS";

    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a fresh edit() at the start of every write, so no changes carry over from one
     * setter to the next.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    /**
     * These key strings are what is stored on disk. Changing a value, including the lower-case
     * "userGUID", hides data already saved under the old key.
     */
    private static final String SAVED = "SAVED";
    private static final String SCOPES = "SCOPES";
    private static final String SOLDTOBP = "SOLDTOBP";
    private static final String SOLDTOBPDESC = "SOLDTOBPDESC";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String BASEURL_ION_GATEWAY = "BASEURL_ION_GATEWAY";
    private static final String BASEURL_AUTHORIZATION = "BASEURL_AUTHORIZATION";
    private static final String DO_NOT_SHOW = "DO_NOT_SHOW";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String CLIENT_SECRET = "CLIENT_SECRET";
    private static final String COMPANY = "COMPANY";
    private static final String TOKEN_EXPIRE = "TOKEN_EXPIRE";
    private static final String DEBUG_ENABLED = "DEBUG_ENABLED";
    private static final String userGUID = "userGUID";
    private static final String IMAGE_QUALITY = "IMAGE_QUALITY";
    private static final String AUTH_PATH = "AUTH_PATH";
    private static final String TOKEN_PATH = "TOKEN_PATH";
    private static final String REVOKE_PATH = "REVOKE_PATH";
    private static final String CALLBACK_URL = "CALLBACK_URL";
    private static final String TENANT = "TENANT";
    private static final String ENVIRONMENT_VARIABLE = "ENVIRONMENT_VARIABLE";
    private static final String SERVER_ID = "SERVER_ID";
    private static final String ALLOW_CUSTOM_SERVER_LIST = "ALLOW_CUSTOM_SERVER_LIST";
    private static final String FORCE_ANALYTICS = "FORCE_ANALYTICS";
    private static final String ANALYTICS = "ANALYTICS";
    private static final String ANALYTICS_USER = "ANALYTICS_USER";
    private static final String QR_APP_AUTH_VERSION = "QR_APP_AUTH_VERSION";
    private static final String MDM_SERVER = "MDM_SERVER";
    private static final String SELECTED_HIGH_PRIORITIES = "SELECTED_HIGH_PRIORITIES";
    private static final String SELECTED_MEDIUM_PRIORITIES = "SELECTED_MEDIUM_PRIORITIES";

    /**
     * Every key below lives in the one private preferences file named "CREDENTIALS".
     */
    private SharedValues(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CREDENTIALS, Context.MODE_PRIVATE);
        }
    }

    /**
     * Only the first caller's context is used to open the file. Later context arguments are
     * ignored, so use setContext to rebind.
     */
    public static SharedValues getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SharedValues(context);
        }
        return INSTANCE;
    }

    /**
     * Initializes SharedPreferences with context.
     *
     * @param context Activity context.
     */
    public void setContext(Context context) {
        // A null context keeps the current preferences. A non-null one reopens the same
        // "CREDENTIALS" file, so stored values do not change.
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences(CREDENTIALS, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns the app auth version.
     *
     * @return Current app auth version.
     */
    public String getQrAppAuthVersion() {
        return mSharedPreferences.getString(QR_APP_AUTH_VERSION, "");
    }

    /**
     * Sets the app auth version.
     *
     * @param QrAppAuthVersion App auth version.
     */
    public void setQrAppAuthVersion(String QrAppAuthVersion) {
        // commit() writes to disk synchronously. Its boolean result is discarded here and in the
        // other setters.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(QR_APP_AUTH_VERSION, QrAppAuthVersion);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Sets the scopes.
     *
     * @param scopes Scopes.
     */
    public void setScopes(String scopes) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(SCOPES, scopes);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns the scopes.
     *
     * @return scopes
     */
    public String getScopes() {
        return mSharedPreferences.getString(SCOPES, "");
    }

    /**
     * Returns the client id of a saved server.
     *
     * @return Client ID of a saved server.
     */
    public String getClientID() {
        // Defaults to null, unlike the "" default of the scopes and token getters, so callers must
        // handle null. After SettingsUtil.clearServerFromPrefs this returns "", not null.
        return mSharedPreferences.getString(CLIENT_ID, null);
    }

    /**
     * Returns the client secret of a saved server.
     *
     * @return The client secret of a saved server.
     */
    public String getClientSecret() {
        return mSharedPreferences.getString(CLIENT_SECRET, null);
    }

    /**
     * Sets the client id.
     *
     * @param client_id User provided client id.
     */
    public void setClientID(String client_id) {
        // Passing null to putString removes the key, so the getter then returns its null default
        // again.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(CLIENT_ID, client_id);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Sets the client secret.
     *
     * @param Client_Secret User provided client secret.
     */
    public void setClientSecret(String Client_Secret) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(CLIENT_SECRET, Client_Secret);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns whether shared preferences are saved or not.
     *
     * @return true if shared values are saved, false otherwise.
     */
    public boolean isSharedPreferencesSaved() {
        return mSharedPreferences.getBoolean(SAVED, false);
    }

    /**
     * Sets whether shared preferences are saved or not.
     *
     * @param saved Whether shared preferences are saved or not.
     */
    public void setIsSharedPreferencesSaved(boolean saved) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(SAVED, saved);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns selected SoldTo business partner.
     *
     * @return BP if BP is selected, empty string otherwise.
     */
    public String getSoldToBP() {
        return mSharedPreferences.getString(SOLDTOBP, "");
    }

    /**
     * Sets selected SoldTo business partner.
     *
     * @param BP selected SoldTo business partner.
     */
    public void setSoldToBP(String BP) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(SOLDTOBP, BP);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Removes sold to business partner.
     */
    public void removeSoldToBp() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove(SOLDTOBP);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns selected SoldTo business partner description.
     *
     * @return description if BP is selected, empty string otherwise.
     */
    public String getSoldToBPDesc() {
        return mSharedPreferences.getString(SOLDTOBPDESC, "");
    }

    /**
     * Sets selected SoldTo business partner description.
     *
     * @param desc selected SoldTo business partner description.
     */
    public void setSoldToBPDesc(String desc) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(SOLDTOBPDESC, desc);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Removes the description of sold to business partner.
     */
    public void removeSoldToBpDesc() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove(SOLDTOBPDESC);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns Base URL to ION gateway.
     *
     * @return Base URL to ION gateway.
     */
    public String getBaseURLIONGateWay() {
        return mSharedPreferences.getString(BASEURL_ION_GATEWAY, null);
    }

    /**
     * Sets Base URL to ION gateway.
     *
     * @param Base_URL_IONGateWay Base URL to ION gateway.
     */
    public void setBaseURLIONGateWay(String Base_URL_IONGateWay) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(BASEURL_ION_GATEWAY, Base_URL_IONGateWay);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns Base URL to retrieve authorization code.
     *
     * @return Base URL to retrieve authorization code.
     */
    public String getBaseURL_authorization() {
        return mSharedPreferences.getString(BASEURL_AUTHORIZATION, null);
    }

    /**
     * Sets Base URL to retrieve authorization code.
     *
     * @param baseURLAuthorization Base URL to retrieve authorization code.
     */
    public void setBaseURL_authorization(String baseURLAuthorization) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(BASEURL_AUTHORIZATION, baseURLAuthorization);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns whether the "do not show" checkbox is checked or not when
     * an error occurs.
     *
     * @return true if checkbox is checked, false otherwise.
     */
    public boolean isShowChecked() {
        return mSharedPreferences.getBoolean(DO_NOT_SHOW, false);
    }

    /**
     * Sets whether the checkbox "do not show" is checked or not when
     * an error occurs.
     *
     * @param targetValue Whether the checkbox is checked or not.
     */
    public void setShowChecked(boolean targetValue) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(DO_NOT_SHOW, targetValue);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Save the received Token.
     *
     * @param accessToken  Token used for apis.
     * @param refreshToken Refresh token.
     * @param tokenExpire  The time when token expires.
     */
    public void saveToken(String accessToken, String refreshToken, String tokenExpire) {
        // All three token values go into one commit, so they are stored together or not at all.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(ACCESS_TOKEN, accessToken);
        mSharedPreferencesEditor.putString(REFRESH_TOKEN, refreshToken);
        mSharedPreferencesEditor.putString(TOKEN_EXPIRE, tokenExpire);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns refresh token.
     *
     * @return Refresh token.
     */
    public String getRefreshToken() {
        return mSharedPreferences.getString(REFRESH_TOKEN, "");
    }

    /**
     * Returns access token.
     *
     * @return Access token.
     */
    public String getAccessToken() {
        return mSharedPreferences.getString(ACCESS_TOKEN, "");
    }

    /**
     * Removes access token and expire time.
     */
    public void removeAccessToken() {
        // REFRESH_TOKEN is left in place, so getRefreshToken still returns it after this call.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove(ACCESS_TOKEN);
        mSharedPreferencesEditor.remove(TOKEN_EXPIRE);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Extracts the company from user details and saves it.
     *
     * @param companyCode Company code from the user details.
     */
    public void saveCompany(String companyCode) {
        // Stores whatever Utils.getCompany returns for the given details.
        String company = Utils.getCompany(companyCode);
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(COMPANY, company);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns company name.
     *
     * @return Company name.
     */
    public String getCompany() {
        return mSharedPreferences.getString(COMPANY, "");
    }

    /**
     * Returns whether debug option is enabled or not.
     *
     * @return true if debug option is enabled, false otherwise.
     */
    public boolean isDebugEnabled() {
        return mSharedPreferences.getBoolean(DEBUG_ENABLED, false);
    }

    /**
     * Sets whether debug option is enabled/disabled.
     *
     * @param enabled true if debug option is enabled, false otherwise.
     */
    public void setDebugEnabled(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(DEBUG_ENABLED, enabled);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns user GUID string.
     *
     * @return user GUID string.
     */
    public String getUserGUID() {
        return mSharedPreferences.getString(userGUID, "");
    }

    /**
     * Sets user GUID string.
     *
     * @param GUID user GUID string.
     */
    public void setUserGUID(String GUID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(userGUID, GUID);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns selected image quality.
     *
     * @return image quality.
     */
    public int getQualityPosition() {
        // Returns position 0 when no quality has been chosen yet.
        return mSharedPreferences.getInt(IMAGE_QUALITY, 0);
    }

    /**
     * Sets image quality.
     *
     * @param textViewPosition image quality index.
     */
    public void setQualityPosition(int textViewPosition) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt(IMAGE_QUALITY, textViewPosition);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns the authorization called path.
     *
     * @return authorization code sending path.
     */
    public String getAuthorizationPath() {
        return mSharedPreferences.getString(AUTH_PATH, null);
    }

    /**
     * Set authorization directory path.
     *
     * @param authorizationPath path used to get the authorization code.
     */
    public void setAuthorizationPath(String authorizationPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(AUTH_PATH, authorizationPath);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns token called path.
     *
     * @return token sending path.
     */
    public String getTokenPath() {
        return mSharedPreferences.getString(TOKEN_PATH, null);
    }

    /**
     * Set token directory path.
     *
     * @param tokenPath path used to get the token.
     */
    public void setTokenPath(String tokenPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(TOKEN_PATH, tokenPath);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns revoke token called path.
     *
     * @return revoke token sending path.
     */
    public String getRevokePath() {
        return mSharedPreferences.getString(REVOKE_PATH, null);
    }

    /**
     * Set revoke token directory path.
     *
     * @param revokePath directory in order to revoke token.
     */
    public void setRevokePath(String revokePath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(REVOKE_PATH, revokePath);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns the call back URL.
     *
     * @return call back URL.
     */
    public String getCallBackURL() {
        return mSharedPreferences.getString(CALLBACK_URL, null);
    }

    /**
     * Set call back URL.
     *
     * @param callBackURL the application call back URL.
     */
    public void setCallBackURL(String callBackURL) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(CALLBACK_URL, callBackURL);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns tenant id.
     *
     * @return tenant id.
     */
    public String getTenantId() {
        return mSharedPreferences.getString(TENANT, null);
    }

    /**
     * Stores tenant ID.
     *
     * @param tenantID The Tenant ID of the tenant.
     */
    public void setTenantId(String tenantID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(TENANT, tenantID);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns Environment Variable.
     *
     * @return env variable
     */
    public String getEnvironmentVariable() {
        return mSharedPreferences.getString(ENVIRONMENT_VARIABLE, "");
    }

    /**
     * Sets Environment Variable.
     *
     * @param environmentVariable Environment Variable to be set
     */
    public void setEnvironmentVariable(String environmentVariable) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(ENVIRONMENT_VARIABLE, environmentVariable);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Removes company.
     */
    public void removeCompany() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove(COMPANY);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns the server Id of a selected server.
     *
     * @return server Id of a selected server
     */
    public String getServerId() {
        return mSharedPreferences.getString(SERVER_ID, null);
    }

    /**
     * Sets the server Id of a selected server.
     *
     * @param serverId The server Id of a selected server
     */
    public void setServerId(String serverId) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // following read in this process already sees the new id. The same holds for the other
        // setters that use apply().
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(SERVER_ID, serverId);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Returns whether selectable Server provisions is allowed or not.
     *
     * @return Returns whether selectable Server provisions is allowed or not.
     */
    public boolean isAllowCustomServerList() {
        return mSharedPreferences.getBoolean(ALLOW_CUSTOM_SERVER_LIST, false);
    }

    /**
     * Sets whether selectable Server provisions is allowed or not.
     *
     * @param answer whether selectable Server provisions is allowed or not.
     */
    public void setAllowCustomServerList(boolean answer) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(ALLOW_CUSTOM_SERVER_LIST, answer);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Returns whether MDM server is configured for Application Configuration or not
     *
     * @return whether MDM server is configured for Application Configuration or not
     */
    public boolean isMDMServer() {
        return mSharedPreferences.getBoolean(MDM_SERVER, false);
    }

    /**
     * Sets whether MDM server is configured for Application Configuration or not
     *
     * @param answer whether MDM server is configured for Application Configuration or not
     */
    public void setMDMServer(boolean answer) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(MDM_SERVER, answer);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Returns whether force analytics is set.
     *
     * @return Value of force analytics
     */
    public boolean isForceAnalyticsSet() {
        return mSharedPreferences.getBoolean(FORCE_ANALYTICS, false);
    }

    /**
     * Sets whether force analytics is enabled.
     *
     * @param answer analytics display
     */
    public void setForceAnalytics(boolean answer) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(FORCE_ANALYTICS, answer);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Returns whether analytics is set.
     *
     * @return Value of analytics display
     */
    public boolean isAnalyticsSet() {
        return mSharedPreferences.getBoolean(ANALYTICS, false);
    }

    /**
     * Sets whether analytics is enabled.
     *
     * @param answer analytics display
     */
    public void setAnalytics(boolean answer) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(ANALYTICS, answer);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns the username used for analytics.
     *
     * @return analytics user
     */
    public String getAnalyticsUser() {
        return mSharedPreferences.getString(ANALYTICS_USER, null);
    }

    /**
     * Sets final username required for analytics.
     *
     * @param analyticsUser user required for analytics
     */
    public void setAnalyticsUser(String analyticsUser) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(ANALYTICS_USER, analyticsUser);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Returns selected high priority codes.
     *
     * @return selected high priority codes as a JSONString.
     */
    public String getSelectedHighPriorities() {
        // The default new JSONArray().toString() is "[]", so callers can always parse the result
        // as a JSON array, even when nothing was saved.
        return mSharedPreferences.getString(SELECTED_HIGH_PRIORITIES, new JSONArray().toString());
    }

    /**
     * Saves the selected high priority codes.
     *
     * @param selectedHighPriorities The selected high priority codes.
     */
    public void saveSelectedHighPriorities(JSONArray selectedHighPriorities) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        // Stored as JSON text. A null array throws here before anything is written.
        mSharedPreferencesEditor.putString(SELECTED_HIGH_PRIORITIES, selectedHighPriorities.toString());
        mSharedPreferencesEditor.commit();
    }

    /**
     * Returns selected medium priority codes.
     *
     * @return selected medium priority codes as a JSONString.
     */
    public String getSelectedMediumPriorities() {
        // Also defaults to "[]" when nothing has been saved.
        return mSharedPreferences.getString(SELECTED_MEDIUM_PRIORITIES, new JSONArray().toString());
    }

    /**
     * Saves the selected medium priority codes.
     *
     * @param selectedMediumPriorities The selected medium priority codes.
     */
    public void saveSelectedMediumPriorities(JSONArray selectedMediumPriorities) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(SELECTED_MEDIUM_PRIORITIES, selectedMediumPriorities.toString());
        mSharedPreferencesEditor.commit();
    }
}
