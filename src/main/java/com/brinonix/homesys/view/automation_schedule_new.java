/*
 * Shows one week of automation schedules, fetched for the Monday of the week that holds a selected
 * date, and lets the user step a week back or forward, pick a date, or open the add screen. Data
 * arrives by two paths. The inherited typed request, started by performRequestFromOutside, lands
 * in onRequestSuccess. Week navigation instead uses a direct OkHttp call, whose parsed result is
 * announced on EventBus as "automation_refresh" and handled on the main thread by getXmppMessage.
 * Both paths write the same parallel schedules_automation_* arrays on the application object, and
 * setadapter_schedule rebuilds the list from them.
 */
package com.brinonix.homesys.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.schedule_automation.Schedules;
import com.brinonix.homesys.datav2.scenes.Scenes;
import com.brinonix.homesys.rest.ScenesGETRequest;
import com.brinonix.homesys.rest.SchedulesGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.adapter_schedule;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed with the schedules request and its result, so the base class can run the request and pass
 * the parsed Schedules to onRequestSuccess.
 */
public class automation_schedule_new extends HomeSysAbstractRequestActivity<SchedulesGETRequest, Schedules> implements SwipeRefreshLayout.OnRefreshListener  {
	public HomeSysApplication app_data;
	private ListView view1;
	private EditText week_monday;
	private ImageButton add;
	private Button week_prev,week_next;
	private adapter_schedule adapter1;
	private ConstraintLayout progressbar;
	/**
	 * The date being viewed: the week buttons move it by seven days and the picker overwrites it,
	 * and year, month and day are copied from it after every change so requests stay in step.
	 */
	Calendar selectedDate;
	int weekday,year,month,day;

