package com.androidnetworking;
import com.androidnetworking.common.ANRequest;
public class AndroidNetworking {
  public static void initialize(android.content.Context c, okhttp3.OkHttpClient k) {}
  public static void enableLogging() {}
  public static void setConnectionQualityChangeListener(com.androidnetworking.interfaces.ConnectionQualityChangeListener l) {}
  public static ANRequest.GetRequestBuilder get(String url) { return null; }
  public static ANRequest.PostRequestBuilder post(String url) { return null; }
}
