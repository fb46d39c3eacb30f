package com.androidnetworking.common;
public enum ConnectionQuality { UNKNOWN }
