/*
 * Shows one week of security schedules from the server and lets the user move between weeks. The
 * shared calendar field holds the selected date, and year/month/day mirror it. Every fetch runs
 * through get_automation_schedule, which sends an async GET for the Monday of that week. The
 * response is parsed into parallel arrays on the application object and a "security_refresh"
 * EventBus post is made. getXmppMessage receives that post on the main thread and rebuilds the
 * list adapter. set_enabled(false) shows the progress bar and disables the week buttons before
 * each fetch; setadapter_schedule or cancelloading turns them back.
 */
package com.brinonix.homesys.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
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
import com.brinonix.homesys.view.adapters.adapter_security_schedule;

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

public class security_schedule extends HomeSysAbstractActivity {
    private ImageButton add;
    private EditText week_monday;
    private Button week_prev;
    private Button week_next;
    /**
     * Overlay shown while a request is in flight; set_enabled and cancelloading toggle it together
     * with the two week buttons.
     */
    private ConstraintLayout progressbar;
    private ListView view1;

    /**
     * Shared application object whose schedules_security_* arrays are written by the network
     * callback and read by setadapter_schedule.
     */
    public HomeSysApplication app_data;
    private adapter_security_schedule adapter;
    /**
     * Selected date; the week buttons and the date picker change it, and the year/month/day fields
     * are copied from it after each change (month is 0-based, as Calendar returns it) to build the
     * request URL.
     */
    Calendar calendar;
    int year;
    int month;
    int day;
    int weekday;

    @Override
    protected int getContentViewId() {
        return R.layout.security_schedule;
    }

    @Override
    protected void performRequest(boolean checkNewVersion, Object... data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 客製化ActionBar
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);

