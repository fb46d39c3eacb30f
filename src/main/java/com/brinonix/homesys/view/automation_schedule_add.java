/*
 * Builds a form that schedules a scene to run either once at a chosen date and time or weekly on
 * chosen weekdays, then posts the schedule as JSON to the gateway's schedule endpoint. onCreate
 * fills the hour, minute and scene spinners; the two hour/minute spinner pairs mirror each other,
 * so either pair updates the shared temp_hr, temp_min and event_start_date fields. Checkboxes
 * rebuild the weekdays string, and the radio group sets recurrence and switches which rows are
 * visible. Submit passes these fields through add_event to post_schedule, whose response handler
 * stores the error fields and any overlapping schedules before Respond either closes the screen or
 * lists the overlaps.
 */
package com.brinonix.homesys.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.adapter_security_overlapping;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class automation_schedule_add extends HomeSysAbstractActivity {
	private ArrayAdapter<String> adapter1, adapter2, adapter3;
	private Spinner spinner1, spinner2, spinner3, spinner5, spinner6;
	/**
	 * Hour and minute strings taken from the hour and minute arrays at the spinner positions; each
	 * spinner listener splices them into event_start_date.
	 */
	private String temp_hr, temp_min;
	private TableRow start_date_row, start_time_row, start_week_row;
	private RadioGroup play_week;
	private RadioButton once, week;
	private CheckBox check1, check2, check3, check4, check5, check6, check7;
	private EditText title, date;
	private Button cancel, submit;

	public HomeSysApplication app_data;
	private Toolbar toolbar;

	/**
	 * Month is one-based (Calendar month plus one); onCreate sets these three and the date picker
	 * overwrites them.
	 */
	int Year;
	int Month;
	int Day;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	int selectedHour;
	int selectedMinute;
	Calendar calendar;
	/**
	 * The minute array is indexed by the minute divided by 5, so one entry stands for each
	 * five-minute step: minute 37 gives index 7.
	 */
	private String[] hour = {}, minute={}, scene ={};
	private String error_id = "", error_desc = "",
			name="", event_start_date;
	/**
	 * Parallel arrays filled from overlapping_schedules on a "300" response; index i in each one
	 * describes the same overlapping schedule.
	 */
	String[] temp_id, temp_description, temp_start_date, temp_recurrence, temp_weekdays;
	/**
	 * scene_id "0" means no scene is picked, and submit does nothing until it changes. weekdays is
	 * a comma list of the digits 0 to 6 and starts with all seven. recurrence is "0" for
	 * radioButton6 and "4" for radioButton7.
	 */
	private String scene_id = "0", weekdays = "0,1,2,3,4,5,6",
			recurrence = "0";

	@Override
	protected int getContentViewId() {
		return R.layout.automation_schedule_add;
	}

	/**
	 * Left empty: this screen sends its only request from the submit button, through
	 * post_schedule.
	 */
	@Override
	protected void performRequest(boolean firstRequest, Object... args) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features can only be requested before content is added, so this runs ahead of
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);
		BackgroundUtils.displayBackground(this.getApplicationContext(), this);
		// processViews binds the widgets and app_data that processControllers and the spinner
		// setup below read, so it must run first.
		processViews();
		processControllers();

		//时间控件
		Year = (calendar = Calendar.getInstance()).get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March reads 2 and is stored as 3. The date field
		// shows day/month/year.
		Month = calendar.get(Calendar.MONTH)+1;
		Day = calendar.get(Calendar.DATE);
		date.setText(Day+"/"+Month+"/"+Year);

		hour = getResources().getStringArray(R.array.hour);
		minute = getResources().getStringArray(R.array.minute);

		// One slot more than the scene names: position 0 is a placeholder and position p holds
		// scene_name[p-1], so a spinner position p maps back to app_data.scene_id[p-1].
		scene = new String[app_data.scene_name.length + 1];
		scene[0] = "Select a scene";
		for(int i=0; i<app_data.scene_name.length; i++) {
			if (i==0) scene[0] = "Select a scene";
			scene[i + 1] = app_data.scene_name[i];
		}
		// The starting name comes from the title field; a scene pick, the keyboard Done action or
		// submit replaces it later.
		name = title.getText().toString();

		int hr = calendar.get(Calendar.HOUR_OF_DAY);
		int mi = calendar.get(Calendar.MINUTE);
		// hr (0 to 23) indexes hour directly, and the minute is rounded down to a five-minute
		// entry: at 14:37 this takes hour[14] and minute[7]. Month and Day are not zero-padded
		// here, so month 3 and day 5 appear as "-3-5".
		temp_hr = hour[hr];
		temp_min = minute[mi/5];
		event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";

		adapter1 = new ArrayAdapter<String>(this, R.layout.myspinner_default, hour);
		adapter1.setDropDownViewResource(R.layout.myspinner);
		spinner1.setVisibility(View.VISIBLE);
		spinner1.setAdapter(adapter1);
		spinner1.setSelection(hr);
		// Picking an hour copies the position to spinner5, so both hour spinners show the same
		// value, and rebuilds event_start_date from the current date fields.
		spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				temp_hr = hour[arg2];
				spinner5.setSelection(arg2);
				event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		adapter2 = new ArrayAdapter<String>(this, R.layout.myspinner_default, minute);
		adapter2.setDropDownViewResource(R.layout.myspinner);
		spinner2.setVisibility(View.VISIBLE);
		spinner2.setAdapter(adapter2);
		spinner2.setSelection(mi/5);
		// Same as the hour listener, mirrored onto spinner6 for the minute.
		spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				temp_min = minute[arg2];
				spinner6.setSelection(arg2);
				event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		adapter3 = new ArrayAdapter<String>(this, R.layout.myspinner_default, scene);
		adapter3.setDropDownViewResource(R.layout.myspinner_small);
		spinner3.setVisibility(View.VISIBLE);
		spinner3.setAdapter(adapter3);
		spinner3.setSelection(0);
		// Every pick copies the scene label into the title and name. Only positions above 0 change
		// scene_id, so going back to the placeholder keeps the scene picked before it.
		spinner3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				title.setText(scene[arg2]);
				name = scene[arg2];
				if(arg2!=0)
					scene_id = app_data.scene_id[arg2-1];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A second hour spinner with its own adapter, held in the same adapter1 field; its
		// listener mirrors spinner1, so both stay in step.
		adapter1 = new ArrayAdapter<String>(this, R.layout.myspinner_default, hour);
		adapter1.setDropDownViewResource(R.layout.myspinner);
		spinner5.setVisibility(View.VISIBLE);
		spinner5.setAdapter(adapter1);
		spinner5.setSelection(hr);
		spinner5.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				temp_hr = hour[arg2];
				spinner1.setSelection(arg2);
				event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Second minute spinner, mirrored with spinner2 in the same way.
		adapter2 = new ArrayAdapter<String>(this, R.layout.myspinner_default, minute);
		adapter2.setDropDownViewResource(R.layout.myspinner);
		spinner6.setVisibility(View.VISIBLE);
		spinner6.setAdapter(adapter2);
		spinner6.setSelection(mi/5);
		spinner6.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
									   long arg3) {
				temp_min = minute[arg2];
				spinner2.setSelection(arg2);
				event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		// The portrait lock comes from a boolean resource and is applied before the base onResume
		// runs.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void processViews() {
		// The application object supplies the scene names and ids used by the scene spinner.
		app_data = (HomeSysApplication) this.getApplicationContext();

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner5 = (Spinner) findViewById(R.id.spinner5);
		spinner6 = (Spinner) findViewById(R.id.spinner6);

		// These rows are shown or hidden by the radio group listener.
		start_date_row = (TableRow) findViewById(R.id.tableRow2);
		start_time_row = (TableRow) findViewById(R.id.tableRow3);
		start_week_row = (TableRow) findViewById(R.id.tableRow_week1);

		play_week = (RadioGroup) findViewById(R.id.radioGroup3);
		once = (RadioButton) findViewById(R.id.radioButton6);
		week = (RadioButton) findViewById(R.id.radioButton7);

		check1 = (CheckBox) findViewById(R.id.checkBox1);
		check2 = (CheckBox) findViewById(R.id.checkBox2);
		check3 = (CheckBox) findViewById(R.id.checkBox3);
		check4 = (CheckBox) findViewById(R.id.checkBox4);
		check5 = (CheckBox) findViewById(R.id.checkBox5);
		check6 = (CheckBox) findViewById(R.id.checkBox6);
		check7 = (CheckBox) findViewById(R.id.checkBox7);

		cancel = (Button) findViewById(R.id.button1);
		submit = (Button) findViewById(R.id.button2);

		title = (EditText) findViewById(R.id.editText1);
		date = (EditText) findViewById(R.id.editText2);
	}

	private void processControllers() {
		// Stores the typed title when the keyboard reports Done. Returning false leaves the action
		// unconsumed, so the default IME handling still runs.
		title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						name = v.getText().toString();
						break;
					default:
						break;
				}
				return false;
			}
		});

		// One listener shared by the date field, cancel and submit; it dispatches on the clicked
		// view's id.
		View.OnClickListener lis=new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int id = v.getId();
				if(id == R.id.editText2) {
					// The picker always opens at today's date, not at the date picked earlier.
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog datedialog = new DatePickerDialog(automation_schedule_add.this
							, new DatePickerDialog.OnDateSetListener(){

						@Override
						public void onDateSet(DatePicker arg0, int arg1, int arg2,
											  int arg3) {
							// The month from the picker is zero-based, so it is shown as arg2 + 1.
							// Year, Month and Day take the picked date too, as the spinner
							// listeners rebuild event_start_date from those.
							calendar.set(arg1, arg2, arg3);
							Year = arg1;
							Month = arg2 + 1;
							Day = arg3;
							date.setText(arg3 + "/" + (arg2 + 1) + "/" + arg1);
							// The date string is parsed and reformatted so month and day get
							// zero-padded: "-3-5 09:05:00" becomes "-03-05 09:05:00". The spinner
							// listeners later rebuild it without padding.
							String cc = arg1  + "-" + (arg2 + 1) + "-" + arg3 + " " + temp_hr + ":" + temp_min + ":00";
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = null;
							try{
								date = sdf.parse(cc);
								event_start_date = sdf.format(date);
							}catch(ParseException e){
								e.printStackTrace();
							}
						}
					}, year, month, day);
					datedialog.show();
				}
				if(id == R.id.button1) {
					finish();
				}
				if(id == R.id.button2) {
					// Submit works only once a real scene is picked. The name is re-read from the
					// title so edits made without pressing Done are still sent. JSON and I/O
					// errors from building or queuing the request are only printed.
					if(!scene_id.equals("0")){
						name = title.getText().toString();
						try {
							post_schedule(add_event(name, event_start_date,
									scene_id,weekdays,recurrence));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		date.setOnClickListener(lis);
		cancel.setOnClickListener(lis);
		submit.setOnClickListener(lis);

		// Checking or unchecking any of the seven boxes calls week(), which rebuilds weekdays from
		// all the boxes.
		check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});
		check7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked)
					week();
				else
					week();
			}
		});

		// Attaches the radio group listener that sets recurrence and toggles the date, time and
		// weekday rows.
		monitoringRadioGrop3();
	}

	/**
	 * Runs on the UI thread after a response. "200" closes the screen. "300" shows error_desc and,
	 * if any overlaps came back, a dialog that compares this schedule with them. Other codes get
	 * only the toast already shown by post_schedule.
	 */
	public void Respond(String error_id){

		if(error_id.equals("200")){
			automation_schedule_add.this.finish();
		}
		else if(error_id.equals("300")){
			Toast.makeText(getApplicationContext(), error_desc, Toast.LENGTH_LONG).show();
			//Overlapping scedule
			if(temp_id.length != 0){
				builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				final View endIPDialog = inflater.inflate(R.layout.overlapping_scedule, null);
				builder.setView(endIPDialog);

				TextView key1 = (TextView)endIPDialog.findViewById(R.id.textView1);
				TextView name = (TextView)endIPDialog.findViewById(R.id.textView3);
				TextView repeat = (TextView)endIPDialog.findViewById(R.id.textView2);
				ListView list = (ListView)endIPDialog.findViewById(R.id.view1);

				key1.setText(event_start_date);
				name.setText(automation_schedule_add.this.name);
				// Repeat text: empty for a one-time schedule. For weekly, it names each weekday
				// digit found in weekdays, so "1,3" gives "Every Monday Wednesday ". The digit
				// search works because each weekday is one character.
				if(	recurrence.equals("0")) repeat.setText("");
				else if(recurrence.equals("4")){
					String temp = "Every ";
					for(int i=0;i<7;i++){
						if(weekdays.indexOf(String.valueOf(i)) >= 0){
							String w = changeweekday(i);
							temp = temp + w + " ";
						}
					}
					repeat.setText(temp);
				}

				// Each overlapping schedule becomes one row, fed to the adapter from the parallel
				// arrays in the same index order.
				adapter_security_overlapping weather = new adapter_security_overlapping(automation_schedule_add.this);
				for(int i=0;i<temp_id.length;i++){
					weather.addItem(temp_id[i], temp_start_date[i], temp_description[i],
							temp_recurrence[i], temp_weekdays[i]);
				}
				list.setAdapter(weather);

				// The button's listener does nothing; pressing it just closes the dialog.
				builder.setPositiveButton("關閉", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog = builder.show();
			}
		}
	}

	/**
	 * radioButton6 sets recurrence "0" and shows the date and time rows. radioButton7 sets "4",
	 * shows only the weekday row and rebuilds event_start_date from the current date and time
	 * fields in unpadded form.
	 */
	private void monitoringRadioGrop3() {
		play_week.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radioButton6:
						recurrence = "0";
						start_date_row.setVisibility(View.VISIBLE);
						start_time_row.setVisibility(View.VISIBLE);
						start_week_row.setVisibility(View.GONE);
						break;
					case R.id.radioButton7:
						recurrence = "4";
						start_date_row.setVisibility(View.GONE);
						start_time_row.setVisibility(View.GONE);
						start_week_row.setVisibility(View.VISIBLE);
						event_start_date = Year + "-" + Month + "-" + Day + " " + temp_hr + ":" + temp_min + ":00";
						break;
				}
			}
		});
	}

	private String start_temp_hr,start_temp_min;
	/**
	 * Builds the weekdays list in ascending order, check1 giving "0" through check7 giving "6",
	 * with a comma before every digit but the first. For example, boxes 2 and 5 checked gives
	 * "1,4". With no box checked it becomes an empty string, which add_event still sends for a
	 * weekly schedule.
	 */
	private void week(){
		weekdays = "";
		if(check1.isChecked())
			weekdays = weekdays + "0";
		if(check2.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "1";
			else
				weekdays = weekdays + ",1";
		}
		if(check3.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "2";
			else
				weekdays = weekdays + ",2";
		}
		if(check4.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "3";
			else
				weekdays = weekdays + ",3";
		}
		if(check5.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "4";
			else
				weekdays = weekdays + ",4";
		}
		if(check6.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "5";
			else
				weekdays = weekdays + ",5";
		}
		if(check7.isChecked()){
			if(weekdays.equals(""))
				weekdays = weekdays + "6";
			else
				weekdays = weekdays + ",6";
		}
	}

	//pass json data to web
	public void post_schedule(String sjson) throws IOException {

		// The endpoint is the base URI plus the gateway id and "/schedule". The session cookie
		// header ties the request to the logged-in session.
		String post_url = HomeSysSettings.getBaseUri(this)+"/gateway/"+HomeSysSettings.getGatewayId(this)+"/schedule";
		final String post_json = sjson;

		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		// A new client is built for each post.
		OkHttpClient client = new OkHttpClient().newBuilder().build();

		RequestBody requestBody_post = RequestBody.create(JSON, post_json);

		Request request = new Request.Builder()
				.url(post_url)
				.post(requestBody_post)
				.addHeader("cookie", HomeSysSettings.getSessionCookie(this))
				.build();

		Call call = client.newCall(request);
		// The callback runs on an OkHttp background thread, so it only stores error_id, error_desc
		// and the temp_* arrays, then posts the toast and Respond to the UI thread.
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body can be read only once, so the string is kept for logging and parsing.
				final String response_post = response.body().string();
				Log.d("OkHttp result_login", response_post);

				try {
					JSONObject jsonobject = new JSONObject(response_post);
					error_id = jsonobject.getString("error_id");
					error_desc = jsonobject.getString("error_desc");
					if(error_id.equals("300")) {
						// Each array element is read as a string and parsed again; its nested
						// "date" object holds the start_date.
						JSONArray array = (JSONArray) jsonobject.get("overlapping_schedules");
						temp_id = new String[array.length()];
						temp_description = new String[array.length()];
						temp_start_date = new String[array.length()];
						temp_recurrence = new String[array.length()];
						temp_weekdays = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = new JSONObject(array.getString(i));
							String id = object.getString("event_id");
							temp_id[i] = id;
							String descript = object.getString("description");
							temp_description[i] = descript;
							JSONObject object_date = new JSONObject(object.getString("date"));
							String start_date = object_date.getString("start_date");
							temp_start_date[i] = start_date;
							// These locals shadow the recurrence and weekdays fields, so reading
							// overlaps leaves this schedule's own values unchanged.
							String recurrence = object.getString("recurrence");
							temp_recurrence[i] = recurrence;
							String weekdays = object.getString("weekdays");
							temp_weekdays[i] = weekdays;
						}
					}
					// Final copies, so the UI runnable sees the values from this response.
					final String respond_id = error_id;
					final String respond_desc = error_desc;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(automation_schedule_add.this, respond_desc, Toast.LENGTH_SHORT).show();
							Respond(respond_id);
						}
					});
				} catch (JSONException e) {
					// A malformed response is only logged: no toast is shown and Respond is not
					// called, so the screen stays open.
					Log.i("OkHttp result-1", "get message:伺服器未正常連結");
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.d("OkHttp result-1", "請檢查您的網路");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(automation_schedule_add.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	//build the event json
	public String add_event(String name, String start_date, String scene_id, String weekdays, String recurrence) throws JSONException {

		// Builds the request body with action "automation", the name, the start date string and
		// the scene id. weekdays is added only when recurrence is "4", and occurrence is always
		// "0".
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "automation");

		jsonObject.put("name", name);
		jsonObject.put("event_start_date", start_date);
		jsonObject.put("scene_id", scene_id);
		if(recurrence.equals("4"))
			jsonObject.put("weekdays", weekdays);
		jsonObject.put("recurrence", recurrence);
		jsonObject.put("occurrence", "0");

		return jsonObject.toString();
	}

	/**
	 * Maps the weekday digits used by the checkboxes (0 Sunday to 6 Saturday) to English names;
	 * any other value gives an empty string.
	 */
	private String changeweekday(int tempday){
		String day="";
		switch(tempday){
			case 0:
				day = "Sunday";
				break;
			case 1:
				day = "Monday";
				break;
			case 2:
				day = "Tuesday";
				break;
			case 3:
				day = "Wednesday";
				break;
			case 4:
				day = "Thursday";
				break;
			case 5:
				day = "Friday";
				break;
			case 6:
				day = "Saturday";
				break;
			default:
				break;
		}
		return day;
	}

	/**
	 * Same mapping, but keyed by Calendar day constants, which run from SUNDAY = 1 to SATURDAY =
	 * 7.
	 */
	private String getweekday(int tempday){
		String day="";
		switch(tempday){
			case Calendar.SUNDAY:
				day = "Sunday";
				break;
			case Calendar.MONDAY:
				day = "Monday";
				break;
			case Calendar.TUESDAY:
				day = "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				day = "Wednesday";
				break;
			case Calendar.THURSDAY:
				day = "Thursday";
				break;
			case Calendar.FRIDAY:
				day = "Friday";
				break;
			case Calendar.SATURDAY:
				day = "Saturday";
				break;
			default:
				break;
		}
		return day;
	}

}
