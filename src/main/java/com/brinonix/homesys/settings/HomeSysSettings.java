/*
 * Keeps the app's login, session, push, gateway and camera-streaming settings in the default
 * SharedPreferences, with one key constant per setting and a static getter and setter for most of
 * them. Getters read the key directly and supply a fixed default when it is absent. Setters all go
 * through setValue, which picks the typed put call from the runtime type of the value and commits
 * at once. resetSharedPreferences reads a few settings first, wipes the whole file, then writes
 * those back, so anything it does not re-put is lost. The push registration ID is also stored with
 * the app versionCode, so a later read can reject an ID saved under a different build.
 */
package com.brinonix.homesys.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.utils.Utils;

import java.util.HashSet;
import java.util.UUID;

/**
 * Only static members, so every caller shares the one default preferences file of the given
 * context's app.
 */
public class HomeSysSettings {
    private static final String TAG = HomeSysSettings.class.getSimpleName();
    /**
     * Read each time getBaseUri finds no stored base_uri, so its value at call time becomes the
     * default; assigning it later changes that fallback for every caller.
     */
    public static String Server="";
    private static final String STREAMING_METHOD = "streaming_method";
    private static final String BASE_URI = "base_uri";
    private static final String ACCOUNT_GATEWAYS = "account_gateways";
    private static final String PREFS_KEY_USER_COOKIE = "user_cookie";
    private static final String PREFS_KEY_USER_COOKIE_LKS= "user_cookie_lks";
    private static final String VIBRATE_ON_ALERTS = "vibrate_on_alerts";
    private static final String USER_ID = "user_id";
    private static final String REMEMBER_ME = "remember_me";
    private static final String PUSH_WANTED = "push_wanted";
    private static final String REGISTERED_PUSH = "registered_for_push";
    private static final String GATEWAY_ID = "gateway_id";
    private static final String STORESHOW = "isShowStore";
    private static final String GATEWAY_NAME = "gateway_name";
    private static final String GATEWAYS_AVAILABLE = "gateways_available";
    private static final String USER_LEVEL = "user_level";
    private static final String ACCOUNT_LOGIN = "account_login";
    private static final String ACCOUNT_PWD = "account_pwd";
    private static final String ACCOUNT_UDID = "account_udid";
    private static final String XMPP_LOGIN = "xmpp_login";
    private static final String XMPP_SERVER = "xmpp_server";
    private static final String LOGGED_IN = "logged_in";
    private static final String OUTCALL_SUPPORT = "outcall_support";
    private static final String SMS_SUPPORT = "sms_support";
    private static final String NO_REGISTERED_GATEWAY_Name = "NONE";
    /**
     * Also used as the user-ID default, so getUserId and getGatewayId both return -1 when nothing
     * was stored.
     */
    private static final int NO_REGISTERED_GATEWAY_ID = -1;

    public static int getUserId(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(USER_ID, NO_REGISTERED_GATEWAY_ID);
    }

    @NonNull
    public static void setUserId(@NonNull Context context, int userId) {
        setValue(context, userId, USER_ID);
    }

