/*
 * Holds shared constants for push messaging. They cover the preference keys for the stored
 * registration ids and app version, and the payload field names an incoming message is read by:
 * alert id, alert text, universal id, gateway id, message and unread count. They also cover a
 * device-type label and an integer request code.
 */
package com.brinonix.homesys.pushgcm;

public class GcmConfig {
	/** GCM registration variables **/
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_FCM_ID = "registration_FCM_id";
	
    public static final String GCM_ALERT_ID = "aid";
    public static final String GCM_ALERT_DESC = "alert";
    public static final String GCM_ALERT_UNIVERSAL_ID = "auid";
    public static final String GCM_ALERT_GATEWAY_ID = "gid";
    public static final String GCM_MESSAGE = "message";
    
    /**
     * The unread-alert count travels in the payload under the key badge.
     */
    public static final String GCM_NB_UNREAD_ALERTS = "badge";
    public static final String GCM_WAKELOCK = "android.support.content.wakelockid";
    
    /** GCM sender ID **/
    public static final String GCM_SENDER = "";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** GCM device type **/
    public static final String DEVICE_TYPE = "Android";
  
}
