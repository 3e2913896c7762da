/*
 * Moves one server configuration between three forms: compact JSON, a Server object and the
 * SharedValues preferences. parseJSONServerData turns JSON with short keys into a Server,
 * setServerDataInPreferences stores a Server field by field, getServerFromPreferences rebuilds a
 * Server from those same preference keys, and clearServerFromPrefs blanks them. The saved flag is
 * written after all fields when storing and before all fields when clearing.
 */
package com.branerix.ln.servicerequests.utilities;

import android.content.Context;

import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util methods related to the settings page.
 */
public class SettingsUtil
{
    /**
     * Store the serverData in Prefs
     *
     * @param context    context used to access the preferences
     * @param serverData server to store
     */
    public static void setServerDataInPreferences(Context context, Server serverData)
    {
        SharedValues sharedValues = SharedValues.getInstance(context);
        // setServerId and setMDMServer write with apply, the other setters with commit, so those
        // two reach disk asynchronously.
        sharedValues.setServerId(serverData.serverId);
        sharedValues.setEnvironmentVariable(serverData.environmentVariable);
        sharedValues.setClientID(serverData.clientID);
        sharedValues.setClientSecret(serverData.clientSecret);
        sharedValues.setBaseURLIONGateWay(serverData.baseUrlIonGateway);
        sharedValues.setBaseURL_authorization(serverData.baseUrlAuthorization);
        sharedValues.setAuthorizationPath(serverData.authorizationPath);
        sharedValues.setTokenPath(serverData.tokenPath);
        sharedValues.setRevokePath(serverData.revokePath);
        sharedValues.setCallBackURL(serverData.callbackUrl);
        sharedValues.setTenantId(serverData.tenantId);
        sharedValues.setScopes(serverData.scopes);
        sharedValues.setQrAppAuthVersion(serverData.qrAppAuthVersion);
        sharedValues.setMDMServer(serverData.mdmServer);
        // Set last, so isSharedPreferencesSaved becomes true only after every field above is
        // stored.
        sharedValues.setIsSharedPreferencesSaved(true);
    }

    /**
     * Remove all server data from prefs
     *
     * @param context context used to access the preferences
     */
    public static void clearServerFromPrefs(Context context)
    {
        SharedValues sharedValues = SharedValues.getInstance(context);
        // Cleared first, so the saved flag is already false while the fields are being blanked.
        sharedValues.setIsSharedPreferencesSaved(false);
        sharedValues.setEnvironmentVariable("");
        // Empty strings are stored rather than keys removed, so getters that default to null, such
        // as getClientID, return "" afterwards.
        sharedValues.setClientID("");
        sharedValues.setClientSecret("");
        sharedValues.setBaseURLIONGateWay("");
        sharedValues.setBaseURL_authorization("");
        sharedValues.setAuthorizationPath("");
        sharedValues.setTokenPath("");
        sharedValues.setRevokePath("");
        sharedValues.setCallBackURL("");
        sharedValues.setTenantId("");
        sharedValues.setQrAppAuthVersion("");
        sharedValues.setScopes("");
        sharedValues.setServerId("");
        sharedValues.setMDMServer(false);
    }

    /**
     * parse the JSON String to a Server
     *
     * @param jsonDataString server data as JSON
     * @return the parsed server, or null if parsing fails
     */
    public static Server parseJSONServerData(String jsonDataString)
    {
        Server serverData = null;
        try
        {
            JSONObject jsonData = new JSONObject(jsonDataString);
            // getString throws JSONException for a missing key, so all eleven keys read here are
            // required and any missing one makes the method return null.
            String clientId = jsonData.getString("ci");
            String clientSecret = jsonData.getString("cs");
            String ionAPIGatewayUrl = jsonData.getString("iu");
            String authServerUrl = jsonData.getString("pu");
            String authorizationPath = jsonData.getString("oa");
            String tokenPath = jsonData.getString("ot");
            String revokePath = jsonData.getString("or");
            String callBackUrl = jsonData.getString("ru");
            String tenantId = jsonData.getString("ti");
            String environmentVariable = jsonData.getString("ev");
            String version = jsonData.getString("v");
            // Used only when the optional sc array is absent.
            String scopes = "openid profile";
            if (jsonData.has("sc"))
            {
                JSONArray scopesJSONArray = jsonData.getJSONArray("sc");
                StringBuilder scopesStringBuilder = new StringBuilder();
                // Joins the array with spaces: ["openid", "profile", "email"] becomes "openid
                // profile email" once trim drops the trailing space, and an empty array gives "".
                for (int i = 0; i < scopesJSONArray.length(); i++)
                {
                    scopesStringBuilder.append(scopesJSONArray.getString(i));
                    scopesStringBuilder.append(" ");
                }

                scopes = scopesStringBuilder.toString().trim();
            }

            // The constructor receives tenantId twice plus the auth server URL and authorization
            // path; the fields below are then assigned directly.
            serverData = new Server(tenantId, authServerUrl, authorizationPath, tenantId, false, true);
            serverData.environmentVariable = environmentVariable;
            serverData.clientID = clientId;
            serverData.clientSecret = clientSecret;
            serverData.baseUrlIonGateway = ionAPIGatewayUrl;
            serverData.baseUrlAuthorization = authServerUrl;
            serverData.authorizationPath = authorizationPath;
            serverData.tokenPath = tokenPath;
            serverData.revokePath = revokePath;
            serverData.callbackUrl = callBackUrl;
            serverData.tenantId = tenantId;
            serverData.scopes = scopes;
            serverData.qrAppAuthVersion = version;
        }
        catch (JSONException e)
        {
            // A parse failure, including sc not being an array, leaves serverData null.
            e.printStackTrace();
        }

        return serverData;
    }

    /**
     * provides server data from preferences
     *
     * @param context context used to access the preferences
     */
    public static Server getServerFromPreferences(Context context)
    {
        SharedValues sharedValues = SharedValues.getInstance(context);
        // Without stored values the getters yield null for client ID, secret, URLs, paths, tenant
        // and server ID, but "" for environment variable, scopes and QR app auth version, and
        // false for mdmServer.
        Server serverData = new Server();
        serverData.environmentVariable = sharedValues.getEnvironmentVariable();
        serverData.scopes = sharedValues.getScopes();
        serverData.clientID = sharedValues.getClientID();
        serverData.clientSecret = sharedValues.getClientSecret();
        serverData.baseUrlIonGateway = sharedValues.getBaseURLIONGateWay();
        serverData.baseUrlAuthorization = sharedValues.getBaseURL_authorization();
        serverData.authorizationPath = sharedValues.getAuthorizationPath();
        serverData.tokenPath = sharedValues.getTokenPath();
        serverData.revokePath = sharedValues.getRevokePath();
        serverData.callbackUrl = sharedValues.getCallBackURL();
        serverData.tenantId = sharedValues.getTenantId();
        serverData.qrAppAuthVersion = sharedValues.getQrAppAuthVersion();
        // No separate keys hold the server name and URL, so they are rebuilt from the tenant ID
        // and the authorization base URL.
        serverData.serverName = sharedValues.getTenantId();
        serverData.serverURL = sharedValues.getBaseURL_authorization();
        serverData.mdmServer = sharedValues.isMDMServer();
        serverData.serverId = sharedValues.getServerId();
        return serverData;
    }
}
