/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.components;

/** A chart's description text; the app sets none. */
public class Description {
}