	public automation_schedule_new(){
		super(SchedulesGETRequest.class);
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Redraws the background for the new configuration.
		BackgroundUtils.displayBackground(getApplicationContext(),this);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// The action bar feature is requested before super.onCreate because Android only accepts
		// window features before content is added.
		getWindow ().requestFeature (Window.FEATURE_ACTION_BAR);
		super.onCreate (savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);
		BackgroundUtils.displayBackground(getApplicationContext(),this);
		// Get application data
		app_data = (HomeSysApplication) getApplicationContext();
		// Read before any request, since both the schedules request and the scenes request below
		// use it.
		gatewayId = HomeSysSettings.getGatewayId(this);
		// Register EventBus
		EventBus.getDefault().register(this);
		view1 = (ListView) findViewById(R.id.view1);
		week_monday = (EditText) findViewById(R.id.editText1);
		add = (ImageButton) findViewById(R.id.imageButton1);
		week_prev = (Button) findViewById(R.id.button1);
		week_next = (Button) findViewById(R.id.button2);
		progressbar = findViewById(R.id.progressbar);
		// Listeners are attached only after the views above are found, since processControllers
		// uses all four.
		processControllers();

				/* date setting */
		selectedDate = Calendar.getInstance();
		// Starting values come from today, so the first request asks for the current week.
		year = selectedDate.get(Calendar.YEAR);
		month = selectedDate.get(Calendar.MONTH);
		day = selectedDate.get(Calendar.DAY_OF_MONTH);
		weekday = selectedDate.get(Calendar.DAY_OF_WEEK);
		week_monday.setText(getMonday(year,month,day));
		performRequestFromOutside(true);
		// The add / modify screens offer the stand-alone scenes (the list preloaded at login) from
		// app_data.scene_id / scene_name.
		ScenesGETRequest scenesRequest = new ScenesGETRequest(gatewayId, ScenesGETRequest.TYPE.STANDALONE);
		// The result is served from cache when under a day old and otherwise loaded from the
		// network. On success both scene arrays are replaced with arrays of equal length, where
		// index i of each describes the same scene.
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(scenesRequest, scenesRequest.createCacheKey(), DurationInMillis.ONE_DAY, new RequestListener<Scenes>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(Scenes scenes) {
				app_data.scene_id = new String[scenes.getScenes().size()];
				app_data.scene_name = new String[scenes.getScenes().size()];
				for (int i = 0; i < scenes.getScenes().size(); i++) {
					app_data.scene_id[i] = scenes.getScenes().get(i).getSceneId().toString();
					app_data.scene_name[i] = scenes.getScenes().get(i).getSceneName();
				}
			}
		});
	}
	@Override
	protected void onResume () {
		// Orientation is locked before super.onResume when the resource flag asks for portrait
		// only.
		if (getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Schedules are requested again on each resume, so returning from the add screen shows
		// current data.
		performRequestFromOutside(true);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void onBackPressed () {
		super.onBackPressed ();
		// Plays the slide-right animation on exit instead of the default transition.
		overridePendingTransition (R.anim.push_right_in,R.anim.push_right_out);
	}
	private void processControllers () {
		// One listener serves all four controls and branches on the view id.
		View.OnClickListener btnclick = new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				int id = view.getId();
				if (id == R.id.imageButton1) {//add button
					startActivity (new Intent (automation_schedule_new.this, automation_schedule_add.class));
				}
				if (id == R.id.editText1) {//datepicker
					// The picker opens at today's date, not at selectedDate.
					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR); // 目前年
					int mMonth = c.get(Calendar.MONTH); // 目前月
					int mDay = c.get(Calendar.DAY_OF_MONTH);//目前日
					DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
							// The picked date replaces selectedDate, and both the label and the
							// request move to the Monday of that date's week.
							selectedDate.set(pickedYear,pickedMonth,pickedDay);
							year  = selectedDate.get(Calendar.YEAR);
							month = selectedDate.get(Calendar.MONTH);
							day   = selectedDate.get(Calendar.DAY_OF_MONTH);
							week_monday.setText(getMonday(year,month,day));
							try {
								get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule_new.this)
										+"/gateway/"
										+HomeSysSettings.getGatewayId(automation_schedule_new.this)
										+"/schedules/"
										+getMonday2(year,month,day)
										+"/automation");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					DatePickerDialog dateDlg = new DatePickerDialog(automation_schedule_new.this, listener, mYear, mMonth, mDay); // 進入日期選單
					dateDlg.show();// 顯示日期選單
				}
				if(id == R.id.button1) {//week_prev
					// Disables both week buttons and shows the progress bar until
					// setadapter_schedule or cancelloading enables them again, so further week
					// taps are ignored while a load runs.
					set_enabled(false);
					// Calendar.add rolls across month and year boundaries, so stepping back seven
					// days from the 3rd lands in the previous month.
					selectedDate.add(Calendar.DAY_OF_MONTH, -7);
					year  = selectedDate.get(Calendar.YEAR);
					month = selectedDate.get(Calendar.MONTH);
					day   = selectedDate.get(Calendar.DAY_OF_MONTH);
					week_monday.setText(getMonday(year, month, day));
					try {
						get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule_new.this)
								+"/gateway/"
								+HomeSysSettings.getGatewayId(automation_schedule_new.this)
								+"/schedules/"
								+getMonday2(year,month,day)
								+"/automation");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(id == R.id.button2) {//week_next
					set_enabled(false);
					selectedDate.add(Calendar.DAY_OF_MONTH, +7);
					year  = selectedDate.get(Calendar.YEAR);
					month = selectedDate.get(Calendar.MONTH);
					day   = selectedDate.get(Calendar.DAY_OF_MONTH);
					week_monday.setText(getMonday(year, month, day));
					try {
						get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule_new.this)
								+"/gateway/"
								+HomeSysSettings.getGatewayId(automation_schedule_new.this)
								+"/schedules/"
								+getMonday2(year,month,day)
								+"/automation");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		add.setOnClickListener(btnclick);
		week_monday.setOnClickListener(btnclick);
		week_prev.setOnClickListener(btnclick);
		week_next.setOnClickListener(btnclick);
	}
	/**
	 * Moves back to the Monday of the week, treating Monday as the first day. DAY_OF_WEEK runs
	 * from 1 for Sunday to 7 for Saturday, so a Wednesday (4) adds -4+2 = -2 days. Sunday is
	 * special-cased to -6 so it belongs to the week ending on it. The result is day/month/year
	 * with the month made 1-based.
	 */
	private String getMonday(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		int currentDay = c.get(Calendar.DAY_OF_WEEK);
		if(currentDay == Calendar.SUNDAY)//for sun.
			c.add(Calendar.DAY_OF_MONTH, -6);
		else
			c.add(Calendar.DAY_OF_MONTH, -currentDay+2);
		int iYear = c.get(Calendar.YEAR);
		int imonth = c.get(Calendar.MONTH)+1;
		int iDay = c.get(Calendar.DAY_OF_MONTH);
		return iDay+"/"+imonth+"/"+iYear;
	}
	/**
	 * Gives the same Monday as getMonday but formatted year/month/day, which becomes three path
	 * segments of the schedules URL with no zero padding, for example the month 3 and day 9 appear
	 * as /3/9.
	 */
	private String getMonday2(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month,day);
		int currentDay = c.get(Calendar.DAY_OF_WEEK);
		if(currentDay == Calendar.SUNDAY)//for sun.
			c.add(Calendar.DAY_OF_MONTH, -6);
		else
			c.add(Calendar.DAY_OF_MONTH, -currentDay+2);
		int iYear = c.get(Calendar.YEAR);
		int imonth = c.get(Calendar.MONTH)+1 ;
		int iDay = c.get(Calendar.DAY_OF_MONTH);
		return iYear+"/"+imonth+"/"+iDay;
	}
	public void setadapter_schedule() {
		// A new adapter is built on each call, so no rows from the previous week remain.
		adapter1 = new adapter_schedule(this);
		for(int i=0;i<app_data.schedules_automation_start_time.length;++i ){
			if(i==0) {
				adapter1.addItem(app_data.schedules_automation_start_time[i],
						app_data.schedules_automation_recurrence[i],
						app_data.schedules_automation_scene_description[i],
						app_data.schedules_automation_date[i]);
			}else{
				// A row whose date equals the previous row's date gets "GONE" in place of its
				// date. With dates A, A, B the rows carry A, GONE, B, so each run of consecutive
				// equal dates shows its date once.
				if(app_data.schedules_automation_date[i].equals(app_data.schedules_automation_date[i-1])){
					adapter1.addItem(app_data.schedules_automation_start_time[i],
							app_data.schedules_automation_recurrence[i],
							app_data.schedules_automation_scene_description[i],
							"GONE");
				}else {
					adapter1.addItem(app_data.schedules_automation_start_time[i],
							app_data.schedules_automation_recurrence[i],
							app_data.schedules_automation_scene_description[i],
							app_data.schedules_automation_date[i]);
				}
			}
		}
		// Ends the loading state started by the week buttons.
		set_enabled(true);
	}
	public void get_automation_schedule(String url) throws IOException {
		OkHttpClient client = new OkHttpClient().newBuilder()
				.build();
		// Sends the stored session cookie with the request.
		Request request = new Request.Builder()
				.url(url)
				.addHeader("cookie",HomeSysSettings.getSessionCookie(this))
				.build();

		// enqueue runs the call off the main thread and invokes these callbacks on an OkHttp
		// worker thread, which is why every view change below goes through runOnUiThread.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("OkHttp result-1", "請檢查您的網路");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clears the loading state so the week buttons work again after a network
						// failure.
						cancelloading();
						Toast.makeText(automation_schedule_new.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A response body can be read only once, so it is kept in mMessage for both
				// logging and parsing.
				String mMessage = response.body().string();
				Log.d("OkHttp result_schedule", mMessage);

				JSONObject json = null;
				try {
					json = new JSONObject(mMessage);
					JSONArray array = (JSONArray) json.get("schedules");
					// All seven arrays are reallocated to the array length before filling, which
					// keeps index i aligned across them. An empty schedules array leaves all seven
					// empty.
					app_data.schedules_automation_event_id = new String[array.length()];
					app_data.schedules_automation_date = new String[array.length()];
					app_data.schedules_automation_start_time = new String[array.length()];
					app_data.schedules_automation_recurrence = new String[array.length()];
					app_data.schedules_automation_scene_id = new String[array.length()];
					app_data.schedules_automation_scene_description = new String[array.length()];
					app_data.schedules_automation_weekdays = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						json = new JSONObject(array.getString(i));
						app_data.schedules_automation_event_id[i] = json.getString("event_id");
						app_data.schedules_automation_scene_description[i] = json.getString("description");
						app_data.schedules_automation_recurrence[i] = json.getString("recurrence");
						app_data.schedules_automation_scene_id[i] = json.getString("scene_id");
						app_data.schedules_automation_weekdays[i] = json.getString("weekdays");
						// Each entry's date field is itself a JSON object holding both the date
						// and the start time.
						JSONObject json2 = new JSONObject(json.getString("date"));
						app_data.schedules_automation_date[i] = json2.getString("date");
						app_data.schedules_automation_start_time[i] = json2.getString("start_time");
					}
					// The arrays are written on the worker thread, and this event makes
					// getXmppMessage rebuild the list on the main thread.
					EventBus.getDefault().post("automation_refresh");
				} catch (JSONException e) {
					// A malformed body or a missing key stops parsing, and the handler clears the
					// loading state and shows a short toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancelloading();
							Toast.makeText(automation_schedule_new.this, "伺服器未正常連結", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		});
	}
	protected void onStart () {
		super.onStart ();
	}
	private void setloading() {
		progressbar.setVisibility(View.VISIBLE);
		week_prev.setEnabled(false);
		week_next.setEnabled(false);
	}
	private void cancelloading() {
		progressbar.setVisibility(View.GONE);
		week_prev.setEnabled(true);
		week_next.setEnabled(true);
	}
	/**
	 * Passing true hides the progress bar and enables both week buttons, and passing false shows
	 * the bar and disables them.
	 */
	private void set_enabled(boolean enable){
		if(enable)
			progressbar.setVisibility(View.GONE);
		else
			progressbar.setVisibility(View.VISIBLE);
		week_prev.setEnabled(enable);
		week_next.setEnabled(enable);

	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getXmppMessage (String msg) {
		if (msg.equals("automation_refresh")) {
			setadapter_schedule();
			view1.setAdapter(adapter1);
		}
	}
	@Override
	protected void performRequestFromOutside(boolean connecting) {
		// Requests the week of the stored year, month and day, passing its Monday in
		// year/month/day form.
		performRequest(connecting, gatewayId, getMonday2(year, month, day));
	}
	@Override
	protected void onRequestSuccess(Schedules response, Object... extras) {
		// Follows the JSON path in get_automation_schedule, filling the same arrays from the typed
		// result so setadapter_schedule treats both sources alike.
		app_data.schedules_automation_event_id = new String[response.getList().size()];
		app_data.schedules_automation_date = new String[response.getList().size()];
		app_data.schedules_automation_start_time = new String[response.getList().size()];
		app_data.schedules_automation_recurrence = new String[response.getList().size()];
		app_data.schedules_automation_scene_id = new String[response.getList().size()];
		app_data.schedules_automation_scene_description = new String[response.getList().size()];
		app_data.schedules_automation_weekdays = new String[response.getList().size()];
		for (int i = 0; i < response.getList().size(); i++){

			app_data.schedules_automation_event_id[i] = response.getSchedules().get(i).getEventId ().toString();
			app_data.schedules_automation_scene_description[i] = response.getSchedules().get(i).getDescription().toString();
			app_data.schedules_automation_recurrence[i] = response.getSchedules().get(i).getRecurrence().toString();
			app_data.schedules_automation_scene_id[i] = response.getSchedules().get(i).getSceneId().toString();
			app_data.schedules_automation_weekdays[i] = response.getSchedules().get(i).getWeekdays();
			app_data.schedules_automation_date[i] = response.getSchedules().get(i).getDate().getDate();
			app_data.schedules_automation_start_time[i] = response.getSchedules().get(i).getDate().getStarttime();
		}
		setadapter_schedule();
		view1.setAdapter(adapter1);
		Log.d("test123",response.getList().toString());
	}

	@Override
	protected int getContentViewId() {
		// Layout id supplied to the base class for this screen.
		return R.layout.automation_schedule_new;
	}
}
