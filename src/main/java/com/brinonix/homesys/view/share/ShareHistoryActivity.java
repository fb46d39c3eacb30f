/*
 * Lists the sub-user activity log in a vertical RecyclerView. onCreate sets up the window and the
 * list, then Get_Subuser_logs fetches the log from the server's subuserlog endpoint on a
 * background thread. Both callbacks switch to the UI thread and dismiss the wait dialog. On
 * success the JSON goes to parser; on failure the error message is shown as a toast. parser
 * rebuilds the item list and installs a fresh RvAdapter, whose rows show each entry's time and
 * message.
 */
package com.brinonix.homesys.view.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHistoryActivity extends HomeSysBaseActivity {
	private static final String TAG = "ShareHistoryActivity";
	private RecyclerView recList;
	private RvAdapter recAdapter;
	/**
	 * Each parse replaces this list rather than clearing it; an adapter keeps the list it was
	 * given.
	 */
	private ArrayList<Log_Item> itemsList = new ArrayList<Log_Item>();
	
	/**
	 * One log entry, filled from the matching JSON string fields; each field starts as an empty
	 * string.
	 */
	private class Log_Item {
		private String log_id = "";
		private String user_id = "";
		private String suser_id = "";
		private String log_msg = "";
		private String log_time = "";
		private String extra_info = "";
		private String log_type = "";
	}
	
	public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
        // Redraws the background for the new configuration, for example after a rotation, because
        // this callback means the activity handles the change without being recreated.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }
	@Override
	protected void onResume() {
		// The orientation is locked only when the portrait_only resource flag is true; otherwise
		// the system default applies.
		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "running");
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		setContentView(R.layout.activity_share_history);
		ActionBarUtils.setActionBar(this,R.layout.action_bar_home,R.string.actionbar_share_history);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		
		recList = (RecyclerView) findViewById(R.id.listViewSettings);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recList.setLayoutManager(llm);
		
		// The list has no adapter, and so shows nothing, until the request succeeds and parser
		// installs one.
		Get_Subuser_logs();
	}
	
	public void Get_Subuser_logs() {
		new Thread(new Runnable() {
			public void run() {
				HomeSysSettings settings = new HomeSysSettings();
				String url = HomeSysSettings.getBaseUri(ShareHistoryActivity.this);
				final String uri = url.endsWith("/") ? url : url+"/";
				HttpUtils.Get_Subuser_Logs(ShareHistoryActivity.this, uri+"subuserlog", new HttpUtils.HttpUtilCallback() {
					@Override
					public void onSuccess(final JSONObject json) {
						Log.d(TAG, "onSuccess Get_Subuser_logs: "+json);
						// HTTP callbacks may arrive off the main thread, but the dialog, views and
						// toasts must be touched on the UI thread.
						ShareHistoryActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								mDialog1.dismiss();
								parser(json);
							}
						});
					}
	
					@Override
					public void onFail(final String msg) {
						Log.d(TAG, "onFail Get_Subuser_logs: "+msg);
						ShareHistoryActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								mDialog1.dismiss();
								Toast.makeText(ShareHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}).start();
	}
	
	private void parser(JSONObject json) {
		itemsList = new ArrayList<Log_Item>();
		// Without a subusers key no adapter is set, so the previously displayed entries stay on
		// screen.
		if (json.has("subusers")) {
			try {
				JSONArray subusers = json.getJSONArray("subusers");
				// Same as i < length; an empty array produces an empty list and an empty screen.
				for (int i=0; i <= subusers.length()-1;i++){
					JSONObject subuser = subusers.getJSONObject(i);
					Log_Item li = new Log_Item();
					// getString throws JSONException on a missing key; the loop then stops, but
					// entries added before the bad one are still shown, because the adapter is set
					// after the catch.
					li.log_id = subuser.getString("log_id");
					li.user_id = subuser.getString("user_id");
					li.suser_id = subuser.getString("suser_id");
					li.log_msg = subuser.getString("log_msg");
					li.log_time = subuser.getString("log_time");
					li.extra_info = subuser.getString("extra_info");
					li.log_type = subuser.getString("log_type");
					itemsList.add(li);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			recAdapter = new RvAdapter(itemsList);
			recList.setAdapter(recAdapter);
		}
	}
	
	/**
	 * Starts the given activity for a result when a request code is supplied, otherwise plainly,
	 * and then plays the slide-left transition.
	 */
	private void goToSettingsActivity(Class activityClass, Integer _code) {
		Intent intent = new Intent(ShareHistoryActivity.this, activityClass);
		if (_code != null) {
			startActivityForResult(intent, _code);
		} else {
			startActivity(intent);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Adapter over the list passed to its constructor; each row shows one entry's time and
	 * message.
	 */
	public class RvAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{

		LayoutInflater inflater;
		private ArrayList<Log_Item> itemsList;

		private static final int VIEW_TYPE_ITEM = 0;
		private static final int VIEW_TYPE_LOADING = 1;

		private boolean isLoading;
		private int visibleThreshold = 5;
		private int lastVisibleItem, totalItemCount;
		
		public RvAdapter(LayoutInflater inflater, ArrayList<Log_Item> items_List) {
			this.inflater = inflater;
			this.itemsList = items_List;
		}
		
		public RvAdapter(ArrayList<Log_Item> items_List) {
			this.itemsList = items_List;
		}
		
		@Override
		public int getItemCount() {
			return itemsList.size();
		}

		@Override
		public int getItemViewType(int position) {
			// A null entry is reported as the loading type and any other entry as a normal item.
			return itemsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
		}

		@Override
		public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			// Every view type inflates the same row layout and gets an ItemsViewHolder.
			View itemView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.activity_share_history_row, viewGroup, false);

			// The click callback receives the holder's position and looks up the matching entry in
			// this adapter's list.
			return new ItemsViewHolder(itemView, new ItemsViewHolder.MyViewHolderClicks() {
				public void onViewHolderClick(View caller, int position) {
					Log.d(TAG, " view holder "+position);
					Log_Item pa = itemsList.get(position);
				}
			});
		}
		
		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
			// onCreateViewHolder only ever returns ItemsViewHolder, so every bound row passes this
			// check.
			if (holder instanceof ItemsViewHolder) {
				Log_Item m = itemsList.get(position);
				((ItemsViewHolder) holder).vTime.setText(m.log_time);
				((ItemsViewHolder) holder).vMsg.setText(m.log_msg);
			}

		}
	}
	
	/**
	 * Holds a row's time and message views and forwards clicks on the row, with the holder's
	 * position, to the listener given at creation.
	 */
	public static class ItemsViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {

		protected TextView vDate;
		protected TextView vTime;
		protected TextView vMsg;
		public MyViewHolderClicks mListener;

		public ItemsViewHolder(View v, MyViewHolderClicks listener) {
			super(v);
			mListener = listener;
			vTime =  (TextView) v.findViewById(R.id.tv_time);
			vMsg =  (TextView) v.findViewById(R.id.tv_msg);
			// The whole row view is clickable, not just its text.
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			mListener.onViewHolderClick(v, getPosition());
		}

		public static interface MyViewHolderClicks {
			public void onViewHolderClick(View caller, int position);
		}

	}
}
