package com.talsavan.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality value 100.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	public static Bitmap Bytes2Bitmap(byte[] bytes, int offset, int length) {
		// An empty array returns null without decoding; undecodable data also yields null from the
		// decoder.
		if(bytes.length != 0) return BitmapFactory.decodeByteArray(bytes, offset, length);
		return null;
	}
	
	public static Bitmap Bytes2Bitmap(byte[] bytes) {
		return Bytes2Bitmap(bytes, 0, bytes.length);
	}
	

	/**
	 * Scales so the longer side equals maxSize and keeps the aspect ratio, e.g. 800x600 with
	 * maxSize 200 gives 200x150. Square images take the portrait branch. Smaller images are scaled
	 * up as well.
	 */
	public static Bitmap Bytes2Bitmap(byte[] bytes, int maxSize) {
		Bitmap bitmap = Bytes2Bitmap(bytes);
		if(bitmap != null) {
			int w, h;
			//if lanscape resize using the width of the image
			if(bitmap.getWidth() > bitmap.getHeight()) {
				w = maxSize; 
				h = (int) Math.round((double) maxSize*bitmap.getHeight()/bitmap.getWidth());
			//if portrait resize using the height of the image
			} else {
				w =  (int)Math.round((double) maxSize*bitmap.getWidth()/bitmap.getHeight());;
				h = maxSize; 
			}
			
			//do actual resize
			return ResizeBitmap(bitmap, w, h);
		}
		return bitmap;
	}

	/**
	 * With allowScaleUp false, an image under maxSize on both sides is returned as decoded.
	 * Otherwise the bytes are decoded again and scaled as above.
	 */
	public static Bitmap Bytes2Bitmap(byte[] bytes, int maxSize, boolean allowScaleUp) {
		Bitmap bitmap;
		if (!allowScaleUp) {
			bitmap = Bytes2Bitmap(bytes);
			if (bitmap != null && bitmap.getWidth() < maxSize && bitmap.getHeight() < maxSize) {
				return bitmap;
			}
		}
		return Bytes2Bitmap(bytes, maxSize);
	}

    public static Bitmap DrawableToBitmap(Drawable drawable) {
        // A non-opaque drawable needs an alpha channel (ARGB_8888); an opaque one uses the smaller
        // RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Requires a positive intrinsic width and height, since they size the new bitmap.
        Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bm;
    }

    @SuppressWarnings("deprecation")
    public static Drawable BitmapToDrawable(Bitmap b) {
    	if (b == null) {
    		return null;
    	}
        return new BitmapDrawable(b);
    }

    /**
     * Scales each axis independently to exactly w x h, so the aspect ratio is kept only if w/h
     * matches the source.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int w, int h) {
	 
		// size of the original Bitmap
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// calculate the scale
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
	 
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
	                          width, height, matrix, false);
	 
		return resizedBitmap;
	}
	
	/** 
	 * Creates a bitmap from the provided uri, scaled to the size specified by w and h.
	 */
	public static Bitmap ResizeBitmap(String uri, int w, int h) {
		return ResizeBitmap(uri, w, h, false);
	}
	
	/** 
	 * Creates a bitmap from the provided uri, subsampled by a power of two until it
	 * fits in w and h. Unless keepOriginalSize is set, it is then scaled to w and h.
	 * Returns null if the uri does not point to a valid bitmap.
	 */
	public static Bitmap ResizeBitmap(String uri, int w, int h, boolean keepOriginalSize) {
		LogUtil.e("ResizeBitmap", uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only options.outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = loadBitmap(uri, options);
		int sample = 1;
		
		if (options.outWidth > 0 && options.outHeight > 0) {
			LogUtil.e("ResizeBitmap", "outWidth " + options.outWidth + " outHeight " + options.outHeight);
			int width = options.outWidth;
			int height = options.outHeight;
			
			// Halves both sides until they fit. For example, 3000x2000 into 800x600 gives sample 4
			// (750x500).
			while (width > w || height > h) {
				width /= 2;
				height /= 2;
				sample *= 2;
			}
		} else {
			// When the bounds are unknown because the decode or the stream failed, subsampling by
			// 4 is used instead.
			sample = 4;
		}
		
		LogUtil.e("ResizeBitmap", "inSampleSize " + sample);
		
		// The second pass decodes pixels, so bounds-only mode is switched off and the out sizes
		// are cleared. Each loadBitmap call reopens the uri, so http images are fetched twice.
		options.inJustDecodeBounds = false;
		options.outWidth = 0;
		options.outHeight = 0;
		options.inSampleSize = sample;
		bitmap = loadBitmap(uri, options);
		
		// Returns the subsampled bitmap unscaled. It can be smaller than w x h, or null.
		if (keepOriginalSize) {
			return bitmap;
		}
		
		if(bitmap == null) {
			return null;
		} else {
			return ResizeBitmap(bitmap, w, h);
		}
	}

	/** 
	 * Creates a drawable from the provided uri, scaled to the size specified by w and h.
	 */
	public static Drawable ResizeDrawable(String uri, int w, int h) {
		return ResizeDrawable(uri, w, h, false);
	}
	
	/** 
	 * Creates a drawable from the provided uri, see
	 * {@link #ResizeBitmap(String, int, int, boolean)}. Returns null if the uri
	 * does not point to a valid bitmap.
	 */
	public static Drawable ResizeDrawable(String uri, int w, int h, boolean keepOriginalSize) {
		return BitmapToDrawable(ResizeBitmap(uri, w, h, keepOriginalSize));
	}
	
	private static Bitmap loadBitmap(String uri, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		if(uri.startsWith("http://") || uri.startsWith("https://")) {
			try {
				// decode the InputStream into a Bitmap
				InputStream input = UrlUtil.getInputStream(uri);
				if (input != null) {
					try {
						bitmap = BitmapFactory.decodeStream(input, null, options);
					} finally {
						input.close();
					}
				} else {
					LogUtil.e("Unable to open InputStream: " + uri);
				}
			} catch (Exception e) {
				LogUtil.e("ImageLoadTask", e.toString());
			}
		} else {
			try {
				bitmap = BitmapFactory.decodeFile(uri, options);
			} catch (Exception e) {
				LogUtil.e("ImageLoadTask", e.toString());
			}
		}
		return bitmap;
	}
}
