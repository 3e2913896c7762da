/*
 * Stand-in for the chart library (com.github.mikephil.charting, not served here): only the members
 * the app calls. See charts/PieChart.java.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours; slice n gets colour n (repeating when there are fewer). */
public class PieDataSet {

    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public float getYValueSum() {
        float sum = 0;
        for (PieEntry entry : values) sum += entry.getValue();
        return sum;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    /** In degrees here, left empty between slices. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a highlighted slice moves out; the stand-in highlights none. */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
