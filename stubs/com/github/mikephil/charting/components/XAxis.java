// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the horizontal axis.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis: where it stands and how its labels are turned.
 */
public class XAxis extends AxisBase {

    /** Where the axis and its labels are drawn. */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle = 0f;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** In degrees. */
    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
