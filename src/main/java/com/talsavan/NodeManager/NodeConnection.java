/*
 * Performs HTTP GETs against a node through one Apache DefaultHttpClient and turns the responses
 * into key tables, text, bitmaps, event records or raw streams. Every public fetch goes through
 * connect, which moves credentials from the URL's user info into the client's credentials provider
 * and turns transport errors into Exceptions carrying the EXCEPTION_ constants as messages.
 * Callers such as NodeController compare getMessage() against those constants. Each fetch reads
 * the body on 200 and throws BAD_AUTH on 401; how 404 is handled differs from method to method.
 */
package com.talsavan.NodeManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.talsavan.PlaybackManager.NVREventLog;
import com.talsavan.lib.utils.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NodeConnection {

	private static final String TAG = "NodeConnection";
	// Socket timeout in milliseconds
	private static final int DEFAULT_SOCKET_TIMEOUT = 15 * 1000;
	// Connection timeout in milliseconds
	private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
	// Exception Strings
	public final static String EXCEPTION_CONNECTION_FAIL = "ExceptionConnectionFail";
	public final static String EXCEPTION_CONNECTION_TIMEOUT = "ExceptionConnectionTimeOut";
	public final static String EXCEPTION_CONNECTION_BAD_AUTH = "ExceptionConnectionBadAuth";
	public final static String EXCEPTION_CONNECTION_NOT_FOUND = "ExceptionConnectionNotFound";
	public final static String EXCEPTION_CONNECTION_IMAGE_DECODE_ERROR = "ExceptionConnectionImageDecodeError";

	/**
	 * Shared by every request. Its credentials provider is replaced only when a URL carries user
	 * info, so earlier credentials stay in force for later URLs that have none.
	 */
	private AbstractHttpClient m_Connection;

	/**
	 * The one value serves as both the connect timeout and the read timeout, in milliseconds.
	 */
	public NodeConnection(int connectionTimeOut) {
		BasicHttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, connectionTimeOut);
		HttpConnectionParams.setSoTimeout(mHttpParams, connectionTimeOut);
		m_Connection = new DefaultHttpClient(mHttpParams);
	}

	/**
	 * Returns null when the URL has no user info, and connect then keeps the provider the client
	 * already has. Only the first two ':'-separated parts are used, each percent-decoded:
	 * "admin:pa%3Ass" gives user admin and password pa:ss. User info with no colon gives an empty
	 * password.
	 */
	private CredentialsProvider getCredentialsFromUrl(URL url) {
		if (url.getUserInfo() == null) {
			return null;
		}

		String[] tempUserInfo = url.getUserInfo().split(":");
		// The URL carries the account and password percent-encoded
		String tmpUserName = Uri.decode(tempUserInfo[0]);
		String tmpPassword = tempUserInfo.length > 1 ? Uri.decode(tempUserInfo[1]) : null;
		tmpUserName = tmpUserName == null ? "" : tmpUserName;
		tmpPassword = tmpPassword == null ? "" : tmpPassword;
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(tmpUserName,
				tmpPassword);
		// Any host and port -1, so the credentials answer a challenge from whatever server the
		// next request reaches.
		AuthScope localAuthScope = new AuthScope(AuthScope.ANY_HOST, -1);

		CredentialsProvider mCredProvider = new BasicCredentialsProvider();
		mCredProvider.setCredentials(localAuthScope, credentials);

		return mCredProvider;
	}

	/**
	 * Returns the response without checking its status; each caller does that. A malformed URL
	 * becomes FAIL, and a NullPointerException while building credentials becomes BAD_AUTH.
	 */
	private HttpResponse connect(String urlString) throws Exception {
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}

		try {
			CredentialsProvider mCredProvider = getCredentialsFromUrl(url);
			if (mCredProvider != null) {
				m_Connection.setCredentialsProvider(mCredProvider);
			}
		} catch (NullPointerException e) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		}

		// Rebuild the URL without the user info; credentials go through the provider
		String newUrlString = url.getProtocol() + "://" + url.getHost()
				+ (url.getPort() != -1 ? ":" + url.getPort() : "") + url.getFile();

		HttpGet httpGet = new HttpGet(newUrlString);
		HttpResponse httpResponse = null;

		// SocketException and both timeout types map to TIMEOUT, which setNodeModeByErrorMessage
		// treats as offline. Bad arguments, protocol errors and any other IOException map to FAIL.
		// The IOException catch must stay last because the other I/O exceptions caught here are
		// its subclasses.
		try {
			httpResponse = m_Connection.execute(httpGet);
		} catch (SocketException e) {
			Log.e(TAG, "SocketException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_TIMEOUT);
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "ConnectTimeoutException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_TIMEOUT);
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_TIMEOUT);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		} catch (IOException e) {
			Log.e(TAG, "UnknownException in Building Connection");
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
		return httpResponse;
	}

	/**
	 * Splits each line on "<br>" into key=value entries. An entry with no value maps to an empty
	 * string, one with more than one '=' is logged and dropped, and later keys overwrite earlier
	 * ones: "a=1<br>b<br>c=d=e" gives {a=1, b=""}. A 404 returns an empty table instead of
	 * throwing.
	 */
	public Hashtable<String, String> openXmlUrl(String urlString) throws Exception {
		Hashtable<String, String> hashAttr = new Hashtable<String, String>();
 
		Log.v(TAG, "openXmlUrl " + urlString);

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();

			BufferedReader in = new BufferedReader(new InputStreamReader(inStream), 128);
			String line = "";
			while ((line = in.readLine()) != null) {
				for (String tempItem : line.split("<br>")) {
					String[] oneAttr = tempItem.split("=");
					if (oneAttr.length == 2) {
						hashAttr.put(oneAttr[0], oneAttr[1]);
					} else if (oneAttr.length == 1) {
						hashAttr.put(oneAttr[0], "");
					} else {
						Log.e(TAG, "Error Decoding " + tempItem);
					}
				}
			}

			// Drain whatever is left of the response content
			while (inStream.read() != -1) {
				// do nothing
			}

			return hashAttr;
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else if (connectionStatus == 404) {
			Log.d(TAG, "HttpStatus = " + connectionStatus);
			return hashAttr;
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * sampleSize becomes BitmapFactory's inSampleSize, so 2 decodes at half width and half height.
	 * The body is drained and closed before a failed decode is reported as IMAGE_DECODE_ERROR. Any
	 * status other than 200 or 401, 404 included, throws FAIL.
	 */
	public android.graphics.Bitmap openImageUrl(String urlString, int sampleSize) throws Exception {
		android.graphics.Bitmap bitmap = null;
		Log.v(TAG, "openImageUrl " + urlString + " sampleSize " + Integer.toString(sampleSize));

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeStream(inStream, null, options);

			// Drain whatever is left of the response content
			while (inStream.read() != -1) {
				// do nothing
			}
			consume(entity);
			if (bitmap == null) {
				throw new Exception(EXCEPTION_CONNECTION_IMAGE_DECODE_ERROR);
			} else {
				return bitmap;
			}
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * Ensures that an {@link HttpEntity} is fully consumed and the content
	 * stream, if exists, is closed.
	 * 
	 * @param entity
	 *            The entity to consume.
	 * 
	 * @throws IOException
	 *             if an error occurs reading the input stream
	 */
	public static void consume(final HttpEntity entity) throws IOException {
		if (entity == null) {
			return;
		}
		if (entity.isStreaming()) {
			InputStream instream = entity.getContent();
			if (instream != null) {
				instream.close();
			}
		}
	}

	/**
	 * Full-size decode, with sample size 1.
	 */
	public android.graphics.Bitmap openImageUrl(String urlString) throws Exception {
		return openImageUrl(urlString, 1);
	}

	/**
	 * Makes two requests to the same URL. The first reads only the dimensions; the second decodes
	 * with the smallest power-of-two sample size that brings both sides within constraintSize. A
	 * constraintSize of 0 or less keeps the sample size at 1. If either dimension is not positive,
	 * the method returns null without the second request.
	 */
	public android.graphics.Bitmap openImageUrlWithConstraint(String urlString, int constraintSize) throws Exception {
		android.graphics.Bitmap bitmap;

		int imageSize[] = openImageUrlForParameter(urlString);
		if (imageSize[0] > 0 && imageSize[1] > 0) {
			int width = imageSize[0];
			int height = imageSize[1];
			int sampleSize = 1;
			// With integer division and constraint 200, a 1280x720 image steps 1, 2, 4, 8 and
			// stops at 8, since 1280/8 = 160 and 720/8 = 90.
			while (constraintSize > 0
					&& (width / sampleSize > constraintSize || height / sampleSize > constraintSize)) {
				sampleSize *= 2;
			}
			bitmap = openImageUrl(urlString, sampleSize);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Returns {width, height}. BitmapFactory reports -1 when the body is not a decodable image,
	 * and openImageUrlWithConstraint treats any non-positive value as failure.
	 */
	public int[] openImageUrlForParameter(String urlString) throws Exception {
		int[] additionalData = new int[2];
		Log.v(TAG, "openImageUrlForParameter " + urlString);

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();

			// Decode only the bounds to get the image width and height
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inStream, null, options);
			additionalData[0] = options.outWidth;
			additionalData[1] = options.outHeight;
			// Reading to the end of the body releases the response's hold on the client's
			// connection before consume closes the stream.
			while (inStream.read() != -1) {
				// do nothing
			}
			consume(entity);
			return additionalData;
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * Sends a request and reads and discards its body. Success is signalled only by the absence of
	 * an exception, and a 404 throws FAIL here.
	 */
	public void openUrl(String urlString) throws Exception {

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();
		Log.v(TAG, "openUrl " + urlString + " connectionStatus : " + connectionStatus);

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();

			while (inStream.read() != -1) {
				// do nothing
			}
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * readLine drops line breaks, so a body "a=1\nb=2" comes back as "a=1b=2". Unlike the other
	 * fetches, a 404 throws NOT_FOUND, which connectPushVideo maps to "PushNull".
	 */
	public String getTextFromURL(String urlString) throws Exception {
		Log.d(TAG, "getTextFromURL " + urlString);

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();
			String result = getStringFromInputStream(inStream);
			if (result == null) {
				throw new Exception(EXCEPTION_CONNECTION_FAIL);
			}
			while (inStream.read() != -1) {
				// do nothing
			}
			consume(entity);
			return result;
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else if (connectionStatus == 404) {
			throw new Exception(EXCEPTION_CONNECTION_NOT_FOUND);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * A parse failure, signalled by a null list, is reported as FAIL, as is any status other than
	 * 200 or 401.
	 */
	public ArrayList<NVREventLog> getDvrLogFromURL(String urlString) throws Exception {
		Log.d(TAG, "getDvrLogFromURL " + urlString);

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();
			ArrayList<NVREventLog> result = getDvrLogFormInputStream(inStream);
			if (result == null) {
				throw new Exception(EXCEPTION_CONNECTION_FAIL);
			}
			while (inStream.read() != -1) {
				// do nothing
			}
			return result;
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * On 200 the open content stream is handed back without being drained or closed. The caller
	 * owns it and should read it to the end and close it, since until then the response holds the
	 * client's connection.
	 */
	public InputStream getInputStreamFromUrl(String urlString) throws Exception {
		Log.d(TAG, "getInputStreamFromUrl " + urlString);

		HttpResponse response = connect(urlString);
		final int connectionStatus = response.getStatusLine().getStatusCode();

		if (connectionStatus == 200) {
			// The caller reads the content stream
			org.apache.http.HttpEntity entity = response.getEntity();
			return entity.getContent();
		} else if (connectionStatus == 401) {
			throw new Exception(EXCEPTION_CONNECTION_BAD_AUTH);
		} else {
			Log.e(TAG, "Build Connection Error: " + Integer.toString(connectionStatus));
			throw new Exception(EXCEPTION_CONNECTION_FAIL);
		}
	}

	/**
	 * The charset comes from the device language: Big5 when the default locale's language is "zh",
	 * UTF-8 otherwise. Lines are appended with nothing between them. Any IOException, including an
	 * unsupported charset, yields null, which getTextFromURL turns into FAIL.
	 */
	private String getStringFromInputStream(InputStream inputStream) {
		StringBuilder total = new StringBuilder();
		BufferedReader r;
		String line;
		String language = Locale.getDefault().getLanguage();
		try {
			if (language.equals("zh"))
				r = new BufferedReader(new InputStreamReader(inputStream, "Big5"));
			else
				r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return total.toString();
	}

	/**
	 * Skips the 28-byte header and reads fixed-size event records.
	 * Only records with a positive time are kept.
	 */
	private ArrayList<NVREventLog> getDvrLogFormInputStream(InputStream inStream) {
		ArrayList<NVREventLog> logArray = new ArrayList<NVREventLog>();
		try {

			StreamUtil.skipStream(inStream, 28);
			Log.d(TAG, "EventType = " + NVRController.Event_N1_CGI);

			byte[] bEventLog;
			// The record size follows the static flag: 10 bytes while Event_N1_CGI is true, and 6
			// once NVRController.getPlayBack has set it to false.
			if (NVRController.Event_N1_CGI == true) {
				bEventLog = new byte[10];
			} else {
				bEventLog = new byte[6];
			}
			// The same buffer array is refilled for every record, and the loop ends when
			// readStream returns false.
			while (StreamUtil.readStream(inStream, bEventLog, bEventLog.length)) {
				NVREventLog m_EventLog = new NVREventLog(bEventLog);
				if (m_EventLog.getTime() > 0) {
					logArray.add(m_EventLog);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return logArray;
	}

}
