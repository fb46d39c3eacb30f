/*
 * Lists the devices of one subcategory, two levels deep in a JSON document that the launching
 * intent passes in. onCreate reads both category names, both indexes and the JSON, then starts
 * performGetDeviceRequest. That task walks
 * devices[category_Item1][level1_category][category_Item2][level2_category] on a worker thread.
 * For each entry it adds one Settings to default_settingsArray and one AddDevices to listDevices.
 * onPostExecute shows listDevices through ListAdapter_Level3.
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

public class AddDeviceListLevel3Activity extends Activity {
    String battery_text, battery_img, device_name,json;
    private String TAG = AddDeviceListLevel3Activity.class.getSimpleName();
    private ProgressDialog mDialog;
    HashSet<String> set;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ArrayList<AddDevices> listDevices;
    ArrayList<Settings> default_settingsArray;
    /**
     * Names of the arrays picked at the first and second levels; the matching indexes below select
     * which element of each parent array holds them.
     */
    String level1_category,level2_category;
    int category_Item1,category_Item2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.addDevices);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        setContentView(R.layout.activity_add_device);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        listDevices = new ArrayList<AddDevices>();
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        Bundle extra = getIntent().getExtras();

        level1_category = extra.getString("level1_category");
        level2_category = extra.getString("level2_category");
        // getInt yields 0 for a missing key, which selects the first element at that level.
        category_Item1 = extra.getInt("category_Item1");
        category_Item2 = extra.getInt("category_Item2");
        json = extra.getString("json");

        // Must exist before the task starts, since doInBackground adds to it.
        default_settingsArray = new ArrayList<Settings>();
        Log.e(TAG,"getCategory : "+level1_category + " ; " +level2_category);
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

    // Builds the device list of the chosen subcategory from the JSON passed in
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
                // Expected shape: {"devices":[{<level1>:[{<level2>:[{<key>:[{device fields}]},
                // ...]}, ...]}, ...]}.
                JSONObject mainObject = new JSONObject (json);
                JSONArray devices = mainObject.getJSONArray("devices");
                JSONObject categorys1 = devices.optJSONObject(category_Item1);
                // optJSONArray and optJSONObject return null for a missing key or a bad index, so
                // a wrong name or index makes a later call throw; the catch then leaves the list
                // empty.
                JSONArray categorys_level1 = categorys1.optJSONArray(level1_category);
                JSONObject categorys2 = categorys_level1.optJSONObject(category_Item2);
                JSONArray departments_level2 = categorys2.optJSONArray(level2_category);

                for(int i=0; i<departments_level2.length(); i++)
                {
                    JSONObject departments_level2_item = departments_level2.optJSONObject(i);
                    Iterator x = departments_level2_item.keys();
                    // Only the first key of each entry is read, so each entry is expected to hold
                    // one key mapped to an array.
                    String currentKey = (String) x.next();
                    JSONArray departments_level2_item_json = departments_level2_item.optJSONArray(currentKey);

                    // Only the first object in that array supplies the row's data.
                    JSONObject departments_level2_item_json_item1 = departments_level2_item_json.optJSONObject(0);

                    // Null when the entry has no default_settings object; the optString call below
                    // then throws and the rest of the loop is skipped.
                    JSONObject default_settings = departments_level2_item_json_item1.optJSONObject("default_settings");

                    // optString gives "" when a key is missing, so an item lacking name,
                    // partarm1_mode or partarm2_mode is still logged and added, as the
                    // optString reads below also give "".
                    Log.e(TAG,"default_settings ; "+default_settings.optString("name"));
                    Log.e(TAG,"default_settings ; "+default_settings.optString("partarm1_mode"));
                    Log.e(TAG,"default_settings ; "+default_settings.optString("partarm2_mode"));

                    // The same growing list is passed to every AddDevices, so each row refers to
                    // the settings of all entries read so far and after.
                    default_settingsArray.add(new Settings(
                            default_settings.optString("name"),
                            default_settings.optString("partarm1_mode"),
                            default_settings.optString("partarm2_mode")

                    ));

                    // Unlike the category list, the row gets neither the entry's key nor any
                    // category names, only the settings list, the install texts and images, and
                    // the device type.
                    listDevices.add(new AddDevices(
                            default_settingsArray,
                            departments_level2_item_json_item1.optString("install_battery_text"),
                            departments_level2_item_json_item1.optString("install_battery_img"),
                            departments_level2_item_json_item1.optString("install_binding_text"),
                            departments_level2_item_json_item1.optString("install_scene_text"),
                            departments_level2_item_json_item1.optString("install_binding_img"),
                            departments_level2_item_json_item1.optString("install_scene_img"),
                            departments_level2_item_json_item1.optString("device_type")
                    ));

                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDialog.dismiss();

            mLayoutManager = new LinearLayoutManager(AddDeviceListLevel3Activity.this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Called on the UI thread after the loop, so the adapter sees the finished, or partly
            // filled, list.
            mAdapter = new ListAdapter_Level3(AddDeviceListLevel3Activity.this ,listDevices);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(AddDeviceListLevel3Activity.this, DividerItemDecoration.VERTICAL));
            mRecyclerView.setAdapter(mAdapter);

        }
    }
}
