// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The part of the chart view where the data is drawn (the view less its margins for labels).
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    /** Sets the content area from the view's size and its margins. */
    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        contentRect.set(left, top, width - right, height - bottom);
    }
}
