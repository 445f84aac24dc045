// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A View that keeps its data and settings and draws the data sets between the axes' ranges, or
 * the no-data text when it has no data. Gestures and animations are kept as settings only.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true, dragEnabled = true, scaleXEnabled = true, scaleYEnabled = true, pinchZoom;
    private final float[] extraOffsets = new float[4];
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public T getData() { return data; }
    public void setData(T data) { this.data = data; invalidate(); }
    public void clear() { this.data = null; invalidate(); }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setNoDataText(String text) { this.noDataText = text; }
    public void setNoDataTextColor(int color) { this.noDataTextColor = color; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { this.dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { this.scaleXEnabled = enabled; this.scaleYEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { this.scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { this.scaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom;
    }
    /** The data is drawn at once; the duration is not played. */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }

    /** Half a bar's width of room on each side of the x range; none for lines. */
    protected float xPadding() { return 0f; }

    /** Draws the data sets, with x and y mapped by the given functions of the chart's canvas. */
    protected abstract void drawData(Canvas canvas, T data, Mapper map);

    protected interface Mapper {
        float x(float x);
        float y(float y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSets().stream().allMatch(s -> s.getEntries().isEmpty())) {
            paint.setColor(noDataTextColor);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        float fxMin = range(xAxis, true, xMin - xPadding()), fxMax = range(xAxis, false, xMax + xPadding());
        float fyMin = range(axisLeft, true, yMin), fyMax = range(axisLeft, false, yMax);
        float left = (8 + extraOffsets[0]) * density, top = (16 + extraOffsets[1]) * density;
        float right = getWidth() - (8 + extraOffsets[2]) * density;
        float bottom = getHeight() - (28 + extraOffsets[3]) * density;
        Mapper map = new Mapper() {
            public float x(float x) { return left + (x - fxMin) / Math.max(fxMax - fxMin, 1e-6f) * (right - left); }
            public float y(float y) { return bottom - (y - fyMin) / Math.max(fyMax - fyMin, 1e-6f) * (bottom - top); }
        };
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        drawData(canvas, data, map);

        // x labels under the first data set's points, skipping those that would overlap
        paint.setColor(Color.DKGRAY);
        float lastEnd = -Float.MAX_VALUE;
        for (Entry e : data.getDataSets().get(0).getEntries()) {
            String label = xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis);
            float x = map.x(e.getX()), width = paint.measureText(label);
            if (x - width / 2 < lastEnd) continue;
            lastEnd = x + width / 2 + 4 * density;
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, bottom + 12 * density);
            canvas.drawText(label, x, bottom + 12 * density, paint);
            canvas.restore();
        }
        if (description.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - 2 * density, paint);
        }
    }

    /** Draws each entry's value above it, where its data set shows values. */
    protected void drawValues(Canvas canvas, DataSet<? extends Entry> set, Mapper map) {
        if (!set.isDrawValuesEnabled()) return;
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : set.getEntries()) {
            canvas.drawText(String.valueOf(e.getY()), map.x(e.getX()), map.y(e.getY()) - 4, paint);
        }
    }

    private static float range(AxisBase axis, boolean min, float fromData) {
        Float fixed = min ? axis.getAxisMinimum() : axis.getAxisMaximum();
        return fixed != null ? fixed : fromData;
    }
}
