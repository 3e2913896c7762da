package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The FrameLayout that roots a screen's layout.
 */
class CUISlidingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
