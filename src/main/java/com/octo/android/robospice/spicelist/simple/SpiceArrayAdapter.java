package com.octo.android.robospice.spicelist.simple;

import android.content.Context;

import com.octo.android.robospice.spicelist.BaseSpiceArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requiring a BitmapSpiceManager ties the adapter to a service whose cache persists bitmaps.
 */
public abstract class SpiceArrayAdapter<T> extends BaseSpiceArrayAdapter<T> {


	/**
	 * Create an {@link SpiceArrayAdapter} with an empty {@link List} as the
	 * dataModel.
	 * 
	 * @param context
	 *            the {@link Context} of the adapter
	 * @param bitmapSpiceManager
	 *            the {@link BitmapSpiceManager} that the adapter will use to
	 *            submit requests.
	 */
	public SpiceArrayAdapter(Context context, BitmapSpiceManager bitmapSpiceManager) {
		// A new ArrayList gives an empty model that can grow.
		this(context, bitmapSpiceManager, new ArrayList<T>());
	}

	/**
	 * Create an {@link SpiceArrayAdapter} initialized with the elements of the
	 * given array as the data model.
	 */
	public SpiceArrayAdapter(Context context, BitmapSpiceManager bitmapSpiceManager, T[] array) {
		// Arrays.asList wraps the array: the model is fixed-size, and changes show in both.
		this(context, bitmapSpiceManager, Arrays.asList(array));
	}

	/**
	 * Create an {@link SpiceArrayAdapter} initialized with the elements of the
	 * given {@link List} as the data model.
	 * 
	 * @param context
	 *            the {@link Context} of the adapter
	 * @param bitmapSpiceManager
	 *            the {@link BitmapSpiceManager} that the adapter will use to
	 *            submit requests.
	 * @param dataModel
	 *            the list of business objects for this {@link SpiceArrayAdapter}
	 */
	protected SpiceArrayAdapter(Context context, BitmapSpiceManager bitmapSpiceManager, List<T> dataModel) {
		super(context, bitmapSpiceManager,dataModel);
	}

}
