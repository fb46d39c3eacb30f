package com.androidnetworking.interfaces;
public interface ConnectionQualityChangeListener { void onChange(com.androidnetworking.common.ConnectionQuality q, int b); }
