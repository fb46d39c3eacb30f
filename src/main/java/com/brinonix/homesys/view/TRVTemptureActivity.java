/*
 * Shows a line chart of one device's temperature history, downloaded from the gateway as a single
 * JSON object. onCreate sets up the views and starts a background task that fetches the JSON. When
 * the task finishes, the chart is styled and then drawn. The fields status, tempKey and note hold
 * the selected period and unit. showChart reads them to choose which array of the stored JSON to
 * plot, so the two change methods must run before showChart. Checking a radio button only redraws
 * from the JSON already held; it never fetches again.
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

import androidx.annotation.IdRes;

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

public class TRVTemptureActivity extends Activity {

    private String TAG = TRVTemptureActivity.class.getSimpleName();
    private ProgressDialog mDialog;
    private int gatewat_ID;
    private int deviceId;
    private LineChart mChart;
    /**
     * Set on the background thread from the response body. It stays null if the request fails or
     * returns a status other than 200, and then showChart draws nothing.
     */
    private JSONObject tempJson;
    /**
     * Kept in step with xAxisLabel: entry i has x = i, and its date label is xAxisLabel.get(i).
     * Both lists are rebuilt on every showChart.
     */
    private ArrayList<Entry> tempList = new ArrayList<Entry>();
    final ArrayList<String> xAxisLabel = new ArrayList<String>();
    /**
     * Output of setDateFormatter, read straight after each call.
     */
    private String tempDate;
    private String note;
    private LineDataSet dataSet;
    private TRVStatus status = TRVStatus.last_12hours;
    private String tempUnit = "°C";
    /**
     * Holds the unit symbol, not a JSON key; showChart compares it with "°C" to decide whether to
     * add the "_f" suffix to the array key.
     */
    private String tempKey = "temps";
    private RadioGroup radioGroup1, radioGroup2;
    private RadioButton radio_last_12hours, radio_last_7day, radio_last_30day, radio_c, radio_f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trvtempture);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.trv_actionbar);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // Create progress dialog
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        mChart = findViewById(R.id.chart_temp);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);
        radio_last_12hours = findViewById(R.id.radio_last_12hours);
        radio_last_7day = findViewById(R.id.radio_last_7day);
        radio_last_30day = findViewById(R.id.radio_last_30day);
        radio_c = findViewById(R.id.radio_c);
        radio_f = findViewById(R.id.radio_f);

        gatewat_ID = HomeSysSettings.getGatewayId(this);
        // The launching intent must carry extras; if the "deviceId" extra is absent, getInt
        // returns 0.
        deviceId = getIntent().getExtras().getInt("deviceId");
        // This default label matches the default status, last_12hours.
        note = getString(R.string.trv_last_12hours);

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // The checked button's tag must parse as an integer; it is the index that
                // changeTempDateType or changeTempUnitType maps.
                Integer id = Integer.parseInt(radioButton.getTag().toString());
                changeTempDateType(id);
                showChart();
            }
        });
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                Integer id = Integer.parseInt(radioButton.getTag().toString());
                changeTempUnitType(id);
                showChart();
            }
        });

        // Request temperatures
        performTempRequest performTempRequest = new performTempRequest();
        // doInBackground ignores its parameters, so these two strings have no effect.
        performTempRequest.execute("", "");

    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground fetches on a worker thread,
     * and onPostExecute draws the chart back on the UI thread.
     */
    private class performTempRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                // For example, gateway 5 and device 12 give base + "/gateway/5/temps/12".
                String url = HomeSysSettings.getBaseUri(TRVTemptureActivity.this) + "/gateway/" + gatewat_ID + "/temps/" + TRVTemptureActivity.this.deviceId;
                Log.e(TAG, url);
                HttpGet httpGet = new HttpGet(url);
                // The stored session cookie is sent so the gateway accepts the request.
                httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(TRVTemptureActivity.this));
                HttpResponse response = httpclient.execute(httpGet);

                // Only a 200 reply is parsed. Any other status leaves tempJson unchanged.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String json = EntityUtils.toString(response.getEntity());
                    tempJson = new JSONObject(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the client's connections on both the success path and the failure path.
                httpclient.getConnectionManager().shutdown();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            mDialog.dismiss();

            // Chart styling happens once, here. The state is then reset to index 0 for both period
            // and unit (12 hours, °C) before the first draw.
            initChart();
            changeTempDateType(0);
            changeTempUnitType(0);
            showChart();
        }
    }

    private void showChart() {
        // Old data and labels are removed first, so a period with no entries leaves an empty
        // chart.
        mChart.clear();
        mChart.invalidate();
        xAxisLabel.clear();
        tempList.clear();
        // A null JSON (failed fetch) or an empty object leaves the chart cleared.
        if (tempJson != null && tempJson.length() > 0) {
            try {
                String key = "temps";
                // Picks the array from period and unit. For example, last_7days with "°F" gives
                // "temps_7days_f".
                switch (status) {
                    case last_12hours:
                        key = "°C".equals(tempKey) ? "temps" : "temps_f";
                        break;
                    case last_7days:
                        key = "°C".equals(tempKey) ? "temps_7days" : "temps_7days_f";
                        break;
                    case last_30days:
                        key = "°C".equals(tempKey) ? "temps_30days" : "temps_30days_f";
                        break;
                }
                // Throws JSONException if the key is absent. It is caught below, and the chart
                // stays empty.
                JSONArray array = tempJson.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String temperature = object.getString("temperature");
                    String timeStr = object.getString("temp_time_string");
                    // A timestamp that fails to parse throws ParseException, which skips setData,
                    // so nothing is drawn for that selection.
                    setDateFormatter(timeStr);
                    xAxisLabel.add(tempDate);
                    // x is the array index, not a time; the axis formatter depends on this to find
                    // the label.
                    tempList.add(new Entry(i, Float.parseFloat(temperature)));
                }
                if (tempList.size() > 0) {
                    // Maps an x value back to its label by truncating it. For example, 3.7 becomes
                    // index 3, and indexes at or beyond the list size give "". Values at or below
                    // 0 use the first label, which also keeps negative indexes out of get().
                    mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            String val = "";
                            int mValue = (int) value;
                            if (mValue < xAxisLabel.size()) {
                                Log.e(TAG, "Value : " + mValue);
                                if (value <= 0F) {
                                    val = xAxisLabel.get(0);
                                } else {
                                    val = xAxisLabel.get(mValue);
                                }
                            }
                            return val;
                        }
                    });
                    // note is read when the data set is created, so the legend names the period
                    // selected at draw time.
                    dataSet = new LineDataSet(tempList, note);
                    dataSet.setColor(Color.rgb(22, 41, 255));
                    dataSet.setLineWidth(3F);
                    dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    dataSet.setDrawCircles(false);
                    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    dataSet.setDrawValues(false);
                    dataSet.setValueTextSize(15F);
                    dataSet.setValueFormatter(new IValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return value + "";
                        }
                    });

                    LineData lineData = new LineData(dataSet);
                    lineData.notifyDataChanged();
                    mChart.notifyDataSetChanged();
                    mChart.setData(lineData);

                    // Selecting a point shows its date label as the chart description. For
                    // example, the point with x = 2 shows xAxisLabel.get(2).
                    mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            String str = mChart.getXAxis().getValueFormatter().getFormattedValue(entry.getX(), mChart.getXAxis());
                            Description description = new Description();
                            description.setText(str);
                            description.setTextSize(14);
                            mChart.setDescription(description);
                        }

                        @Override
                        public void onNothingSelected() {
                            Description description = new Description();
                            description.setText("");
                            mChart.setDescription(description);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" as "MM-dd HH:mm". Parsing and formatting use the same
     * default time zone, so the clock time is unchanged and only the year and seconds are dropped.
     */
    private void setDateFormatter(String dateStr) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
        tempDate = new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    /**
     * One-time styling. onPostExecute calls it before the first showChart.
     */
    private void initChart() {
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.chart_tv);
        mChart.setMarker(mv); // Set the marker to the chart
        mChart.setDragEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        Description description = new Description();
        // Starts as a blank description; it is replaced when a point is selected.
        description.setText(" ");
        mChart.setDescription(description);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(5);
        xAxis.setAxisLineColor(Color.BLACK);
        // This later call wins over the setDrawGridLines(true) above, so no x-axis grid lines are
        // drawn.
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12);
        // The second argument forces exactly one x-axis label.
        xAxis.setLabelCount(1, true);
        xAxis.setLabelRotationAngle(-50F);
    }

    // Maps the selected period radio button to the chart period
    private void changeTempDateType(int id) {
        // An id other than 0, 1 or 2 leaves both status and note unchanged.
        switch (id) {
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
     * Index 0 selects "°C" and 1 selects "°F"; any other id keeps the current unit.
     */
    private void changeTempUnitType(int id) {
        switch (id) {
            case 0:
                tempKey = "°C";
                break;
            case 1:
                tempKey = "°F";
                break;
        }
    }
}
