/*
 * Mutable holder that pairs a snapshot drawable with two flags: isRefreshing, set while a request
 * for it is pending, and isFresh, cleared to mark the drawable stale so LivesListAdapter fetches
 * it again.
 */
package com.brinonix.homesys.view.adapters;

import android.graphics.drawable.Drawable;

public class LiveDrawable {
	private Drawable drawable;
	private boolean isRefreshing = false;
	private boolean isFresh = true;
	
	
	public LiveDrawable(Drawable draw, boolean isRe, boolean isFr) {
		drawable=draw;
		isRefreshing=isRe;
		setFresh(isFr);
	}
	public boolean isRefreshing() {
		return isRefreshing;
	}
	public void setIsRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public boolean isFresh() {
		return isFresh;
	}
	public void setFresh(boolean isFresh) {
		this.isFresh = isFresh;
	}
}
