/*
 * Stand-in for the sign-in service's client library (not available here): the listener of a
 * sign-out.
 */
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationLogoutListener {

    void onLogoutSuccessfully(Context context);

    void onLogoutFailedWithError(Context context, String error);
}
