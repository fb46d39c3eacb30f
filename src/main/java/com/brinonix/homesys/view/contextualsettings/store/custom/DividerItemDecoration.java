/*
 * Reserves a strip of mDividerSize pixels after each child in getItemOffsets, then paints that
 * strip in onDraw, which runs before the children are drawn, so the line sits in the reserved gap
 * rather than over the rows. All settings are fixed at construction and one Paint is reused for
 * every rectangle.
 */
package com.brinonix.homesys.view.contextualsettings.store.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a plain coloured line between the rows of a RecyclerView. Orientation 0 is a vertical list
 * (a horizontal line under each row, inset by the two margins from the left and right); any other
 * value is a horizontal list (a vertical line after each item, inset from the top and bottom).
 * Sizes are in pixels.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int VERTICAL_LIST = 0;

    private final int mOrientation;
    private final int mDividerSize;
    private final int mStartMargin;
    private final int mEndMargin;
    private final Paint mPaint;

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor,
                                 int startMargin, int endMargin) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mStartMargin = startMargin;
        mEndMargin = endMargin;
        // Created once here and reused on every onDraw pass, so no allocation happens while the
        // list scrolls.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Space goes below every child, the last one included, so the list also ends with a
            // divider-sized gap.
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawHorizontalLines(c, parent);
        } else {
            drawVerticalLines(c, parent);
        }
    }

    private void drawHorizontalLines(Canvas c, RecyclerView parent) {
        // Left and right are the same for every row; e.g. width 1080, right padding 16 and end
        // margin 32 give right 1032.
        final int left = parent.getPaddingLeft() + mStartMargin;
        final int right = parent.getWidth() - parent.getPaddingRight() - mEndMargin;
        final int childCount = parent.getChildCount();
        // Only the children currently attached to the RecyclerView are visited, so rows scrolled
        // off screen get no line.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation keeps the line under a row that is moving in an animation;
            // e.g. bottom 200, bottomMargin 4 and translationY 2.6, which rounds to 3, give top
            // 207 and a strip from 207 to 207 + mDividerSize.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mDividerSize, mPaint);
        }
    }

    private void drawVerticalLines(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop() + mStartMargin;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - mEndMargin;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            c.drawRect(left, top, left + mDividerSize, bottom, mPaint);
        }
    }
}
