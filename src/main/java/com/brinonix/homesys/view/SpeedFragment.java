/*
 * Shows stored SpeedItem records in a list and lets the user delete one by long-pressing it.
 * SpeedDataSource loads the rows, and SpeedDBAdapter displays them. After the user confirms a
 * delete, SpeedDBHelper removes the row and display() reloads the whole list. show and dismiss
 * animate a view's height open or closed.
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
import com.brinonix.homesys.view.adapters.SpeedDBAdapter;
import com.brinonix.homesys.view.adapters.SpeedDBHelper;
import com.brinonix.homesys.view.adapters.SpeedDataSource;
import com.brinonix.homesys.view.adapters.SpeedItem;

import java.util.ArrayList;

public class SpeedFragment extends ListFragment {
	private ArrayList<SpeedItem> itemList;
	/**
	 * Created lazily in onCreateView only when null, so one instance is reused if the fragment's
	 * view is recreated.
	 */
	private SpeedDataSource mDatasource;
	private String value = "";
	private View v;
	private ListView listView;
    private RelativeLayout relativeLy;
	/**
	 * Created in onActivityCreated and used only for deletes from the long-press dialog.
	 */
	private SpeedDBHelper mdbHelp;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the root's own layout params from XML are not applied.
		View view = inflater.inflate(R.layout.engineer_fragment1, null);
		if (mDatasource == null)
			mDatasource = new SpeedDataSource(getActivity());


		// Runs before the view is returned; ListFragment keeps the adapter and attaches it once
		// its list view exists.
		display();

		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mdbHelp = new SpeedDBHelper(getActivity());
        // getListView needs the created view, which is why the listener is set here and not in
        // onCreate.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				deleteSpeedInListView((SpeedItem)parent.getAdapter().getItem(position));
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
			
			private void deleteSpeedInListView(final SpeedItem item) {
				AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
				builder.setTitle("Delete data");
				builder.setMessage("Are you sure you want to delete this data?");
				builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdbHelp.deleteData(item);
						// Reloads every row from the data source and installs a new adapter, so
						// the deleted item disappears.
						display();
						Toast.makeText(getActivity(), "Delete success !", Toast.LENGTH_LONG).show();
					}
				});
				
				builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener(){
					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				
				builder.show();
			}
		});
    }
	
	/**
	 * Makes the view visible, then grows its height from 0 to targetHeight over 200 ms. For
	 * example, with 300 the height steps up to 300. Reassigning the layout params on each frame is
	 * what makes the new height take effect.
	 */
	public void show(final View v, int targetHeight) {
		v.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
		valueAnimator.setDuration(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatedValue = (Integer)animation.getAnimatedValue();
				v.setVisibility(View.VISIBLE);
				v.getLayoutParams().height = animatedValue;
				v.setLayoutParams(v.getLayoutParams());
			}
		});
		
		valueAnimator.start();
	}

	/**
	 * The reverse of show: the height shrinks from targetHeight to 0 over 200 ms. The view is set
	 * to GONE only on the frame whose value reaches 0.
	 */
	public void dismiss(final View v, int targetHeight){
		ValueAnimator valueAnimator = ValueAnimator.ofInt(targetHeight, 0);
		valueAnimator.setDuration(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatedValue = (Integer)animation.getAnimatedValue();
				if (animatedValue == 0) {
					v.setVisibility(View.GONE);
				}
				v.getLayoutParams().height = animatedValue;
				v.setLayoutParams(v.getLayoutParams());
			}
		});
		
		valueAnimator.start();
	}
	



	public void display() {
		// Opens the data source on every call, including each reload after a delete.
		mDatasource.open();
		itemList = mDatasource.loadSpeeds();
	

		SpeedDBAdapter adapter = new SpeedDBAdapter(getActivity(), itemList);
		setListAdapter(adapter);
	}

	
}
