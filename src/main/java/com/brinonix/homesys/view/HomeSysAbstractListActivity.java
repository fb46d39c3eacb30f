/*
 * Base for screens that fetch one list-shaped response and show its items in a ListView with
 * pull-to-refresh. Subclasses supply the ListView and an adapter built over the shared listItems
 * list. Each successful request refills that list through filterItems, tells the adapter to
 * redraw, then reveals the content view that the request superclass hid in onCreate.
 * Pull-to-refresh is enabled only while the list sits at its very top. The scroll position is
 * saved to the activity's preferences whenever scrolling stops.
 */
package com.brinonix.homesys.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.Item;
import com.brinonix.homesys.datav2.ItemList;
import com.brinonix.homesys.rest.HomeSysAbstractGetRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeSysAbstractListActivity<REQUEST extends HomeSysAbstractGetRequest<ITEMLIST>, ITEM extends Item<ITEMLIST>, ITEMLIST extends ItemList<ITEM>>
extends HomeSysAbstractRequestActivity<REQUEST, ITEMLIST>
{

	protected ListView				listView;
	protected List<ITEM>				listItems	= new ArrayList<ITEM>();

	public HomeSysAbstractListActivity(Class<REQUEST> requestClass)
	{
		super(requestClass);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		listView = initListView();
		listAdapter = initListAdapter(listItems);
		listView.setAdapter(listAdapter);
		initPullToRefresh();
	}

	protected abstract BaseAdapter initListAdapter(List<ITEM> listItems2);

	protected abstract ListView initListView();

	protected final void onRequestSuccess(ITEMLIST vehicleActivitiesList, Object... requestArgs)
	{
		// Clear and refill rather than replace, so the adapter built over this list in onCreate
		// keeps seeing the same instance.
		listItems.clear();
		listItems.addAll(filterItems(vehicleActivitiesList.getList()));
		if(listAdapter == null)
			listAdapter = initListAdapter(listItems);
		else
			listAdapter.notifyDataSetChanged();
		
		onPostRequestSuccess(vehicleActivitiesList);
		
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}
	
	protected void onPostRequestSuccess(ITEMLIST vehicleActivitiesList)
	{
		
	}

	/**
	 * Hook for subclasses to drop items; the default keeps every item of the response unchanged.
	 */
	protected List<ITEM> filterItems(List<ITEM> filteredItems)
	{
		return filteredItems;
	}


	@Override
	protected void initPullToRefresh()
	{
		if(listView == null)
			return;

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		if(swipeRefreshLayout == null)
			return;

		swipeRefreshLayout.setOnRefreshListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 0 is the idle state: once scrolling stops, the first visible row index and its
				// first child's pixel offset are stored under firstPosition and top.
				if(scrollState == 0)
				{
					final int index = listView.getFirstVisiblePosition();
					final View firstChild = listView.getChildAt(0);
					final int top = firstChild == null ? 0 : firstChild.getTop();
					final SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
					edit.putInt("firstPosition", index);
					edit.putInt("top", top);
					edit.commit();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				boolean enable = false;

				if(listView != null && listView.getChildCount() > 0)
				{
					final boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
					final boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() - listView.getPaddingTop() == 0;
					final boolean isScrolledToBottom = listView.getScrollY() == listView.getChildAt(listView.getChildCount() - 1).getBottom() + listView.getPaddingBottom()
						- listView.getHeight();

					// For example, first position 0 with child top 8 and top padding 8 gives 0, so
					// refresh is enabled. Any scroll further down disables it, so a downward drag
					// scrolls the list instead of refreshing. With no children the enabled state
					// is left as it was.
					enable = firstItemVisible && topOfFirstItemVisible;

					if(enable)
					{
						swipeRefreshLayout.setEnabled(true);
					} else
						swipeRefreshLayout.setEnabled(false);

					if(isScrolledToBottom)
						Log.e(HomeSysAbstractActivity.TAG, "Its foot");
				}

			}
		});
	}
}
