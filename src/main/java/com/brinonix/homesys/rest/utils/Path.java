/*
 * Holds server-relative paths for mobile pages, the store and the demo video. Entries containing
 * %s are templates meant for String.format; the others are used as they are.
 */
package com.brinonix.homesys.rest.utils;

public class Path {
	public static final String DEMO_VIDEO_URI = "/mobile/demo.mp4";
	public static final String STORE_URI = "/store";
	/**
	 * Takes two values in order, as ADDING_SPECIFIC_DEVICE_URI does; the other templates take one
	 * value or none.
	 */
	public static final String DEVICE_TEST_URI = "/mobile/test_device/%s/%s";
	public static final String AUTOMATION_SCHEDULE_URI = "/mobile/automation_sched/%s";
	public static final String SECURITY_SCHEDULE_URI = "/mobile/sec_sched/%s";
	public static final String ABOUT_LICENSES_URI = "/mobile/about_licences";
	public static final String ABOUT_PRIVACY_URI = "/mobile/about_privacy";
	public static final String ADDING_DEVICE_URI = "/mobile/add_device/%s";
	public static final String ADDING_SPECIFIC_DEVICE_URI = "/mobile/add_device/%s/%s";

}
