package com.branerix.analytics.models;

// TEMPORARY placeholder in branch issue-7 only, until issue 6 brings the analytics stand-in.
public final class ClientConfig {
    public ClientConfig(String a, String b, boolean c, Object d, String e) { }
}
