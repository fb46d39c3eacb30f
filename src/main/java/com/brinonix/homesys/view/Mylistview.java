/*
 * A ListView that asks to be as tall as all of its rows, so every row is laid out at once rather
 * than scrolling inside the list.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class Mylistview extends ListView {

	public Mylistview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Mylistview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Mylistview(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits, and with
		// AT_MOST the list measures to its rows' total height regardless of the parent's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
