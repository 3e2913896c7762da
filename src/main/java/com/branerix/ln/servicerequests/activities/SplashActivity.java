package com.branerix.ln.servicerequests.activities;

/**
 * The launcher: sets up a server, signs in and opens the main screen.
 */
public class SplashActivity extends BaseActivity {
}
