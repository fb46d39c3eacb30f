/*
 * Measures a RelativeLayout as a square, choosing one side from the incoming width and height
 * specs and forcing both dimensions to that size.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    // Overriding onMeasure to get square dimensions.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int size;
        // Uses the height when the width is not exact (or is 0) and the height is exact and
        // positive, or when the width is at least the height. Example: width AT_MOST 800 and
        // height AT_MOST 500 gives 500. Exact width 400 with height AT_MOST 600 gives 400. Width
        // AT_MOST 500 with height AT_MOST 800 gives 500.
        if ((widthMode != MeasureSpec.EXACTLY || widthSize <= 0) && ((heightMode == MeasureSpec.EXACTLY && heightSize > 0) || widthSize >= heightSize)) {
            size = heightSize;
        } else {
            size = widthSize;
        }

        // Both specs become EXACTLY with the same size, so the children are laid out inside a
        // size-by-size square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

}
