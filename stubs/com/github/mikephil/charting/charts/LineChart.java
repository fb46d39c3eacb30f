// Stand-in for MPAndroidChart v3.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the line chart view of the temperature screens.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A plain line chart: keeps the data, axis, description and marker it is given and draws each
 * data set as a line (straight or smoothed) over the value range, with the x axis line and its
 * labels, the description in the lower right corner and, after a tap, the marker at the nearest
 * entry. With touch enabled a tap selects the nearest entry and tells the listener; there is no
 * zooming or dragging.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private LineData data;
    private Description description = new Description();
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private Entry selectedEntry;
    private Highlight selectedHighlight;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Drops the data and the selection; the chart shows its empty text. */
    public void clear() {
        data = null;
        selectedEntry = null;
        selectedHighlight = null;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        selectedEntry = null;
        selectedHighlight = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Takes the data's current range and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** Kept; this chart does not scroll. */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** Kept; this chart does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private float toPixelX(float x) {
        RectF c = viewPortHandler.getContentRect();
        float range = data.getXMax() - data.getXMin();
        if (range == 0f) {
            return c.centerX();
        }
        return c.left + (x - data.getXMin()) / range * c.width();
    }

    private float toPixelY(float y) {
        RectF c = viewPortHandler.getContentRect();
        float range = data.getYMax() - data.getYMin();
        if (range == 0f) {
            return c.centerY();
        }
        return c.bottom - (y - data.getYMin()) / range * c.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = dp(16);
        float labelSpace = xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) * 3 : margin;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        viewPortHandler.setChartDimens(getWidth(), getHeight(), margin,
                bottom ? margin : labelSpace, margin, bottom ? labelSpace : margin);

        if (!hasData()) {
            textPaint.setColor(0xff000000);
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The real MPAndroidChart shows "No chart data available." by default. This stub shows
            // a shorter fixed text that cannot be changed.
            canvas.drawText("No chart data", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        // Only the x axis is drawn here. The real LineChart also draws left and right y axes and a
        // legend by default.
        drawXAxis(canvas, bottom);
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i);
        }
        drawDescription(canvas);
        drawMarker(canvas);
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        RectF c = viewPortHandler.getContentRect();
        float axisY = bottom ? c.bottom : c.top;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(xAxis.getAxisLineColor());
        linePaint.setStrokeWidth(dp(1));
        canvas.drawLine(c.left, axisY, c.right, axisY, linePaint);

        int count = xAxis.getLabelCount();
        float[] positions = new float[count];
        for (int i = 0; i < count; i++) {
            positions[i] = count == 1 ? data.getXMin()
                    : data.getXMin() + i * (data.getXMax() - data.getXMin()) / (count - 1);
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            linePaint.setStrokeWidth(xAxis.getGridLineWidth());
            for (float x : positions) {
                canvas.drawLine(toPixelX(x), c.top, toPixelX(x), c.bottom, linePaint);
            }
        }
        if (xAxis.isDrawLabelsEnabled()) {
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setTextAlign(xAxis.getLabelRotationAngle() < 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            float labelY = bottom ? axisY + textPaint.getTextSize() * 1.2f : axisY - textPaint.getTextSize() * 0.5f;
            for (float x : positions) {
                String label = formatter.getFormattedValue(x, xAxis);
                float px = toPixelX(x);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px, labelY);
                canvas.drawText(label, px, labelY, textPaint);
                canvas.restore();
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) {
            return;
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        path.reset();
        float prevX = toPixelX(entries.get(0).getX());
        float prevY = toPixelY(entries.get(0).getY());
        path.moveTo(prevX, prevY);
        for (int i = 1; i < entries.size(); i++) {
            float x = toPixelX(entries.get(i).getX());
            float y = toPixelY(entries.get(i).getY());
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (prevX + x) / 2f;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        canvas.drawPath(path, linePaint);

        if (set.isDrawCirclesEnabled()) {
            linePaint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), dp(3), linePaint);
            }
        }
        if (set.isDrawValuesEnabled()) {
            IValueFormatter formatter = set.getValueFormatter();
            textPaint.setColor(set.getColor());
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : String.valueOf(e.getY());
                canvas.drawText(text, toPixelX(e.getX()), toPixelY(e.getY()) - dp(5), textPaint);
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || description.getText() == null || description.getText().length() == 0) {
            return;
        }
        textPaint.setColor(0xff000000);
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - dp(8), getHeight() - dp(8), textPaint);
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || selectedEntry == null) {
            return;
        }
        marker.refreshContent(selectedEntry, selectedHighlight);
        marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        // The marker is centred above the entry. The real v3 MarkerView draws from its offset,
        // which defaults to the marker's top-left corner at the entry.
        float x = toPixelX(selectedEntry.getX()) - marker.getWidth() / 2f;
        float y = toPixelY(selectedEntry.getY()) - marker.getHeight();
        canvas.save();
        canvas.translate(x, y);
        marker.draw(canvas);
        canvas.restore();
    }

    /**
     * A tap (touch up) selects the entry nearest to it on the x axis and tells the listener; a
     * tap outside the data area clears the selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every tap selects again. The real chart instead clears the selection when the value
            // already highlighted is tapped, and it also draws highlight lines at the selection,
            // which this stub never draws.
            selectNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    private void selectNearest(float px, float py) {
        RectF c = viewPortHandler.getContentRect();
        Entry nearest = null;
        float bestDistance = Float.MAX_VALUE;
        if (c.contains(px, py)) {
            List<LineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getValues()) {
                    float distance = Math.abs(toPixelX(e.getX()) - px);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        nearest = e;
                    }
                }
            }
        }
        if (nearest == null) {
            selectedEntry = null;
            selectedHighlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            selectedEntry = nearest;
            selectedHighlight = new Highlight(nearest.getX(), nearest.getY());
            if (selectionListener != null) {
                selectionListener.onValueSelected(selectedEntry, selectedHighlight);
            }
        }
        invalidate();
    }
}
