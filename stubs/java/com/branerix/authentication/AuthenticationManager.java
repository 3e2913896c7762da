/*
 * Stand-in for the sign-in service's client library (the real OAuth sign-in can't run here). It
 * hands out tokens itself, refreshes them, and forgets them on sign-out and clearAll; it keeps them
 * in its own preferences so they survive a restart of the app.
 *
 * Tokens have the form "standin.<expiry in ms since the epoch>.<random>". The server replacement
 * (stubs/server) accepts a bearer token of this form until its expiry, and answers 401 after it.
 */
package com.branerix.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;

import java.util.UUID;

public class AuthenticationManager {

    public static final String TOKEN_PREFIX = "standin.";
    public static final String TOKEN_TYPE = "Bearer";
    /** How long an access token is valid, in ms. */
    public static final long ACCESS_TOKEN_LIFETIME = 60 * 60 * 1000L;

    private static final String PREFERENCES = "authentication_standin";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_PRIVATE_MODE = "private_mode";

    private static AuthenticationManager instance;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static synchronized AuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Signs in with the client's configuration; in private mode nothing of the session is meant
     * to be kept once the user signs out. Fails when the configuration is incomplete.
     */
    public void authenticate(Context context, String clientId, String clientSecret, String authorizationUrl, boolean privateMode, AuthenticationListener listener) {
        listener.onProgress(true);
        post(() -> {
            listener.onProgress(false);
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || authorizationUrl == null || !authorizationUrl.startsWith("https://")) {
                listener.onAuthenticationFailedWithError(context, "The server's sign-in configuration is incomplete.");
                return;
            }
            preferences(context).edit().putBoolean(KEY_PRIVATE_MODE, privateMode).apply();
            issueTokens(context, listener);
        });
    }

    /**
     * Gives new tokens for a refresh token that this manager issued and hasn't forgotten.
     */
    public void requestForNewTokenFromRefreshToken(Context context, String refreshToken, AuthenticationListener listener) {
        listener.onProgress(true);
        post(() -> {
            listener.onProgress(false);
            if (TextUtils.isEmpty(refreshToken) || !refreshToken.equals(preferences(context).getString(KEY_REFRESH_TOKEN, null))) {
                listener.onAuthenticationFailedWithError(context, "The session has ended, sign in again.");
                return;
            }
            issueTokens(context, listener);
        });
    }

    /**
     * Ends the session of this refresh token: it can't be used again.
     */
    public void logoutFromCurrentSession(Context context, String refreshToken, AuthenticationLogoutListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(refreshToken) || !refreshToken.equals(preferences(context).getString(KEY_REFRESH_TOKEN, null))) {
                listener.onLogoutFailedWithError(context, "No session to sign out of.");
                return;
            }
            preferences(context).edit().remove(KEY_REFRESH_TOKEN).apply();
            listener.onLogoutSuccessfully(context);
        });
    }

    public boolean isPrivateModeAuthentication(Context context) {
        return preferences(context).getBoolean(KEY_PRIVATE_MODE, false);
    }

    /**
     * Forgets everything this manager kept.
     */
    public void clearAll(Context context) {
        preferences(context).edit().clear().apply();
    }

    private void issueTokens(Context context, AuthenticationListener listener) {
        String accessToken = TOKEN_PREFIX + (System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME) + "." + UUID.randomUUID();
        String refreshToken = UUID.randomUUID().toString();
        preferences(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
        listener.onAuthenticationCompletedSuccessfully(context, accessToken, refreshToken, TOKEN_TYPE);
    }
}
