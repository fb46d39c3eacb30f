/*
 * Static helpers that read screen size, density and orientation from a Context's resources,
 * configuration or window manager. Converters move between density-independent pixels and real
 * pixels. The size checks mask the configuration's screen layout down to its size class, and the
 * bar height helpers measure system bars. Nothing is cached, so every call reads the current
 * values.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtils {

	public static int convertDIPToPixels(final Context context, final int dip) {
		// applyDimension multiplies dip by the display density and the cast truncates, e.g. 1.0 dp
		// at density 2.625 gives 2.625 and returns 2.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
						.getDisplayMetrics());
	}

	public static int convertDIPToPixels(final Context context, final float dip) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
						.getDisplayMetrics());
	}

	public static float convertPixelsToDIP(final Context context,
			final int pixels) {
		// Dividing densityDpi by 160 gives the scale factor, e.g. 480 dpi gives 3, so 1080 pixels
		// become 360 dp.
		return pixels / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	public static Point getScreenDimensionsInDIP(final Context context) {
		Point p;
		
		// From API 13 the configuration reports width and height in dp directly; older versions
		// convert the display's pixel size instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			Configuration config = context.getResources().getConfiguration();
			p =  new Point(config.screenWidthDp, config.screenHeightDp);
			
		} else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int width = (int) convertPixelsToDIP(context, metrics.widthPixels);
			int height = (int) convertPixelsToDIP(context, metrics.heightPixels);
			
			p = new Point(width, height);
		}
		return p;
	}

	public static boolean isInLandscapeOrientation(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean hasSmallScreen(final Context context) {
		return (getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

	public static boolean hasNormalScreen(final Context context) {
		return (getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}

	public static boolean hasLargeScreen(final Context context) {
		return (getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static boolean hasXLargeScreen(final Context context) {
		return (getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static int getScreenSize(final Context context) {
		// The mask keeps only the size bits of screenLayout and drops the other flags packed into
		// the same int.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	public static float getDensity(final Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getWidthPixels(final Activity context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getWidthPixels(final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels(final Activity context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int getHeightPixels(final Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDepi(final Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

    public static boolean isTabletDevice(final Context context) {
    	// Using >= makes both large and xlarge layouts count as tablets, since the size constants
    	// increase from small to xlarge.
    	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	public static int getStatusBarHeight(Context activity) {
		Resources resources = activity.getResources();
		// Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
		// found, and the method then returns 0.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static int getSoftButtonsBarHeight(Context c) {
		// getRealMetrics needs API 17, so older versions report 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			return 0;

		WindowManager windowManager = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		windowManager.getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		// The real height includes areas the usable height leaves out, such as a navigation bar,
		// e.g. 2400 real minus 2280 usable returns 120; equal heights return 0.
		if (realHeight > usableHeight)
			return realHeight - usableHeight;
		else
			return 0;

	}
}
