/*
 * Stand-in for the sign-in service's client library (not available here): the listener of a
 * sign-in or a token refresh, with the members the app implements.
 */
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationListener {

    /**
     * The third value is the token type of the issued tokens.
     */
    void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String tokenType);

    void onAuthenticationFailedWithError(Context context, String error);

    void onAuthenticationCancelled(Context context);

    void onAuthenticationCancelled(Context context, String error);

    void onProgress(boolean inProgress);
}
