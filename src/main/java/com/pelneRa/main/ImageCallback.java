/*
 * Receives each bitmap a back end delivers, along with its timestamp.
 */
package com.pelneRa.main;

import android.graphics.Bitmap;

public interface ImageCallback 
{
	public void onImageReturn(long timestamp, Bitmap bmImg);
}
