package com.branerix.android.commonui.tooltip;

import androidx.annotation.Nullable;

/**
 * A tooltip made by a {@link CUIITooltipController}.
 */
public interface CUIITooltip {

    CUITooltipConfig getConfig();

    boolean isDismissed();

    /**
     * Removes the tooltip, shown or still waiting to show.
     */
    void dismiss();

    /**
     * Shows the tooltip after {@code delay} ms (null: at once) for {@code duration} ms (null:
     * until dismissed).
     */
    void schedule(@Nullable Integer delay, @Nullable Integer duration);
}
