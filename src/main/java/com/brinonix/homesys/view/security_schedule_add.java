/*
 * Collects one security schedule entry and sends it to the gateway as JSON. onCreate seeds start
 * and end from the current clock, with the end one hour later, and wires the widgets. Their
 * listeners keep shared fields up to date as the user edits: the date parts, the hour and minute
 * labels, alarm_mode, sound_on, weekdays, recurrence and the composed event_start_date and
 * event_stop_date strings. Submit reads the title, serialises those fields with add_event and
 * hands the text to post_schedule, which posts it asynchronously and passes the parsed error_id to
 * Respond on the UI thread. Respond closes the screen on "200". On "300" it lists the clashing
 * schedules in a dialog that a "schedule_refresh" EventBus message can dismiss.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared activity base; performRequest and getContentViewId at the end are its
 * overrides, and the EventBus registration runs from onCreate to onDestroy.
 */
public class security_schedule_add extends HomeSysAbstractActivity
{
    public
    HomeSysApplication app_data;
    /**
     * Snapshot of the clock taken in onCreate; it seeds the start date, the start hour and minute,
     * and, through a clone, the end date.
     */
    Calendar calendar;
    /**
     * Start date parts with a 1-based month; onCreate and the start date picker set them, and
     * every rebuild of the start string reads them.
     */
    int Year, Month, Day;
    /**
     * End date parts, also with a 1-based month; seeded from the clock plus one hour and replaced
     * by the end date picker.
     */
    int endYear, endMonth, endDay;
    /**
     * Clock hour (0–23) and minute (0–59) at creation; they choose the initial spinner positions.
     */
    int currentHour,currentMinute;
    /**
     * Labels loaded from resources in onCreate; spinner positions index straight into them, so the
     * onCreate lookups need at least 24 hour entries and 12 minute entries (currentMinute/5
     * reaches 11).
     */
    private String[] hour={};
    private String[] minute={};
    /**
     * Spinners 1 to 4 set start hour, start minute, end hour and end minute; 5 to 8 reuse those
     * adapters and are kept on the same positions as 1 to 4 respectively.
     */
    private Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8;
    private ArrayAdapter<String> adapter1,adapter2,adapter3,adapter4;
    /**
     * start_date and end_date act as click targets that open date pickers; their text is
     * day/month/year.
     */
    private EditText title,start_date,end_date;
    /**
     * Rows switched by the once/weekly radio group: the date and time rows show for a one-off
     * entry, the week rows for a weekly one.
     */
    private TableRow start_date_row,start_time_row,start_week_row,end_date_row,end_time_row,end_week_row;
    private RadioGroup alarm_states,play_sound,play_week;
    private RadioButton mode1,mode2,mode3,mode4,mode5,once,week;
    private CheckBox check1,check2,check3,check4,check5,check6,check7;
    private Button cancel,submit;

