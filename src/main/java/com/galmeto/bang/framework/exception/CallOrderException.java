/*
 * Unchecked exception whose message names a method that must run first and the class, given by
 * name or through getSimpleName.
 */
package com.galmeto.bang.framework.exception;

public class CallOrderException extends RuntimeException {

	public CallOrderException(){}
	
	public CallOrderException(String mustFirstMethodName,String currentClassName) {
		super("Must first call " + mustFirstMethodName + " in " + currentClassName);
	}
	
	public CallOrderException(String mustFirstMethodName,Class clazz) {
		this(mustFirstMethodName,clazz.getSimpleName());
	}
}
