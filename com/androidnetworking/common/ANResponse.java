package com.androidnetworking.common;
public class ANResponse<T> { public boolean isSuccess(){return false;} public T getResult(){return null;} public com.androidnetworking.error.ANError getError(){return null;} }
