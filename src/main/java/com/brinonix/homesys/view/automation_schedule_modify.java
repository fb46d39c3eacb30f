/*
 * Edits one saved automation schedule entry, chosen by the "position" index in the launching
 * intent. onCreate fills the hour, minute and scene spinners, then setdata copies the stored date,
 * time, scene, description, recurrence and weekdays from the shared application arrays into the
 * widgets. The widget listeners keep the fields name, scene_id, weekdays, recurrence and
 * event_start_date in step with the screen. Submit packs these fields into JSON with put_event,
 * and put_schedule sends them as an asynchronous HTTP PUT. The network callback posts a String on
 * EventBus, and getXmppMessage shows the result on the main thread between register in onCreate
 * and unregister in onDestroy.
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
 * Screen state lives in fields shared by anonymous listeners, so the order in which the listeners
 * fire decides the final request values.
 */
public class automation_schedule_modify extends HomeSysAbstractActivity {

    /**
     * Each adapter binds one array to its spinner: hour to spinner1, minute to spinner2, scene to
     * spinner3.
     */
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private ArrayAdapter<String> adapter3;
    /**
     * These stay empty until onCreate fills them, and each is indexed by its spinner position;
     * scene is shifted one slot right of app_data.scene_name.
     */
    private String[] hour = new String[0];
    private String[] minute = new String[0];
    private String[] scene = new String[0];
    private EditText title,date;
    private CheckBox check1, check2, check3, check4, check5, check6, check7;
    private RadioGroup play_week;
    private RadioButton once, week;
    private Button cancel,submit;

    private Spinner spinner1,spinner2,spinner3;
    private Bundle bun;
    private Intent intent;
    /**
     * These are written on the OkHttp callback thread and read on the main thread in
     * getXmppMessage, and they keep their last values between requests.
     */
    private String error_id="",error_desc="";
    /**
     * position indexes every schedules_automation_* array in app_data; setstatus is 0 until the
     * first scene spinner callback and 1 afterwards.
     */
    private int position,setstatus=0;
    Calendar calendar;
    /**
     * Month is 1-based here, unlike Calendar.MONTH, because it is written straight into the upload
     * string.
     */
    int  Year,Month,Day,h,m;
    //=====================================
    private String  name="",scene_id="0", weekdays="",recurrence="0",event_start_date;
    /**
     * temp_hr and temp_min hold the text of the current spinner items; the start_ pair keeps the
     * stored time split in setdata.
     */
    private String temp_hr,temp_min,start_temp_hr,start_temp_min;
    public HomeSysApplication app_data;
    String temp_id[],temp_description[],temp_recurrence[],temp_weekdays[],temp_start_date[];

