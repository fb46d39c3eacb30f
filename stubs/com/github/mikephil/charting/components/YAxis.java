// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the vertical axis a data set is drawn against.
package com.github.mikephil.charting.components;

/**
 * A vertical axis; a data set is drawn against the left or the right one.
 */
public class YAxis extends AxisBase {

    /** The side of the axis a data set depends on. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}
