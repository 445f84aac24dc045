// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Each entry as a rectangle from zero to its value, the bar width wide, in its set's colour. */
public class BarChart extends Chart<BarData> {
    private boolean fitBars;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Widens the x range by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) { this.fitBars = enabled; invalidate(); }

    @Override
    protected float xPadding() { return fitBars && getData() != null ? getData().getBarWidth() / 2 : 0f; }

    @Override
    protected void drawData(Canvas canvas, BarData data, Mapper map) {
        float half = data.getBarWidth() / 2;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                canvas.drawRect(map.x(e.getX() - half), Math.min(map.y(0), map.y(e.getY())),
                        map.x(e.getX() + half), Math.max(map.y(0), map.y(e.getY())), paint);
            }
            drawValues(canvas, set, map);
        }
    }
}
