package com.talsavan.connectmodel;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
