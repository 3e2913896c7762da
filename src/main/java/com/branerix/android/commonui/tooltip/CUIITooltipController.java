package com.branerix.android.commonui.tooltip;

import androidx.annotation.NonNull;

/**
 * Makes tooltips from their configuration.
 */
public interface CUIITooltipController {

    /**
     * Makes the tooltip; it shows once scheduled.
     */
    CUIITooltip createTooltip(@NonNull CUITooltipConfig config);

    /**
     * Makes the tooltip and schedules it with the configuration's delay and duration.
     */
    CUIITooltip createAndScheduleTooltip(@NonNull CUITooltipConfig config);
}
