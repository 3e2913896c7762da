/*
 * Robolectric tests of CUISohoTooltipController placing an error tooltip inside a 1000 by 1000
 * FrameLayout. The show helper builds a CUITooltipConfig with that parent, a fixed text, the ERROR
 * type and the given point, direction and duration, and passes it to createAndScheduleTooltip.
 * Each test then reads the tooltip view as the parent's first child. One test checks the text, its
 * colour, the arrow's placement and the removal once the main looper has idled for the duration.
 * The other checks what an east tooltip at the corner does.
 */
package com.branerix.android.commonui.tooltip

import android.graphics.Point
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branerix.android.commonui.core.uicomponents.CUITriangleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CUISohoTooltipControllerTest {

    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), R.style.CUIBarcodeScannerTheme
    )
    /**
     * Measured and laid out up front so the parent already has its 1000 by 1000 size when a
     * tooltip is positioned against it.
     */
    private val parent = FrameLayout(context).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 1000)
    }

    private fun show(direction: CUITooltipConfig.Direction, position: Point, duration: Int? = null) =
        CUISohoTooltipController().createAndScheduleTooltip(
            CUITooltipConfig.Builder().setParent(parent).setText("Scan the code").setType(CUITooltipConfig.Type.ERROR)
                .setPosition(position).setArrowDirection(direction).setDuration(duration).build()
        )

    @Test
    fun tooltipShowsItsTextInTheAskedDirectionUntilItsDurationEnds() {
        show(CUITooltipConfig.Direction.WEST, Point(100, 500), 2000)

        val tooltip = parent.getChildAt(0) as ViewGroup
        val text = tooltip.findViewById<TextView>(R.id.tooltip_text)
        val arrow = tooltip.findViewById<CUITriangleView>(R.id.tooltip_arrow)
        assertEquals("Scan the code", text.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.cui_tooltip_error_text), text.currentTextColor)
        // a west arrow: left of the text, its tip on the point
        assertEquals(View.VISIBLE, arrow.visibility)
        assertEquals(0, tooltip.indexOfChild(arrow))
        assertEquals(100f, tooltip.x)
        // The vertical centre sits on the point: the tooltip's top plus half its measured height
        // must give 500, within one pixel.
        assertEquals(500f, tooltip.y + tooltip.measuredHeight / 2, 1f)

        // The test expects that idling the main looper for the 2000 ms duration runs the scheduled
        // dismissal, which takes the view out of the parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(0, parent.childCount)
    }

    @Test
    fun tooltipThatFitsNowhereFallsBackToNorthWithoutArrow() {
        // No duration is passed, so this tooltip goes only through the explicit dismiss call
        // below.
        val tooltip = show(CUITooltipConfig.Direction.EAST, Point(0, 0))

        val view = parent.getChildAt(0)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tooltip_arrow).visibility)
        // At the point (0, 0), the expected x of 0 shows the tooltip clamped to the parent's left
        // edge.
        assertEquals(0f, view.x)
        tooltip.dismiss()
        assertTrue(tooltip.isDismissed)
        assertEquals(0, parent.childCount)
    }
}
