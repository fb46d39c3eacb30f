// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the chart's description text.
package com.github.mikephil.charting.components;

/**
 * The text the chart draws in its lower right corner.
 */
public class Description {
    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
