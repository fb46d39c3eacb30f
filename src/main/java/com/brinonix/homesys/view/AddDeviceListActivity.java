/*
 * Lists the devices of one chosen category, parsed from a JSON document that the launching intent
 * passes in rather than fetched here. onCreate reads the category name, its index and the JSON
 * string, then starts performGetDeviceRequest. That task walks devices[categoryItem][category] on
 * a worker thread and adds one AddDevicesISlevel3 to listDevices per entry. Entries whose first
 * object has a "categories" array take their name from default_settings and get one isLevel3
 * value; all others are flagged "true" and use their key as the name. onPostExecute then shows
 * listDevices through a ListAdapter that also gets the raw JSON.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddDeviceListActivity extends Activity {
    /**
     * json is the whole document passed through the intent; getCategory names the array inside the
     * chosen devices element; categoryItem is that element's index.
     */
    String battery_text, battery_img, device_name,json,getCategory;
    private String TAG = AddDeviceListActivity.class.getSimpleName();
    private ProgressDialog mDialog;
    HashSet<String> set;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filled on the worker thread and read by the adapter only after onPostExecute, so the two
     * threads never use it at the same time.
     */
    ArrayList<AddDevicesISlevel3> listDevices;
    ArrayList<AddDevices> myDataset;
    /**
     * One Settings is added for each entry that has a "categories" array. This same list object
     * goes to every AddDevicesISlevel3, so each row refers to all the settings collected, not only
     * its own.
     */
    ArrayList<Settings> default_settingsArray;
    int categoryItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.addDevices);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        setContentView(R.layout.activity_add_device);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        myDataset = new ArrayList<AddDevices>();
        listDevices = new ArrayList<AddDevicesISlevel3>();
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        Bundle extra = getIntent().getExtras();
        default_settingsArray = new ArrayList<Settings>();

        getCategory = extra.getString("category");
        // getInt returns 0 when the key is absent, so a missing index selects the first category
        // element.
        categoryItem = extra.getInt("categoryItem");
        json = extra.getString("json");
        Log.e(TAG,"getCategory : "+getCategory);
        Log.e(TAG,"categoryItem : "+categoryItem);
        new performGetDeviceRequest().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Reads only the first JSON value of the text and returns it as a JSONObject or JSONArray; any
     * other kind of value, or a parse error, gives null.
     */
    public Object jSonFormat(String jsonString){
        try {
            Object json = new JSONTokener(jsonString).nextValue();
            if (json instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)json;
                Log.e(TAG,"JSONObject  ");
                return jsonObject;
            }else if (json instanceof  JSONArray){
                JSONArray jsonArray = (JSONArray)json;
                Log.e(TAG,"jsonArray  ");
                return jsonArray;
            }
        }catch (Exception e){

        }
        return null;
    }

    // Builds the device list of the chosen category from the JSON passed in
    private class performGetDeviceRequest extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder builder = new StringBuilder();
            Log.e(TAG, "performAddDeviceRequest");
            try {
                // Expected shape: {"devices":[{<category>:[{<key>:[{device fields}]}, ...]},
                // ...]}.
                JSONObject mainObject = new JSONObject (json);
                JSONArray devices = mainObject.getJSONArray("devices");
                // optJSONObject returns null for an index out of range or a non-object, so the
                // next line then throws; the catch logs it and the list stays empty.
                JSONObject categorys = devices.optJSONObject(categoryItem);
                JSONArray devicesAll = categorys.getJSONArray(getCategory);

                Log.e(TAG,"devicesAll : "+devicesAll.length());
                for(int i=0; i<devicesAll.length(); i++)
                {
                    JSONObject devicesItem = devicesAll.optJSONObject(i);
                    // Only the first key of each entry is read, so each entry is expected to hold
                    // a single key whose value is an array.
                    Iterator x = devicesItem.keys();
                    String currentKey = (String) x.next();
                    Log.e(TAG,"currentKey : "+currentKey);
                    JSONArray devicesJsonArray = devicesItem.optJSONArray(currentKey);

                    // Only the first object of that array is used for the row.
                    JSONObject currentDevices = devicesJsonArray.optJSONObject(0);
                    if (currentDevices.optJSONArray("categories") != null){
                        JSONObject default_settings = currentDevices.optJSONObject("default_settings");
                        default_settingsArray.add(new Settings(
                                default_settings.optString("name"),
                                default_settings.optString("partarm1_mode"),
                                default_settings.optString("partarm2_mode")

                        ));

                        // getString throws when "name" is missing. This ends the whole loop
                        // through the catch, after this entry's Settings was already added but
                        // before its row.
                        String name = default_settings.getString("name");
                        Log.e(TAG,"Name : "+name);

                        listDevices.add(new AddDevicesISlevel3(
                                getCategory,
                                categoryItem,
                                name,
                                "fasle",
                                default_settingsArray,
                                currentDevices.optString("install_battery_text"),
                                currentDevices.optString("install_battery_img"),
                                currentDevices.optString("install_binding_text"),
                                currentDevices.optString("install_scene_text"),
                                currentDevices.optString("install_binding_img"),
                                currentDevices.optString("install_scene_img"),
                                currentDevices.optString("device_type"),
                                currentKey
                        ));

                    }else {
                        Log.e(TAG,"else currentDevices.names() : "+currentDevices.names());
                        // names() prints as a JSON array, so for an object with the single key
                        // lamp the text ["lamp"] becomes lamp; with several keys, the inner quotes
                        // and commas stay in the result.
                        String icon = currentDevices.names().toString().replace("[\"","").replace("\"]","");

                        listDevices.add(new AddDevicesISlevel3(
                                getCategory,
                                categoryItem,
                                currentKey,
                                "true",
                                default_settingsArray,
                                currentDevices.optString("install_battery_text"),
                                currentDevices.optString("install_battery_img"),
                                currentDevices.optString("install_binding_text"),
                                currentDevices.optString("install_scene_text"),
                                currentDevices.optString("install_binding_img"),
                                currentDevices.optString("install_scene_img"),
                                currentDevices.optString("device_type"),
                                icon

                        ));
                    }

                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute works from the fields filled above.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDialog.dismiss();

            // Runs on the UI thread after doInBackground, so listDevices is complete, or partial
            // after an error, when the adapter receives it.
            mLayoutManager = new LinearLayoutManager(AddDeviceListActivity.this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new ListAdapter(AddDeviceListActivity.this,listDevices,json);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(AddDeviceListActivity.this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setAdapter(mAdapter);

        }
    }
}
