package com.branerix.ln.servicerequests.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/**
 * Managed-device helpers: the work profile, what the managed configuration allows, and crash
 * reporting.
 */
public class MDMUtils {

    /**
     * True when the app runs in a work profile, that is a profile whose owner manages this app.
     */
    public static boolean isWorkProfileApp(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = devicePolicyManager.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (devicePolicyManager.isProfileOwnerApp(admin.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the managed configuration lets the user set up no server of their own.
     */
    public static boolean isServerConfigurationUnavailable(Context context) {
        return !SharedValues.getInstance(context).isAllowCustomServerList();
    }

    public static void enableCrashlytics(Context context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static void disableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }
}
