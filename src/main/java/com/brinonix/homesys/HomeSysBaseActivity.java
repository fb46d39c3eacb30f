/*
 * Base activity that each screen extends. On creation it makes an ExceptionHandler the
 * process-wide default uncaught-exception handler, keeps the one it displaced, builds a shared
 * indeterminate progress dialog and records the display size. On resume it registers itself as the
 * application's current activity. On pause and destroy it clears that registration, but only while
 * it is still the registered one. On destroy it also puts the earlier handler back, unless
 * something replaced its own handler in the meantime. The remaining methods are helpers that
 * return the current date, the login account, the version name and short network descriptions.
 */
package com.brinonix.homesys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.EngineerActivity;
import com.brinonix.homesys.view.contextualsettings.store.MyBaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeSysBaseActivity extends MyBaseFragmentActivity {

    protected HomeSysApplication homeSysApplication;

    TelephonyManager mTelephonyManager;
    protected ProgressDialog mDialog1;
    /**
     * The default handler in place before this activity installed its own; onDestroy puts it back.
     */
    protected Thread.UncaughtExceptionHandler saveUncaughtExceptionHandler;
    /**
     * Kept so onDestroy can tell whether the current default handler is still the one this
     * activity installed.
     */
    private Thread.UncaughtExceptionHandler installedUncaughtExceptionHandler;

    protected int screenHeight;
    protected int screenWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Must be read before the handler is replaced below, otherwise the saved value would be
        // this activity's own handler.
        saveUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        installedUncaughtExceptionHandler = new ExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(installedUncaughtExceptionHandler);
        // The cast requires the application class to be HomeSysApplication; any other class throws
        // ClassCastException here.
        homeSysApplication = (HomeSysApplication) getApplicationContext();



        //progressBar
        mDialog1 = new ProgressDialog(this);
        mDialog1.setMessage(getString(R.string.nocontent_please_wait));
        mDialog1.setIndeterminate(true);
        mDialog1.setCancelable(true);
        //get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display, captured once in onCreate.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

    }

    @Override
    protected void onResume() { // ペアレント内で操作
        super.onResume();
        homeSysApplication.setCurrentActivity(this); // 新現在有ったの画面をカラント画面私セットする。
    }

    @Override
    protected void onPause() { // ペアレント内で操作
        clearReferences(); // 去るの画面から数を解除する
        super.onPause();
    }

    @Override
    protected void onDestroy() { // ペアレント内で操作
        clearReferences(); // 去るの画面から数を解除する
        // Restores only if no later activity installed its own handler. Example: A saves system
        // handler S and installs HA; B then saves HA and installs HB; when A is destroyed the
        // default is HB, not HA, so nothing changes and B's handler stays in force.
        if (Thread.getDefaultUncaughtExceptionHandler() == installedUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(saveUncaughtExceptionHandler);
        }
        installedUncaughtExceptionHandler = null;
        super.onDestroy();
    }

    private void clearReferences() { // ペアレント内で操作
        Activity currActivity = homeSysApplication.getCurrentActivity(); // 現在有ったの画面を取得する
        // The equality check matters because the next screen can register itself before this one
        // is destroyed; clearing without it would unregister the new screen.
        if (currActivity != null && currActivity.equals(this)) // 現在有ったの画面が去るの画面にイコールする
            homeSysApplication.setCurrentActivity(null); // カラント画面にnullをセットする
    }

    /**
     * 现在日期
     */
    public String getDate() {
        // Uses a new formatter on each call, with the default locale and time zone and a 24-hour
        // clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    public String getAccount() {
        return HomeSysSettings.getAccountLogin(this);
    }

    public String getAppVersionName(Context context) {
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debugger.logDebug(
                    EngineerActivity.class.getSimpleName(), e.getMessage(), e);
            // Returns an empty string when the package lookup fails, after logging the exception.
            return "";
        }
    }


    /**
     * Both branches read the same two values from the private "data" preferences and return the
     * stored "singnlLevel", or an empty string when it is absent. The network type only changes
     * the log labels. networkinfo must not be null, because getType is called on it directly.
     */
    public String getNetWorkInfo(Context context, NetworkInfo networkinfo) {
        String signalStr = "";
        String singnlLevel = "";
        SharedPreferences preferences = context.getSharedPreferences("data",  Context.MODE_PRIVATE );
        if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI){
             signalStr = preferences.getString("signalStreng","");
             singnlLevel = preferences.getString("singnlLevel","");
            Log.e("getNetWorkInfo","Wifi Speed  "+signalStr);
            Log.e("getNetWorkInfo","Wifi Level  "+singnlLevel);
            return singnlLevel;
        }else{
            signalStr = preferences.getString("signalStreng","");
            singnlLevel = preferences.getString("singnlLevel","");
            if (signalStr != null && singnlLevel != null){
                Log.e("getNetWorkInfo","signalStreng + "+signalStr);
                Log.e("getNetWorkInfo","singnlLevel + "+singnlLevel);
            }
            return singnlLevel;
        }
    }


    public String getNetWorkType(Context context, NetworkInfo networkinfo) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null networkinfo, or any type other than Wi-Fi and mobile, yields "Switch Network".
        if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if(networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return getNetworkClass(context);
        }else{
            return "Switch Network";
        }
    }

    /**
     * Reads the TelephonyManager field set in onCreate, not the context argument, so it can only
     * be called after onCreate has run.
     */
    public String getNetworkClass(final Context context) {
        // Most cases return the name of the network-type constant. HSPAP maps to "3G", IDEN to
        // "2G" and LTE to "4G/LTE", and any value not listed returns "Unknown".
        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UMTS :
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EVDO_0 :
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A :
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_HSDPA :
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA :
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA :
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_EVDO_B :
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_EHRPD :
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP :
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS :
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE :
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_CDMA :
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT :
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN :
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE :
                return "4G/LTE";
            default :
                return "Unknown";

        }

    }
}
