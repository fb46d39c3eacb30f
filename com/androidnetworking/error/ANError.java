package com.androidnetworking.error;
public class ANError extends Exception { public int getErrorCode(){return 0;} public String getErrorBody(){return null;} public String getErrorDetail(){return null;} }
