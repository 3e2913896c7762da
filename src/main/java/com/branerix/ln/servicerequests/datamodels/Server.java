/*
 * Server environment settings: name, URLs, client id and secret, endpoint paths, tenant and two
 * flags, exposed through CUIIServer and as a Parcelable. Identity rests on serverId alone. Both
 * the no-argument and the six-argument constructors draw a random UUID, and equals and hashCode
 * use only that id. compareWithServer checks the remaining settings instead. Parcel writing and
 * the Parcel constructor handle all eighteen fields in one fixed order. getQRCodeString packs the
 * client settings into a compact JSON string.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.branerix.android.commonui.serversettings.data.CUIIServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * An object that represents a basic environment.
 *
 */
public final class Server implements CUIIServer{

    /**
     * All fields are public and mutable, so callers can change them directly as well as through
     * the few setters.
     */
    public String serverName;
    public String serverURL;
    public String serverId;
    public String scopes;
    public String clientID;
    public String clientSecret;
    public String baseUrlIonGateway;
    public String baseUrlAuthorization;
    public String authorizationPath;
    public String tokenPath;
    public String revokePath;
    public String callbackUrl;
    public String tenantId;
    public String qrAppAuthVersion;
    public boolean mdmServer;
    public boolean selected;
    public String oAuthURL;
    public String environmentVariable;

    /**
     * offURL goes to serverURL, authUrl goes to oAuthURL and isSnCServer goes to selected. All
     * other settings stay null until assigned.
     */
    public Server(String name, String offURL,String authUrl, String tenant, boolean isMdmServer, boolean isSnCServer) {
        serverName = name;
        serverURL = offURL;
        oAuthURL = authUrl;
        tenantId = tenant;
        serverId = UUID.randomUUID().toString();
        mdmServer = isMdmServer;
        selected = isSnCServer;
    }

    public Server() {
        // This constructor also draws a fresh random id, so two Servers built with the same
        // settings are still not equal.
        serverId = UUID.randomUUID().toString();
    }

    /**
     * Copy Constructor for the Server objects.
     */
    public Server(Server server) {
        // Copies every field, including serverId, so the copy equals the original and has the same
        // hash. The String values are shared, since Strings are immutable.
        this.scopes = server.scopes;
        this.serverId = server.serverId;
        this.serverName = server.serverName;
        this.serverURL = server.serverURL;
        this.oAuthURL = server.oAuthURL;
        this.mdmServer = server.mdmServer;
        this.selected = server.selected;
        this.environmentVariable = server.environmentVariable;
        this.clientID = server.clientID;
        this.clientSecret = server.clientSecret;
        this.baseUrlIonGateway = server.baseUrlIonGateway;
        this.baseUrlAuthorization = server.baseUrlAuthorization;
        this.authorizationPath = server.authorizationPath;
        this.tokenPath = server.tokenPath;
        this.revokePath = server.revokePath;
        this.callbackUrl = server.callbackUrl;
        this.tenantId = server.tenantId;
        this.qrAppAuthVersion = server.qrAppAuthVersion;
    }

