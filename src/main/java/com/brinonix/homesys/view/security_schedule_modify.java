/*
 * Edits one stored security schedule and sends it back to the gateway. The schedule at index
 * position is read from parallel arrays on app_data into the date fields, the hour and minute
 * spinners, the sound and mode buttons, the recurrence group and the weekday boxes. Each listener
 * writes straight into activity fields: name, the two timestamps, alarm_mode, sound_on, weekdays
 * and recurrence. On submit, put_event turns those fields into JSON and put_schedule sends it as
 * an asynchronous HTTP PUT. The response reaches getXmppMessage as an EventBus String on the main
 * thread. onCreate wires the listeners before setdata runs, so loading a schedule fires them.
 */
package com.brinonix.homesys.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Intent that starts this activity is expected to carry an int extra "position". That index
 * picks the row read from each schedules_security_* array and the event id that is sent.
 */
public class security_schedule_modify extends HomeSysAbstractActivity {
	/**
	 * Set in processViews by casting the application context. setdata and put_event index its
	 * schedules_security_* arrays with position.
	 */
	public HomeSysApplication app_data;
	private RadioGroup play_sound,play_week;
	private RadioButton mode1,mode2,mode3,mode4,mode5,once,week;
	private CheckBox check1,check2,check3,check4,check5,check6,check7;
	private EditText title,start_date,end_date;
	private Button cancel,submit;
	/**
	 * Both arrays start empty and are loaded from resources in onCreate before any adapter uses
	 * them. A spinner position indexes them directly, so the hour list must start at hour 0 for
	 * setdata's hour-to-position mapping to hold.
	 */
	private String[] hour = {};
	private String[] minute = {};
	/**
	 * Both timestamps are sent as-is in put_event. setdata, the date pickers, all eight spinners
	 * and the weekly radio button can each overwrite them, so the value sent is whatever was
	 * written last.
	 */
	private String event_start_date,event_stop_date;
	/**
	 * Year, Month and Day hold the start date loaded in setdata, or the start date last picked,
	 * with a 1-based month; endYear, endMonth and endDay the end date likewise. The spinner and
	 * weekly-mode listeners build timestamps from them.
	 */
	int Year, Month, Day;
	int endYear, endMonth, endDay;
	/**
	 * Written on the OkHttp callback thread and read on the main thread when the toast is shown.
	 * Both start empty, so the toast can be blank if no response has parsed yet.
	 */
	private String error_id = "";

	private String error_desc = "";
	private RadioGroup alarm_state;
	/**
	 * Taken from the title field. It is read again from the title on submit, so text typed without
	 * pressing the IME done key is still sent.
	 */
	private String name="";
	/**
	 * The mode3, mode4 and mode5 listeners set this to "1", "2" or "3". setdata first sets it from
	 * the sound flag, but its mode branch then overwrites that value.
	 */
	private String alarm_mode = "1";
	/**
	 * Set by the play_sound group: radioButton1 sets "0" and radioButton2 sets "1".
	 */
	private String sound_on = "0";	
	/**
	 * Comma-separated day indices 0 to 6, in check1 to check7 order. week() rebuilds it whenever a
	 * box changes. put_event sends it only when recurrence is "4".
	 */
	private String weekdays = "0,1,2,3,4,5,6";
	/**
	 * radioButton6 sets "0" and shows the date and time rows. radioButton7 sets "4" and shows the
	 * week rows instead.
	 */
	private String recurrence = "0";
	/**
	 * Used only for the initial spinner selections in onCreate. setdata selects the stored times
	 * afterwards.
	 */
	int hourIndex;
	int minuteIndex;
	/**
	 * adapter1 is shared by spinner1 and spinner5, adapter2 by 2 and 6, adapter3 by 3 and 7, and
	 * adapter4 by 4 and 8. Each pair edits the same value from two different rows.
	 */
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	private ArrayAdapter<String> adapter4;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	private Spinner spinner5;
	private Spinner spinner6;
	private Spinner spinner7;
	private Spinner spinner8;
	/**
	 * Hour and minute strings that are joined into the timestamps. They come either from the
	 * stored time text or from hour[pos] and minute[pos] after a spinner selection.
	 */
	private String start_temp_hr;
	private String start_temp_min;
	private String end_temp_hr;
	private String end_temp_min;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Read from the Intent extras in onCreate. Bundle.getInt returns 0 when the key is absent,
	 * which selects the first schedule.
	 */
	private int position;
	/**
	 * The recurrence choice toggles these rows: the date and time rows are shown for a one-time
	 * schedule, and the week rows for a weekly one.
	 */
	private TableRow start_date_row,start_time_row,start_week_row;
	private TableRow end_date_row,end_time_row,end_week_row;

