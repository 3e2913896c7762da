package com.branerix.analytics.models;

// TEMPORARY placeholder in branch issue-7 only, until issue 6 brings the analytics stand-in.
public final class SessionInfo {
    public SessionInfo(String a, String b) { }
}
