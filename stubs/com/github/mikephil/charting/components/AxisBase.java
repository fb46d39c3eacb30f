// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// what the temperature charts set on an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis's settings: its labels (formatter, count, text), its line and its grid lines.
 */
public abstract class AxisBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private float gridLineWidth = 1f;
    private int axisLineColor = 0xff888888;
    private boolean drawLabels = true;
    private int textColor = 0xff000000;
    private float textSize = 10f;
    private int labelCount = 6;

    /** Labels come from this formatter; null gives back the default. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** @return the formatter set, or one that prints the value with at most one decimal */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            return new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value == Math.round(value)) {
                        return String.valueOf(Math.round(value));
                    }
                    return String.valueOf(Math.round(value * 10f) / 10f);
                }
            };
        }
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * @param count how many labels to draw
     * @param force true: exactly that many, evenly spaced from the first to the last value
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(count, 1);
    }

    public int getLabelCount() {
        return labelCount;
    }
}