	@Override
	protected int getContentViewId() {
		return R.layout.security_schedule_modify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, so this call comes
		// before super.onCreate.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the title field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Set Customzied ActionBar
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home,
				R.string.actionbar_webview_autSched);
		BackgroundUtils.displayBackground(getApplicationContext(),this);
		// register the current Activity so it can receive EventBus messages
		EventBus.getDefault().register(this);
		
		// processViews must run first, because processControllers attaches listeners to the views
		// it looks up. Both must run before the adapter code below, which uses the spinners.
		processViews();
		processControllers();
		
		intent = this.getIntent();
		bundle = intent.getExtras();
		
		position = bundle.getInt("position");
		
		hour = getResources().getStringArray(R.array.hour);
		minute = getResources().getStringArray(R.array.minute);
		
		// At this point the title still holds the layout's initial text. setdata replaces both the
		// title and name afterwards.
		name = title.getText().toString();
		
		adapter1 = new ArrayAdapter<String>(this, R.layout.myspinner_default, hour);
        adapter1.setDropDownViewResource(R.layout.myspinner);
		spinner1.setVisibility(View.VISIBLE);
		spinner1.setAdapter(adapter1);
		spinner1.setSelection(hourIndex);	// 設定預設值
		// A Spinner reports its initial selection once it is laid out. So this listener and the
		// other seven also run after setdata and rebuild the timestamps from Year, Month and Day
		// (the end ones from endYear, endMonth and endDay). Months and days are not zero-padded
		// there, so month 3 becomes "-3-".
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				start_temp_hr = hour[pos];
				event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	        
		adapter2 = new ArrayAdapter<String>(this, R.layout.myspinner_default, minute);
	    adapter2.setDropDownViewResource(R.layout.myspinner);
		spinner2.setVisibility(View.VISIBLE);
		spinner2.setAdapter(adapter2);
		// Minute positions are computed as minutes divided by 5. For example, minute 35 selects
		// position 7.
		spinner2.setSelection(minuteIndex/5);	// 設定預設值
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				start_temp_min = minute[pos];
				event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
		
		adapter3 = new ArrayAdapter<String>(this, R.layout.myspinner_default, hour);
        adapter3.setDropDownViewResource(R.layout.myspinner);
		spinner3.setVisibility(View.VISIBLE);
		spinner3.setAdapter(adapter3);
		// The end hour defaults to one position after the start hour, so hourIndex 0 selects end
		// position 1. setdata overrides this.
		spinner3.setSelection(hourIndex+1);	// 設定預設值
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				end_temp_hr = hour[pos];
				event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
		
	    adapter4 = new ArrayAdapter<String>(this, R.layout.myspinner_default, minute);
	    adapter4.setDropDownViewResource(R.layout.myspinner);
		spinner4.setVisibility(View.VISIBLE);
		spinner4.setAdapter(adapter4);
		spinner4.setSelection(minuteIndex/5);	// 設定預設值
		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				end_temp_min = minute[pos];
				event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//第二個顯示區
		
