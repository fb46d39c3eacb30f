// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the view drawn at a selected point (the app's CustomMarkerView extends it).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A view built from a layout that the chart draws above the selected point. Before drawing it the
 * chart calls {@link #refreshContent(Entry, Highlight)}, where subclasses fill in the layout.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the marker for the selected entry; the chart then measures and lays it out. */
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
