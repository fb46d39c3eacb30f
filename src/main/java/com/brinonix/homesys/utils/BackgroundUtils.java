/*
 * Sets a shared background drawable on an activity's root decor view, choosing a cache slot by the
 * current orientation. Callers run it in onCreate and again in onConfigurationChanged, so the
 * background follows rotation. Both slots are loaded from the same drawable resource, and each is
 * loaded once per process.
 */
package com.brinonix.homesys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.brinonix.homesys.R;

public class BackgroundUtils{
	/**
	 * Static caches: the same Drawable instance is reused across every activity that calls
	 * displayBackground, for the life of the process.
	 */
	private static Drawable sBackground;
	private static Drawable sBackgroundLand;

	public static void displayBackground(Context context ,Activity activity){
		int orientation = context.getResources().getConfiguration().orientation;
		int currentapiVersion = Build.VERSION.SDK_INT;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(sBackgroundLand == null){
				sBackgroundLand = context.getResources().getDrawable( R.drawable.background_content);
			}
			// View.setBackground exists from API 16; older versions fall back to
			// setBackgroundDrawable.
			if (currentapiVersion < 16) {
				activity.getWindow().getDecorView().getRootView().setBackgroundDrawable(sBackgroundLand);
			} else {
				activity.getWindow().getDecorView().getRootView().setBackground(sBackgroundLand);
			}
		}else{
			if(sBackground == null){
				sBackground = context.getResources().getDrawable( R.drawable.background_content);
			}
			if (currentapiVersion < 16) {
				activity.getWindow().getDecorView().getRootView().setBackgroundDrawable(sBackground);
			} else {
				activity.getWindow().getDecorView().getRootView().setBackground(sBackground);
			}
		}
	}
}
