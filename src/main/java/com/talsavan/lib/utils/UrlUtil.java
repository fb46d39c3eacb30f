package com.talsavan.lib.utils;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Opens device URLs over HTTP GET. The URLs may carry "user:password@" before the host (see
 * NodeSite), which is sent as HTTP credentials. Every method returns null when the URL cannot be
 * opened or does not answer 200, so callers check for null instead of catching.
 */
public class UrlUtil {

	private static final String TAG = "UrlUtil";

	/**
	 * Opens the URL with a new client and returns the body stream, or null.
	 */
	public static InputStream getInputStream(String urlString) {
		final DefaultHttpClient client = new DefaultHttpClient();
		InputStream in = getInputStream(client, urlString);
		if (in == null) {
			client.getConnectionManager().shutdown();
			return null;
		}
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		};
	}

	/**
	 * Opens the URL with the given client (the caller shuts its connection manager down to end
	 * the stream) and returns the body stream, or null.
	 */
	public static InputStream getInputStream(AbstractHttpClient client, String urlString) {
		HttpEntity entity = open(client, urlString);
		if (entity == null)
			return null;
		try {
			return entity.getContent();
		} catch (IOException e) {
			LogUtil.e(TAG, "getInputStream " + withoutUserInfo(urlString), e);
			return null;
		}
	}

	/**
	 * Reads the whole body of the URL as UTF-8 text, or returns null.
	 */
	public static String getString(String urlString) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = open(client, urlString);
			if (entity == null)
				return null;
			InputStream in = entity.getContent();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "getString " + withoutUserInfo(urlString), e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends the GET; returns the entity of a 200 answer, else null.
	 */
	private static HttpEntity open(AbstractHttpClient client, String urlString) {
		if (urlString == null)
			return null;
		try {
			URL url = new URL(urlString);
			String userInfo = url.getUserInfo();
			if (userInfo != null) {
				String[] parts = userInfo.split(":", 2);
				client.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1),
						new UsernamePasswordCredentials(Uri.decode(parts[0]), parts.length > 1 ? Uri.decode(parts[1]) : ""));
			}
			// The user info travels as credentials, not in the request line
			String plainUrl = url.getProtocol() + "://" + url.getHost()
					+ (url.getPort() != -1 ? ":" + url.getPort() : "") + url.getFile();
			HttpResponse response = client.execute(new HttpGet(plainUrl));
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				LogUtil.e(TAG, "HTTP " + status + " from " + plainUrl);
				HttpEntity entity = response.getEntity();
				if (entity != null)
					entity.consumeContent();
				return null;
			}
			return response.getEntity();
		} catch (MalformedURLException e) {
			LogUtil.e(TAG, "Bad URL " + withoutUserInfo(urlString));
		} catch (IOException e) {
			LogUtil.e(TAG, "Cannot open " + withoutUserInfo(urlString), e);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "Cannot open " + withoutUserInfo(urlString), e);
		}
		return null;
	}

	/**
	 * Returns the URL text without any "user:password@" part, for logging.
	 */
	public static String withoutUserInfo(String urlString) {
		return urlString.replaceFirst("//[^/]*@", "//");
	}
}
