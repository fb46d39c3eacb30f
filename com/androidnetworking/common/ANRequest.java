package com.androidnetworking.common;
public class ANRequest {
  public ANResponse executeForString() { return null; }
  public static class GetRequestBuilder { public GetRequestBuilder addQueryParameter(String k, String v) { return this; } public ANRequest build() { return null; } }
  public static class PostRequestBuilder { public PostRequestBuilder addBodyParameter(String k, String v) { return this; } public ANRequest build() { return null; } }
}
