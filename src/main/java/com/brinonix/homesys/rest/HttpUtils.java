/*
 * Issues blocking HTTP calls to a server and reports each outcome through an HttpUtilCallback.
 * Every request method follows one sequence: build the URL from a caller-given base or from the
 * "base_uri" preference, put any arguments into a JSON body, attach the session cookie from
 * HomeSysSettings (all except registUser and UDIDLogin), execute on a new DefaultHttpClient, parse
 * the reply as a JSON object, pick onSuccess or onFail, and shut the connection manager down in
 * finally. Any exception inside the try becomes onFail with the exception message.
 */
package com.brinonix.homesys.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;


import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.Locale;

public class HttpUtils {
    
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    /**
     * Only static members are used; the private constructor stops instantiation.
     */
    private HttpUtils() {}
    
    // Writes characters above U+00FF as JSON \\u escapes so the body survives Latin-1 encoding.
    private static String escapeNonLatin1(String json) {
        // Presizes the builder to the input length, which is exact when nothing needs escaping;
        // each escaped character adds five characters to the output.
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Tests UTF-16 code units, so a character outside the Basic Multilingual Plane arrives
            // as two surrogates, both above 0xFF, and becomes two consecutive escapes that a JSON
            // parser joins back into one character.
            if (c > 0xFF) {
                // Locale.US keeps the hex digits ASCII; for example U+4E2D becomes the six
                // characters backslash, u, 4, e, 2, d, while U+00E9 is within the limit and passes
                // through unchanged.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Builds a client set to HTTP/1.1 with a UTF-8 content charset, the app's user agent, and a
     * connection manager registered for http on port 80 and https on port 443.
     */
    public static DefaultHttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // Reads the user agent through the application singleton, so HomeSysApplication must
            // already exist; any failure here falls into the catch below.
            HttpProtocolParams.setUserAgent(params, NetworkUtils.getUserAgent(HomeSysApplication.getInstance().getApplicationContext()));
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // ThreadSafeClientConnManager lets the returned client serve requests from several
            // threads at once, unlike the single-connection manager a bare DefaultHttpClient uses.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
        	Utils.debugger.logError(DefaultHttpClient.class.getSimpleName(), e.getMessage(), e);
            return new DefaultHttpClient();
        }
    }
    
    /**
     * Receives the outcome of one request: onSuccess with the parsed reply, or onFail with the
     * server's error text, a numeric code as text, or an exception message, which may be null.
     */
    public interface HttpUtilCallback {
        void onSuccess(JSONObject resultJSONObject);
        void onFail(String errMsg);
    }
    
    /**
     * Registers a user by POSTing login, password, confirm_password and country as JSON to the
     * reguser endpoint, without a session cookie.
     */
    public static void registUser(Context context, String baseUrl, String login,
    	String password, String confirmPassword, String country, final HttpUtilCallback callback) {
    	if (!baseUrl.endsWith("/")) {
    		baseUrl += "/";
    	}
    	String method = "reguser";
    	baseUrl += method;
		// A fresh client per call keeps no state between requests; its connection manager is
		// released in finally.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(baseUrl);
		try {
			JSONObject bodyJSON = new JSONObject();
			bodyJSON.put("login", login);
			bodyJSON.put("password", password);
			bodyJSON.put("confirm_password", confirmPassword);
			bodyJSON.put("country", country);
			// StringEntity built without a charset argument encodes the body as ISO-8859-1.
			StringEntity entity = new StringEntity(bodyJSON.toString());
			httpPost.setEntity(entity);
			// execute blocks until the server answers, and the callback is invoked on this same
			// thread before the method returns.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			// getString throws when error_desc is absent, so a reply lacking that key goes to
			// onFail with the JSON exception's message.
			String errorDesc = resultJSONObject.getString("error_desc");
			// An empty error_desc means success: {"error_desc":""} goes to onSuccess, while
			// {"error_desc":"x"} goes to onFail with "x".
			if (errorDesc != null && !"".equals(errorDesc)) {
				callback.onFail(errorDesc);
			} else {
				callback.onSuccess(resultJSONObject);
			}
		} catch (Exception e) {
			// Catches network, encoding and JSON failures alike, and also an exception thrown by a
			// callback inside the try, so one request can produce both onSuccess and onFail.
			callback.onFail(e.getMessage());
		} finally {
			// Runs after the callback has returned, releasing this per-call client's connections;
			// the client is not used again.
			httpClient.getConnectionManager().shutdown();
		}
        
    }
    