		spinner5.setVisibility(View.VISIBLE);
		// spinner5 shows the same list as spinner1, but selecting in one does not move the other.
		// Both write start_temp_hr, so the last one changed wins.
		spinner5.setAdapter(adapter1);
		spinner5.setSelection(hourIndex);	// 設定預設值
		spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				start_temp_hr = hour[pos];
				event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	        
		spinner6.setVisibility(View.VISIBLE);
		spinner6.setAdapter(adapter2);
		spinner6.setSelection(minuteIndex/5);	// 設定預設值
		spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				start_temp_min = minute[pos];
				event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
	
		spinner7.setVisibility(View.VISIBLE);
		spinner7.setAdapter(adapter3);
		spinner7.setSelection(hourIndex+1);	// 設定預設值
		spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				end_temp_hr = hour[pos];
				event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	    });
		
		spinner8.setVisibility(View.VISIBLE);
		spinner8.setAdapter(adapter4);
		spinner8.setSelection(minuteIndex/5);	// 設定預設值
		spinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				end_temp_min = minute[pos];
				event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
				// 顯示選取的選項
				Toast.makeText(security_schedule_modify.this, "test:"+pos, Toast.LENGTH_SHORT).show();  
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	
		
		// Runs last, so every setSelection and setChecked call inside it reaches a listener wired
		// above. Those listeners rewrite fields such as sound_on, weekdays and the timestamps.
		setdata();
	}

	@Override
	protected void performRequest(boolean mode, Object... extras) {

	}
	
	@Override
	protected void onResume() {
		// The orientation is fixed before super.onResume whenever the portrait_only resource is
		// true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate. Without it, the bus would keep delivering to
		// this activity after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animation for the finish started by super.onBackPressed.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void processViews() {
		app_data = ((HomeSysApplication) getApplicationContext());
		
		// Rows 2 and 3 hold the start date and time, and row 4 and row 5 hold the end date and
		// time. The two week rows replace them in weekly mode.
		start_date_row = (TableRow) findViewById(R.id.tableRow2);
		start_time_row= (TableRow) findViewById(R.id.tableRow3);
		start_week_row= (TableRow) findViewById(R.id.tableRow_week1);
		
		end_date_row= (TableRow) findViewById(R.id.tableRow4);
		end_time_row= (TableRow) findViewById(R.id.tableRow5);
		end_week_row= (TableRow) findViewById(R.id.tableRow_week2);
		
		title = (EditText) findViewById(R.id.editText1);
		
		start_date= (EditText)findViewById(R.id.editText2);	
		
		spinner1= (Spinner)findViewById(R.id.spinner1);	
        spinner2= (Spinner)findViewById(R.id.spinner2);
        spinner5= (Spinner)findViewById(R.id.spinner5);	
        spinner6= (Spinner)findViewById(R.id.spinner6);
        
        end_date= (EditText)findViewById(R.id.editText3);
        spinner3= (Spinner)findViewById(R.id.spinner3); 
        spinner4= (Spinner)findViewById(R.id.spinner4);
        spinner7= (Spinner)findViewById(R.id.spinner7); 
        spinner8= (Spinner)findViewById(R.id.spinner8); 
        
		play_sound = (RadioGroup) findViewById(R.id.radioGroup1);
        
	    mode1 = (RadioButton) findViewById(R.id.radioButton1);
	    mode2 = (RadioButton) findViewById(R.id.radioButton2);
	    
	    alarm_state = (RadioGroup) findViewById(R.id.radioGroup2);
	    mode3 = (RadioButton) findViewById(R.id.radioButton3);
	    mode4 = (RadioButton) findViewById(R.id.radioButton4);
	    mode5 = (RadioButton) findViewById(R.id.radioButton5);
	   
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
		
		// button1 finishes the activity without saving, and button2 submits the schedule.
		cancel = (Button) findViewById(R.id.button1);
		submit = (Button) findViewById(R.id.button2);		        

	}
	
	private void processControllers() {
		// 標題EditText動作事件管理
		title
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					name = v.getText().toString(); 		
				}
				return false;
			}
		});
		
		// 事件監聽處理程序
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.editText2:
					// 開日期對話框
					// 取得當下的時間(用以顯示對話框上的日期)
					Calendar calendar = Calendar.getInstance();
					// These locals shadow the Year, Month and Day fields. The dialog opens on
					// today's date, and the picked date goes to the fields.
					int Year = calendar.get(Calendar.YEAR);
					int Month = calendar.get(Calendar.MONTH); 
					int Day = calendar.get(Calendar.DAY_OF_MONTH);
		
					new DatePickerDialog(security_schedule_modify.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
							// DatePickerDialog reports months from 0, so 1 is added to match the
							// 1-based Month field and the stored date format.
							monthOfYear += 1;
							security_schedule_modify.this.Year = year;
							security_schedule_modify.this.Month = monthOfYear;
							security_schedule_modify.this.Day = dayOfMonth;
							start_date.setText(dayOfMonth + "/" + monthOfYear + "/"+ year);
							// For example, day 5 of month 3 at hour "08" and minute "30" gives
							// "yyyy-3-5 08:30:00". The parse and format round trip turns this into
							// "yyyy-03-05 08:30:00". If either time string is null, parsing
							// throws, the exception is only printed, and event_start_date keeps
							// its previous value.
							String date_string = year+"-"+monthOfYear+"-"+dayOfMonth+" "+start_temp_hr+":"+start_temp_min+":00";	
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							try {
								Date date=sdf.parse(date_string);
								event_start_date = sdf.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}   
						}
					}, Year, Month, Day).show();
					break;
				case R.id.editText3:
					// 開日期對話框
					// 取得當下的時間(用以顯示對話框上的日期)
					Calendar calendar_stop = Calendar.getInstance();
					int Year_stop = calendar_stop.get(Calendar.YEAR);
					int Month_stop = calendar_stop.get(Calendar.MONTH); 
					int Day_stop = calendar_stop.get(Calendar.DAY_OF_MONTH);
					
					new DatePickerDialog(security_schedule_modify.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
							monthOfYear += 1;
							// Updates the end date fields, which spinners 3, 4, 7 and 8 use when
							// they rebuild event_stop_date.
							endYear = year;
							endMonth = monthOfYear;
							endDay = dayOfMonth;
							end_date.setText(dayOfMonth + "/" + monthOfYear + "/"+ year);
							String date_string = year+"-"+monthOfYear+"-"+dayOfMonth+" "+end_temp_hr+":"+end_temp_min+":00";	
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
							try {
								Date date=sdf.parse(date_string);
								event_stop_date = sdf.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}   
						}
					}, Year_stop, Month_stop, Day_stop).show();
					break;
				
				case R.id.button1:
					finish();
					break;
				case R.id.button2:
					// The title is read again here so the latest text is sent even without a done
					// action.
					name = title.getText().toString();
					try {
						// put_event is built twice from the same fields, once for the log and once
						// for the request, so both calls produce the same JSON.
						Log.d("post_test", put_event(name,event_start_date,event_stop_date,alarm_mode,
								sound_on,weekdays,recurrence));
						// put_schedule returns immediately after queuing the request. Its outcome
						// arrives later as an EventBus post.
						put_schedule(put_event(name,event_start_date,event_stop_date,alarm_mode,
								sound_on,weekdays,recurrence));
						
					
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				}
			}			
		};
		
		start_date.setOnClickListener(ocl);
		end_date.setOnClickListener(ocl);
		cancel.setOnClickListener(ocl);
		submit.setOnClickListener(ocl);
		
		// Each of the seven checkbox listeners calls week() for both checking and unchecking.
		// week() rebuilds the whole list from all boxes rather than adding or removing one day,
		// and the toast shows the result.
		check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	           @Override
	           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	              if (isChecked) {
	            	 week();
	            	Toast.makeText(getApplicationContext(), " 被選取1"+weekdays,
		    	           Toast.LENGTH_LONG).show();
	              }else{
	            	  week();
	            	  Toast.makeText(getApplicationContext(), " 被取消1"+weekdays,
		    	           Toast.LENGTH_LONG).show();
	              }
	           }
		});
		check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	 week();
		            	  Toast.makeText(getApplicationContext(), " 被選取2"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消2"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	 week();
		            	  Toast.makeText(getApplicationContext(), " 被選取3"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消3"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	 week();
		            	  Toast.makeText(getApplicationContext(), " 被選取4"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消4"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	 week();
		            	   Toast.makeText(getApplicationContext(), " 被選取5"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消5"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被選取6"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消6"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		check7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		           @Override
		           public void onCheckedChanged(CompoundButton buttonView,
		                 boolean isChecked) {
		              if (isChecked) {
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被選取7"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }else{
		            	  week();
		            	  Toast.makeText(getApplicationContext(), " 被取消7"+weekdays,
				    	           Toast.LENGTH_LONG).show();
		              }
		           }
		});
		     
		 	
			
		monitoringRadioGrop1();
		monitoringRadioGrop2();
		monitoringRadioGrop3();
		
		
		

	}
	/**
	 * Rebuilds weekdays in a fixed order, with check1 as day 0 through check7 as day 6. For
	 * example, only check2 and check5 checked gives "1,4", and no boxes checked gives an empty
	 * string. The == test is true only while weekdays is still the literal assigned on the first
	 * line, meaning nothing has been appended yet, so a comma is added before every day except the
	 * first.
	 */
	private void week(){
		weekdays = "";
		if(check1.isChecked()){
			weekdays= weekdays+"0";
		}
		if(check2.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"1";
			}else{
				weekdays= weekdays+",1";
			}
			
		}
		if(check3.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"2";
			}else{
				weekdays= weekdays+",2";
			}
		}
		if(check4.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"3";
			}else{
				weekdays= weekdays+",3";
			}
		}
		if(check5.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"4";
			}else{
				weekdays= weekdays+",4";
			}
		}
		if(check6.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"5";
			}else{
				weekdays= weekdays+",5";
			}
		}
		if(check7.isChecked()){
			if(weekdays==""){
				weekdays= weekdays+"6";
			}else{
				weekdays= weekdays+",6";
			}
		}
	}
	
	
	/**
	 * Any checked id other than radioButton1 or radioButton2 leaves sound_on unchanged.
	 */
	private void monitoringRadioGrop1(){
		// Set a radioGroup-checked listener
		play_sound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton1:
					sound_on = "0";
					Toast.makeText(security_schedule_modify.this, "test:"+sound_on, Toast.LENGTH_SHORT).show();
					break;
				case R.id.radioButton2:
					sound_on = "1";
					Toast.makeText(security_schedule_modify.this, "test:"+sound_on, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Each mode button unchecks the other two by hand. Those uncheck events reach listeners with
	 * isChecked false, which do nothing, so only the newly checked mode sets alarm_mode, the title
	 * and name.
	 */
	private void monitoringRadioGrop2(){
		// Set checked listeners on the alarm mode buttons
		mode3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarm_mode = "1";
					title.setText(getResources().getString(R.string.security_arm)+" mode");
					name = getResources().getString(R.string.security_arm)+" mode";
					Toast.makeText(security_schedule_modify.this, "test:"+alarm_mode, Toast.LENGTH_SHORT).show();
					mode4.setChecked(false);
					mode5.setChecked(false);
					
				}

				
			}
		});
		
		mode4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarm_mode = "2";
					title.setText(getResources().getString(R.string.security_partial_arm_1));
					name = getResources().getString(R.string.security_partial_arm_1);
					Toast.makeText(security_schedule_modify.this, "test:"+alarm_mode, Toast.LENGTH_SHORT).show();
					mode3.setChecked(false);
					mode5.setChecked(false);
				}

				
			}
		});
		
		mode5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarm_mode = "3";
					title.setText(getResources().getString(R.string.security_partial_arm_2));
					name = getResources().getString(R.string.security_partial_arm_2);
					Toast.makeText(security_schedule_modify.this, "test:"+alarm_mode, Toast.LENGTH_SHORT).show();
					mode3.setChecked(false);
					mode4.setChecked(false);
					
				}

			
			}
		});
	}
	
	/**
	 * Switching between the two buttons changes only the recurrence flag, the row visibility and,
	 * for weekly, the timestamps. The weekday boxes keep their state.
	 */
	private void monitoringRadioGrop3(){
		// Set a radioGroup-checked listener
		play_week.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton6:
					recurrence = "0";
					start_date_row.setVisibility(View.VISIBLE);
					start_time_row.setVisibility(View.VISIBLE);
					start_week_row.setVisibility(View.GONE);
					
					end_date_row.setVisibility(View.VISIBLE);
					end_time_row.setVisibility(View.VISIBLE);
					end_week_row.setVisibility(View.GONE);
					Toast.makeText(security_schedule_modify.this, "test:"+recurrence, Toast.LENGTH_SHORT).show();
					break;
				case R.id.radioButton7:
					recurrence = "4";
					// Weekly mode rebuilds both timestamps from the Year, Month and Day
					// plus the current hour and minute strings.
					event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
					event_stop_date = Year+"-"+Month+"-"+Day+" "+end_temp_hr+":"+end_temp_min+":00";
					start_date_row.setVisibility(View.GONE);
					start_time_row.setVisibility(View.GONE);
					start_week_row.setVisibility(View.VISIBLE);
					
					end_date_row.setVisibility(View.GONE);
					end_time_row.setVisibility(View.GONE);
					end_week_row.setVisibility(View.VISIBLE);
					Toast.makeText(security_schedule_modify.this, "test:"+recurrence, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		
	}
	
/**
 * Expects each stored date to have three dash-separated numeric parts (year, month, day) and each
 * time two colon-separated numeric parts. Anything else makes the split indexing or
 * Integer.parseInt throw, which aborts onCreate.
 */
private void setdata(){
		
		String[] splited = app_data.schedules_security_date[position].split("-");   //切開年、月、日
		// The date is shown as day/month/year, the same order the date pickers use, keeping the
		// stored zero padding.
		start_date.setText(splited[2]+"/"+splited[1]+"/"+splited[0]);
		Year = Integer.parseInt(splited[0]);
		Month = Integer.parseInt(splited[1]);
		Day = Integer.parseInt(splited[2]);
		
		
		String[] splited_date = app_data.schedules_security_end_date[position].split("-");   //切開年、月、日
		endYear = Integer.parseInt(splited_date[0]);
		endMonth = Integer.parseInt(splited_date[1]);
		endDay = Integer.parseInt(splited_date[2]);
		end_date.setText(splited_date[2]+"/"+splited_date[1]+"/"+splited_date[0]);
		
		String[] splited_time = app_data.schedules_security_start_time[position].split(":");   //切開時、分
		// The stored hour number is used directly as the spinner position, and the minute is
		// divided by 5. For example, "08:30" selects hour position 8 and minute position 6.
		spinner1.setSelection(Integer.parseInt(splited_time[0]));
		spinner2.setSelection(Integer.parseInt(splited_time[1])/5);
		
		spinner5.setSelection(Integer.parseInt(splited_time[0]));
		spinner6.setSelection(Integer.parseInt(splited_time[1])/5);

		String[] splited_end_time = app_data.schedules_security_end_time[position].split(":");   //切開時、分
		spinner3.setSelection(Integer.parseInt(splited_end_time[0]));
		spinner4.setSelection(Integer.parseInt(splited_end_time[1])/5);
		
		spinner7.setSelection(Integer.parseInt(splited_end_time[0]));
		spinner8.setSelection(Integer.parseInt(splited_end_time[1])/5);

		// The stored strings keep their padding, such as "08". Once a spinner listener fires, it
		// replaces them with hour[pos] or minute[pos].
		start_temp_hr = splited_time[0];
		start_temp_min = splited_time[1];
		end_temp_hr = splited_end_time[0];
		end_temp_min = splited_end_time[1];
		
		// Built from the stored pieces without reparsing, so the result has the form "yyyy-MM-dd
		// hh:mm:00" when the stored text is padded.
		event_start_date=splited[0]+"-"+splited[1]+"-"+splited[2]+" "+splited_time[0]+":"+splited_time[1]+":00";
		event_stop_date=splited_date[0]+"-"+splited_date[1]+"-"+splited_date[2]+" "+splited_end_time[0]+":"+splited_end_time[1]+":00";
	
		
		// Checking mode1 or mode2 fires the play_sound listener, which sets sound_on to "0" or
		// "1". The alarm_mode value set here is replaced by the mode branch below.
		if(app_data.schedules_security_sound_on_mode_change[position].equals("0")){
			mode1.setChecked(true);
			alarm_mode = "0";
		}else{
			mode2.setChecked(true);
			alarm_mode = "1";
		}
		
		// Any stored mode other than "1" or "2" is shown as mode5 and sent as "3".
		if(app_data.schedules_security_alarm_mode[position].equals("1")){
			// Checking a mode button runs its listener, which sets the title and name to that
			// mode's label, so the schedule's own are set after.
			mode3.setChecked(true);
			alarm_mode = "1";
		}else if (app_data.schedules_security_alarm_mode[position].equals("2")){
			mode4.setChecked(true);
			alarm_mode = "2";
		}else{
			mode5.setChecked(true);
			alarm_mode = "3";
		}
		title.setText(app_data.schedules_security_description[position]);
		name = app_data.schedules_security_description[position];
		
		if(app_data.schedules_security_recurrence[position].equals("0")){
			once.setChecked(true);	
			recurrence = "0";
			start_date_row.setVisibility(View.VISIBLE);
			start_time_row.setVisibility(View.VISIBLE);
			start_week_row.setVisibility(View.GONE);
			
			end_date_row.setVisibility(View.VISIBLE);
			end_time_row.setVisibility(View.VISIBLE);
			end_week_row.setVisibility(View.GONE);
		}else{
			week.setChecked(true);
			recurrence = "4";
			event_start_date=app_data.schedules_security_date[position]+" "+app_data.schedules_security_start_time[position];
			event_stop_date=app_data.schedules_security_end_date[position]+" "+app_data.schedules_security_end_time[position];
			
			start_date_row.setVisibility(View.GONE);
			start_time_row.setVisibility(View.GONE);
			start_week_row.setVisibility(View.VISIBLE);
			
			end_date_row.setVisibility(View.GONE);
			end_time_row.setVisibility(View.GONE);
			end_week_row.setVisibility(View.VISIBLE);
		}
		
		Log.d("put_event", app_data.schedules_security_weekdays[position]);
		// The "99" prefix puts any day digit at index 2 or later, so indexOf(...)>0 works as a
		// contains test even for a digit that was first in the stored list. For example, "0,3"
		// becomes "990,3", where "0" is found at index 2 and check1 is checked. Boxes whose digit
		// is absent are left as they are, and each checked box runs week() through its listener.
		String list = "99"+app_data.schedules_security_weekdays[position];
		
		if(list.indexOf("0")>0){
			check1.setChecked(true);
		}
		if(list.indexOf("1")>0){
			check2.setChecked(true);
		}
		if(list.indexOf("2")>0){
			check3.setChecked(true);
		}
		if(list.indexOf("3")>0){
			check4.setChecked(true);
		}
		if(list.indexOf("4")>0){
			check5.setChecked(true);
		}
		if(list.indexOf("5")>0){
			check6.setChecked(true);
		}
		if(list.indexOf("6")>0){
			check7.setChecked(true);
		}
		

		
	}

/**
 * Sends the JSON as a PUT to the base URI plus "/gateway/<id>/schedule", using the session cookie
 * header and a new client for each call. enqueue runs the callbacks on an OkHttp background
 * thread, so results are handed to the UI through EventBus instead of touching views there.
 */
public void put_schedule(String dostring) throws IOException{
	String res = HomeSysSettings.getBaseUri(this)+"/gateway/"+HomeSysSettings.getGatewayId(this)+"/schedule";
	final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		OkHttpClient client = new OkHttpClient().newBuilder().build();
		RequestBody body = RequestBody.create(JSON,dostring);
		Request request = new Request.Builder()
		.url(res)
		.put(body)
		.addHeader("cookie", HomeSysSettings.getSessionCookie(this))
		.build();
		client.newCall(request).enqueue(new Callback() {
		@Override
		public void onResponse(Call call, Response response) throws IOException {	
			// Reads the whole response body as text. OkHttp allows the body to be consumed only
			// once.
			final String result_2 = response.body().string(); 
			Log.d("OkHttp result_login", result_2);
			try {
				JSONObject jsonObj = new JSONObject(result_2);
					// getString throws when a key is missing, so a reply without error_id also
					// leaves error_desc unchanged from its previous value.
					error_id = jsonObj.getString("error_id");
					error_desc = jsonObj.getString("error_desc");
			} catch (JSONException e) {
					Log.i("OkHttp result-1", "get message:伺服器未正常連結");
					e.printStackTrace();
			}
			// This post happens after any response, including one that does not parse, so the
			// toast may show an empty or earlier error_desc. A network failure posts "put_failure"
			// instead.
			EventBus.getDefault().post("put_success");//發送消息直接到達訂閱者
		}
		@Override
		public void onFailure(Call call, IOException e) {
			// Reached when the request cannot complete, for example with no network. No body is
			// available, so error_desc is not touched.
			Log.d("OkHttp result-1", "請檢查您的網路");
			EventBus.getDefault().post("put_failure");
		}
		});
}

/**
 * Produces one JSON object with the keys action "security", name, both timestamps, alarm_mode,
 * sound_on, recurrence, id and modify "1". weekdays is added only when recurrence is "4". The id
 * comes from app_data.schedules_security_event_id at position, so position must still point at the
 * schedule being edited.
 */
public String put_event(String name,String event_start_date,String event_stop_date,String alarm_mode,
        String sound_on,String weekdays,String recurrence) throws JSONException{
	JSONObject jsonData = new JSONObject();
    jsonData.put("action", "security");
    
	jsonData.put("name", name);
	jsonData.put("event_start_date", event_start_date);
	jsonData.put("event_stop_date", event_stop_date);
	jsonData.put("alarm_mode", alarm_mode);
	jsonData.put("sound_on", sound_on);
	
	if(recurrence.equals("4")){
		jsonData.put("weekdays", weekdays);	
	}
     
	jsonData.put("recurrence", recurrence);
	jsonData.put("id", app_data.schedules_security_event_id[position]);	
	jsonData.put("modify", "1");
	return jsonData.toString();
}

//接收Event Bus消息  Subscribe:訂閱者
@Subscribe(threadMode = ThreadMode.MAIN)
public void getXmppMessage(String xmpp_message) {
//字串比較
	if (xmpp_message.equals("put_success")) {
		// ThreadMode.MAIN delivers this on the UI thread, where a Toast can be shown. Any other
		// String posted on the bus but "put_failure" is ignored.
		Toast.makeText(security_schedule_modify.this, error_desc,
		Toast.LENGTH_SHORT).show();
	}
	// A failure is shown with a fixed message instead of error_desc, since no server reply was
	// received.
	if (xmpp_message.equals("put_failure")) {
		Toast.makeText(security_schedule_modify.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
	}
	
}





	/**
	 * Maps Calendar day-of-week numbers, where Sunday is 1 and Saturday is 7, to English day
	 * names. Any other number returns an empty string.
	 */
	private String getweekday(int week){
		String Day_name = "";
		switch(week){
			case 1:Day_name="Sunday";break;
			case 2:Day_name="Monday";break;
			case 3:Day_name="Tuesday";break;
			case 4:Day_name="Wednesday";break;
			case 5:Day_name="Thursday";break;
			case 6:Day_name="Friday";break;
			case 7:Day_name="Saturday";break;
			
		}
		return Day_name;
	}
}
