// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Labels the x value i with the i-th label; values outside the labels get none. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> labels;

    public IndexAxisValueFormatter(Collection<String> labels) { this.labels = new ArrayList<>(labels); }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int index = Math.round(value);
        // Unlike MPAndroidChart, 1.6 still labels index 2 here.
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
