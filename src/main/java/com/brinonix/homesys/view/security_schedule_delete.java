/*
 * Confirms and performs deletion of one security schedule entry chosen on the list screen. The
 * "position" extra indexes into the schedule arrays held on the application object to find the
 * event id. The delete button sends an async HTTP DELETE whose JSON body carries that id and the
 * recurrence value "this". The response's error_desc is shown as a toast, and an error_id of "0"
 * closes the screen. The cancel button simply finishes.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class security_schedule_delete extends HomeSysAbstractActivity {
    private Intent intent;
    private Bundle extras;
    /**
     * Index into the shared schedule arrays; it defaults to 0 and is replaced from the intent
     * extras in onCreate.
     */
    private int position=0;
    private Button cancel;
    private Button restore;
    private Button delete;
    /**
     * Filled from the server reply inside the network callback.
     */
    private String error_id = "";
    private String error_desc = "";
    public HomeSysApplication app_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 客製化ActionBar
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);

        // Display the background
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);

        // 設置Views 、為Button/Edittext...等互動物件
        processViews();

        // 設置'點選功能' 、為Button點選後的功能
        processControllers();

        // 取得傳進來的position
        intent = this.getIntent();
        extras = intent.getExtras();
        // getInt returns 0 when the key is absent, which would select the first schedule.
        position = extras.getInt("position");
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
    public void onBackPressed() {
        super.onBackPressed();
        // Go to previous activity (animated - to the right)
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.security_schedule_delete;
    }

    @Override
    protected void performRequest(boolean checkNewVersion, Object... data) {
    }

    //--------------------------------------------------------------------------------
    // 設置Views 、為Button/Edittext...等互動物件
    private void processViews() {
        app_data = (HomeSysApplication) getApplicationContext();
        cancel = (Button)findViewById(R.id.button1);
        restore = (Button)findViewById(R.id.button2);
        delete = (Button)findViewById(R.id.button3);
    }

    //--------------------------------------------------------------------------------
    // 設置'點選功能'
    private void processControllers() {
        View.OnClickListener listener = new View.OnClickListener() {

            public void onClick(View v) {

                int id = v.getId();
                if (id == R.id.button1) {
                    // Closes the screen without contacting the server.
                    security_schedule_delete.this.finish();
                }
                if (id == R.id.button3) {
                    try {
                        // The id is read from the shared arrays at the passed position. This
                        // relies on those arrays still holding the list the position was taken
                        // from.
                        delete_event(delete_event_json(app_data.schedules_security_event_id[position]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // 引用Listener功能
        cancel.setOnClickListener(listener);
        restore.setOnClickListener(listener);
        delete.setOnClickListener(listener);
    }

    //-------------------------------------------------------------------------------------------------------
    public void Respond(String result){
        // Only "0" closes the screen; any other id leaves it open, with the toast showing the
        // server's description.
        if(result.equals("0")) security_schedule_delete.this.finish();
    }
    //-------------------------------------------------------------------------------------------------------
    //刪除排程JSON
    public String delete_event_json(String id) throws JSONException {
        JSONObject eventobj = new JSONObject();
        eventobj.put("recurrence", "this");
        eventobj.put("id", id);
        return eventobj.toString();
    }
    //-------------------------------------------------------------------------------------------------------
    //刪除排程
    public void delete_event(String json) throws IOException {
        // Delete a schedule
        // {baseUri}/gateway/{gateway_id}/schedule
        String url = HomeSysSettings.getBaseUri(this) + "/gateway/" +
                HomeSysSettings.getGatewayId(this) + "/schedule";
        // build request
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, json);
        // OkHttp's delete(RequestBody) sends the JSON as the body of the DELETE request, together
        // with the session cookie.
        Request request = new Request.Builder().url(url).delete(requestBody)
                .addHeader("cookie", HomeSysSettings.getSessionCookie(this)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("OkHttp result-1", "請檢查您的網路");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(security_schedule_delete.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("result_schedule_delete", result);
                JSONObject getmessage;
                try {
                    getmessage = new JSONObject(result);
                    // If either key is missing, getString throws, and the catch only logs, so the
                    // user sees no message.
                    error_id = getmessage.getString("error_id");
                    error_desc = getmessage.getString("error_desc");
                    // Final copies are made so the UI Runnable can capture the values.
                    final String respond_id = error_id;
                    final String respond_desc = error_desc;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(security_schedule_delete.this, respond_desc, Toast.LENGTH_SHORT).show();
                            // The toast is shown first, then Respond decides whether to finish.
                            Respond(respond_id);
                        }
                    });
                } catch (JSONException e) {
                    Log.i("OkHttp result-1", "get message:伺服器未正常連結");
                    e.printStackTrace();
                }
            }
        });
    }
}
