/*
 * Receives connectivity broadcasts and logs each Wi-Fi or mobile change as a NetworkItem row
 * through NetworkDataSource. On a disconnect it also opens LoginActivity with a "disconnect" extra
 * and sends a report through SendLogToServer. Signal readings pass through the "data"
 * SharedPreferences under the keys "signalStreng" and "singnlLevel": MyPhoneStateListener writes
 * mobile values there and wifiInfomation writes Wi-Fi values. getNetWorkInfo reads those keys into
 * netSpeed and netStrang, and writeDB then stores them. onReceive must set up the telephony
 * manager, the listener, the data source and the preferences before getNetWorkInfo runs, because
 * the later methods use these fields without checking them.
 */
package com.brinonix.homesys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.EngineerActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.SendLogToServer;
import com.brinonix.homesys.view.adapters.NetworkDataSource;
import com.brinonix.homesys.view.adapters.NetworkItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConnectionMonitor extends BroadcastReceiver {
    private String TAG = ConnectionMonitor.class.getSimpleName();
    /**
     * Static, so it holds the type last computed by getNetWorkType across every receiver instance.
     */
    public static String mNetWorkType;
    TelephonyManager mTelephonyManager;
    MyPhoneStateListener myPhoneStateListener;
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    SharedPreferences mobileNetwork;
    NetworkDataSource mDatasource;
    /**
     * Written only by MyPhoneStateListener, as text: the GSM reading or, when that reading is
     * unknown, the CDMA dBm value.
     */
    String signalStrengthPercent;
    /**
     * Also written by the listener, as text: SignalStrength.getLevel() plus one.
     */
    String signalLeveL;
    /**
     * Filled by getNetWorkInfo from the preferences and passed by writeDB into each NetworkItem.
     * On Wi-Fi it is the link speed; on mobile it is the stored signal reading.
     */
    private String netSpeed;
    private String netStrang;
    private String[] netStat;
    /**
     * Read from settings at the start of each onReceive and put on every row that writeDB adds.
     */
    String loginAccount;

    @Override
    public void onReceive(Context context, Intent intent) {
        loginAccount = HomeSysSettings.getAccountLogin(context);
        String action = intent.getAction();
        // A new data source, telephony manager and listener are made on every broadcast, before
        // the action is even checked.
        mDatasource = new NetworkDataSource(context);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener(context);
        // Starts signal-strength updates; the listener's callbacks later fill the preferences that
        // the mobile path reads.
        mobileInfomation(context, true);
        // A missing extra counts as false, so the broadcast is then treated as a connection.
        boolean noConectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Must be set before getNetWorkInfo, whose mobile branch reads these preferences without
        // loading them itself.
        mobileNetwork = context.getSharedPreferences("data", 0);
        // Any other action is ignored once the setup above has run.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (!noConectivity) {
                /*Handle connected case*/
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Only mobile and Wi-Fi networks are logged; other network types fall through
                    // and nothing is written.
                    Log.e(TAG, "Handle connected case");
                    getNetWorkInfo(context, networkInfo);
                }
            } else {
                /*Handle disconnected case*/
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e(TAG, "Handle disconnected case");
                    // The toast, the login screen, the database row and the server report are all
                    // produced for the same disconnect event.
                    Toast.makeText(context, "Network Disconnected", Toast.LENGTH_LONG).show();
                    String advice = "Network disconnected";
                    Intent disconnected = new Intent(context, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("disconnect", advice);
                    disconnected.putExtras(bundle);
                    // a receiver's context is no activity: the login screen needs a task of its own
                    disconnected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(disconnected);
                    // The row's type comes from getNetWorkType, which returns "Switch Network"
                    // when no network is active or when the active network is of a different kind
                    // from the one named.
                    getNetWorkInfo(context, networkInfo);
                    // A positional list of twelve entries in the same slot order as
                    // ExceptionHandler's crash report. Here slot 5 holds the message and slot 7
                    // the NetworkInfo text, and the empty strings keep the unused slots in place.
                    ArrayList<String> dataReport = new ArrayList<>();
                    // App name and version joined with an underscore; the version part is empty if
                    // the package lookup fails.
                    String appName = context.getResources().getString(R.string.app_name) + "_" + getAppVersionName(context);
                    dataReport.add(appName);
                    dataReport.add(HomeSysSettings.getBaseUri(context));
                    dataReport.add(HomeSysSettings.getAccountLogin(context));
                    dataReport.add(HomeSysSettings.getRegistrationId(context));
                    dataReport.add(advice);
                    dataReport.add("");
                    dataReport.add(networkInfo+"");
                    dataReport.add("");
                    dataReport.add(Build.BRAND + " - " + Build.MODEL);
                    dataReport.add(getDate());
                    dataReport.add(Build.VERSION.RELEASE);
                    dataReport.add(Build.VERSION.SDK_INT+ "");
                    // A new SendLogToServer is made for every report.
                    new SendLogToServer().execute(dataReport);
                }
            }
        }
    }

    /**
     * Looks up this app's own package. On NameNotFoundException it logs the error and returns the
     * empty string instead of throwing.
     */
    public String  getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debugger.logDebug(EngineerActivity.class.getSimpleName(), e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * Formats the current moment in the device's default time zone and locale as year/month/day, a
     * dash, then a 24-hour clock time with seconds.
     */
    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Maps the telephony manager's current radio type to a label, so NETWORK_TYPE_LTE gives
     * "4G/LTE" and NETWORK_TYPE_HSPAP gives "3G". Any type not listed gives "Unknown". Needs
     * mTelephonyManager, which onReceive sets.
     */
    public String getNetworkClass(Context context) {
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G/LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            default:
                return "Unknown";
        }
    }

    /**
     * Stores the latest mobile signal reading in the shared preferences. Below Android M it writes
     * nothing, so the mobile path keeps reading older or default values.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        String totalInfo = "";
        Context context;

        public MyPhoneStateListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            mobileNetwork = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 99 is the GSM value Android reports when the reading is unknown; in that case
                // the CDMA dBm value is stored instead.
                if (signalStrength != null && signalStrength.getGsmSignalStrength() != 99) {
                    // The addition runs before the string conversion: a level of 3 becomes 3 + 1 =
                    // 4 and is stored as "4". Stored mobile levels therefore run from 1 to 5,
                    // while Wi-Fi stores 0 to 4.
                    signalLeveL = signalStrength.getLevel()+1+"";
                    signalStrengthPercent = signalStrength.getGsmSignalStrength()+"";
                    mobileNetwork.edit().putString("signalStreng",signalStrengthPercent)
                            .putString("singnlLevel", signalLeveL).apply();
                }else if (signalStrength != null){
                    signalStrengthPercent = signalStrength.getCdmaDbm()+"";
                    signalLeveL = signalStrength.getLevel()+1+"";
                    mobileNetwork.edit().putString("signalStreng",signalStrengthPercent)
                            .putString("singnlLevel", signalLeveL).apply();
                }
            }
        }
    }

    /**
     * Returns "WIFI" only when the active network is Wi-Fi and "WIFI" was asked for. Returns the
     * radio class from getNetworkClass only when the active network is mobile and "Mobile" was
     * asked for. Otherwise it returns "Switch Network", for example when "Mobile" is asked for
     * while Wi-Fi is active, or when no network is active.
     */
    public String getNetWorkType(Context context, String networkName) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkName.equals("WIFI")) {
            mNetWorkType = "WIFI";
        } else if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && networkName.equals("Mobile")) {
            mNetWorkType = getNetworkClass(context);
        } else {
            mNetWorkType = "Switch Network";
        }
        return mNetWorkType;
    }

    /**
     * Writes the Wi-Fi link speed (in WifiInfo.LINK_SPEED_UNITS) and a signal level from 0 to 4
     * under the same keys the mobile listener uses, so those keys hold whichever source wrote
     * last.
     */
    public void wifiInfomation(Context context) {
        mobileNetwork = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            Integer linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
            Integer singnLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),5);
            mobileNetwork.edit().putString("signalStreng",linkSpeed.toString())
                    .putString("singnlLevel",singnLevel.toString()).apply();
        }
    }

    /**
     * Registers the listener for signal-strength updates when isListen is true and unregisters it
     * otherwise; the returned string is always empty.
     */
    public String mobileInfomation(Context context, boolean isListen) {
        if (isListen) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        return "";
    }

    /**
     * Opens the data source and inserts one row. The type comes from getNetWorkType, which also
     * updates the static mNetWorkType. Depends on mDatasource and loginAccount, which onReceive
     * sets.
     */
    public void writeDB(Context context,String networkName) {
        NetworkItem item = new NetworkItem(context, getDate(), loginAccount, networkName, getNetWorkType(context,networkName), netSpeed, netStrang);
        mDatasource.open();
        mDatasource.insertErrorDB(item);
    }

    /**
     * Scales a reading from 0 to 31 to a percentage and drops the fraction: 31 gives 100, and 15
     * gives 15 / 31 * 100 = 48.39, returned as 48.
     */
    public int calculateSignalStrengthInPercent(int decibelLevel) {
        float percent = (decibelLevel / 31f ) * 100;
        return (int) percent;
    }

    /**
     * The Wi-Fi path refreshes the preferences before reading them. The mobile path only reads
     * what the listener stored earlier: until it has written, the speed is "" and the level "0".
     */
    public void getNetWorkInfo(Context context, NetworkInfo networkInfo) {
        // After logging, the mobile listener is stopped, which also keeps its callbacks from
        // overwriting the Wi-Fi values in the shared keys.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiInfomation(context);
            netSpeed = mobileNetwork.getString("signalStreng","");
            netStrang = mobileNetwork.getString("singnlLevel","");
            Log.e(TAG, "Wifi Speed " +" "+netSpeed);
            Log.e(TAG, "Wifi Level " +" "+netStrang);
            if (netSpeed != null)
                writeDB(context,"WIFI");
            mobileInfomation(context, false);
        } else {
            // The values read below come from callbacks that have already run, not from this
            // registration.
            mobileInfomation(context, true);
            String stime = mobileNetwork.getString("signalStreng","");
            String ntime = mobileNetwork.getString("singnlLevel","0");
            if (stime != null && ntime != null) {
                Log.e(TAG,"signalStreng + "+stime);
                Log.e(TAG,"singnlLevel + "+ntime);
                netSpeed = stime;
                netStrang = ntime;
            }
            if (netSpeed != null)
                writeDB(context, "Mobile");
        }
    }
}
