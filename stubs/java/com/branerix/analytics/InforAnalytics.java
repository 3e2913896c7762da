package com.branerix.analytics;

// TEMPORARY placeholder in branch issue-7 only, until issue 6 brings the analytics stand-in.
public final class InforAnalytics {
    public static final InforAnalytics INSTANCE = new InforAnalytics();
    public void initWith(android.app.Application a, com.branerix.analytics.models.ClientConfig c) { }
    public void startSession(com.branerix.analytics.models.SessionInfo s) { }
    public void trackEvent(String e, java.util.Map<String, String> f) { }
    public void trackPage(String p, androidx.lifecycle.Lifecycle l, java.util.Map<String, String> f) { }
    public void endSession() { }
}
