/*
 * Draws an optional numbered diamond badge near the bottom centre of a HomeButton. Each
 * constructor runs initViews, which creates the paints, the corner points and the path.
 * onSizeChanged then places the corners and the digit baseline from the view size, and onDraw
 * traces them while the badge is visible. showBadge and hideBadge change the number and the
 * visibility and request a redraw, but they move nothing, so the text keeps the position measured
 * at the last size change.
 */
package com.brinonix.homesys.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.Utils;

public class CustomButton extends HomeButton {

	private float mWidth;
	private float mHeight;

	/**
	 * When true, onDraw skips the badge entirely; every constructor starts it true.
	 */
	boolean isHidden;

	Paint paint;

	int badgeColor;

	float size;
	int margin;

	String badgeNumber;

	private float mDigitX;
	private float mDigitY;
	private Paint mDigitPaint;

	Pt bottomPoint;
	Pt leftPoint;
	Pt topPoint;
	Pt rightPoint;
	Pt extraPoint;
	Path path;

	class Pt {
		public float x;
		public float y;

		Pt() {
			x = 0;
			y = 0;
		}

		Pt(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Like the other constructors, this one calls initViews, with no attributes, so the default
	 * badge colour and margin apply.
	 */
	public CustomButton(Context context) {
		super(context);
		isHidden = true;
		badgeNumber = String.valueOf(0);
		initViews(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		isHidden = true;
		badgeNumber = String.valueOf(0);

		initViews(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		isHidden = true;
		badgeNumber = String.valueOf(0);

		initViews(context, attrs);
	}

	/**
	 * The badge is painted before super.onDraw, so the button's own text is drawn over it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isHidden) {
			// closed diamond outline: bottom, left, top, right, back to bottom
			Pt[] list = { bottomPoint, leftPoint, topPoint, rightPoint,
					bottomPoint };
			// The path object is reused on every draw, so it must be emptied first or the lines
			// would pile up.
			path.reset();
			path.moveTo(list[0].x, list[0].y);
			for (int i = 1; i < list.length; i++) {
				path.lineTo(list[i].x, list[i].y);
			}
			canvas.drawPath(path, paint);

			canvas.drawText(badgeNumber, mDigitX, mDigitY, mDigitPaint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidht,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidht, oldHeight);

		mWidth = width;
		mHeight = height;

		// The diamond spans 27% of the width. With width 200, height 300 and margin 0, the corners
		// come out as bottom (100, 300), left (73, 273), top (100, 246) and right (127, 273); a
		// non-zero margin pulls each corner toward the centre.
		size = mWidth * 0.27f;

		bottomPoint.x = mWidth / 2;
		bottomPoint.y = mHeight - margin;

		leftPoint.x = mWidth / 2 - size / 2 + margin;
		leftPoint.y = mHeight - size / 2;

		topPoint.x = mWidth / 2;
		topPoint.y = mHeight - size + margin;

		rightPoint.x = mWidth / 2 + size / 2 - margin;
		rightPoint.y = mHeight - size / 2;

		// Digits are a third of the diamond size, 54 × 0.33 ≈ 17.8 px in that example.
		mDigitPaint
				.setTextSize(size * 0.33f);

		Rect bounds = new Rect();
		// Only the first character is measured, which needs badgeNumber to be non-empty; it always
		// is, as it comes from String.valueOf.
		mDigitPaint.getTextBounds(badgeNumber, 0, 1, bounds);
		int strAbsHeight = Math.abs(bounds.height());

		mDigitX = mWidth / 2;
		// Lowers the baseline by half the height left over, centring the glyph in the diamond:
		// size 54 and glyph height 12 give 300 − 21 = 279.
		mDigitY = mHeight - (size - strAbsHeight) / 2;

	}

	public void showBadge(int num) {
		badgeNumber = String.valueOf(num);
		isHidden = false;
		invalidate();
	}

	public void hideBadge() {
		badgeNumber = String.valueOf(0);
		isHidden = true;
		invalidate();
	}

	private void initViews(Context context, AttributeSet attrs) {
		Utils.debugger.logDebug("CustomButton.java initViews()", "badgeWidth " + size);

		TypedArray appearance = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CustomButton, 0, 0);

		try {
			badgeColor = appearance.getResourceId(
					R.styleable.CustomButton_badgeColor,
					android.R.color.background_light);
			margin = appearance.getDimensionPixelSize(
					R.styleable.CustomButton_margin, 0);
		} finally {
			appearance.recycle();
		}

		paint = new Paint();
		// White at alpha 100 of 255, filled, so the diamond is translucent.
		paint.setColor(Color.argb(100, 255, 255, 255));
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);

		mDigitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDigitPaint.setColor(Color.WHITE);
		mDigitPaint.setStrokeWidth(5);
		mDigitPaint.setTextAlign(Paint.Align.CENTER);

		bottomPoint = new Pt();
		leftPoint = new Pt();
		topPoint = new Pt();
		rightPoint = new Pt();

		path = new Path();
	}

}
