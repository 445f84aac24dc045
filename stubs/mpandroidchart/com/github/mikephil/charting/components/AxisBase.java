// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range, which the data decides unless it is fixed here, and its label formatter. */
public abstract class AxisBase {
    private boolean enabled = true;
    private float granularity = 1f;
    private Float axisMinimum, axisMaximum;
    private ValueFormatter valueFormatter = new ValueFormatter() { };

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    /** The fixed minimum, or null when the data decides it. */
    public Float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { this.axisMinimum = min; }
    public void resetAxisMinimum() { this.axisMinimum = null; }
    /** The fixed maximum, or null when the data decides it. */
    public Float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { this.axisMaximum = max; }
    public void resetAxisMaximum() { this.axisMaximum = null; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
}
