/*
 * Handles uncaught exceptions for a wrapped Activity by turning the throwable's stack trace and
 * build details into a text report. It saves these details as an ErrorItem through
 * ErrorDataSource. When the open_report boolean resource is true, it also sends a twelve-slot list
 * through SendLogToServer. It then asks for LoginActivity with the report in an "error" extra and
 * ends the process. Every resource, setting and database call goes through the wrapped activity
 * rather than this object.
 */
package com.brinonix.homesys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.EngineerActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.SendLogToServer;
import com.brinonix.homesys.view.adapters.ErrorDataSource;
import com.brinonix.homesys.view.adapters.ErrorItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExceptionHandler extends FragmentActivity implements Thread.UncaughtExceptionHandler {
    /**
     * The wrapped activity; it supplies the context for settings, resources, the database and the
     * activity launch.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";
    ErrorDataSource dataSource;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    /**
     * The steps run in a fixed order: build the report, save the row, send if enabled, launch
     * login, end the process. Everything must happen before the kill, since nothing after it runs.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace also writes any chained causes, so the saved and sent text includes
        // them.
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stackTrace.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append(LINE_SEPARATOR);
        // The label reads "ProductBean", but the value is Build.PRODUCT.
        errorReport.append("ProductBean: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append(LINE_SEPARATOR);

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK_INT);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append(LINE_SEPARATOR);

        // The row is written before the send is started and before the process ends.
        ErrorDataSource dataSource = new ErrorDataSource(myContext);
        ErrorItem errorItem = new ErrorItem(myContext, getAccount(),
                getDate(),
                stackTrace.toString(),
                Build.BRAND,
                Build.DEVICE,
                Build.MODEL,
                Build.ID,
                Build.PRODUCT,
                Build.VERSION.SDK_INT + "",
                Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL);
        dataSource.open();
        dataSource.insertErrorDB(errorItem);
        // this instance is never attached as an activity, so resources come from the wrapped one
        if (myContext.getResources().getBoolean(R.bool.open_report)) {
            // Uses the same slot order as the disconnect report in ConnectionMonitor, with the
            // stack trace in slot 8 and slots 5 to 7 left empty.
            ArrayList<String> dataReport = new ArrayList<>();
            String appName = myContext.getResources().getString(R.string.app_name) + "_" + getAppVersionName(myContext);
            dataReport.add(appName);
            dataReport.add(HomeSysSettings.getBaseUri(myContext));
            dataReport.add(getAccount());
            dataReport.add(HomeSysSettings.getRegistrationId(myContext));
            dataReport.add("");
            dataReport.add("");
            dataReport.add("");
            dataReport.add(stackTrace.toString());
            dataReport.add(Build.BRAND + " - " + Build.MODEL);
            dataReport.add(getDate());
            dataReport.add(Build.VERSION.RELEASE);
            dataReport.add(Build.VERSION.SDK_INT + "");
            new SendLogToServer().execute(dataReport);
        }
        // No new-task flag is added because the wrapped context is an activity.
        Intent intent = new Intent(myContext, LoginActivity.class);
        intent.putExtra("error", errorReport.toString());
        myContext.startActivity(intent);
        // Ends the process right after the launch request, so the thread's own exception handling
        // never continues. System.exit with status 10 follows as a second way out.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Same format as ConnectionMonitor.getDate: device time zone and locale, with a 24-hour clock.
     */
    public String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The account name from settings, used both in the saved row and in slot 3 of the sent report.
     */
    public String getAccount() {
        return HomeSysSettings.getAccountLogin(myContext);
    }

    /**
     * Returns the empty string when the package lookup fails; the error is logged instead of
     * thrown.
     */
    public String getAppVersionName(Context context) {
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
}
