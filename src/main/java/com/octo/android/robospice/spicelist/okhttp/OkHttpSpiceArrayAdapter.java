package com.octo.android.robospice.spicelist.okhttp;

import android.content.Context;

import com.octo.android.robospice.spicelist.BaseSpiceArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requiring an OkHttpBitmapSpiceManager ties the adapter to a service whose cache persists
 * bitmaps.
 */
public abstract class OkHttpSpiceArrayAdapter<T> extends BaseSpiceArrayAdapter<T> {

	/**
	 * Create an {@link OkHttpSpiceArrayAdapter} with an empty {@link List} as
	 * the dataModel.
	 * 
	 * @param context
	 *            the {@link Context} of the adapter
	 * @param okHttpBitmapSpiceManager
	 *            the {@link OkHttpBitmapSpiceManager} that the adapter will use
	 *            to submit requests.
	 */
	public OkHttpSpiceArrayAdapter(Context context, OkHttpBitmapSpiceManager okHttpBitmapSpiceManager) {
		// A fresh ArrayList gives an empty model that can grow, unlike the array constructor's
		// list.
		this(context, okHttpBitmapSpiceManager, new ArrayList<T>());
	}

	/**
	 * Create an {@link OkHttpSpiceArrayAdapter} initialized with the elements
	 * of the given array as the data model.
	 */
	public OkHttpSpiceArrayAdapter(Context context, OkHttpBitmapSpiceManager okHttpaBitmapSpiceManager, T[] array) {
		// Arrays.asList wraps the array without copying, so the model is fixed-size and changes
		// show in both the list and the array.
		this(context, okHttpaBitmapSpiceManager, Arrays.asList(array));
	}

	/**
	 * Create an {@link OkHttpSpiceArrayAdapter} initialized with the elements
	 * of the given {@link List} as the data model.
	 * 
	 * @param context
	 *            the {@link Context} of the adapter
	 * @param okHttpBitmapSpiceManager
	 *            the {@link OkHttpBitmapSpiceManager} that the adapter will use
	 *            to submit requests.
	 * @param dataModel
	 *            the list of business objects for this
	 *            {@link OkHttpSpiceArrayAdapter}
	 */
	protected OkHttpSpiceArrayAdapter(Context context, OkHttpBitmapSpiceManager okHttpBitmapSpiceManager, List<T> dataModel) {
		super(context, okHttpBitmapSpiceManager,dataModel);
	}
}
