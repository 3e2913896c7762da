/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.utils;

/** The chart's drawing area; the stand-in's pie uses its whole view, so this holds nothing. */
public class ViewPortHandler {
}