    /**
     * Last status code and message from the server, written on OkHttp's callback thread before the
     * UI thread is notified.
     */
    private String error_id = "", error_desc = "";
    /**
     * event_start_date and event_stop_date are the yyyy-MM-dd HH:mm:ss strings sent on submit; the
     * *_temp_* strings are the chosen hour and minute labels they are built from.
     */
    private String name = "",event_start_date,event_stop_date,start_temp_hr,start_temp_min,end_temp_hr,end_temp_min;
    /**
     * Values sent if the user changes nothing: alarm mode 1, sound off, every weekday, and
     * recurrence 0, a one-off entry.
     */
    private String alarm_mode = "1",sound_on = "0",weekdays = "0,1,2,3,4,5,6",recurrence = "0";
    /**
     * Shared pattern used to normalise built date strings; only UI-thread code in this class uses
     * it.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Parallel, index-aligned arrays describing the overlapping schedules of a "300" reply; they
     * stay null until such a reply arrives.
     */
    String[]temp_id,temp_description,temp_start_date,temp_stop_date,temp_recurrence,
            temp_weekdays;
    /**
     * The overlap dialog is kept so getXmppMessage can dismiss it later.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;

    @Override
    protected
    void onCreate(Bundle savedInstanceState)
    {
        // Android accepts window feature requests only before content is added, so this call comes
        // ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Prepare our custom action bar
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);

        // Views must be bound before processControllers attaches listeners to them, and both must
        // run before the spinner setup below dereferences the spinner fields.
        processViews();
        processControllers();
        // Pairs with the unregister in onDestroy; getXmppMessage is the subscriber this enables.
        EventBus.getDefault().register(this);
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
        Month = calendar.get(Calendar.MONTH) + 1;
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        // Cloning leaves calendar untouched, and add() rolls the date, so at 23:30 on the last day
        // of a month the end becomes day 1 of the next month with hour 0, after the start.
        Calendar endCal = (Calendar) calendar.clone();
        endCal.add(Calendar.HOUR_OF_DAY, 1);
        endYear = endCal.get(Calendar.YEAR);
        endMonth = endCal.get(Calendar.MONTH) + 1;
        endDay = endCal.get(Calendar.DAY_OF_MONTH);

        // Shown unpadded in day/month/year order, while the sent strings use year-month-day.
        start_date.setText(Day + "/" + Month + "/" + Year);
        end_date.setText(endDay + "/" + endMonth + "/" + endYear);
        hour = getResources().getStringArray(R.array.hour);
        minute = getResources().getStringArray(R.array.minute);
        // Reads the title as laid out, before the user can type; submit reads it again.
        name = title.getText().toString();

        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);

        // currentHour (0–23) indexes hour directly, and the minute is floored to its 5-minute
        // slot, so 17:43 selects hour[17] and minute[8].
        start_temp_hr = hour[currentHour];
        start_temp_min = minute[currentMinute/5];
        // The end time defaults to one hour past the start hour, with the same minute entry; after
        // 23 it wraps to 00 of the next day, the list having no hour 24.
        end_temp_hr = hour[(currentHour+1) % 24];
        end_temp_min = minute[currentMinute/5];
        // Month and day are concatenated unpadded (month 3, day 7 gives -3-7), which the
        // parse-and-format step below corrects.
        event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
        event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";

        // Parsing then formatting rewrites the text zero-padded (-3-7 becomes -03-07), and the
        // lenient parser rolls out-of-range fields over. Both parses run before either assignment,
        // so if one fails neither string is normalised.
        try{
            Date start_d = formatter.parse(event_start_date);
            Date stop_d = formatter.parse(event_stop_date);
            event_start_date = formatter.format(start_d);
            event_stop_date = formatter.format(stop_d);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Start-hour spinner; adapter1 is shared with spinner5, so positions match one-to-one.
        adapter1 = new ArrayAdapter<String>(this,
                R.layout.myspinner_default,hour);
        adapter1.setDropDownViewResource(R.layout.myspinner);
        spinner1.setVisibility(View.VISIBLE);
        spinner1.setAdapter(adapter1);
        spinner1.setSelection(currentHour);
        // Each change mirrors the position into spinner5 and rebuilds event_start_date. There is
        // no loop: spinner5's listener sets spinner1 back to the position it already holds, and a
        // spinner reports a selection only when its position changes.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Year, Month and Day hold the start date, so the start time is rebuilt on that
                // date.
                start_temp_hr = hour[arg2];
                spinner5.setSelection(arg2);
                event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                try{
                    Date start_d = formatter.parse(event_start_date);
                    event_start_date = formatter.format(start_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // Start-minute spinner, opening on the current 5-minute slot and mirrored with spinner6.
        adapter2 = new ArrayAdapter<String>(this,
                R.layout.myspinner_default,minute);
        adapter2.setDropDownViewResource(R.layout.myspinner);
        spinner2.setVisibility(View.VISIBLE);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(currentMinute/5);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                start_temp_min = minute[arg2];
                spinner6.setSelection(arg2);
                event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                try{
                    Date start_d = formatter.parse(event_start_date);
                    event_start_date = formatter.format(start_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // End-hour spinner, opening one hour past the current hour with the same wrap to 0 after
        // 23; mirrored with spinner7.
        adapter3 = new ArrayAdapter<String>(this,
                R.layout.myspinner_default,hour);
        adapter3.setDropDownViewResource(R.layout.myspinner);
        spinner3.setVisibility(View.VISIBLE);
        spinner3.setAdapter(adapter3);
        spinner3.setSelection((currentHour+1) % 24);
        // The end time is rebuilt on endYear, endMonth and endDay, so changing the end hour keeps
        // whatever end date was chosen.
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                end_temp_hr = hour[arg2];
                spinner7.setSelection(arg2);
                event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
                try{
                    Date stop_d = formatter.parse(event_stop_date);
                    event_stop_date = formatter.format(stop_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // End-minute spinner, opening on the current 5-minute slot and mirrored with spinner8.
        adapter4 = new ArrayAdapter<String>(this,
                R.layout.myspinner_default,minute);
        adapter4.setDropDownViewResource(R.layout.myspinner);
        spinner4.setVisibility(View.VISIBLE);
        spinner4.setAdapter(adapter4);
        spinner4.setSelection(currentMinute/5);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                end_temp_min = minute[arg2];
                spinner8.setSelection(arg2);
                event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
                try{
                    Date stop_d = formatter.parse(event_stop_date);
                    event_stop_date = formatter.format(stop_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // spinner5 uses adapter1 with spinner1, so both list the same hours and a position means
        // the same label in each.
        spinner5.setVisibility(View.VISIBLE);
        spinner5.setAdapter(adapter1);
        spinner5.setSelection(currentHour);
        // Same rebuild as spinner1's listener, mirroring back into spinner1.
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                start_temp_hr = hour[arg2];
                spinner1.setSelection(arg2);
                event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                try{
                    Date start_d = formatter.parse(event_start_date);
                    event_start_date = formatter.format(start_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // Mirror of spinner2 through the shared adapter2; updates the start minute.
        spinner6.setVisibility(View.VISIBLE);
        spinner6.setAdapter(adapter2);
        spinner6.setSelection(currentMinute/5);
        spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                start_temp_min = minute[arg2];
                spinner2.setSelection(arg2);
                event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                try{
                    Date start_d = formatter.parse(event_start_date);
                    event_start_date = formatter.format(start_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // Mirror of spinner3 through the shared adapter3; updates the end hour.
        spinner7.setVisibility(View.VISIBLE);
        spinner7.setAdapter(adapter3);
        spinner7.setSelection((currentHour+1) % 24);
        spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                end_temp_hr = hour[arg2];
                spinner3.setSelection(arg2);
                event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
                try{
                    Date stop_d = formatter.parse(event_stop_date);
                    event_stop_date = formatter.format(stop_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

        // Mirror of spinner4 through the shared adapter4; updates the end minute.
        spinner8.setVisibility(View.VISIBLE);
        spinner8.setAdapter(adapter4);
        spinner8.setSelection(currentMinute/5);
        spinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                end_temp_min = minute[arg2];
                spinner4.setSelection(arg2);
                event_stop_date = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
                try{
                    Date stop_d = formatter.parse(event_stop_date);
                    event_stop_date = formatter.format(stop_d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

    }

    @Override
    protected void onResume() {
        // The portrait lock comes from a boolean resource, so it can differ by resource
        // configuration; it is applied before super.onResume.
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate, so EventBus stops holding this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // The animation override has to follow the finish that super.onBackPressed triggers to
        // apply to this exit.
        super.onBackPressed();
        // Transition
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Binds every widget field; processControllers and onCreate dereference these, so this runs
     * first.
     */
    private void processViews() {
        app_data = (HomeSysApplication) getApplicationContext();
        start_date_row = (TableRow) findViewById(R.id.tableRow2);
        start_time_row = (TableRow) findViewById(R.id.tableRow3);
        start_week_row = (TableRow) findViewById(R.id.tableRow_week1);
        end_date_row = (TableRow) findViewById(R.id.tableRow4);
        end_time_row = (TableRow) findViewById(R.id.tableRow5);
        end_week_row = (TableRow) findViewById(R.id.tableRow_week2);
        title = (EditText) findViewById(R.id.editText1);
        start_date = (EditText) findViewById(R.id.editText2);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner5 = (Spinner) findViewById(R.id.spinner5);
        spinner6 = (Spinner) findViewById(R.id.spinner6);
        end_date = (EditText) findViewById(R.id.editText3);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);
        spinner7 = (Spinner) findViewById(R.id.spinner7);
        spinner8 = (Spinner) findViewById(R.id.spinner8);
        play_sound = (RadioGroup) findViewById(R.id.radioGroup1);
        mode1 = (RadioButton) findViewById(R.id.radioButton1);
        mode2 = (RadioButton) findViewById(R.id.radioButton2);
        alarm_states = (RadioGroup) findViewById(R.id.radioGroup2);
        mode3 = (RadioButton) findViewById(R.id.radioButton3);
        mode4 = (RadioButton) findViewById(R.id.radioButton4);
        mode5 = (RadioButton) findViewById(R.id.radioButton5);
        play_week = (RadioGroup) findViewById(R.id.radioGroup3);
        once = (RadioButton) findViewById(R.id.radioButton6);
        week = (RadioButton) findViewById(R.id.radioButton7);
        check1 = (CheckBox) findViewById(R.id.checkBox1);//sunday
        // check2 to check7 continue the order and give weekday numbers 1 to 6 in week().
        check2 = (CheckBox) findViewById(R.id.checkBox2);
        check3 = (CheckBox) findViewById(R.id.checkBox3);
        check4 = (CheckBox) findViewById(R.id.checkBox4);
        check5 = (CheckBox) findViewById(R.id.checkBox5);
        check6 = (CheckBox) findViewById(R.id.checkBox6);
        check7 = (CheckBox) findViewById(R.id.checkBox7);

