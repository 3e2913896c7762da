/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.data;

/** One value of a chart, with an object of the caller's own. */
public class Entry {

    private float y;
    private Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