    public Server(Parcel parcel) {
        // Reads the fields back in the order writeToParcel writes them, taking the booleans from
        // ints. serverId comes from the parcel, so the rebuilt object keeps its identity.
        serverName = parcel.readString();
        serverURL = parcel.readString();
        serverId = parcel.readString();
        scopes = parcel.readString();
        clientID = parcel.readString();
        clientSecret = parcel.readString();
        baseUrlIonGateway = parcel.readString();
        baseUrlAuthorization = parcel.readString();
        authorizationPath = parcel.readString();
        tokenPath = parcel.readString();
        revokePath = parcel.readString();
        callbackUrl = parcel.readString();
        tenantId = parcel.readString();
        qrAppAuthVersion = parcel.readString();
        mdmServer = parcel.readInt() != 0;
        selected = parcel.readInt() != 0;
        oAuthURL = parcel.readString();
        environmentVariable = parcel.readString();
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getID() {
        return serverId;
    }

    @Override
    public String getName() {
        return serverName;
    }

    @Override
    public String getOAuthURL() {
        return oAuthURL;
    }

    @Override
    public String getTenant() {
        return tenantId;
    }

    @Override
    public String getURL() {
        return serverURL;
    }

    @Override
    public boolean isMDMServer() {
        return mdmServer;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // isInstance is false both for null and for objects of other classes, so both cases return
        // false. Otherwise only serverId decides, and it must be non-null at that point.
        if(!Server.class.isInstance(obj)) {
            return false;
        }

        Server server = (Server) obj;
        return serverId.equals(server.serverId);
    }

    /**
     * Compares whether all the properties are same between this Server and the one
     * passed as a method parameter. The selected flag is not compared.
     */
    public boolean compareWithServer(Server server) {
        // Every String compared here must be non-null on this server, because equals is called on
        // it. oAuthURL and serverId are not compared, so a copy with a different id can still
        // match.
        return this.scopes.equals(server.scopes) &&
                this.clientID.equals(server.clientID) &&
                this.clientSecret.equals(server.clientSecret) &&
                this.baseUrlIonGateway.equals(server.baseUrlIonGateway) &&
                this.baseUrlAuthorization.equals(server.baseUrlAuthorization) &&
                this.authorizationPath.equals(server.authorizationPath) &&
                this.tokenPath.equals(server.tokenPath) &&
                this.revokePath.equals(server.revokePath) &&
                this.callbackUrl.equals(server.callbackUrl) &&
                this.tenantId.equals(server.tenantId) &&
                this.qrAppAuthVersion.equals(server.qrAppAuthVersion) &&
                this.serverName.equals(server.serverName) &&
                this.serverURL.equals(server.serverURL) &&
                this.mdmServer == server.mdmServer &&
                this.environmentVariable.equals(server.environmentVariable);
    }


    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public int hashCode() {
        // Uses serverId alone, matching equals, so a Server keeps the same hash even when its
        // other fields change.
        return serverId.hashCode();
    }

    @Override
    public boolean supportsClearingData() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // In the order Server(Parcel) reads them
        dest.writeString(serverName);
        dest.writeString(serverURL);
        dest.writeString(serverId);
        dest.writeString(scopes);
        dest.writeString(clientID);
        dest.writeString(clientSecret);
        dest.writeString(baseUrlIonGateway);
        dest.writeString(baseUrlAuthorization);
        dest.writeString(authorizationPath);
        dest.writeString(tokenPath);
        dest.writeString(revokePath);
        dest.writeString(callbackUrl);
        dest.writeString(tenantId);
        dest.writeString(qrAppAuthVersion);
        // The booleans go as ints here and are read back with readInt, unlike the byte flags in
        // the other parcelable models.
        dest.writeInt(mdmServer ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(oAuthURL);
        dest.writeString(environmentVariable);
    }

    /**
     * The server's data under the keys SettingsUtil.parseJSONServerData reads, with the "cn" client
     * name that the app's scanners check, or null if it can't be written.
     */
    @Override
    public String getQRCodeString() {
        // Short keys map to fields, e.g. ci to clientID, ti to tenantId and v to qrAppAuthVersion.
        // serverName, serverURL, serverId, oAuthURL and the two flags are not included.
        try {
            // On Android, JSONObject.put with a null value removes the key, so unset fields are
            // left out of the string rather than written as null.
            JSONObject json = new JSONObject().put("cn", "Service Requests Android")
                    .put("ci", clientID).put("cs", clientSecret).put("iu", baseUrlIonGateway)
                    .put("pu", baseUrlAuthorization).put("oa", authorizationPath).put("ot", tokenPath)
                    .put("or", revokePath).put("ru", callbackUrl).put("ti", tenantId)
                    .put("ev", environmentVariable).put("v", qrAppAuthVersion);
            // scopes is a single space-separated string, e.g. "openid profile" becomes
            // ["openid","profile"]. With no scopes, the sc key is left out.
            if (scopes != null) {
                json.put("sc", new JSONArray(scopes.split(" ")));
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Android uses this Creator to rebuild a Server from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };
}
