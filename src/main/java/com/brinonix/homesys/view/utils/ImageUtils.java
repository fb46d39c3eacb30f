/*
 * Reports whether the pixel at a point of a view's background bitmap is fully transparent. It
 * returns 1 for a transparent pixel, 0 for a visible one, and -1 when the point lies outside the
 * bitmap.
 */
package com.brinonix.homesys.view.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ImageUtils {
	public static int isPixelTransparent(View v, final int x, final int y) {
		Drawable d = v.getBackground();
		// For a state list, the drawable for the view's current state is the one examined.
		if(d!=null && d instanceof StateListDrawable)
			d = ((StateListDrawable) d).getCurrent();
		
		// The background, or its current state, must be a BitmapDrawable; otherwise this cast
		// throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
		final int pixel;
		try {
			// Coordinates are in bitmap pixels; getPixel rejects points outside the bitmap with
			// IllegalArgumentException.
			pixel = bitmap.getPixel(x, y);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		
		if (Color.alpha(pixel) == 0) {
			return 1;
		} 
		return 0;
	}
}
