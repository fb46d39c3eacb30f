package com.obnonor.common;

import android.graphics.Bitmap;

/**
 * It holds a bitmap to draw and the timestamp which the bitmap is decoded.
 * 
 */
public class BitmapForDraw {
        /** The Bitmap */
        public Bitmap image;
        /** The timestamp when the bitmap is generated. */
        public long timeStamp;
}
