package com.talsavan.lib.utils;

/**
 * HTTP runtime exception. Holds the status code of the failed request.
 * Allows users to check for 401 Unauthorized http error.
 *
 */
public class HttpRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final int STATUS_CODE_401 = 401;
	/**
	 * Holds the status code as passed in; no message or cause is set.
	 */
	private int mStatusCode;
	
	/**
	 * Construct a new HttpRuntimeException
	 * @param statusCode returned by the request
	 */
	public HttpRuntimeException(int statusCode) {
		this.mStatusCode = statusCode;
	}
	
	/**
	 * Checks for the 401 Unauthorized http error.
	 * @return true if the exception is caused by the 401 Unauthorized http error
	 */
	public boolean is401Unauthorized() {
		// Only an exact 401 matches; every other code, including other 4xx codes, returns false.
		return mStatusCode == STATUS_CODE_401;
	}
	
}
