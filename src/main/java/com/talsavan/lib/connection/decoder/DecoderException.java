/*
 * Decoder failures record the reporting class, a Type, and an optional numeric code or cause
 * message. toString chooses the most specific of these.
 */
package com.talsavan.lib.connection.decoder;

/**
 * Exception of Decoder
 */
public class DecoderException extends Exception 
{
	public static enum Type
	{
		UNEXPECTED_END_OF_STREAM,
		READ_HEADER_FAILED,
		FAIL_TO_READ_BOUNDARY,
		UNKNOWN_EXCEPTION,
		UNKNOWN
	}
	
	/**
	 * Indexed by Type.ordinal(), so this array must list messages in the same order as the enum
	 * and have one entry for every constant.
	 */
	private static final String [] errors = 
		{
			"Unexpected end of stream",
			"Read header failed",
			"Failed to read boundary",
			"Unknown exception",
			"Unknown error"
		};
	
	private String whereHappened;
	private Type errorType;
	private String errorMessage = "";
	private int errorCode = -1;
	
	private static final long serialVersionUID = 3180766323883037445L;

	public DecoderException()
	{
		
	}
	
	public DecoderException(Type type, int code, Class<?> clazz)
	{
		super(errors[type.ordinal()]);
		errorType = type;
		errorCode = code;
		whereHappened = clazz.toString();
	}
	
	public DecoderException(Type type, Class<?> clazz)
	{
		super(errors[type.ordinal()]);
		errorType = type;
		whereHappened = clazz.toString();
	}
	
	public DecoderException(Type type, Throwable cause, Class<?> clazz)
	{
		super(errors[type.ordinal()], cause);
		errorType = type;
		whereHappened = clazz.toString();
	}
	public DecoderException(Throwable cause, Class<?> clazz) {
		super(cause);
		// A null cause message is stored as empty, so toString falls through to the next case.
		errorMessage = cause.getMessage() != null ? cause.getMessage() : "";
		errorType = Type.UNKNOWN_EXCEPTION;
		whereHappened = clazz.toString();
	}
	@Override
	public String toString()
	{
		// Priority is message, then a code above zero (the default is -1), then class plus type
		// text; for example, code 5 gives "<class>: (Code)5".
		if(errorMessage.length() > 0)
			return whereHappened + ": " + errorMessage;
		else if(errorCode > 0)
			return whereHappened + ": " + "(Code)" + Integer.toString(errorCode);
		else if(whereHappened != null)
			return whereHappened + ": " + errors[errorType.ordinal()];
		else 
			return errors[errorType.ordinal()];
	}
}
