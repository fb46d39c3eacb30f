/*
 * Shared string keys and network timeout values in milliseconds.
 */
package com.brinonix.homesys.utils;

public class Constant {

	public static final String APPMAIN = "appMain";
	public static final String SUBUSER_LOG = "subuserlog";
	public static final String UDID_GATEWAYS = "didgateways";
	public static final String UDID_LOGIN = "didlogin";
	public static final String WEBQRC = "webqrc";
	public static final String REG_SUBUSER = "regsubuser";

	/**
	 * 60000 ms is 60 seconds; the payment timeout of 300000 ms is 5 minutes.
	 */
	public static final int NETWORK_SERVICE_TIMEOUT = 60000;
	public static final int PAYMENT_NETWORK_SERVICE_TIMEOUT = 300000;
}
