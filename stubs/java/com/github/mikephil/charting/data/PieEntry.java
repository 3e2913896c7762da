/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.data;

/** One slice of a pie. */
public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(value, data);
    }

    public float getValue() {
        return getY();
    }
}
