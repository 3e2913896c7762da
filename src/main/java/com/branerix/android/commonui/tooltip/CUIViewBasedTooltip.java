package com.branerix.android.commonui.tooltip;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tooltip drawn by a view that is added to the configuration's parent while it shows.
 */
public class CUIViewBasedTooltip implements CUIITooltip {

    private final View mView;
    private final CUITooltipConfig mConfig;
    private boolean mDismissed;

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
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
        ViewGroup parent = mConfig.getParent();
        parent.removeCallbacks(mShow);
        parent.removeCallbacks(mDismiss);
        parent.removeView(mView);
    }

    @Override
    public void schedule(@Nullable Integer delay, @Nullable Integer duration) {
        int showAfter = delay == null ? 0 : delay;
        if (showAfter > 0) {
            mConfig.getParent().postDelayed(mShow, showAfter);
        } else {
            mShow.run();
        }
        if (duration != null) {
            mConfig.getParent().postDelayed(mDismiss, showAfter + duration);
        }
    }
}
