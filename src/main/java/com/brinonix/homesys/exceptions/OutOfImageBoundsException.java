/*
 * Declares a checked exception that adds no fields or behaviour of its own beyond what Exception
 * provides.
 */
package com.brinonix.homesys.exceptions;

public class OutOfImageBoundsException extends Exception{

	
	private static final long serialVersionUID = 5662146549197603146L;
}
