/*
 * Holds SDK login settings as plain strings in one eagerly created instance: token, authorization
 * and revoke values, host, client id and secret, callback, tenant and scope. Every value is null
 * until its setter runs, and nothing here checks them or ties them together, so callers must fill
 * them before reading.
 */
package com.branerix.ln.servicerequests.properties;

public class SdkConfigurations {

    /**
     * Public and also returned by getInstance, so both routes reach the same object.
     */
    public static final SdkConfigurations INSTANCE = new SdkConfigurations();
    private String m_token = null;
    private String m_authorization = null;
    private String m_revoke = null;
    private String m_hostName = null;
    private String m_clientId = null;
    private String m_callbackUrl = null;
    private String m_tenant = null;
    private String m_scope = null;
    private String m_clientSecret = null;
    /**
     * Starts false and changes only through setConfigurationFlag, apart from the string fields, so
     * a true flag does not by itself mean every value was set.
     */
    private boolean m_configurationFlag = false;

    public static SdkConfigurations getInstance() { return INSTANCE;}

    public String getToken() {
        return m_token;
    }
    public void setToken(String token) {m_token = token;}

    public String getAuthorization() { return m_authorization;}
    public void setAuthorization(String authorization) { m_authorization = authorization;}

    public String getRevoke() {return m_revoke; }
    public void setRevoke(String revoke) {m_revoke = revoke;}

    public String getHostName() {
        return m_hostName;
    }
    public void setHostName(String hostName) {m_hostName = hostName;}

    public String getClientId() {return m_clientId; }
    public void setClientId(String clientId) {m_clientId = clientId;}

    public String getCallbackUrl() {
        return m_callbackUrl;
    }
    public void setCallbackUrl(String callbackUrl) { m_callbackUrl = callbackUrl;}

    public String getTenant() {return m_tenant; }
    public void setTenant(String tenant) {m_tenant = tenant;}

    public String getScope() {
        return m_scope;
    }
    public void setScope(String scope) {m_scope = scope;}

    public String getClientSecret() {return m_clientSecret; }
    public void setClientSecret(String clientSecret) {m_clientSecret = clientSecret;}

    public boolean getConfigurationFlag() { return m_configurationFlag; }
    public void setConfigurationFlag(boolean configurationFlag) { m_configurationFlag = configurationFlag;}
}
