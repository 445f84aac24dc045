// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label; by default the number itself. */
public abstract class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) {
        // Gives 3, not MPAndroidChart's 3.0.
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
