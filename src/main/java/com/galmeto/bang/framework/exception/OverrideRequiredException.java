package com.galmeto.bang.framework.exception;

/**
 * a exception be thrown when the abstract method or callback method not
 * override
 * 
 */
public class OverrideRequiredException extends RuntimeException {

	/**
	 * Leaves the message null.
	 */
	public OverrideRequiredException() {
	}

	/**
	 * the exception which be thrown when the abstract method dismiss the
	 * override.
	 */
	public OverrideRequiredException(String overrideMethod,
			String currentClass) {
		super("Must override " + overrideMethod + " in " + currentClass);
	}

	/**
	 * the exception which be thrown when the abstract method dismiss the
	 * override.
	 */
	public OverrideRequiredException(String overrideMethod, Class sender) {
		// Message uses the simple class name, e.g. "Must override onLoad in MyFragment"; a null
		// sender throws NullPointerException here.
		this(overrideMethod, sender.getSimpleName());
	}
}
