/*
 * Builds device description strings for network calls and registers JSON support on a
 * RestTemplate. getUserAgent includes the connection label from getNetwork. Both of those methods
 * log any failure and return what they have instead of throwing. The request classes call
 * addJsonConverter before exchanging JSON, and getDeviceLanguage supplies the language header set
 * by the auth interceptor.
 */
package com.brinonix.homesys.rest.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.Utils;

import java.util.Locale;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Class for interacting with the device's network
 */
public class NetworkUtils {

	/**
	 * Get user agent for network activities
	 */
	public static String getUserAgent(Context context) {

		// Stays empty if any step below throws, so callers get "" rather than an exception.
		String userAgent = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo info;

		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);

			// Shape: app name/versionName (android/release;brand;model;network), with the last
			// part taken from getNetwork.
			userAgent = context.getString(R.string.app_name) + "/"
					+ info.versionName + " (android/" + Build.VERSION.RELEASE
					+ ";" + Build.BRAND + ";" + Build.MODEL + ";"
					+ getNetwork(context) + ")";
		} catch (Exception e) {
			Utils.debugger.logError(NetworkUtils.class.getSimpleName(),
					e.getMessage(), e);
		}

		return userAgent;
	}

	/**
	 * Get network information for device
	 */
	public static String getNetwork(Context context) {

		String networkInfo = "";

		try {

			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// When there is no active network, getActiveNetworkInfo returns null, this call
			// throws, and the catch below yields "UNKNOWN".
			int netType = connManager.getActiveNetworkInfo().getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {

				networkInfo = networkInfo + "WIFI";

			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// Only the listed radio types get their own label; UMTS is reported as "WCDMA" and
				// every other type as "UNKNOWN".
				switch (manager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkInfo = networkInfo + "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkInfo = networkInfo + "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkInfo = networkInfo + "EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkInfo = networkInfo + "EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkInfo = networkInfo + "EVDO_B";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkInfo = networkInfo + "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkInfo = networkInfo + "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkInfo = networkInfo + "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkInfo = networkInfo + "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkInfo = networkInfo + "WCDMA";
					break;
				default:
					networkInfo = networkInfo + "UNKNOWN";
					break;
				}

			} else {
				networkInfo = networkInfo + "UNKNOWN";
			}
		} catch (Exception e) {
			Utils.debugger.logError(NetworkUtils.class.getSimpleName(),
					e.getMessage(), e);
			// Each branch appends only as its last step, so after a failure networkInfo is still
			// empty and the result is exactly "UNKNOWN".
			networkInfo = networkInfo + "UNKNOWN";
		}
		return networkInfo;
	}

	/**
	 * Appends a Jackson converter only when the template has none. The spice service's template is
	 * shared by every request, so appending on each call would grow its list without end.
	 */
	public static void addJsonConverter(RestTemplate restTemplate) {
		for (HttpMessageConverter<?> converter : restTemplate.getMessageConverters()) {
			// The check is by type, so an instance of a subclass already in the list also counts
			// as present.
			if (converter instanceof MappingJacksonHttpMessageConverter) {
				return;
			}
		}
		// Appended at the end, so converters already in the list are tried before it.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
	}

	public static String getDeviceLanguage() {
		// Returns only the language code of the default locale, such as "en", with no region part.
		return Locale.getDefault().getLanguage();
	}
}
