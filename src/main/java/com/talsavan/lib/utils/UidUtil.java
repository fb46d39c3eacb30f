package com.talsavan.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A per-install device UUID, derived once and then cached both in memory and in shared
 * preferences.
 */
public class UidUtil {
	
	protected static final String PREFS_DEVICE_ID = "device_id";
	protected static final String PREFS_FILE = "device_id.xml";
	protected static UUID uuid;

	public static void setup(Context context) {
		// Double-checked locking lets concurrent setup calls compute and store the id only once.
		if (uuid == null) {
			synchronized (UidUtil.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null );
					if (id != null ) {
						// Use the ids previously computed and stored in the prefs file
						uuid = UUID.fromString(id);
						
					} else {
						final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						// Use the Android ID unless it's broken, in which case fallback on deviceId,
						// unless it's not available, then fallback on a random number which we store
						// to a prefs file
						try {
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes yields a name-based UUID, so the same id
								// always maps to the same UUID.
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								String deviceId = null;
								try {
									deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								} catch (SecurityException e) {
									LogUtil.w("Unable to access Telephony information, is permission READ_PHONE_STATE set?");
									e.printStackTrace();
								}
						        // A random UUID stays stable only because it is persisted below;
						        // clearing the prefs file produces a new one.
						        uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : 
						        									UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							// Every Java platform supports UTF-8, so this is not expected to run.
							throw new RuntimeException(e);
						}
						// Write the value out to the prefs file
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}
	
	/**
	 * Null until setup() has run.
	 */
	public static UUID getDeviceUuid() {
		return uuid;
	}
}