    @NonNull
    public static String getStringStreamingMethod(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the RTSP command string is returned, not null.
        return sp.getString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_RTSP.getValue());
    }

    /**
     * Converts the stored string with DEVICECOMMAND.fromString; any exception it throws is logged
     * and turned into a null return, so callers must handle null for an unreadable value.
     */
    @Nullable
    public static DEVICECOMMAND getStreamingMethod(@NonNull Context context) {
        String tmpStr=getStringStreamingMethod(context);
        DEVICECOMMAND mRetCommand=null;
        try{
            mRetCommand= DEVICECOMMAND.fromString(tmpStr);
        }
        catch (Exception e){
            Utils.debugger.logError(TAG,"Unable to cast from command to DEVICECOMMAND : "+tmpStr);
        }
        return mRetCommand;
    }

    @NonNull
    public static void setStreamingMethod(@NonNull Context context, @NonNull String streamScheme) {
        setValue(context, streamScheme, STREAMING_METHOD);
    }


    @NonNull
    public static String getBaseUri(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the static Server field rather than a constant, so the result for an unset
        // key depends on what Server holds at that moment.
        return sp.getString(BASE_URI, Server);
    }

    @NonNull
    public static void setBaseUri(@NonNull Context context, @NonNull String baseUri) {
        setValue(context, baseUri, BASE_URI);
    }

    @NonNull
    public static HashSet<String> getAccountGateways(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is absent a fresh empty HashSet is returned; otherwise the stored set is
        // cast to HashSet.
        return (HashSet<String>) sp.getStringSet(ACCOUNT_GATEWAYS, new HashSet<String>());
    }

    @NonNull
    public static void setAccountGateways(@NonNull Context context, @NonNull HashSet<String> value) {
        setValue(context, value, ACCOUNT_GATEWAYS);
    }


    @NonNull
    public static String getSessionCookie(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREFS_KEY_USER_COOKIE, "");
    }

    @NonNull
    public static void setSessionCookie(@NonNull Context context, @NonNull String value) {
        setValue(context, value, PREFS_KEY_USER_COOKIE);
    }


    @NonNull
    public static String getSessionCookieLKS(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREFS_KEY_USER_COOKIE_LKS, "");
    }

    @NonNull
    public static void setSessionCookieLKS(@NonNull Context context, @NonNull String value) {
        setValue(context, value, PREFS_KEY_USER_COOKIE_LKS);
    }

    @NonNull
    public static boolean getVibrateOnAlerts(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Vibration defaults to on, so a user who never touched the setting gets vibration.
        return sp.getBoolean(VIBRATE_ON_ALERTS, true);
    }

    @NonNull
    public static void setVibrateOnAlerts(@NonNull Context context, boolean value) {
        setValue(context, value, VIBRATE_ON_ALERTS);
    }

    @NonNull
    public static boolean getRememberMe(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(REMEMBER_ME, false);
    }

    @NonNull
    public static void setRememberMe(@NonNull Context context, boolean value) {
        setValue(context, value, REMEMBER_ME);
    }

    @NonNull
    public static Boolean isPushWanted(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Push is wanted by default, while isRegisteredForPush below defaults to false, so a fresh
        // install reads as wanting push but not yet registered.
        return sp.getBoolean(PUSH_WANTED, true);
    }

    @NonNull
    public static void setPushWanted(@NonNull Context context, @NonNull Boolean value) {
        setValue(context, value, PUSH_WANTED);
    }

    @NonNull
    public static Boolean isRegisteredForPush(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(REGISTERED_PUSH, false);
    }

    @NonNull
    public static void setRegisteredForPush(@NonNull Context context, @NonNull Boolean value) {
        setValue(context, value, REGISTERED_PUSH);
    }

    @NonNull
    public static int getGatewayId(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(GATEWAY_ID, NO_REGISTERED_GATEWAY_ID);
    }

    @NonNull
    public static void setGatewayId(@NonNull Context context, int value) {
        setValue(context, value, GATEWAY_ID);
    }

    @NonNull
    public static String getStoreShow(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(STORESHOW, "");
    }

    @NonNull
    public static void setStoreShow(@NonNull Context context, @NonNull String value) {
        setValue(context, value, STORESHOW);
    }

    @NonNull
    public static String getGatewayName(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(GATEWAY_NAME, "");
    }

    @NonNull
    public static void setGatewayName(@NonNull Context context, @NonNull String value) {
        setValue(context, value, GATEWAY_NAME);
    }

    @NonNull
    public static int getGatewaysAvailable(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Zero when unset, unlike the gateway ID, which uses -1.
        return sp.getInt(GATEWAYS_AVAILABLE, 0);
    }

    @NonNull
    public static void setGatewaysAvailable(@NonNull Context context, int value) {
        setValue(context, value, GATEWAYS_AVAILABLE);
    }

    @NonNull
    public static String getUserLevel(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(USER_LEVEL, "");
    }

    @NonNull
    public static void setUserLevel(@NonNull Context context, @NonNull String value) {
        setValue(context, value, USER_LEVEL);
    }

    @NonNull
    public static String getAccountLogin(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(ACCOUNT_LOGIN, "");
    }

    @NonNull
    public static void setAccountLogin(@NonNull Context context, @NonNull String value) {
        setValue(context, value, ACCOUNT_LOGIN);
    }

    @NonNull
    public static String getAccountPwd(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(ACCOUNT_PWD, "");
    }

    @NonNull
    public static void setAccountPwd(@NonNull Context context, @NonNull String value) {
        setValue(context, value, ACCOUNT_PWD);
    }

    @NonNull
    public static String getAccountUdid(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(ACCOUNT_UDID, "");
    }

    @NonNull
    public static void setAccountUdid(@NonNull Context context, @NonNull String value) {
        setValue(context, value, ACCOUNT_UDID);
    }

    @NonNull
    public static String getXmppLogin(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(XMPP_LOGIN, "");
    }

    @NonNull
    public static void setXmppLogin(@NonNull Context context, @NonNull String value) {
        setValue(context, value, XMPP_LOGIN);
    }

    @NonNull
    public static String getXmppServer(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(XMPP_SERVER, "");
    }

    @NonNull
    public static void setXmppServer(@NonNull Context context, @NonNull String value) {
        setValue(context, value, XMPP_SERVER);
    }

    @NonNull
    public static boolean isLoggedIn(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(LOGGED_IN, false);
    }

    @NonNull
    public static void setLoggedIn(@NonNull Context context, boolean value) {
        setValue(context, value, LOGGED_IN);
    }

    @NonNull
    public static boolean getSms_support(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(SMS_SUPPORT, false);
    }

    @NonNull
    public static void setSms_support(@NonNull Context context, boolean value) {
        setValue(context, value, SMS_SUPPORT);
    }

    @NonNull
    public static boolean getOutCall_support(@NonNull Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(OUTCALL_SUPPORT, false);
    }

    @NonNull
    public static void setOutCall_support(@NonNull Context context, boolean value) {
        setValue(context, value, OUTCALL_SUPPORT);

    }

    /**
     * Supports Boolean, Integer, String and HashSet values; the boxing of primitive arguments from
     * the setters is what makes the instanceof checks match, e.g. setGatewayId(ctx, 5) arrives
     * here as an Integer and goes to putInt.
     */
    private static void setValue(Context context, @NonNull Object value, @NonNull String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        if (value instanceof Boolean) {
            spe.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            spe.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            spe.putString(key, (String) value);
        } else if (value instanceof HashSet) {
            spe.putStringSet(key, (HashSet<String>) value);
        } else {
            // The key is left unchanged, but the method still goes on to commit the empty edit
            // below.
            Utils.debugger.logError(TAG, "Uknown value type");
        }
        // commit writes synchronously before returning, so a getter called right after sees the
        // new value; its boolean result is not checked.
        spe.commit();
    }

    /**
     * forcePWDrest set to true drops the stored password even when remember-me is on; with it
     * false the password is kept only if remember-me was on.
     */
    public static void resetSharedPreferences(Context context, boolean forcePWDrest) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = pm.edit();
        // Runs on its own editor and commits before this method's clear, which then removes the
        // registration key along with everything else.
        storeFCMRegistrationId(context, "");
        // These reads must come before spe.clear() below; values read afterwards would already
        // fall back to the getter defaults.
        String login = getAccountLogin(context);
        boolean remember = getRememberMe(context);
        final String pwd = getAccountPwd(context);
        boolean wanted = isPushWanted(context);
        boolean vibr = getVibrateOnAlerts(context);
        String streamscheme = getStringStreamingMethod(context);
        String baseuri = getBaseUri(context);
        // clear is applied at commit before the puts from the same editor, so only the keys re-put
        // below survive; gateway, user ID, XMPP, cookie LKS, FCM ID and appVersion are all gone
        // after the reset.
        spe.clear();

        // The password survives the reset only if remembered and not forced out
        if (!forcePWDrest && remember) spe.putString("account_pwd", pwd);

        // Restored settings: remember-me, login, push preference, vibration, streaming method and
        // base URI keep their previous values.
        spe.putBoolean(REMEMBER_ME, remember);
        spe.putString(ACCOUNT_LOGIN, login);
        spe.putBoolean(PUSH_WANTED, wanted);
        spe.putBoolean(VIBRATE_ON_ALERTS, vibr);
        // Forces the logged-out state, so isLoggedIn returns false after any reset.
        spe.putBoolean(LOGGED_IN, false);
        // Putting null for a String removes the key in SharedPreferences, so getSessionCookie
        // returns its empty default afterwards.
        spe.putString(PREFS_KEY_USER_COOKIE, null);
        // streamscheme came from getStringStreamingMethod, so an unset method is written back as
        // the RTSP default instead of staying unset.
        spe.putString(STREAMING_METHOD, streamscheme);
        // baseuri came from getBaseUri, so an unset base URI is now stored with the value Server
        // had at reset time.
        spe.putString(BASE_URI, baseuri);

        spe.commit();

    }

    /**
     * Reads the same key as getRegistrationId but without the app-version check, so it returns a
     * stored ID even if the build changed.
     */
    public static String getFCMRegistrationId(Context context) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = pm.getString("registration_FCM_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }
        return registrationId;
    }

    /**
     * Writes only the ID, not appVersion, and commits right away; passing "" leaves an empty ID
     * that getters treat as no registration.
     */
    public static void storeFCMRegistrationId(Context context, String regId) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pm.edit();
        editor.putString("registration_FCM_id", regId);
        editor.commit();
    }

    /**
     * Ignores the context and makes a new random UUID on each call, so two calls never return the
     * same string and nothing is persisted here.
     */
    public static String getDeviceUniqueId(Context context) {
        return UUID.randomUUID().toString();
    }


    /**
     * Gets the current push registration ID for the application, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID or it was stored under another app version.
     */
    public static String getRegistrationId(Context context) {
        // Returns "" in two cases: no stored ID, or an ID whose saved versionCode differs from the
        // running build.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_FCM_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // When no appVersion was ever saved the default Integer.MIN_VALUE is compared, so an ID
        // stored through storeFCMRegistrationId alone is reported as "" here unless the
        // versionCode happens to equal that value.
        int currentVersion = getAppVersion(context);
        // Example: an ID saved at versionCode 41 and read after an update to 42 compares 41 != 42
        // and yields "", so the caller registers again.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saving the ID together with the running build's versionCode in one commit is what lets
        // getRegistrationId pair them later.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_FCM_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Returns PackageInfo.versionCode for this app's own package name.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
            // Lookup failure is logged and rethrown as an unchecked exception, so callers such as
            // getRegistrationId and storeRegistrationId fail rather than get a fallback version.
            throw new RuntimeException("Could not get package name: " + e.getMessage());
        }
    }

    public static void switchStreamingMethod(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // Here the default is FLV, not RTSP as in getStringStreamingMethod; an unset value
        // therefore does not equal RTSP and the toggle writes RTSP.
        String curSheme = sp.getString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_FLV.getValue());
        // Two-way toggle: RTSP becomes FLV, and any other stored value, including FLV, P2P or an
        // unknown string, becomes RTSP.
        if (curSheme.equals(DEVICECOMMAND.CAMERA_RTSP.getValue())) {
            editor.putString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_FLV.getValue());
        } else {
            editor.putString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_RTSP.getValue());
        }
        editor.commit();
    }

    /**
     * Sets the P2P method unconditionally; a later switchStreamingMethod call moves it to RTSP,
     * since P2P is not the RTSP value.
     */
    public static void setP2PStreamingMethod(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_P2P.getValue());
        editor.commit();
    }
}
