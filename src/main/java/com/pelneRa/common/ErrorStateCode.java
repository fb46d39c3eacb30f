/*
 * Negative integer result codes for connection, capability, live stream and playback failures.
 * They are roughly grouped by range: connection errors from -1 to -6, capability errors in the
 * -100s, live video, audio and NVR errors in the -200s, and playback errors in the -300s.
 * MobileSDK.Initialize, for example, returns error_unsupport_factory for an unknown brand.
 */
package com.pelneRa.common;

public class ErrorStateCode {
	public static int error_connect_size = -1;
	public static int error_connect_already_initialize = -2;
	public static int error_connect_not_initialized = -3;
	public static int error_connect_info_incomplete = -4;
	public static int error_connect_authentication = -5; 
	public static int error_connect_fail = -6;
	public static int error_storage_full = -100;
	public static int error_unsupport_factory = -101;
	public static int error_funation_not_support = -102;
	public static int error_audio_not_support = -201;
	public static int error_video_is_already_active = -200;
	public static int error_video_is_not_initialized = -204;
	public static int error_NVR_connect_full = -202;
	public static int error_wrong_deivce_type_API = -203;
	/**
	 * Lies outside the grouped ranges.
	 */
	public static int error_port_mapping_is_error = -5566;
	
	public static int error_playback_type_unsupport = -300;
	public static int error_playback_video_no_sdcard = -301;
	public static int error_playback_video_wrong_time = -302;
	public static int error_playback_occur_error = -303;
}
