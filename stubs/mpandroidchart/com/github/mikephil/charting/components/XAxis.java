// Stand-in for MPAndroidChart, which no reachable registry serves: only what the app calls, drawn plainly.
package com.github.mikephil.charting.components;

/** The horizontal axis, with labels along one edge. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public float getLabelRotationAngle() { return labelRotationAngle; }
    public void setLabelRotationAngle(float degrees) { this.labelRotationAngle = degrees; }
}
