/*
 * String constants naming JSON fields. Each value must match the server's field name exactly,
 * because org.json key lookups are case-sensitive. NICK_NAME and NICKNAME are two separate keys
 * ("nick_name" and "nickname").
 */
package com.brinonix.homesys.utils;

public class JSONKey {

	public static final String UDID = "udid";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String NICK_NAME = "nick_name";
	public static final String DEVICE_TOKEN = "device_token";
	public static final String M_NOT_VALID = "m_not_valid";
	public static final String NICKNAME = "nickname";
	public static final String DEVICE_TYPE = "device_type";
	public static final String IS_ACTIVE = "is_active";
	public static final String APP_VERSION = "app_version";
	public static final String USER_LEVEL = "user_level";
	public static final String ACTION = "action";
	public static final String SUBUSER = "subuser";
	public static final String BIND_CODE = "bind_code";
	public static final String SUID = "suid";

}