    /**
     * The order matters: widgets are looked up, then listeners attached, then adapters set, and
     * setdata runs last so its setChecked calls reach the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //啟用 ActionBar
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // requestWindowFeature has to run before any content is set on the window, so it comes
        // before super.onCreate.
        super.onCreate(savedInstanceState);

        //是否要隱藏輸入框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home,R.string.actionbar_webview_autSched);
        BackgroundUtils.displayBackground(getApplicationContext(),this);
        app_data = (HomeSysApplication) getApplicationContext();
        // From here until onDestroy, every String posted on the default bus is delivered to
        // getXmppMessage.
        EventBus.getDefault().register(this);
        processViews();
        processControllers();

        intent = getIntent();
        bun = intent.getExtras();
        // getInt returns 0 when the extra is absent, so entry 0 would be loaded.
        position=bun.getInt("position");
        //初始日期
        calendar = Calendar.getInstance();
        // These give today's date with a 1-based month (MONTH 2 becomes Month 3), and setdata then
        // overwrites them with the stored date.
        Year=calendar.get(Calendar.YEAR);
        Month=calendar.get(Calendar.MONTH)+1;
        Day=calendar.get(Calendar.DAY_OF_MONTH);

        // 從資源檔讀取spinner的內容
        hour = getResources().getStringArray(R.array.hour);
        minute = getResources().getStringArray(R.array.minute);
        //事件群組內容
        scene = new String[app_data.scene_name.length + 1 ];
        // Slot 0 always holds the placeholder, even when no scene exists.
        scene[0]="Select a scene";
        // Each name moves up one slot, so scene_name {"A","B"} becomes {"Select a scene","A","B"};
        // with no scenes the loop is skipped and only the placeholder is left.
        for(int i=0;i<app_data.scene_name.length;i++) {
            if(i==0){scene[0]="Select a scene"; }
            scene[i+1]=app_data.scene_name[i];
        }
        //小時內容
        adapter1 = new ArrayAdapter<String>(
                this,// 該項目的Context環境
                R.layout.myspinner_default, // 項目的ui layout
                hour);   // 該項目的資料來源

        // 該ui layout 使用在下拉選單時
        adapter1.setDropDownViewResource(R.layout.myspinner);
        // setAdapter方法設定spinner項目的內容資料
        spinner1.setVisibility(View.VISIBLE);
        spinner1.setAdapter(adapter1);
        // 設定Item事件監聽式
        spinner1.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {
                        // The minute callback rebuilds the same string, so whichever fires last
                        // leaves both current values; Month and Day are not padded, so month 3 and
                        // day 7 appear as "-3-7".
                        temp_hr=hour[position];
                        //上傳的格式
                        event_start_date=Year+"-"+Month+"-"+Day+" "+temp_hr+":"+temp_min+":00";

                        Toast.makeText(automation_schedule_modify.this, "test:"+position, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //當沒有項目被選則執行的動作，可不設定
                    }
                }
        );

        //分鐘內容
        adapter2 = new ArrayAdapter<String>(
                this,// 該項目的Context環境
                R.layout.myspinner_default, // 項目的ui layout
                minute);   // 該項目的資料來源

        // 該ui layout 使用在下拉選單時
        adapter2.setDropDownViewResource(R.layout.myspinner);
        // setAdapter方法設定spinner項目的內容資料
        spinner2.setVisibility(View.VISIBLE);
        spinner2.setAdapter(adapter2);
        // 設定Item事件監聽式
        spinner2.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {
                        // The minute is stored as the item text, the same value setdata selected
                        // by dividing the stored minute by 5.
                        temp_min=minute[position];
                        //上傳的格式
                        event_start_date=Year+"-"+Month+"-"+Day+" "+temp_hr+":"+temp_min+":00";
                        Toast.makeText(automation_schedule_modify.this, "test:"+position, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //當沒有項目被選則執行的動作，可不設定
                    }
                }
        );

        //scene 範圍
        adapter3 = new ArrayAdapter<String>(
                this,// 該項目的Context環境
                R.layout.myspinner_default, // 項目的ui layout
                scene);   // 該項目的資料來源

        adapter3.setDropDownViewResource(R.layout.myspinner_small);
        // setAdapter方法設定spinner項目的內容資料
        spinner3.setVisibility(View.VISIBLE);
        spinner3.setAdapter(adapter3);
        // 設定Item事件監聽式
        spinner3.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {
                        // The first callback only arms setstatus, so the description loaded by
                        // setdata stays in the title; later picks copy the scene name into both
                        // the title and name.
                        if (setstatus!=0) {
                            title.setText(scene[position]);
                            name = scene[position];
                        }
                        setstatus=1;
                        //如果選的不是第一個
                        if(position!=0) {
                            scene_id=app_data.scene_id[position-1];
                        }
                       Toast.makeText(automation_schedule_modify.this, "test:"+position, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //當沒有項目被選則執行的動作，可不設定
                    }
                }
        );

        //設定詳細參數內容
        setdata();
    }

    /**
     * The portrait lock is requested before super.onResume so the screen resumes in the chosen
     * orientation.
     */
    @Override
    protected void onResume() {
        // 是否僅使用縱向顯示畫面
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.
                    SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This unregister pairs with the register in onCreate and stops further bus delivery to
        // this destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the transition set right after it
        // replaces that exit's animation with a slide to the right.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 取得主要的物件作其它事件處理使用
     */
    private void processViews() {
        // This must run after the content view exists and before processControllers and the
        // adapter setup, which all use these fields.
        app_data = ((HomeSysApplication) getApplicationContext());
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        // radioButton6 is "once" (recurrence "0") and radioButton7 is weekly (recurrence "4"), as
        // mapped in monitoringRadioGrop3.
        play_week=(RadioGroup)findViewById(R.id.radioGroup3);
        once=(RadioButton)findViewById(R.id.radioButton6);
        week=(RadioButton)findViewById(R.id.radioButton7);
        // checkBox1 to checkBox7 map in order to weekday digits 0 to 6 in week() and setdata.
        check1=(CheckBox)findViewById(R.id.checkBox1);
        check2=(CheckBox)findViewById(R.id.checkBox2);
        check3=(CheckBox)findViewById(R.id.checkBox3);
        check4=(CheckBox)findViewById(R.id.checkBox4);
        check5=(CheckBox)findViewById(R.id.checkBox5);
        check6=(CheckBox)findViewById(R.id.checkBox6);
        check7=(CheckBox)findViewById(R.id.checkBox7);
        // button1 is Cancel and button2 is Submit; the shared click listener tells them apart by
        // these ids.
        cancel=(Button)findViewById(R.id.button1);
        submit=(Button)findViewById(R.id.button2);
        title=(EditText)findViewById(R.id.editText1);
        date=(EditText)findViewById(R.id.editText2);

    }

    /**
     * 設定事件發生時的動作
     */
    private void processControllers() {
        // 設定有click事件發生時的事件監聽式
        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action copies the text; other editor actions leave name unchanged.
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    name = textView.getText().toString();
                }
                // Returning false lets the default Done handling go on. name is also taken from
                // the title on Submit.
                return false;
            }
        });
        // One listener serves the date field, Cancel and Submit, and chooses its branch by the
        // clicked view's id.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vid = v.getId();

                //日期選擇
                if(vid==R.id.editText2){
                    // These locals hide the fields of the same names and use the 0-based month
                    // that DatePickerDialog expects, so the dialog opens on today's date and not
                    // on the stored date.
                    final Calendar c = Calendar.getInstance();
                    final int  Year = c.get(Calendar.YEAR);
                    final int Month = c.get(Calendar.MONTH);
                    final int day = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog.OnDateSetListener listeners = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            calendar.set(year, monthOfYear, dayOfMonth);
                            // The picked date is stored with a 1-based month so that later spinner
                            // or weekly-radio rebuilds of event_start_date use it.
                            automation_schedule_modify.this.Year = year;
                            automation_schedule_modify.this.Month = monthOfYear+1;
                            automation_schedule_modify.this.Day = dayOfMonth;
                            // The day/month/year order matches the text that setdata writes.
                            date.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                            // The parse and format pair pads the fields: year Y, month 3, day 7,
                            // hour 08, minute 05 become "Y-03-07 08:05:00"; if parsing fails, the
                            // trace is printed and event_start_date keeps its previous value.
                            String tempdate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth+" "+temp_hr+":"+temp_min+":00";
                            SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date now_date = null;
                            try {
                                now_date = sd.parse(tempdate);
                                event_start_date= sd.format(now_date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    DatePickerDialog dpd = new DatePickerDialog(automation_schedule_modify.this, listeners, Year, Month, day);
                    dpd.show();
                }

                //Cancel
                if(vid==R.id.button1){
                    // Cancel closes the screen without sending anything.
                    finish();
                }

                //Submit
                if(vid==R.id.button2){
                    // "0" is still set when no scene was ever picked, including when the stored
                    // scene id matched no known scene.
                    if (scene_id.equals("0")) {
                        Toast.makeText(automation_schedule_modify.this, "The scene of schedule event was not defined", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reading the title again here makes typed text count even when Done was
                        // never pressed.
                        name = title.getText().toString();
                        try {
                            // The PUT is only enqueued here; the outcome arrives later through
                            // EventBus, and the screen stays open.
                            put_schedule(put_event(name, event_start_date, scene_id, weekdays, recurrence));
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

        // Each box listener calls week() whatever the new state, so weekdays is rebuilt from all
        // seven boxes; setdata's setChecked(true) calls reach these listeners when they change a
        // box, which loads the stored days into weekdays.
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取1" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消1"  + weekdays, Toast.LENGTH_LONG).show();

                }
            }
        });

        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取2" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消2"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取3" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消3"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取4" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消4"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取5" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消5"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取6" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消6"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The seventh box stands for digit 6, the last one appended by week().
        check7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    week();
                    Toast.makeText(getApplicationContext(), " 被選取7" + weekdays, Toast.LENGTH_LONG).show();
                }else{
                    week();
                    Toast.makeText(getApplicationContext(), " 被取消7"  + weekdays, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The radio listener is attached before setdata, so setdata's once/week setChecked calls
        // also set recurrence through it when they change the selection.
        monitoringRadioGrop3();
    }

    /**
     * 監聽 RadioButtonGrop
     */
    private void monitoringRadioGrop3() {
        play_week.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButton6:
                        // Choosing once leaves event_start_date as it was.
                        recurrence = "0";
                        Toast.makeText(automation_schedule_modify.this, "test:" + recurrence, Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.radioButton7:
                        recurrence = "4";
                        // Switching to weekly rebuilds the start from the stored or picked date
                        // and the hour and minute shown in the spinners. Month and
                        // Day are not zero-padded here.
                        event_start_date=Year+"-"+Month+"-"+Day+" "+temp_hr+":"+temp_min+":00";
                        Toast.makeText(automation_schedule_modify.this, "test:" + recurrence, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 設定詳細參數內容
     */
    private void setdata() {
        // The stored date must have the form year-month-day and the stored time hour:minute, with
        // numeric parts, or the parseInt calls throw.
        String[] temp_date=app_data.schedules_automation_date[position].split("-");//年月日
        date.setText(temp_date[2] + "/" + temp_date[1] + "/" + temp_date[0]);
        Year=Integer.parseInt(temp_date[0]);
        Month=Integer.parseInt(temp_date[1]);
        Day=Integer.parseInt(temp_date[2]);
        String[] temp_time=app_data.schedules_automation_start_time[position].split(":");//時分
        // The hour number is used as the spinner index, so "08" selects index 8.
        spinner1.setSelection(Integer.parseInt(temp_time[0]));
        // Each minute item covers five minutes: "35" selects index 7, and "37" also truncates to
        // index 7.
        spinner2.setSelection(Integer.parseInt(temp_time[1])/5);
        // This is a linear search for the stored scene id, with +1 to skip the placeholder; when
        // nothing matches, spinner3 stays on the placeholder and scene_id stays "0".
        for(int i=0;i<app_data.scene_id.length;i++){
            if(app_data.schedules_automation_scene_id[position].equals(app_data.scene_id[i])){
                spinner3.setSelection(i+1);
                break;
            }
        }
         title.setText(app_data.schedules_automation_scene_description[position]);
        name=app_data.schedules_automation_scene_description[position];
        start_temp_hr=temp_time[0];
        start_temp_min=temp_time[1];

        // This keeps the stored hour and minute text, but spinner callbacks delivered after layout
        // rebuild the string from the date fields and the spinner items.
        event_start_date=temp_date[0]+"-"+temp_date[1]+"-"+temp_date[2]+" "+temp_time[0]+":"+temp_time[1]+":00";
        // Any stored recurrence other than "0" is shown and resent as weekly "4".
        if (app_data.schedules_automation_recurrence[position].equals("0")) {
            once.setChecked(true);
            recurrence = "0";
        }else{
            week.setChecked(true);
            recurrence = "4";
        }
        // 前綴 "99 " 讓每個星期數字的位置都大於 0
        String big="99"+" "+app_data.schedules_automation_weekdays[position];
        Log.d("get_test",big);
        // For example, stored "1,3" gives "99 1,3": indexOf("1") is 3, so box 2 is checked, and
        // indexOf("0") is -1, so box 1 is not.
        if (big.indexOf("0") > 0) {
            check1.setChecked(true);
        }
        if (big.indexOf("1") > 0) {
            check2.setChecked(true);
        }
        if (big.indexOf("2") > 0) {
            check3.setChecked(true);
        }
        if (big.indexOf("3") > 0) {
            check4.setChecked(true);
        }
        if (big.indexOf("4") > 0) {
            check5.setChecked(true);
        }
        if (big.indexOf("5") > 0) {
            check6.setChecked(true);
        }
        if (big.indexOf("6") > 0) {
            check7.setChecked(true);
        }
    }
    private void week(){
        // Digits are appended in box order, and only the first has no comma: boxes 2 and 5 give
        // "1,4", and no boxes give "".
        weekdays="";
        if(check1.isChecked() ==true)
        {
            weekdays+="0";
        }
        if(check2.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "1";
            }else{
                weekdays += ",1";
            }
        }
        if(check3.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "2";
            }else{
                weekdays += ",2";
            }
        }
        if(check4.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "3";
            }else{
                weekdays += ",3";
            }
        }
        if(check5.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "4";
            }else{
                weekdays += ",4";
            }
        }
        if(check6.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "5";
            }else{
                weekdays += ",5";
            }
        }
        if(check7.isChecked() ==true)
        {
            if(weekdays=="") {
                weekdays += "6";
            }else{
                weekdays += ",6";
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.automation_schedule_modify;
    }

    @Override
    protected void performRequest(boolean refresh, Object... data) {

    }

    /**
     * PUT Schedule
     */
    public void put_schedule(final String string)throws IOException {

        // The URL has the form <base>/gateway/<gid>/schedule, and the stored session cookie is
        // sent in the cookie header.
        String base=HomeSysSettings.getBaseUri(this);
        String gid = String.valueOf(HomeSysSettings.getGatewayId(this));
        String url=base +"/gateway/" + gid + "/schedule";
        String session = HomeSysSettings.getSessionCookie(this);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A new client is built for every call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = RequestBody.create(JSON, string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .addHeader("cookie", session)
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp thread, so the UI is reached
        // only through an EventBus post handled on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in get for logging and
                // parsing.
                String get = response.body().string();
                Log.d("OkHttp result_login", get);
                try {
                    JSONObject jsonobj = new JSONObject(get);
                    // getString throws when a key is missing, and the catch then leaves the
                    // earlier error_id and error_desc in place.
                    error_id=jsonobj.getString("error_id");
                    error_desc=jsonobj.getString("error_desc");
                } catch (JSONException e) {
                    Log.i("OkHttp result-1", "get message:伺服器未正常連結");
                    e.printStackTrace();
                }
                // Posted even when the reply is not valid JSON, so the toast then shows whatever
                // error_desc held before, initially "". On network failure "put_failure" is
                // posted instead.
                EventBus.getDefault().post("put_success");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // This runs when no response is received, so error_id and error_desc are not
                // touched.
                Log.d("OkHttp result-1", "請檢查您的網路");
                EventBus.getDefault().post("put_failure");
            }

        });

    }
    /**
     * put成功後顯示回傳的訊息
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getXmppMessage(String message) {
        // Every String posted on the default bus arrives here, so only "put_success" and
        // "put_failure" are acted on.
        if(message.equals("put_success")){
            // This shows the server's error_desc text for any reply, whatever its error_id.
            Toast.makeText(this,error_desc,Toast.LENGTH_SHORT).show();
        }
        if(message.equals("put_failure")){
            Toast.makeText(this,"請檢查您的網路",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * put_schedule_Event
     *
     */
    public String put_event(String name,String start_time,String scene_id,String weekdays,String recurrence)throws JSONException {
        // The keys are always sent except weekdays, which is added only for recurrence "4"; with
        // recurrence "0" the body has no weekdays key. The entry id comes from position, and
        // modify "1" goes with it.
        JSONObject response = new JSONObject();

        response.put("action","automation");
        response.put("name",name);
        response.put("event_start_date",start_time);
        response.put("scene_id",scene_id);
        if(recurrence.equals("4")) {
            response.put("weekdays", weekdays);
        }
        response.put("recurrence",recurrence);
        response.put("id",app_data.schedules_automation_event_id[position]);
        response.put("modify","1");
        return response.toString();
    }

    /**
     * The cases follow Calendar.DAY_OF_WEEK numbering, with Sunday as 1 and Saturday as 7; any
     * other value returns "".
     */
    private String getweekday(int i) {
        String weekday="";

        switch(i){
            case 2:
                weekday="Monday";
                break;
            case 3:
                weekday="Tuesday";
                break;
            case 4:
                weekday="Wednesday";
                break;
            case 5:
                weekday="Thursday";
                break;
            case 6:
                weekday="Friday";
                break;
            case 7:
                weekday="Saturday";
                break;
            case 1:
                weekday="Sunday";
                break;
        }
        return weekday;
    }
}
