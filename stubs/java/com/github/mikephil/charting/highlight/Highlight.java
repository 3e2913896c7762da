/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.highlight;

/** A highlighted value; the app only clears highlights. */
public class Highlight {
}
