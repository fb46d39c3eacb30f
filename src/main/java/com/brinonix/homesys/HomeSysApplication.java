package com.brinonix.homesys;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;

import com.brinonix.homesys.service.HomesysSpiceManager;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The application: holds what the screens and the REST/XMPP code share. baseUri is the server
 * every request is built on (the stored or the app's own server at start, set again at login);
 * spiceManager runs every RoboSpice request and is started here against the application context;
 * the drawable maps keep log icons and video snapshots between list redraws; the String arrays
 * carry the schedule and scene lists between the schedule screens.
 */
public class HomeSysApplication extends Application {

    public static String baseUri;
    public static HomesysSpiceManager spiceManager;
    public static Map<String, Drawable> drawablesLogs = new HashMap<String, Drawable>();
    public static Map<String, Drawable> drawablesVideos = new HashMap<String, Drawable>();

    private static HomeSysApplication instance;

    // The resumed screen (null between screens) and the app's one XMPP connection.
    private Activity currentActivity;
    private XMPPConnection xmppConnection;

    public String[] scene_id;
    public String[] scene_name;

    public String[] schedules_automation_event_id;
    public String[] schedules_automation_date;
    public String[] schedules_automation_start_time;
    public String[] schedules_automation_recurrence;
    public String[] schedules_automation_scene_id;
    public String[] schedules_automation_scene_description;
    public String[] schedules_automation_weekdays;

    public String[] schedules_security_event_id;
    public String[] schedules_security_description;
    public String[] schedules_security_date;
    public String[] schedules_security_start_time;
    public String[] schedules_security_end_date;
    public String[] schedules_security_end_time;
    public String[] schedules_security_alarm_mode;
    public String[] schedules_security_sound_on_mode_change;
    public String[] schedules_security_recurrence;
    public String[] schedules_security_weekdays;

    public static HomeSysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The server of the last session, else the app's own: screens before a sign-in use it too.
        String stored = HomeSysSettings.getBaseUri(this);
        baseUri = stored.isEmpty() ? getString(R.string.server_uri) : stored;
        // The push token code needs the default FirebaseApp; no init provider creates it here.
        FirebaseApp.initializeApp(this);
        spiceManager = new HomesysSpiceManager();
        spiceManager.start(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public void setXmppConnection(XMPPConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
    }
}