        // Display the background
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);

        app_data = (HomeSysApplication) getApplicationContext();
        // Registered here and unregistered in onDestroy so that getXmppMessage receives the
        // "security_refresh" post.
        EventBus.getDefault().register(this);


        view1 = findViewById(R.id.view1);
        week_monday = findViewById(R.id.editText1);
        add = findViewById(R.id.imageButton1);
        week_prev=findViewById(R.id.button1);
        week_next=findViewById(R.id.button2);
        progressbar=findViewById(R.id.progressbar);
        // Runs after the findViewById calls because it attaches listeners to those views.
        processControllers();

        // Set the date from the calendar
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // Only the label is set here; the first fetch happens in onStart, which runs after
        // onCreate.
        week_monday.setText(getMonday(year,month,day));
    }

    @Override
    protected void onResume() {
        // 鎖定竪屏 (阻止橫屏)
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Go to previous activity (animated - to the right)
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //--------------------------------------------------------------------------------
    // 設置'點選功能'
    private void processControllers() {
        // 點選->圖片&跳至下一頁 (Activity要記的在AndroidManifest.xml裡)
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // One shared listener dispatches on view id for the add button, the date field and
                // the two week buttons.
                int id = v.getId();
                if (id==R.id.imageButton1){
                    startActivity(new Intent(security_schedule.this  , security_schedule_add.class));
                }
                if (id==R.id.editText1){
                    // Get current date by Calendar
                    final Calendar calendar_simulate = Calendar.getInstance();
                    int year = calendar_simulate.get(Calendar.YEAR);
                    int month = calendar_simulate.get(Calendar.MONTH);
                    int day = calendar_simulate.get(Calendar.DAY_OF_MONTH);

                    // Create DatePickerDialog and register a listener to be called when the user changes the date
                    DatePickerDialog.OnDateSetListener listener =
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // TYPE_NULL stops the soft keyboard from appearing when the
                                    // date field is tapped again.
                                    week_monday.setInputType(InputType.TYPE_NULL);   //不彈出輸入鍵盤
                                    set_enabled(false);
                                    // Only the date part of the shared calendar changes, and its
                                    // fields are copied back. The dialog's month is 0-based like
                                    // Calendar's, so it passes straight through.
                                    calendar.set(year,month, dayOfMonth);
                                    security_schedule.this.year = calendar.get(Calendar.YEAR);
                                    security_schedule.this.month = calendar.get(Calendar.MONTH);
                                    security_schedule.this.day = calendar.get(Calendar.DAY_OF_MONTH);
                                    week_monday.setText(getMonday(security_schedule.this.year,security_schedule.this.month,security_schedule.this.day));

                                    try {
                                        get_automation_schedule();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                    new DatePickerDialog(security_schedule.this, listener, year, month, day).show();
                    // Show default year, month, and day based on current date
                }
                if (id==R.id.button1){
                    // Disables the buttons before the request so a second tap cannot start an
                    // overlapping fetch. Subtracting 7 days rolls the month and year as needed;
                    // for example, the 3rd of a month goes back to a date in the previous month.
                    set_enabled(false);
                    calendar.add(Calendar.DATE, -7);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    week_monday.setText(getMonday(year,month,day));
                    try {
                        get_automation_schedule();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (id==R.id.button2){
                    set_enabled(false);
                    // Same flow as the previous-week branch, moving forward by 7 days.
                    calendar.add(Calendar.DATE, 7);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    week_monday.setText(getMonday(year,month,day));
                    try {
                        get_automation_schedule();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        add.setOnClickListener(listener);
        week_monday.setOnClickListener(listener);
        week_prev.setOnClickListener(listener);
        week_next.setOnClickListener(listener);
    }


    //-------------------------------------------------------------------------------------------------------
    // Monday of the given date's week, formatted as d/M/yyyy
    private String getMonday(int y, int m, int d){
        // A local Calendar is used so the shared selected date is not moved to Monday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(y,m,d);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        /*
        1 for sun
        2 for mon
        3 for tue
        4 for wed
        5 for thu
        6 for fri
        7 for sat
        */
        if(weekday == Calendar.SUNDAY){
            calendar.add(Calendar.DATE,-6);
        } else {
            calendar.add(Calendar.DATE,(-weekday+2));
        }
        y = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added for the human-readable text.
        m = calendar.get(Calendar.MONTH)+1;
        d = calendar.get(Calendar.DAY_OF_MONTH);
        // Numbers are not zero-padded, so single-digit days and months appear as one digit.
        return (d+ "/" +m+ "/" +y);
    }
    //-------------------------------------------------------------------------------------------------------
    // Monday of the given date's week, formatted as yyyy/M/d
    private String getMonday2(int y, int m, int d){
        Calendar calendar = Calendar.getInstance();
        calendar.set(y,m,d);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        if(weekday == Calendar.SUNDAY){
            calendar.add(Calendar.DATE,-6);
        } else {
            calendar.add(Calendar.DATE,(-weekday+2));
        }
        y = calendar.get(Calendar.YEAR);
        m = calendar.get(Calendar.MONTH)+1;
        d = calendar.get(Calendar.DAY_OF_MONTH);
        return (y + "/" + m + "/" + d);
    }
    //-------------------------------------------------------------------------------------------------------
    public void setadapter_schedule(){
        adapter = new adapter_security_schedule(this);
        // Iterate over all schedules (Schedule array filled by OkHttp get request)
        for (int i = 0; i < app_data.schedules_security_start_time.length; i++){
            if(i==0) {
                // Each row shows its time span as "start-end".
                adapter.addItem(app_data.schedules_security_start_time[i] + "-" + app_data.schedules_security_end_time[i],
                        app_data.schedules_security_recurrence[i],
                        app_data.schedules_security_description[i],
                        app_data.schedules_security_date[i]);
            } else {
                if(app_data.schedules_security_date[i].equals(app_data.schedules_security_date[i - 1])){
                    adapter.addItem(app_data.schedules_security_start_time[i] + "-" + app_data.schedules_security_end_time[i],
                            app_data.schedules_security_recurrence[i],
                            app_data.schedules_security_description[i],
                            "GONE");
                } else {
                    adapter.addItem(app_data.schedules_security_start_time[i] + "-" + app_data.schedules_security_end_time[i],
                            app_data.schedules_security_recurrence[i],
                            app_data.schedules_security_description[i],
                            app_data.schedules_security_date[i]);
                }
            }
        }
        // The list is ready, so the progress bar is hidden and the week buttons are re-enabled.
        set_enabled(true);
    }
    //-------------------------------------------------------------------------------------------------------
    //取得自動化排程資料
    public void get_automation_schedule() throws IOException {
        // Get the schedules from the server
        // {baseUri}/gateway/{gatewayId}/schedules/{yyyy}/{M}/{d}/security
        String url = HomeSysSettings.getBaseUri(this) + "/gateway/" +
                HomeSysSettings.getGatewayId(this) + "/schedules/" + getMonday2(year,month,day) + "/security";
        // build request
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        Request request = new Request.Builder().url(url)
                .addHeader("cookie", HomeSysSettings.getSessionCookie(this)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the previous list stays in place, and cancelloading hides the
                // progress bar and re-enables the week buttons.
                Log.d("OkHttp result-1", "請檢查您的網路");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelloading();
                        Toast.makeText(security_schedule.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a whole string; later steps use this copy.
                String result_schedule = response.body().string();
                Log.d("OkHttp result_schedule", result_schedule);
                JSONObject getmessage;
                try {
                    getmessage = new JSONObject(result_schedule);
                    // Get schedules array
                    JSONArray schedules = (JSONArray) getmessage.get("schedules");
                    // Every array is reallocated to the new count, replacing the previous week's
                    // data. If an entry fails to parse partway through, the arrays keep nulls from
                    // that index on and no refresh is posted.
                    app_data.schedules_security_event_id = new String[schedules.length()];
                    app_data.schedules_security_description = new String[schedules.length()];

                    app_data.schedules_security_date = new String[schedules.length()];
                    app_data.schedules_security_start_time = new String[schedules.length()];
                    app_data.schedules_security_end_date = new String[schedules.length()];
                    app_data.schedules_security_end_time = new String[schedules.length()];

                    app_data.schedules_security_alarm_mode = new String[schedules.length()];
                    app_data.schedules_security_sound_on_mode_change = new String[schedules.length()];
                    app_data.schedules_security_recurrence = new String[schedules.length()];
                    app_data.schedules_security_weekdays = new String[schedules.length()];


                    // Iterate over all schedules
                    for (int i = 0; i < schedules.length(); i++) {

                        // Get schedule json object
                        JSONObject current_device = new JSONObject(schedules.getString(i));

                        // Save data in arrays
                        app_data.schedules_security_event_id[i] = current_device.getString("event_id");
                        app_data.schedules_security_description[i] = current_device.getString("description");

                        app_data.schedules_security_alarm_mode[i] = current_device.getString("alarm_mode");
                        app_data.schedules_security_sound_on_mode_change[i] = current_device.getString("sound_on_mode_change");
                        app_data.schedules_security_recurrence[i] = current_device.getString("recurrence");
                        app_data.schedules_security_weekdays[i] = current_device.getString("weekdays");

                        // Get current date json object
                        JSONObject json_date = new JSONObject(current_device.getString("date"));

                        app_data.schedules_security_date[i] = json_date.getString("date");
                        app_data.schedules_security_start_time[i] = json_date.getString("start_time");
                        app_data.schedules_security_end_date[i] = json_date.getString("end_date");
                        app_data.schedules_security_end_time[i] = json_date.getString("end_time");
                    }

                    // Fires only after every entry has parsed. EventBus delivers the post to
                    // getXmppMessage on the main thread, because this callback runs on a
                    // background thread.
                    EventBus.getDefault().post("security_refresh");

                } catch (JSONException e) {
                    // A malformed response clears the loading state and shows a server-connection
                    // toast instead of refreshing the list.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelloading();
                            Toast.makeText(security_schedule.this, "伺服器未正常連結", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    //-------------------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // Fetching in onStart reloads the week every time the screen becomes visible again,
        // including returning from the add or delete screens, so changes made there show up.
        super.onStart();
        set_enabled(false);
        try {
            get_automation_schedule();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setloading (){
        progressbar.setVisibility(View.VISIBLE);
        week_prev.setEnabled(false);
        week_next.setEnabled(false);
    }
    /**
     * Has the same effect as set_enabled(true); it is used on the error paths.
     */
    private void cancelloading (){
        progressbar.setVisibility(View.GONE);
        week_prev.setEnabled(true);
        week_next.setEnabled(true);
    }
    /**
     * true hides the progress bar and enables both week buttons; false shows the bar and disables
     * them.
     */
    private void set_enabled (boolean set){
        if (set) progressbar.setVisibility(View.GONE);
        else progressbar.setVisibility(View.VISIBLE);
        week_prev.setEnabled(set);
        week_next.setEnabled(set);
    }

    /**
     * Runs on the main thread because ThreadMode.MAIN is set, and it receives every String posted
     * on the default bus; only "security_refresh" is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getXmppMessage(String xmppMessageStr) {
        if(xmppMessageStr.equals("security_refresh")) {
            setadapter_schedule();
            // A new adapter instance is attached on each refresh rather than the old one being
            // updated.
            view1.setAdapter(adapter);
        }
    }
}
