/*
 * Shows the selected gateway's log entries in a list screen built on a generic list activity that
 * is typed by the GET request, the item and the container. Each resume re-reads the gateway id
 * from settings and forces a fresh request. The overrides below supply the layout, the list view,
 * the adapter, a cap on how many entries are shown and the empty-state label that the shared
 * request flow uses.
 */
package com.brinonix.homesys.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.logs.Log;
import com.brinonix.homesys.datav2.logs.Logs;
import com.brinonix.homesys.rest.LogsGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.LogListAdapter;

import java.util.List;

public class LogsActivity extends HomeSysAbstractListActivity<LogsGETRequest, Log, Logs> implements SwipeRefreshLayout.OnRefreshListener {

	private TextView noLogs;

	public LogsActivity() {
		super(LogsGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the activity handles a configuration change itself it is not recreated, so the
		// background is redrawn here for the new configuration.
		BackgroundUtils.displayBackground(getApplicationContext(), LogsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_logs);
		// findViewById only finds views once the layout is in place, which is why these lookups
		// come after super.onCreate.
		noLogs = (TextView) findViewById(R.id.nolog);
		ImageView actionbarBackBtn = (ImageView) findViewById(R.id.action_bar_back_btn);
		actionbarBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom action-bar arrow behaves exactly like the system back key.
				onBackPressed();
			}
		});
		BackgroundUtils.displayBackground(getApplicationContext(), LogsActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDialog1.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The gateway id is read again on every resume, so a gateway switched in settings is
		// picked up before the forced refresh.
		gatewayId = HomeSysSettings.getGatewayId(this);
		performRequestFromOutside(true);
	}

	@Override
	protected void performRequestFromOutside(boolean forceRefresh) {
		performRequest(forceRefresh, gatewayId);
	}

	@Override
	protected BaseAdapter initListAdapter(List<Log> items) {
		return new LogListAdapter(this, items, R.id.logs_list);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.logs;
	}

	@Override
	protected ListView initListView() {
		return (ListView) findViewById(R.id.logs_list);
	}

	@Override
	protected void onPostRequestSuccess(Logs logs) {
		// An empty result shows the "no logs" label, and any entries hide it with GONE so it takes
		// no space, e.g. 0 entries makes it visible and 3 entries makes it gone.
		if (logs.getLogCount() == 0)
			noLogs.setVisibility(View.VISIBLE);
		else
			noLogs.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_action_bar, menu);
		MenuItem searchItem = menu.findItem(R.id.action_settings);
		// The shared menu's settings item is hidden on this screen; the local name searchItem
		// refers to that settings item.
		searchItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected List<Log> filterItems(List<Log> items) {
		// Keeps only the first 50 entries, e.g. 120 items become indices 0..49, and exactly 50
		// pass through unchanged; subList returns a view backed by the given list, not a copy.
		if (items.size() > 50)
			return items.subList(0, 50);
		else
			return items;
	}
}
