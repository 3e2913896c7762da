/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.components;

/** The chart's own legend; the stand-in draws none and only keeps whether it is enabled. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
