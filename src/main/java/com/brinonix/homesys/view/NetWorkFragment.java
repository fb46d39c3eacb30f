/*
 * Lists stored network records from a local database. onCreateView creates the data source once
 * and fills the list through display(). onActivityCreated adds a long-press handler that confirms,
 * deletes the record through the DB helper and calls display() again to reload. Tapping a row
 * expands or collapses that row's inner relative_layout with a 200 ms height animation.
 */
package com.brinonix.homesys.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.adapters.NetworkDBAdapter;
import com.brinonix.homesys.view.adapters.NetworkDBHelper;
import com.brinonix.homesys.view.adapters.NetworkDataSource;
import com.brinonix.homesys.view.adapters.NetworkItem;

import java.util.ArrayList;

public class NetWorkFragment extends ListFragment {

	/**
	 * Created lazily in onCreateView and kept on the fragment instance, so a recreated view reuses
	 * the same data source; display() depends on it being set.
	 */
	private NetworkDataSource mDatasource;
	/**
	 * Used only to delete records from the long-press dialog.
	 */
	private NetworkDBHelper mdbHelp;
	private ArrayList<NetworkItem> itemList;
	private View v;
	private ListView listView;
	private RelativeLayout relativeLy;
	private String value = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout_* attributes are not resolved against
		// the container.
		View rootView = inflater.inflate(R.layout.engineer_fragment1, null);
		if (mDatasource == null) {
			mDatasource = new NetworkDataSource(getActivity());
		}

		display();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because getActivity() is available by this point.
		mdbHelp = new NetworkDBHelper(getActivity());
		// getListView() needs the view from onCreateView, which must contain the list ListFragment
		// expects, so the listener is attached here and not earlier.
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> catchListAd,
							View row, int selectedItem, long id) {
						NetworkItem cItem = (NetworkItem) catchListAd
								.getAdapter().getItem(selectedItem);
						deleteNetWorkInListView(cItem);
						// Returning true consumes the long press, so the tap handler does not also
						// expand the row.
						return true;

					}

					private void deleteNetWorkInListView(
							final NetworkItem item) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("Delete data");
						builder.setMessage("Are you sure you want to delete this data?");
						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dia,
											int whichButton) {
										// The record is deleted first, and display() then rebuilds
										// the adapter from the database so the removed row
										// disappears.
										mdbHelp.deleteData(item);
										display();
										Toast.makeText(getActivity(),
												"Delete success !",
												Toast.LENGTH_LONG).show();
									}
								});
						builder.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dia,
											int whichButton) {
										dia.dismiss();
									}
								});

						builder.show();
					}

				});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// v is the tapped row, and measure(0, 0) uses UNSPECIFIED for both sizes, giving the
		// layout's natural height even while it is collapsed or GONE.
		relativeLy = (RelativeLayout) v.findViewById(R.id.relative_layout);
		relativeLy.measure(0, 0);
		final int targetHeight = relativeLy.getMeasuredHeight();

		// A GONE section is expanded; any other state is collapsed.
		if (relativeLy.getVisibility() == View.GONE) {
			show(relativeLy, targetHeight);
		} else {
			dismiss(relativeLy, targetHeight);
		}
	}

	public void show(final View targetView, int targetHeight) {
		// The view is made visible before the height grows from 0, so the expansion is seen from
		// its first frame.
		targetView.setVisibility(View.VISIBLE);
		ValueAnimator mAnimator = ValueAnimator.ofInt(0, targetHeight);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				targetView.setVisibility(View.VISIBLE);
				targetView.getLayoutParams().height = value;
				// Re-assigning the layout params requests a new layout, so each animated height
				// shows on screen.
				targetView.setLayoutParams(targetView.getLayoutParams());
			}
		});
		mAnimator.start();
	}

	public void dismiss(final View targetView, int targetHeight) {
		// Animates from the measured height down to 0, e.g. 120 to 0 over 200 ms; GONE is only set
		// on the final 0 frame so the shrink stays visible.
		ValueAnimator mAnimator = ValueAnimator.ofInt(targetHeight, 0);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (value == 0) {
					targetView.setVisibility(View.GONE);
				}
				targetView.getLayoutParams().height = value;
				targetView.setLayoutParams(targetView.getLayoutParams());
			}
		});
		mAnimator.start();
	}

	public void display() {

		// The data source is opened on every call before loading, including the reloads after a
		// delete.
		mDatasource.open();
		itemList = mDatasource.loadNetWorks();
		// A new adapter replaces the old one each time, so the list always reflects the freshly
		// loaded rows.
		setListAdapter(new NetworkDBAdapter(getActivity(), itemList));
	}
}
