package com.branerix.ln.servicerequests.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branerix.ln.servicerequests.utilities.Utils;

/**
 * Hears that the app's managed restrictions changed while the app is in the foreground, and
 * applies them again.
 */
public class MDMConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.trackLogThread("MDM restrictions changed");
        new ManageConfigurations().manageConfigurations(context);
    }
}
