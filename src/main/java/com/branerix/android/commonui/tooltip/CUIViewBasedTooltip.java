/*
 * Shows and hides a tooltip view by adding it to, and removing it from, the configuration's
 * parent; schedule queues a show and an optional dismiss on the main thread, and dismiss cancels
 * both.
 */
package com.branerix.android.commonui.tooltip;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tooltip drawn by a view that is added to the configuration's parent while it shows.
 */
public class CUIViewBasedTooltip implements CUIITooltip {

    /**
     * The Handler is bound to the main looper, so both runnables add and remove the view on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mView;
    private final CUITooltipConfig mConfig;
    /**
     * Once set, it stays set: no later schedule shows the view again.
     */
    private boolean mDismissed;

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            // The parent check stops a repeated schedule from adding the same view twice, which
            // addView would reject.
            if (!mDismissed && mView.getParent() == null) {
                mConfig.getParent().addView(mView);
            }
        }
    };

    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public CUIViewBasedTooltip(@NonNull View view, @NonNull CUITooltipConfig config) {
        mView = view;
        mConfig = config;
    }

    @Override
    public CUITooltipConfig getConfig() {
        return mConfig;
    }

    @Override
    public boolean isDismissed() {
        return mDismissed;
    }

    @Override
    public void dismiss() {
        mDismissed = true;
        mHandler.removeCallbacks(mShow);
        mHandler.removeCallbacks(mDismiss);
        // Runs even if the view was never added, so dismissing before the delay ends only cancels
        // the pending callbacks.
        mConfig.getParent().removeView(mView);
    }

    @Override
    public void schedule(@Nullable Integer delay, @Nullable Integer duration) {
        // A null, zero or negative delay shows the view at once, on the calling thread.
        int showAfter = delay == null ? 0 : delay;
        if (showAfter > 0) {
            mHandler.postDelayed(mShow, showAfter);
        } else {
            mShow.run();
        }
        if (duration != null) {
            // The duration counts from the show: with delay 500 and duration 3000, dismiss runs
            // 3500 ms after this call.
            mHandler.postDelayed(mDismiss, showAfter + duration);
        }
    }
}
