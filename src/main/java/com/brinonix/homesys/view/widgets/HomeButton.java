/*
 * Gives each HomeButton the same look: white 12 sp text, a selector background, and 40 dp padding
 * above and below, converted to pixels from the screen density.
 */
package com.brinonix.homesys.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;

import com.brinonix.homesys.R;

public class HomeButton extends Button {

	/**
	 * Kept only so that dpToPx can reach the display metrics.
	 */
	private Context context;

	public HomeButton(Context context) {
		super(context);
		this.context = context;
		initParams();
	}

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initParams();
	}

	public HomeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initParams();
	}

	private void initParams() {
		this.setPadding(dpToPx(0), dpToPx(40), dpToPx(0), dpToPx(40));
		this.setTextColor(Color.WHITE);
		// COMPLEX_UNIT_SP makes the 12 follow the user's font scale.
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		this.setBackgroundResource(R.drawable.bt_home_bg_selector);
	}

	private int dpToPx(int dp) {
		float screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		// This scales by the logical density dpi over 160. For example, densityDpi 320 turns 40 into
		// 80 px.
		return Math.round(dp * (screenDensity / DisplayMetrics.DENSITY_DEFAULT));
	}

}
