/*
 * Posts a remote log record as JSON from a background thread. The first list argument carries at
 * least twelve strings: index 1 is the base URL, and indices 0 to 11 go in order into a SendData
 * object that builds the request body. The response is only logged, and the task result is always
 * an empty string.
 */
package com.brinonix.homesys.view;

import android.os.AsyncTask;
import android.util.Log;

import com.brinonix.homesys.view.adapters.SendData;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SendLogToServer extends AsyncTask<ArrayList<String>, Void, String> {
	String TAG = SendLogToServer.class.getSimpleName();
	@Override
	protected String doInBackground(ArrayList<String>... params) {
		StringBuilder sb = new StringBuilder();
		
		HttpClient httpClient = new DefaultHttpClient();
		// The target is the base URL from index 1 plus "/test/remote_log.php"; a list shorter than
		// twelve entries throws IndexOutOfBoundsException in the get calls below.
		HttpPost httpPost = new HttpPost(params[0].get(1) + "/test/remote_log.php");
		
		Log.e(TAG, "SendURL : " + params[0].get(1) + "/test/remote_log.php");

		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("Content-Type", "application/json");
		
		Log.e(TAG, "String[] : " + params[0].get(0) + params[0].get(1) + params[0].get(2) + params[0].get(3) + params[0].get(4) + params[0].get(5) + params[0].get(6) + params[0].get(7) + params[0].get(8) + params[0].get(9) + params[0].get(10) + params[0].get(11));
		
		SendData sd = new SendData(params[0].get(0), params[0].get(1), params[0].get(2), params[0].get(3), params[0].get(4), params[0].get(5), params[0].get(6), params[0].get(7), params[0].get(8), params[0].get(9), params[0].get(10), params[0].get(11));

		// Protocol and I/O failures are caught and printed, so the task still completes and
		// returns its result.
		try {
			httpPost.setEntity(new StringEntity(sd.getJsonArray()));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String entityResp = EntityUtils.toString(httpResponse.getEntity());
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// A 200 logs the response body; any other status logs only a fixed failure message.
			if (statusCode == 200) {
				Log.e(TAG, entityResp);
			} else {
				Log.e(TAG, "Failed JSON object");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down whether the post succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		
		return sb.toString();
	}
}