        cancel =(Button) findViewById(R.id.button1);
        submit = (Button) findViewById(R.id.button2);
    }

    /**
     * Attaches every listener: the title's editor action, one shared click handler for the two
     * date fields and two buttons, the seven weekday boxes, and the three radio groups.
     */
    private void processControllers() {
        // name is updated when the IME Done action fires and again from the title on submit. The
        // mode radio buttons also overwrite name.
        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    name = v.getText().toString();
                }
                // Returning false leaves the default Done handling, such as hiding the keyboard,
                // to the framework.
                return false;
            }
        });

        // One handler serves four views and dispatches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public
            void onClick(View view)
            {
                int id= view.getId();
                switch (id) {
                    // The picker opens on today, not on the start date chosen earlier.
                    case R.id.editText2:
                        //建立 DatePickerDialog 對話框
                        Calendar cal = Calendar.getInstance(); // 取得 Calendar 物件
                        int year = cal.get(Calendar.YEAR); // 變數 year 設為系統今年
                        int month = cal.get(Calendar.MONTH); // 變數 month 設為系統目前月份
                        int day = cal.get(Calendar.DAY_OF_MONTH); // 變數 day 設為日期
                        // 建立 new DatePickerDialog 物件
                        DatePickerDialog dialog = new DatePickerDialog(security_schedule_add.this, new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1 for both the text
                                // and Month. Only event_start_date is rebuilt, with the current
                                // start hour and minute; the end is left as it was.
                                start_date.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+mYear);
                                Year = mYear;
                                Month = monthOfYear+1;
                                Day = dayOfMonth;
                                String events = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                                try{
                                    Date start_d = formatter.parse(events);
                                    event_start_date = formatter.format(start_d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, year, month, day); // 將目前日期帶入 DatePickerDialog
                        // 顯示 DatePickerDialog 對話框
                        dialog.show();
                        break;
                    case R.id.editText3:
                        //建立 DatePickerDialog 對話框
                        Calendar cal1 = Calendar.getInstance(); // 取得 Calendar 物件
                        int year1 = cal1.get(Calendar.YEAR); // 變數 year1 設為系統今年
                        int month1 = cal1.get(Calendar.MONTH); // 變數 month1 設為系統目前月份
                        int day1 = cal1.get(Calendar.DAY_OF_MONTH); // 變數 day1 設為日期
                        // 建立 new DatePickerDialog 物件
                        DatePickerDialog dialog1 = new DatePickerDialog(security_schedule_add.this, new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) {
                                // Same steps as the start picker, applied to the end parts; the
                                // formatter here is a local one with the same pattern.
                                end_date.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+mYear);
                                endYear = mYear;
                                endMonth = monthOfYear+1;
                                endDay = dayOfMonth;
                                String events = endYear+"-"+endMonth+"-"+endDay+" "+end_temp_hr+":"+end_temp_min+":00";
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try{
                                    Date stop_d = formatter.parse(events);
                                    event_stop_date = formatter.format(stop_d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, year1, month1, day1); // 將目前日期帶入 DatePickerDialog
                        // 顯示 DatePickerDialog 對話框
                        dialog1.show();
                        break;
                    case R.id.button1:
                        finish();
                        break;
                    case R.id.button2:
                        // Submit reads the title fresh, so text typed without pressing Done still
                        // counts.
                        name = title.getText().toString();
                        try {
                            // add_event runs twice, once for the log and once for the request, and
                            // both runs build the same JSON from the same fields.
                            Log.d("post_test",add_event(name,event_start_date,event_stop_date,alarm_mode,sound_on,weekdays,recurrence));
                            // post_schedule only enqueues the request; the outcome arrives later
                            // through Respond.
                            post_schedule(add_event(name,event_start_date,event_stop_date,alarm_mode,sound_on,weekdays,recurrence));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        start_date.setOnClickListener(clickListener);
        end_date.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);

        // Both branches call week(), so any toggle rebuilds weekdays from all seven boxes.
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        // The last box contributes 6, the highest weekday number.
        check7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    week();
                }
                else
                {
                    week();
                }
            }
        });

        monitoringRadioGrop1();
        monitoringRadioGrop2();
        monitoringRadioGrop3();
    }

    /**
     * Acts on the status code once the request completes; post_schedule calls it on the UI thread.
     * "200" closes the screen and "300" shows error_desc and, if the server listed clashes, a
     * dialog of them. Other codes get no handling here beyond the toast post_schedule already
     * showed.
     */
    public
    void Respond(String error_id)
    {
        if(error_id.equals("200"))
        {
            finish();
        }
        else if(error_id.equals("300"))
        {
            // error_desc holds the message the network thread stored before posting to the UI
            // thread.
            Toast.makeText(getApplicationContext(),error_desc,Toast.LENGTH_LONG).show();

            // temp_id was filled by post_schedule for this same "300" reply, so it is set here; an
            // empty list skips the dialog.
            if(temp_id.length!=0)
            {
                builder = new AlertDialog.Builder(this);
                View v= LayoutInflater.from(this).inflate(R.layout.overlapping_scedule, null);
                builder.setView(v);
                TextView textView = (TextView) v.findViewById(R.id.textView1);
                TextView textView3 = (TextView) v.findViewById(R.id.textView3);
                TextView textView2 = (TextView) v.findViewById(R.id.textView2);
                ListView view = (ListView) v.findViewById(R.id.view1);
                // The header repeats the entry being submitted: its range, its name and, for
                // weekly entries, its days.
                textView.setText(event_start_date + " - " + event_stop_date);
                textView3.setText(name);
                if(recurrence.equals("0"))
                    textView2.setText("");
                else if(recurrence.equals("4"))
                {
                    String temp_weekday = "Every ";
                    for(int i=0;i<7;i++)
                    {
                        // weekdays holds single-digit numbers, so indexOf on the digit finds a
                        // day; "1,3" gives "Every Monday Wednesday ".
                        if(weekdays.indexOf(String.valueOf(i))>=0)
                            temp_weekday += changeweekday(i)+" ";
                    }
                    textView2.setText(temp_weekday);
                }

                // create an Object for Adapter
                adapter_security_overlapping adapter = new adapter_security_overlapping(this);
                // One adapter row per overlapping schedule, taking the i-th element of each
                // parallel array.
                for(int i=0;i<temp_id.length;i++)
                {
                    adapter.addItem(temp_id[i],temp_start_date[i] + " - " + temp_stop_date[i],temp_description[i],temp_recurrence[i],temp_weekdays[i]);
                }
                view.setAdapter(adapter);

                // The handler is empty; the dialog closes through the default behaviour of an
                // AlertDialog button.
                builder.setPositiveButton("關閉", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                // show() returns the dialog, which is stored so a "schedule_refresh" event can
                // close it.
                dialog = builder.show();
            }
        }
    }

    /**
     * Rebuilds weekdays as a comma-separated, ascending list of the checked day numbers, 0 for
     * check1 up to 6 for check7. Checking boxes 2, 4 and 7 gives "1,3,6", and no box gives an
     * empty string.
     */
    private void week()
    {
        weekdays = "";
        if(check1.isChecked())
           weekdays +="0";
        if(check2.isChecked())
        {
            // The == comparison holds only while weekdays still refers to the literal assigned
            // above; the first append creates a new string, so later boxes take the comma branch.
            if(weekdays=="")
                weekdays +="1";
            else
                weekdays +=",1";
        }
        if(check3.isChecked())
        {
            if(weekdays=="")
                weekdays +="2";
            else
                weekdays +=",2";
        }
        if(check4.isChecked())
        {
            if(weekdays=="")
                weekdays +="3";
            else
                weekdays +=",3";
        }

        if(check5.isChecked())
        {
            if(weekdays=="")
                weekdays +="4";
            else
                weekdays +=",4";
        }

        if(check6.isChecked())
        {
            if(weekdays=="")
                weekdays +="5";
            else
                weekdays +=",5";
        }

        if(check7.isChecked())
        {
            if(weekdays=="")
                weekdays +="6";
            else
                weekdays +=",6";
        }
    }

    /**
     * The first sound button sets sound_on to "0" and the second to "1"; any other id leaves the
     * value.
     */
    private
    void monitoringRadioGrop1()
    {
        play_sound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(checkedId)
                {
                    case R.id.radioButton1 :
                        sound_on = "0";
                        break;
                    case R.id.radioButton2 :
                        sound_on = "1";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each mode button has its own listener. A check sets alarm_mode to "1", "2" or "3",
     * overwrites title and name with that mode's label and unchecks the other two. Unchecking
     * calls those listeners with isChecked false, which they ignore.
     */
    private
    void monitoringRadioGrop2()
    {
        mode3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    alarm_mode = "1";
                    title.setText(getResources().getString(R.string.security_arm)+" mode");
                    name = getResources().getString(R.string.security_arm)+" mode";
                    mode4.setChecked(false);
                    mode5.setChecked(false);
                }
            }
        });

        mode4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    alarm_mode = "2";
                    title.setText(getResources().getString(R.string.security_partial_arm_1));
                    name = getResources().getString(R.string.security_partial_arm_1);
                    mode3.setChecked(false);
                    mode5.setChecked(false);
                }
            }
        });

        mode5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    alarm_mode = "3";
                    title.setText(getResources().getString(R.string.security_partial_arm_2));
                    name = getResources().getString(R.string.security_partial_arm_2);
                    mode3.setChecked(false);
                    mode4.setChecked(false);
                }
            }
        });
    }

    /**
     * Switches between a one-off entry (recurrence "0", date and time rows shown) and a weekly one
     * (recurrence "4", week rows shown).
     */
    private
    void monitoringRadioGrop3()
    {
        play_week.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public
            void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(checkedId)
                {
                    case R.id.radioButton6 :
                        recurrence = "0";
                        start_date_row.setVisibility(View.VISIBLE);
                        start_time_row.setVisibility(View.VISIBLE);
                        start_week_row.setVisibility(View.GONE);
                        end_date_row.setVisibility(View.VISIBLE);
                        end_time_row.setVisibility(View.VISIBLE);
                        end_week_row.setVisibility(View.GONE);
                        break;
                    case R.id.radioButton7 :
                        recurrence = "4";
                        // Weekly entries take both ends on the start date, so only the hour and
                        // minute labels tell them apart; these strings are left as concatenated.
                        event_start_date = Year+"-"+Month+"-"+Day+" "+start_temp_hr+":"+start_temp_min+":00";
                        event_stop_date = Year+"-"+Month+"-"+Day+" "+end_temp_hr+":"+end_temp_min+":00";
                        start_date_row.setVisibility(View.GONE);
                        start_time_row.setVisibility(View.GONE);
                        start_week_row.setVisibility(View.VISIBLE);
                        end_date_row.setVisibility(View.GONE);
                        end_time_row.setVisibility(View.GONE);
                        end_week_row.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts json to the base URI plus /gateway/<gateway id>/schedule with the session cookie and
     * returns at once; the call is enqueued, so the reply is handled on an OkHttp worker thread.
     */
    public
    void post_schedule(String json) throws IOException
    {
        String url = HomeSysSettings.getBaseUri(this) + "/gateway/" + HomeSysSettings.getGatewayId(this) + "/schedule";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // A new client is built for each submit.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url(url).post(body)
                .addHeader("cookie", HomeSysSettings.getSessionCookie(this))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Non-2xx HTTP replies also arrive here; what matters is whether the body is JSON
            // carrying error_id and error_desc. The body can be read once, and its text serves
            // both the log and the parse.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.d("OkHttp post_test", data);
                try {
                    JSONObject json_data = new JSONObject(data);
                    error_id = json_data.getString("error_id");
                    error_desc = json_data.getString("error_desc");
                    // Only a "300" reply is read for overlapping_schedules; the arrays are sized
                    // to it and filled element by element.
                    if(error_id.equals("300"))
                    {
                        JSONArray json_array = (JSONArray) json_data.get("overlapping_schedules");
                        temp_id = new String[json_array.length()];
                        temp_description = new String[json_array.length()];
                        temp_start_date = new String[json_array.length()];
                        temp_stop_date = new String[json_array.length()];
                        temp_recurrence = new String[json_array.length()];
                        temp_weekdays = new String[json_array.length()];
                        for(int i=0;i<json_array.length();i++) {
                            // Each element and its nested date object are re-parsed from their
                            // string form; a missing key throws JSONException and falls into the
                            // catch below.
                            JSONObject json_data_scheduld = new JSONObject(json_array.getString(i));
                            temp_id[i] = json_data_scheduld.getString("event_id");
                            temp_description[i] = json_data_scheduld.getString("description");

                            JSONObject json_data_date = new JSONObject(json_data_scheduld.getString("date"));
                            temp_start_date[i] = json_data_date.getString("start_date");
                            temp_stop_date[i] = json_data_date.getString("stop_date");

                            temp_recurrence[i] = json_data_scheduld.getString("recurrence");
                            temp_weekdays[i] = json_data_scheduld.getString("weekdays");
                        }
                    }
                    // The status is copied into finals so the Runnable sees this reply's values.
                    final String respond_id = error_id;
                    final String respond_desc = error_desc;
                    // The toast and Respond touch widgets, so both are posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(security_schedule_add.this, respond_desc, Toast.LENGTH_SHORT).show();
                            Respond(respond_id);
                        }
                    });
                }
                catch (JSONException e)
                {
                    // the callback runs off the main thread, so the toast is posted to the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(security_schedule_add.this,"伺服器未正常連結",Toast.LENGTH_SHORT).show();
                        }
                    });

                    e.printStackTrace();
                }

            }
            // Reached when no response arrives at all, for example with no network; HTTP error
            // statuses go to onResponse instead.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("OkHttp result-1", "請檢查您的網路");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(security_schedule_add.this,"請檢查您的網路",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the request body; m, s, w and r carry alarm_mode, sound_on, weekdays and recurrence.
     * weekdays is included only for recurrence "4", and occurrence is always "0". With the
     * defaults the result has action security, alarm_mode "1", sound_on "0", recurrence "0" and no
     * weekdays key.
     */
    public
    String add_event(String name,String event_start,String event_stop,String m,String s,String w,String r) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("action", "security");
        obj.put("name", name);
        obj.put("event_start_date", event_start);
        obj.put("event_stop_date", event_stop);
        obj.put("alarm_mode", m);
        obj.put("sound_on", s);
        if(r.equals("4")) {
            obj.put("weekdays", w);
        }
        obj.put("recurrence", r);
        obj.put("occurrence", "0");
        return obj.toString();
    }

    /**
     * EventBus delivers posted Strings here on the main thread, so the dialog can be dismissed
     * directly; any other message is ignored, as is the event when no dialog has been shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public
    void getXmppMessage(String message) throws IOException
    {
        if(message.equals("schedule_refresh"))
        {
            if(dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    /**
     * Maps 0 to 6 onto Sunday to Saturday, the numbering week() uses; any other value gives an
     * empty string.
     */
    private
    String changeweekday(int day)
    {
        String temp = "";
        switch (day)
        {
            case 0: temp = "Sunday";
                break;
            case 1: temp = "Monday";
                break;
            case 2: temp = "Tuesday";
                break;
            case 3: temp = "Wednesday";
                break;
            case 4: temp = "Thursday";
                break;
            case 5: temp = "Friday";
                break;
            case 6: temp = "Saturday";
                break;
        }
        return temp;
    }

    /**
     * Empty override of the base-class hook; this screen sends its request from the submit button
     * instead.
     */
    @Override
    protected
    void performRequest(boolean update, Object... requestArgs)
    {

    }

    /**
     * Gives the base class this screen's layout resource.
     */
    @Override
    protected
    int getContentViewId()
    {
        return R.layout.security_schedule_add;
    }
}
