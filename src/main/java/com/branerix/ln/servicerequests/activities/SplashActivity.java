package com.branerix.ln.servicerequests.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

/**
 * The launcher: sets up a server, signs in and opens the main screen. Started from the launcher it
 * goes on by itself; returned to (sign-out, an ended session) it waits for the user to sign in.
 */
public class SplashActivity extends BaseActivity implements AuthenticationListener {

    private TextView messageText;
    /** Started from the launcher: goes on by itself once, when the screen first shows. */
    private boolean startOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utils.trackLogThread("SplashActivity Created");
        messageText = findViewById(R.id.splash_message);
        findViewById(R.id.splash_sign_in).setOnClickListener(v -> start());
        // The user can change servers before signing in.
        findViewById(R.id.splash_servers).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ServerSettingsActivity.class), REQUEST_CODE_SETTINGS));
        startOnResume = savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStart, so that a managed configuration applied as the app came to the
        // foreground (SRApplication) is already saved.
        if (startOnResume) {
            startOnResume = false;
            start();
        }
    }

    /**
     * With no server saved, sets one up from its QR code first; with one, signs in to it.
     */
    private void start() {
        messageText.setText("");
        SharedValues sharedValues = SharedValues.getInstance(this);
        if (!sharedValues.isSharedPreferencesSaved()) {
            startActivityForResult(new Intent(this, SdkConfigurationActivity.class), REQUEST_CODE_SDK_CONFIGURATION);
            return;
        }
        AuthenticationManager.getInstance(this).authenticate(this, sharedValues.getClientID(), sharedValues.getClientSecret(),
                sharedValues.getBaseURL_authorization() + sharedValues.getAuthorizationPath(),
                getIntent().getBooleanExtra(KEY_EXTRA_IS_PRIVATE_LOGIN, false), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SDK_CONFIGURATION && resultCode == RESULT_OK) {
            start();
        }
    }

    @Override
    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String tokenType) {
        Utils.trackLogThread("signed in");
        SharedValues sharedValues = SharedValues.getInstance(this);
        sharedValues.saveToken(accessToken, refreshToken, tokenType);
        // A server of a multi-tenant cloud environment names its environment in its configuration.
        ApplicationProperties.getInstance(this).setCloudSuiteMTEnv(!TextUtils.isEmpty(sharedValues.getEnvironmentVariable()));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onAuthenticationFailedWithError(Context context, String error) {
        Utils.trackLogThread("sign-in failed " + error);
        messageText.setText(error);
    }

    @Override
    public void onAuthenticationCancelled(Context context) {
        messageText.setText(R.string.splash_sign_in_cancelled);
    }

    @Override
    public void onAuthenticationCancelled(Context context, String error) {
        messageText.setText(TextUtils.isEmpty(error) ? getString(R.string.splash_sign_in_cancelled) : error);
    }

    @Override
    public void onProgress(boolean inProgress) {
        if (inProgress) {
            showProgress();
        } else {
            dismissProgress();
        }
    }
}
