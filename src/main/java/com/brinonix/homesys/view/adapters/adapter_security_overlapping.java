/*
 * Backs a ListView of overlapping security schedule entries kept in five parallel string lists,
 * and lets the user delete an entry from its row. getView inflates a row with the time and name.
 * For weekly recurrence it also spells out the days named by digits in the entry's weekday string.
 * Tapping the delete icon builds a JSON body with delete_event_json and passes it to delete_event.
 * delete_event sends an asynchronous HTTP DELETE to the gateway schedule endpoint with the stored
 * session cookie, and the reply is parsed on OkHttp's worker thread into error_id and error_desc.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class adapter_security_overlapping extends BaseAdapter{

    private Context mContext;
    int weekday = 0;
    /**
     * Application object, cast once from the context's application context.
     */
    public HomeSysApplication app_data;
    private List<String> list_id;
    private List<String> list_time;
    private List<String> list_name;
    private List<String> list_recurrence;
    private List<String> list_weekdays;
    private boolean[] list_check;
    private Bundle bundle;
    /**
     * Set from the last delete reply; both stay empty until a reply is parsed, and a reply that is
     * not valid JSON leaves them unchanged.
     */
    private String error_id="";
    private String error_desc="";

    private LinearLayout l1;
    private TextView time,week,name;
    private ImageView icon,delete,detail;

    public adapter_security_overlapping(Context c) {
        mContext = c;
        app_data = (HomeSysApplication)mContext.getApplicationContext();
        list_id=new ArrayList<String>();
        list_time=new ArrayList<String>();
        list_weekdays=new ArrayList<String>();
        list_name=new ArrayList<String>();
        list_recurrence=new ArrayList<String>();
    }

    /**
     * Appends to all five lists at the same index; week holds digits 0–6 naming the days for
     * weekly recurrence.
     */
    public void addItem(String id,String time,String name,String recurrence,String week) {
        list_id.add(id);
        list_time.add(time);
        list_name.add(name);
        list_recurrence.add(recurrence);
        list_weekdays.add(week);
    }

    public void set_check_list_size()
    {
        list_check=new boolean[getCount()];
    }
    /**
     * Returns null until set_check_list_size has been called.
     */
    public boolean[] getcheck_list()
    {
        return list_check;
    }

    @Override
    public int getCount() {
        return list_time.size();
    }
    @Override
    public Object getItem(int position) {
        return list_time.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }


    // inflate a new row view for each item referenced by the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // A fresh row is inflated on each call, ignoring convertView, so the widget fields point
        // at this row when processControllers runs.
        view =LayoutInflater.from(mContext).inflate(R.layout.item_security_overlapping, null);
        l1=(LinearLayout) view.findViewById(R.id.linearLayout1);
        time=(TextView) view.findViewById(R.id.textView1);
        week=(TextView) view.findViewById(R.id.textView2);
        name=(TextView) view.findViewById(R.id.textView3);
        icon=(ImageView) view.findViewById(R.id.imageView1);
        delete=(ImageView) view.findViewById(R.id.imageView2);
        detail=(ImageView) view.findViewById(R.id.imageView3);

        processControllers(position);
        time.setText(list_time.get(position));
        name.setText(list_name.get(position));
        // Recurrence "0" clears the day label and "4" lists the days; any other code keeps the
        // layout's text.
        if(list_recurrence.get(position).equals("0"))
        {
            week.setText("");
        }
        else if(list_recurrence.get(position).equals("4"))
        {
            String day="Every ";
            for(int n=0;n<7;n++)
            {
                // Each digit 0–6 found anywhere in the string adds its day in Sunday-first order;
                // for example, "135" gives "Every Monday Wednesday Friday " with a trailing space.
                if(list_weekdays.get(position).indexOf(String.valueOf(n))>=0)
                {
                    day+=changeweekday(n)+" ";
                }
            }
            week.setText(day);
        }
        return view;
    }

    private void processControllers(final int position) {
        // Only the delete icon gets this listener; a click deletes the entry whose id sits at this
        // row's position.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.imageView2)
                {
                    Log.d("overlapping","test1");
                    try {
                        delete_event(delete_event_json(list_id.get(position)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        delete.setOnClickListener(onclick);
    }

    public void delete_event(String json) throws IOException {

        // Joins the base URI, the gateway id and "/schedule", all read from HomeSysSettings.
        String url = HomeSysSettings.getBaseUri(mContext) + "/gateway/" + HomeSysSettings.getGatewayId(mContext) + "/schedule";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url).delete(body)
                .addHeader("cookie", HomeSysSettings.getSessionCookie(mContext))
                .build();


        // enqueue returns at once, so the click handler does not wait. The callbacks run on an
        // OkHttp worker thread, not the UI thread, so they must not touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("OkHttp result-1","請檢查您的網路");//Method(非uithread)
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**取得傳回內容(Json)*/
                final String res=response.body().string();
                Log.d("result_schedule_delete",res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString throws if a key is missing, and the catch leaves the fields as
                    // they were; error_id may already be updated when only error_desc is missing.
                    error_id=jsonObject.getString("error_id");
                    error_desc = jsonObject.getString("error_desc");
                } catch (JSONException e) {
                    Log.i("OkHttp result-1","get message:伺服器未正常連結");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a body holding recurrence "this" and the given id.
     */
    public  String delete_event_json(String id) throws JSONException
    {
        JSONObject json=new JSONObject();
        String recurrence="this";

        json.put("recurrence",recurrence);
        json.put("id",id);

        return json.toString();
    }

    /**
     * Names a zero-based day from 0 = Sunday to 6 = Saturday; any other value gives an empty
     * string.
     */
    private  String changeweekday(int n)//day of week -1
    {
        String day="";
        switch (n) {
            case 0:
                day="Sunday";
                break;
            case 1:
                day="Monday";
                break;
            case 2:
                day="Tuesday";
                break;
            case 3:
                day="Wednesday";

                break;
            case 4:
                day="Thursday";
                break;
            case 5:
                day="Friday";
                break;
            case 6:
                day="Saturday";
                break;
        }
        return day;
    }
}