    /**
     * PUTs the profile fields as JSON to the user endpoint with the session cookie, after the same
     * trailing-slash handling as registUser.
     */
    public static void createNewAccount(Context context, String baseUrl, String nameTitle,
    	String firstName, String lastName, String contactEmail, String mobilePhoneNumber,
    	String phoneNumber, String preferredLang, final HttpUtilCallback callback) {
    	if (!baseUrl.endsWith("/")) {
    		baseUrl += "/";
    	}
    	String method = "user";
    	baseUrl += method;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(baseUrl);
		// The cookie is read before the try, so an exception from getSessionCookie here propagates
		// to the caller instead of reaching onFail.
		String cookies = HomeSysSettings.getSessionCookie(context);
		httpPut.addHeader("Cookie", cookies);
		try {
			JSONObject bodyJSON = new JSONObject();
			bodyJSON.put("name_title", nameTitle);
			bodyJSON.put("first_name", firstName);
			bodyJSON.put("last_name", lastName);
			bodyJSON.put("contact_email", contactEmail);
			bodyJSON.put("mobile_phone_number", mobilePhoneNumber);
			bodyJSON.put("phone_number", phoneNumber);
			bodyJSON.put("preferred_lang", preferredLang);
			// The body goes through escapeNonLatin1 so characters beyond Latin-1 reach the server
			// as JSON escapes instead of being replaced by the ISO-8859-1 encoding.
			StringEntity entity = new StringEntity(escapeNonLatin1(bodyJSON.toString()));
			httpPut.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPut);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			String errorDesc = resultJSONObject.getString("error_desc");
			if (errorDesc != null && !"".equals(errorDesc)) {
				callback.onFail(errorDesc);
			} else {
				callback.onSuccess(resultJSONObject);
			}
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
    /**
     * POSTs access_code as JSON to the reggw endpoint with the session cookie; the reply is judged
     * by error_desc as in registUser.
     */
    public static void registNewGateway(Context context, String baseUrl, String accessCode, final HttpUtilCallback callback) {
    	if (!baseUrl.endsWith("/")) {
    		baseUrl += "/";
    	}
    	String method = "reggw";
    	baseUrl += method;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(baseUrl);
		String cookies = HomeSysSettings.getSessionCookie(context);
		httpPost.addHeader("Cookie", cookies);
		try {
			JSONObject bodyJSON = new JSONObject();
			bodyJSON.put("access_code", accessCode);
			StringEntity entity = new StringEntity(bodyJSON.toString());
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			String errorDesc = resultJSONObject.getString("error_desc");
			if (errorDesc != null && !"".equals(errorDesc)) {
				callback.onFail(errorDesc);
			} else {
				callback.onSuccess(resultJSONObject);
			}
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
    public static void checkGateway(Context context, String baseUrl, String gatewayId, final HttpUtilCallback callback) {
    	if (!baseUrl.endsWith("/")) {
    		baseUrl += "/";
    	}
    	String method = "gateway/" + gatewayId + "/check";
    	baseUrl += method;
		HttpClient httpClient = new DefaultHttpClient();
		// Both the connect and read timeouts are 10000 ms, so an unresponsive server reaches
		// onFail after about ten seconds per phase.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpGet httpGet = new HttpGet(baseUrl);
		String cookies = HomeSysSettings.getSessionCookie(context);
		httpGet.addHeader("Cookie", cookies);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			// Any reply that parses as a JSON object counts as success; error_desc is not
			// inspected, so the caller must read the result fields itself.
			callback.onSuccess(resultJSONObject);
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
    /**
     * PUTs bdgP1 to bdgP3 under device_settings.alarmbridge_param for deviceId on the gateway id
     * stored in HomeSysSettings.
     */
    public static void putBridgePulse(Context context, String deviceId, String bdgP1, String bdgP2, String bdgP3, final HttpUtilCallback callback) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// A "base_uri" entry in the default shared preferences wins; HomeSysSettings.getBaseUri is
    	// only the fallback for an absent key, though it is evaluated either way.
    	String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
    	String method = "/gateway/" + HomeSysSettings.getGatewayId(context) + "/device/" + deviceId;
    	baseUrl += method;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(baseUrl);
		try {
			JSONObject bodyJSON = new JSONObject();
			JSONObject deviceSetStr = new JSONObject();
			// The three objects nest into
			// {"device_settings":{"alarmbridge_param":{"bdg_p1":..,"bdg_p2":..,"bdg_p3":..}}}.
			JSONObject alarmbridge_paramStr = new JSONObject();
			alarmbridge_paramStr.put("bdg_p1", bdgP1);
			alarmbridge_paramStr.put("bdg_p2", bdgP2);
			alarmbridge_paramStr.put("bdg_p3", bdgP3);
			deviceSetStr.put("alarmbridge_param", alarmbridge_paramStr);
			bodyJSON.put("device_settings", deviceSetStr);
			// Unlike the methods that take a base URL, the cookie is fetched inside the try here,
			// so a failure reading it reaches onFail.
			String cookies = HomeSysSettings.getSessionCookie(context);
			StringEntity entity = new StringEntity(bodyJSON.toString());
			httpPut.setEntity(entity);
			httpPut.addHeader("Cookie", cookies);
			HttpResponse response = httpClient.execute(httpPut);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			String errorDesc = resultJSONObject.getString("error_desc");
			if (errorDesc != null && !"".equals(errorDesc)) {
				callback.onFail(errorDesc);
			} else {
				callback.onSuccess(resultJSONObject);
			}
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
    /**
     * Same URL and flow as putBridgePulse, but sends mt_int1, mt_int2 and their names under
     * device_settings.multisensor_param.
     */
    public static void putSa202Status(Context context, String deviceId, String mtInt1,
    		String mtInt1Name, String mtInt2, String mtInt2Name, final HttpUtilCallback callback) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
    	String method = "/gateway/" + HomeSysSettings.getGatewayId(context) + "/device/" + deviceId;
    	baseUrl += method;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(baseUrl);
		try {
			JSONObject bodyJSON = new JSONObject();
			JSONObject deviceSetStr = new JSONObject();
			JSONObject multisensor_paramStr = new JSONObject();
			multisensor_paramStr.put("mt_int1", mtInt1);
			multisensor_paramStr.put("mt_int2", mtInt2);
			multisensor_paramStr.put("mt_int1_name", mtInt1Name);
			multisensor_paramStr.put("mt_int2_name", mtInt2Name);
			deviceSetStr.put("multisensor_param", multisensor_paramStr);
			bodyJSON.put("device_settings", deviceSetStr);
			String cookies = HomeSysSettings.getSessionCookie(context);
			// The body is escaped with escapeNonLatin1, so names holding characters beyond Latin-1
			// arrive as JSON escapes.
			StringEntity entity = new StringEntity(escapeNonLatin1(bodyJSON.toString()));
			httpPut.setEntity(entity);
			httpPut.addHeader("Cookie", cookies);
			HttpResponse response = httpClient.execute(httpPut);
			HttpEntity resultEntity = response.getEntity();
			String result = EntityUtils.toString(resultEntity);
			JSONObject resultJSONObject = new JSONObject(result);
			String errorDesc = resultJSONObject.getString("error_desc");
			if (errorDesc != null && !"".equals(errorDesc)) {
				callback.onFail(errorDesc);
			} else {
				callback.onSuccess(resultJSONObject);
			}
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    }
    
    /**
     * POSTs a gateway command to the gateway URL: command "X" becomes the body
     * {"gateway_command":{"X":"1"}}, the flag always being the string "1".
     */
    public static void postCommand(Context context, String command, final HttpUtilCallback callback) 
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
        String method = "/gateway/" + HomeSysSettings.getGatewayId(context);
        baseUrl += method;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        
        try {
            JSONObject cmdJSON = new JSONObject();
            JSONObject bodyJSON = new JSONObject();
            cmdJSON.put(command, "1");
            bodyJSON.put("gateway_command", cmdJSON);
            String cookies = HomeSysSettings.getSessionCookie(context);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            httpPost.addHeader("Cookie", cookies);
            // A bare DefaultHttpClient sends the library's default user agent, so the app's value
            // is set on the request here.
            httpPost.addHeader("User-Agent", NetworkUtils.getUserAgent(context));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * POSTs the fixed body {"param1":"test"} to gateway/{gatewayId}/device/{deviceId}/slat, using
     * the gateway id passed in rather than the stored one.
     */
    public static void doCurtainTest(Context context, String gatewayId, String deviceId, final HttpUtilCallback callback) 
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
        String method = "/gateway/" + gatewayId + "/device/" + deviceId + "/slat";
        baseUrl += method;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("param1", "test");
            String cookies = HomeSysSettings.getSessionCookie(context);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            httpPost.addHeader("Cookie", cookies);
            httpPost.addHeader("User-Agent", NetworkUtils.getUserAgent(context));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Logs in by device id: POSTs {"udid": udid} to didlogin without a cookie and decides the
     * outcome by the numeric error_id instead of error_desc.
     */
    public static void UDIDLogin(Context context, String udid, final HttpUtilCallback callback) 
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
        String method = "/didlogin";
        baseUrl += method;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("udid", udid);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            httpPost.addHeader("User-Agent", NetworkUtils.getUserAgent(context));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            // getInt throws if error_id is missing or not numeric, and getString below throws if
            // error_desc is missing, so either gap sends even an otherwise successful reply to
            // onFail.
            Integer error_id = resultJSONObject.getInt("error_id");
            String errorDesc = resultJSONObject.getString("error_desc");
            // Both 0 and 1 count as success; the boxed Integer is unboxed for each comparison.
            if ( error_id == 0 || error_id == 1)
            {
                callback.onSuccess(resultJSONObject);
            }
            else
            {
            	// Error 101 is reported by its id instead of its description
            	if (error_id == 101)
            	{
            		// For id 101 the callback receives the string "101" instead of the
            		// description; any other id yields error_desc.
            		callback.onFail(String.valueOf(error_id));
            	}
            	else
            	{
            		 callback.onFail(errorDesc);
            	}
            	
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * POSTs param1 and param2 to gateway/{gatewayId}/device/{deviceId}/level with the cookie and
     * app user agent; the reply is judged by error_desc.
     */
    public static void doCurtainControll(Context context, String gatewayId, String deviceId, String param1, String param2, final HttpUtilCallback callback) 
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString("base_uri", HomeSysSettings.getBaseUri(context));
        String method = "/gateway/" + gatewayId + "/device/" + deviceId + "/level";
        baseUrl += method;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("param1", param1);
            bodyJSON.put("param2", param2);
            String cookies = HomeSysSettings.getSessionCookie(context);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            httpPost.addHeader("Cookie", cookies);
            httpPost.addHeader("User-Agent", NetworkUtils.getUserAgent(context));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * POSTs to baseUrl exactly as given, with no path appended, sending action, udid,
     * device_token, app_version and a fixed device_type of "2".
     */
    public static void Request_Bind_Code(Context context, String baseUrl, String action, String udid, String app_version, String deviceToken, final HttpUtilCallback callback) 
    {
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("action", action);
            bodyJSON.put("udid", udid);
            bodyJSON.put("device_token", deviceToken);
            bodyJSON.put("device_type", "2");
            bodyJSON.put("app_version", app_version);  
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Same body as Request_Bind_Code plus bind_code, but success is decided by the http_code field
     * inside the JSON reply, not by the transport status.
     */
    public static void Submit_Bind_Code(Context context, String baseUrl, String action, String udid, String app_version, String deviceToken, String bind_code, final HttpUtilCallback callback) 
    {
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        Log.d("Submit_Bind_Code", "");
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("action", action);
            bodyJSON.put("udid", udid);
            bodyJSON.put("device_token", deviceToken);
            bodyJSON.put("device_type", "2");
            bodyJSON.put("app_version", app_version);
            bodyJSON.put("bind_code", bind_code);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            // A reply lacking http_code throws here and reaches onFail; error_desc is read only
            // when http_code is not 200, so a successful reply need not contain it.
            int http_code = resultJSONObject.getInt("http_code");
            if (http_code != 200) {
                callback.onFail(resultJSONObject.getString("error_desc"));
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * POSTs action, bind_code and udid to baseUrl as given and judges the reply by error_desc.
     */
    public static void Web_Login(Context context, String baseUrl, String action, String bindcode, String udid, final HttpUtilCallback callback)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("action", action);
            bodyJSON.put("bind_code", bindcode);
            bodyJSON.put("udid", udid);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * GETs baseUrl with the cookie and 10000 ms connect and read timeouts, passing any JSON object
     * reply to onSuccess without checking error fields.
     */
    public static void Get_Subuser_Logs(Context context, String baseUrl, final HttpUtilCallback callback)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        Integer timeoutConnection = 10000;
        // HttpConnectionParams.setConnectionTimeout sets the same CONNECTION_TIMEOUT parameter
        // that checkGateway sets directly.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. 
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutConnection);  
        HttpGet httpGet = new HttpGet(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpGet.addHeader("Cookie", cookies);
        try {
            
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            // A reply that is a JSON array rather than an object fails to parse above and goes to
            // onFail instead.
            callback.onSuccess(resultJSONObject);
            
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Registers a sub-user by POSTing udid, device_token, app_version and a caller-chosen
     * device_type to baseUrl as given; the reply is judged by error_desc.
     */
    public static void Reg_Subuser(Context context, String baseUrl, String udid, String device_token, String app_version, String device_type, final HttpUtilCallback callback) 
    {
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("udid", udid);
            bodyJSON.put("device_token", device_token);
            bodyJSON.put("app_version", app_version);
            bodyJSON.put("device_type", device_type);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
             JSONObject resultJSONObject = new JSONObject(result);
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorDesc != null && !"".equals(errorDesc)) {
                callback.onFail(errorDesc);
            } else {
                callback.onSuccess(resultJSONObject);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Same request and reply handling as Get_Subuser_Logs, against the URL the caller supplies.
     */
    public static void Get_Subuser(Context context, String baseUrl, final HttpUtilCallback callback) 
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        Integer timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. 
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutConnection);  
        HttpGet httpGet = new HttpGet(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpGet.addHeader("Cookie", cookies);
        try {
            
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            callback.onSuccess(resultJSONObject);
            
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * POSTs an action for the sub-user identified by udid; is_active is added only when action is
     * "updsubuser", so other actions send just action and udid.
     */
    public static void Manage_Subuser(Context context, String baseUrl, String action, String isActive, String udid, final HttpUtilCallback callback) 
    {
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("action", action);
            // A null action throws here, inside the try, and is reported through onFail; the
            // comparison is case-sensitive.
            if (action.equals("updsubuser")) 
            {
                bodyJSON.put("is_active", isActive);
            }
            bodyJSON.put("udid", udid);
            StringEntity entity = new StringEntity(bodyJSON.toString());
            
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            Log.d("Manage_Subuser json ", "" + bodyJSON);
            // Android's getString coerces a numeric error_id to text, so a reply carrying 0 or "0"
            // both compare equal below.
            String errorId = resultJSONObject.getString("error_id");
            String errorDesc = resultJSONObject.getString("error_desc");
            // Success needs both error_id "0" and an error_desc containing "success"
            // (case-sensitive); error_id "0" with error_desc "ok" still goes to onFail.
            if (errorId.equals("0") && errorDesc.contains("success")) {
                callback.onSuccess(resultJSONObject);
            } else {                
                callback.onFail(errorDesc);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * POSTs action, nick_name and suid with the body escaped by escapeNonLatin1, and applies the
     * same two-part success test as Manage_Subuser.
     */
    public static void ManageNickName_Subuser(Context context, String baseUrl, String action, String nickName, String suid, final HttpUtilCallback callback) 
    {
        
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpPost.addHeader("Cookie", cookies);
        
        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("action", action);
            bodyJSON.put("nick_name", nickName);
            bodyJSON.put("suid", suid);
            StringEntity entity = new StringEntity(escapeNonLatin1(bodyJSON.toString()));
            
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resultEntity = response.getEntity();
            String result = EntityUtils.toString(resultEntity);
            JSONObject resultJSONObject = new JSONObject(result);
            Log.d("edit_nick_name json ", "" + bodyJSON);
            String errorId = resultJSONObject.getString("error_id");
            String errorDesc = resultJSONObject.getString("error_desc");
            if (errorId.equals("0") && errorDesc.contains("success")) {
                callback.onSuccess(resultJSONObject);
            } else {                
                callback.onFail(errorDesc);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * GETs baseUrl with the cookie and 10000 ms timeouts; any JSON object reply goes to onSuccess,
     * so the caller extracts the needed field itself.
     */
    public static void Get_Getway_UDID(Context context, String baseUrl, final HttpUtilCallback callback)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        Integer timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. 
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutConnection);  
        HttpGet httpGet = new HttpGet(baseUrl);
        String cookies = HomeSysSettings.getSessionCookie(context);
        httpGet.addHeader("Cookie", cookies);
        try
        {
        	
        	HttpResponse response = httpClient.execute(httpGet);
        	HttpEntity resultEntity = response.getEntity();
        	String result = EntityUtils.toString(resultEntity);
        	JSONObject resultJSONObject = new JSONObject(result);
            callback.onSuccess(resultJSONObject);
            
		} catch (Exception e) 
        {
            callback.onFail(e.getMessage());
		} finally
        {
            httpClient.getConnectionManager().shutdown();
		}
        
    }
}
