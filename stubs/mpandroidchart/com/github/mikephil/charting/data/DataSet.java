// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** A labelled list of entries drawn in one colour. */
public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { this.valueTextColor = color; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * Stored as given; MPAndroidChart converts it from dp to pixels.
     */
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
}
