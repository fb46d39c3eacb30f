/*
 * Shows a device's temperature history as a line chart. On create an AsyncTask fetches one JSON
 * object for the gateway and device while a progress dialog blocks the screen; when it ends, the
 * chart is styled, range and unit are reset to 12 hours and Celsius, and showChart draws. The two
 * radio groups change the range (status, note) or the unit (tempKey) and redraw from the stored
 * tempJson without a new request. showChart rebuilds the entries and a parallel list of x-axis
 * labels on each call, and the axis formatter and selection listener look labels up by entry
 * index.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STTemptureActivity extends Activity {


    private LineChart mChart;
    private RadioGroup radioGroup1, radioGroup2;
    private RadioButton radio_last_12hours, radio_last_7day, radio_last_30day, radio_c, radio_f;
    private String tempDate;
    private String TAG = STTemptureActivity.class.getSimpleName();
    private LineDataSet dataSet;
    private ArrayList<Entry> tempList = new ArrayList<Entry>();
    private int gatewat_ID;
    private int deviceId;
    /**
     * Whole server response, kept so range and unit changes can redraw without fetching again;
     * stays null if the request fails.
     */
    private JSONObject tempJson;

    //handle x Axis to date
    final ArrayList<String> xAxisLabel = new ArrayList<String>();

    //show label type
    private TRVStatus status = TRVStatus.last_12hours;

    //temp request
    private ProgressDialog mDialog;
    private String tempUnit = "°C";

    //show chart type
    private String tempKey = "temps";
    /**
     * Legend label for the data set, set by changeTempDateType to the text for the chosen range.
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trvtempture);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.trv_actionbar);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        mChart = (LineChart) findViewById(R.id.chart_temp);

        // Not cancelable, so the user waits until onPostExecute dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        radioGroup1= (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
        radio_last_12hours = (RadioButton) findViewById(R.id.radio_last_12hours);
        radio_last_7day = (RadioButton) findViewById(R.id.radio_last_7day);
        radio_last_30day = (RadioButton) findViewById(R.id.radio_last_30day);
        radio_c = (RadioButton) findViewById(R.id.radio_c);
        radio_f = (RadioButton) findViewById(R.id.radio_f);



        gatewat_ID =  HomeSysSettings.getGatewayId(this);
        // The starting intent must carry extras; a missing deviceId key reads as 0.
        deviceId = getIntent().getExtras().getInt("deviceId");

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button's tag holds its index as text: 0, 1 or 2 for 12 hours, 7 days or 30
                // days.
                Integer TempDateTag = Integer.parseInt(radioGroup1.findViewById(checkedId).getTag().toString());
                changeTempDateType(TempDateTag);
                showChart();
            }
        });


        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tags here are 0 for Celsius and 1 for Fahrenheit; either way the chart is
                // rebuilt from the stored response.
                Integer TempUnitTag = Integer.parseInt(radioGroup2.findViewById(checkedId).getTag().toString());
                changeTempUnitType(TempUnitTag);
                showChart();
            }
        });

        // The chart stays empty until onPostExecute of this task runs.
        new performTempRequest().execute("","");
    }

    private void showChart(){

        // Everything is cleared first, so a missing key or bad date leaves an empty chart instead
        // of the previous series.
        mChart.clear();
        mChart.invalidate();
        xAxisLabel.clear();
        tempList.clear();

        // Before the response arrives, or after a failed request, tempJson is null and only the
        // clearing happens.
        if(tempJson != null && tempJson.length() > 0){
            try {

                String key = "temps";

                // The key joins range and unit: last_7days with tempKey °F selects temps_7days_f,
                // while Celsius drops the _f suffix.
                switch (status){
                    case last_12hours:
                        if("°C".equals(tempKey))
                            key = "temps";
                        else
                            key = "temps_f";
                        break;
                    case last_7days:
                        if("°C".equals(tempKey))
                            key = "temps_7days";
                        else
                            key = "temps_7days_f";
                        break;
                    case last_30days:
                        if("°C".equals(tempKey))
                            key = "temps_30days";
                        else
                            key = "temps_30days_f";
                        break;
                }
                // Throws JSONException when the response lacks this key; the catch below leaves
                // the chart empty.
                JSONArray jsonArray = tempJson.getJSONArray(key);

                for(int i = 0 ; i < jsonArray.length() ; i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each element needs temperature, parsed as a float, and temp_time_string in
                    // yyyy-MM-dd HH:mm:ss form; an unparseable date ends the loop with
                    // ParseException.
                    String d = object.getString("temperature");
                    String date = object.getString("temp_time_string");
                    setDateFormatter(date);
                    xAxisLabel.add(tempDate);
                    // The x value is the element index, so label i in xAxisLabel belongs to entry
                    // i.
                    tempList.add(new Entry(i , Float.parseFloat(d)));
                }

                if(tempList.size() > 0){

                    //config X Axis
                    mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            String str = "";
                            int int_value = (int)value;
                            // The cast truncates, so 2.7 reads label 2, and indexes past the end
                            // give an empty label. A value such as -1 passes the size check, so
                            // values at or below zero are sent to label 0 rather than a negative
                            // index.
                            if(int_value < xAxisLabel.size()){
                                Log.e(TAG , "Value : " + int_value);
                                if(value <= 0)
                                    str =  xAxisLabel.get(0);
                                else
                                    str = xAxisLabel.get(int_value);
                            }
                            return str;
                        }


                    });


                    // note has already been set by changeTempDateType(0) in onPostExecute before
                    // the first call here.
                    dataSet = new LineDataSet(tempList , note);
                    dataSet.setColor(0xff1629ff);
                    dataSet.setLineWidth(3f);
                    dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    dataSet.setDrawCircles(false);
                    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    dataSet.setDrawValues(false);
                    dataSet.setValueTextSize(15f);

                    dataSet.setValueFormatter(new IValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return value + "";
                        }
                    });

                    LineData data = new LineData(dataSet);
                    data.notifyDataChanged();
                    mChart.notifyDataSetChanged();

                    mChart.setData(data);

                    mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // Reuses the axis formatter to turn the selected entry's x index into
                            // its date label, shown as the chart description.
                            String date = mChart.getXAxis().getValueFormatter().getFormattedValue(e.getX() , mChart.getXAxis());
                            Description desc = new Description();
                            desc.setText(date);
                            desc.setTextSize(14f);
                            mChart.setDescription(desc);
                        }

                        @Override
                        public void onNothingSelected() {
                            Description desc = new Description();
                            desc.setText("");
                            mChart.setDescription(desc);
                        }
                    });

                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (ParseException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns nothing: the short MM-dd HH:mm text lands in the tempDate field, which the loop in
     * showChart reads right after each call. Both formats use the default time zone, so the hours
     * are not shifted.
     */
    private void setDateFormatter(String date) throws ParseException{
        DateFormat tempDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tempDate_ = tempDataFormat.parse(date);
        DateFormat tempDate_format = new SimpleDateFormat("MM-dd HH:mm");
        tempDate = tempDate_format.format(tempDate_);
    }


    /**
     * Called once after the request finishes and before the first showChart.
     */
    private void initChart(){

        // create a custom markerView object
        CustomMarkerView mv = new CustomMarkerView(this , R.layout.chart_tv);
        // set the marker to the chart
        mChart.setMarker(mv);

        //dragging function enable
        mChart.setDragEnabled(true);
        //touch function enable
        mChart.setTouchEnabled(true);
        //do not modify the ratio
        mChart.setDoubleTapToZoomEnabled(false);

        //Draw x Axis
        XAxis xAxis = mChart.getXAxis();

        Description description = new Description();
        description.setText(" ");
        mChart.setDescription(description);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(5f);
        //set axis line color
        xAxis.setAxisLineColor(Color.BLACK);
        //do not show grid lines
        xAxis.setDrawGridLines(false);
        //show axis text
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(Color.BLACK);
        //set axis text size
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(1 , true);
        xAxis.setLabelRotationAngle(-50f);


    }



    /**
     * Maps tags 0, 1 and 2 to a range and its legend text; any other tag changes nothing.
     */
    private void changeTempDateType(int tag){
        switch (tag){
            case 0:
                status = TRVStatus.last_12hours;
                note = getString(R.string.trv_last_12hours);
                break;
            case 1:
                status = TRVStatus.last_7days;
                note = getString(R.string.trv_last_7Day);
                break;
            case 2:
                status = TRVStatus.last_30days;
                note = getString(R.string.trv_last_30Day);
                break;
        }
    }


    /**
     * tempKey holds the unit symbol, which showChart compares with °C to pick the array key.
     */
    private void changeTempUnitType(int tag){
        switch (tag){
            case 0:
                tempKey = "°C";
                break;
            case 1:
                tempKey = "°F";
                break;
        }
    }


    private class performTempRequest extends AsyncTask<String , String ,String>{

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpClient httpClient = null;
            try{

                // The path is the base URI, /gateway/, the gateway id, /temps/, then the device
                // id; gateway 5 and device 12 give a path ending /gateway/5/temps/12.
                String baseUri = HomeSysSettings.getBaseUri(STTemptureActivity.this) + "/gateway";
                String stri = baseUri + "/" +  gatewat_ID + "/temps/" + deviceId;

                Log.e(TAG , stri);
                httpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(stri);
                String cookie = HomeSysSettings.getSessionCookie(STTemptureActivity.this);
                get.addHeader("Cookie", cookie);
                HttpResponse response = httpClient.execute(get);
                // Only a 200 response is parsed; any other status or any exception leaves tempJson
                // as it was, and onPostExecute still dismisses the dialog.
                if(response.getStatusLine().getStatusCode() == 200){
                    String result = EntityUtils.toString(response.getEntity());
                    tempJson = new JSONObject(result);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The connection manager is shut down in finally, so the client's connections are
                // released on success and on failure.
                if(httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread; the resets to tag 0 set note and tempKey before showChart
            // reads them.
            mDialog.dismiss();
            initChart();
            changeTempDateType(0);
            changeTempUnitType(0);
            showChart();
        }
    }

}
