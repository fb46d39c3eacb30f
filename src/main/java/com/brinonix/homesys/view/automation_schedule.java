/*
 * Shows one week of automation schedules fetched from the gateway and lets the user step a week
 * back or forward, or pick a date. The shared Calendar and the year, month and day fields hold the
 * selected day. Each move updates them, writes that week's Monday as day/month/year into the text
 * field, and requests the schedules for that Monday in year/month/day form. The request runs on an
 * OkHttp thread and stores the parsed entries in parallel arrays on the application object. It
 * then posts a string event over EventBus, and the main-thread subscriber rebuilds the list
 * adapter from those arrays and re-enables the week buttons.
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

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.adapter_schedule;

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

public class automation_schedule extends HomeSysAbstractActivity {

	private ListView view1;
	private EditText week_monday;
	private adapter_schedule adapter1;
	private ImageButton add;
	private Button week_prev;
	private Button week_next;
	/**
	 * Selected day shared by the date picker and both week buttons; year, month and day are always
	 * read back from it after each change, so they stay in step with it.
	 */
	Calendar calendar ;
	int year;
	int month;
	int day;
	int weekday;
	public HomeSysApplication app_data;
	private ConstraintLayout progressbar;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so this
        // runs ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        app_data = (HomeSysApplication) getApplicationContext();
		// Registered here and unregistered in onDestroy, so the refresh event posted by a finished
		// request reaches getXmppMessage only while this activity exists.
		EventBus.getDefault().register(this);
		view1 = (ListView) findViewById(R.id.view1);
		week_monday = (EditText) findViewById(R.id.editText1);
		add = (ImageButton) findViewById(R.id.imageButton1);
		week_prev = (Button) findViewById(R.id.button1);
		week_next= (Button) findViewById(R.id.button2);
		progressbar = (ConstraintLayout) findViewById(R.id.progressbar);
		// Needs the views found just above, since it attaches the click listener to them.
		processControllers();

    	// Starts on today; onStart runs after onCreate and uses these fields to build the first
    	// request URL, so they must be set here.
    	calendar = Calendar.getInstance();
    	year = calendar.get(Calendar.YEAR);
       	month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        weekday = calendar.get(Calendar.DAY_OF_WEEK);
        //by defult,calendar will be set into this week
        week_monday.setText(getMonday(year, month, day));

    }

	@Override
	protected void onResume() {
		// The orientation lock is applied before super.onResume when the resource flag asks for
		// portrait only.
		if(getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
    public void onBackPressed() {
        super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	@Override
	protected int getContentViewId() {
		return R.layout.automation_schedule;
	}

	private void processControllers() {
		View.OnClickListener mBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The ids are tested with separate if statements; each view has one id, so at most
				// one branch runs per click.
				if (id == R.id.imageButton1) {
						//Here we go to the schedule add page
						startActivity(new Intent(automation_schedule.this,automation_schedule_add.class));
				}
				if (id == R.id.editText1) {
						// The picker opens on today's date, not on the currently selected day.
						Calendar mcalendar = Calendar.getInstance();

						int mYear = mcalendar.get(Calendar.YEAR);
						int mMonth = mcalendar.get(Calendar.MONTH);
						int mday = mcalendar.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year_now, int monthOfYear, int dayOfMonth) {
								// Moves the shared calendar to the picked day; the year, month and
								// day fields are then read back from it so later week steps start
								// from this date.
								calendar.set(year_now, monthOfYear, dayOfMonth);
								year = calendar.get(Calendar.YEAR);
								month = calendar.get(Calendar.MONTH);
								day = calendar.get(Calendar.DAY_OF_MONTH);
								week_monday.setText(getMonday(year, month, day));
								try {
									// Requests the week containing the picked day, e.g. a
									// Wednesday 10 Jan 2024 gives
									// ".../schedules/2024/1/8/automation".
									get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule.this)+"/gateway/"+HomeSysSettings.getGatewayId(automation_schedule.this)+"/schedules/"+getMonday2(year, month, day)+"/automation");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						};
						new DatePickerDialog(automation_schedule.this,
								mDateSetListener,
								mYear, mMonth, mday).show();
				}
				if (id == R.id.button1) {
						// Shows the progress overlay and disables both week buttons until the
						// response or failure handler re-enables them, so the week cannot shift
						// again while a request is pending.
						set_enabled(false);
						// Calendar.add rolls across month and year boundaries, e.g. 3 Jan 2024
						// minus 7 days gives 27 Dec 2023.
						calendar.add(calendar.DAY_OF_MONTH,-7);
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
	        			week_monday.setText(getMonday(year, month, day));
						try {
							get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule.this)+"/gateway/"+HomeSysSettings.getGatewayId(automation_schedule.this)+"/schedules/"+getMonday2(year, month, day)+"/automation");
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				if (id == R.id.button2) {
						set_enabled(false);
						calendar.add(calendar.DAY_OF_MONTH,7);
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
	        			week_monday.setText(getMonday(year, month, day));
						try {
							get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule.this)+"/gateway/"+HomeSysSettings.getGatewayId(automation_schedule.this)+"/schedules/"+getMonday2(year, month, day)+"/automation");
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		};
		add.setOnClickListener(mBtnClick);
		week_monday.setOnClickListener(mBtnClick);
		week_prev.setOnClickListener(mBtnClick);
		week_next.setOnClickListener(mBtnClick);

	}

	/**
	 * Returns the Monday of the week containing the given date, with weeks running Monday to
	 * Sunday. DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so other days step back weekday
	 * minus 2 days and Sunday steps back 6. For example, Wednesday 10 Jan 2024 (weekday 4) goes
	 * back 2 days and returns "8/1/2024"; Sunday 14 Jan also lands on 8 Jan. The month is
	 * zero-based in Calendar, hence the +1, and there is no zero padding.
	 */
	private String getMonday(int year3, int month3, int day3) {
		Calendar cal = Calendar.getInstance();
		cal.set(year3, month3, day3);
    	int weekdayn = cal.get(Calendar.DAY_OF_WEEK);
    	if (weekdayn==Calendar.SUNDAY){
		cal.add(Calendar.DAY_OF_MONTH,-6);
	}else{
		cal.add(Calendar.DAY_OF_MONTH, -weekdayn+2);
    }
    	int year2 = cal.get(Calendar.YEAR);
        int month2 = cal.get(Calendar.MONTH)+1;
        int day2 = cal.get(Calendar.DAY_OF_MONTH);
        return day2+"/"+month2+"/"+year2;
	}

	/**
	 * Same Monday as getMonday but in year/month/day order for the URL path, e.g. "2024/1/8".
	 */
	private String getMonday2(int year3, int month3, int day3) {
		Calendar cal = Calendar.getInstance();
		cal.set(year3, month3, day3);
    	int weekdayn = cal.get(Calendar.DAY_OF_WEEK);
    	if (weekdayn==Calendar.SUNDAY){
		cal.add(Calendar.DAY_OF_MONTH,-6);
	}else{
		cal.add(Calendar.DAY_OF_MONTH, -weekdayn+2);
    }
    	int year2 = cal.get(Calendar.YEAR);
        int month2 = cal.get(Calendar.MONTH)+1;
        int day2 = cal.get(Calendar.DAY_OF_MONTH);
        return year2+"/"+month2+"/"+day2;
	}



	/**
	 * Builds a fresh adapter from the parallel schedule arrays, which onResponse allocates with
	 * equal lengths, so one index addresses one entry across all of them. Only the first entry of
	 * each run of equal dates keeps its date; for dates A, A, B the adapter receives A, "GONE", B.
	 * Runs of equal dates therefore depend on the server's ordering.
	 */
	public void setadapter_schedule(){
		adapter1 = new adapter_schedule(this);
		for(int i=0;i<app_data.schedules_automation_start_time.length;i++){
			if(i==0){
			adapter1.addItem(app_data.schedules_automation_start_time[i],app_data.schedules_automation_recurrence[i],
					app_data.schedules_automation_scene_description[i],app_data.schedules_automation_date[i]);
			}else{
				// Entries on the same date as the previous one hide their date header
				if(app_data.schedules_automation_date[i].equals(app_data.schedules_automation_date[i-1])){
					adapter1.addItem(app_data.schedules_automation_start_time[i],app_data.schedules_automation_recurrence[i],
						app_data.schedules_automation_scene_description[i],"GONE"
									);
				}else{
					adapter1.addItem(app_data.schedules_automation_start_time[i],app_data.schedules_automation_recurrence[i],
						app_data.schedules_automation_scene_description[i],app_data.schedules_automation_date[i]);
				}
			}
		}
		// Hides the progress overlay and re-enables week navigation once the list is rebuilt.
		set_enabled(true);
	}

	/**
	 * Asynchronous GET sent with the session cookie. The callbacks run on an OkHttp worker thread,
	 * so they only fill app_data and post an event; the list itself is updated on the main thread
	 * by getXmppMessage. A failure posts nothing; it ends the loading on the main thread and says so.
	 */
	public void get_automation_schedule(String urls) throws IOException{
		OkHttpClient client =new OkHttpClient().newBuilder().build();
		// The stored session cookie is sent as a raw cookie header on each request.
		Request request = new Request.Builder().url(urls).addHeader("cookie", HomeSysSettings.getSessionCookie(automation_schedule.this)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("OkHttp result-1", "請檢查您的網路");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelloading();
						Toast.makeText(automation_schedule.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read fully as a string on the worker thread before parsing.
				String result_data = response.body().string();
				Log.d("OkHttp result_schedule", result_data);
				try {
					JSONObject reader = new JSONObject(result_data);
					// A missing "schedules" key throws JSONException, which takes the catch branch
					// below and ends the loading state.
					JSONArray get_message = (JSONArray) reader.get("schedules");
					// All seven arrays are replaced together with the same length before filling,
					// keeping indexes aligned for the adapter and for the delete screen's
					// position.
					app_data.schedules_automation_event_id = new String[get_message.length()];
					app_data.schedules_automation_date = new String[get_message.length()];
					app_data.schedules_automation_start_time = new String[get_message.length()];
					app_data.schedules_automation_recurrence = new String[get_message.length()];
					app_data.schedules_automation_scene_id = new String[get_message.length()];
					app_data.schedules_automation_scene_description = new String[get_message.length()];
					app_data.schedules_automation_weekdays = new String[get_message.length()];
					for (int i=0;i<get_message.length();i++){
						// Each element is parsed again from its string form; its "date" field is
						// itself an object carrying both the day and the start time.
						JSONObject json_data = new JSONObject(get_message.getString(i));
						app_data.schedules_automation_event_id[i] = json_data.getString("event_id");
						app_data.schedules_automation_scene_description[i] = json_data.getString("description");
						app_data.schedules_automation_recurrence[i] = json_data.getString("recurrence");
						app_data.schedules_automation_scene_id[i] = json_data.getString("scene_id");
						app_data.schedules_automation_weekdays[i] = json_data.getString("weekdays");

						JSONObject json_date = new JSONObject(json_data.getString("date"));
						app_data.schedules_automation_date[i] = json_date.getString("date");
						app_data.schedules_automation_start_time[i] = json_date.getString("start_time");

					}
					// A plain String event; the subscriber filters on this exact text and runs on
					// the main thread, where touching the ListView is allowed.
					EventBus.getDefault().post("automation_refresh");
				} catch (JSONException e) {

					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancelloading();
							Toast.makeText(automation_schedule.this, "伺服器未正常連結", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible again, including on return from the
		// add page, so the current week is reloaded then.
		set_enabled(false);
		try {
			get_automation_schedule(HomeSysSettings.getBaseUri(automation_schedule.this)+"/gateway/"+HomeSysSettings.getGatewayId(automation_schedule.this)+"/schedules/"+getMonday2(year, month, day)+"/automation");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void performRequest(boolean force, Object... params) {
	}
	private void setloading() {
		progressbar.setVisibility(View.VISIBLE);
		week_prev.setEnabled (false);
		week_next.setEnabled(false);
	}
	private void cancelloading() {
        progressbar.setVisibility(View.GONE);
		week_prev.setEnabled (true);
		week_next.setEnabled(true);
	}
	/**
	 * Passing false shows the overlay and disables both week buttons; passing true hides it and
	 * enables them, matching cancelloading.
	 */
	private void set_enabled(boolean enable) {
		if (enable) {
			progressbar.setVisibility(View.GONE);
		}else {
			progressbar.setVisibility(View.VISIBLE);
		}
		week_prev.setEnabled (enable);
		week_next.setEnabled(enable);
	}
	/**
	 * Receives every String posted on the default bus, so only the matching refresh message
	 * rebuilds and attaches the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getXmppMessage(String msg){
		if (msg.equals("automation_refresh"))
		{
			setadapter_schedule();
			view1.setAdapter(adapter1);
		}
	}
}
