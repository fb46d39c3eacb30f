// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the data sets a chart shows, with their value range.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of a chart and the range (min/max of x and y) over all their entries;
 * {@link #notifyDataChanged()} recomputes the range after entries change.
 */
public class LineData {

    private final List<LineDataSet> dataSets;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<LineDataSet>(Arrays.asList(dataSets));
        notifyDataChanged();
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    /** @return the number of entries over all data sets */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getValues().size();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
