/*
 * Sets up the process at start and ties managed configuration handling to whether the app is in
 * the foreground. onCreate registers this object for per-activity callbacks, which track the
 * current activity, and as a process lifecycle observer. On each move to the foreground it applies
 * the managed configuration and starts listening for restriction changes through
 * MDMConfigReceiver. On each move to the background it stops listening.
 */
package com.branerix.ln.servicerequests.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.mdm.MDMConfigReceiver;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.utilities.Utils;

public class SRApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private Activity mActivity;
    private MDMConfigReceiver mdmConfigReceiver = new MDMConfigReceiver();

    public SRApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.trackLogThread("SRApplication Created");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A VmPolicy built with no detect calls enables no checks, so this replaces any earlier VM
        // policy with an empty one.
        StrictMode.setVmPolicy(builder.build());
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AnalyticsService.getInstance().initAnalytics(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        new ManageConfigurations().manageConfigurations(this);
        // ON_START and ON_STOP alternate for the process, so this registration pairs with the
        // unregister in onAppBackgrounded.
        this.registerReceiver(mdmConfigReceiver,
                new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        try {
            // App in background
            if (mdmConfigReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and printed.
                unregisterReceiver(mdmConfigReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity most recently created or resumed, or null before any has been created.
     * It is not cleared when activities stop or are destroyed.
     */
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
