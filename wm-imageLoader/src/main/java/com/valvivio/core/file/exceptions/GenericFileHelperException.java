package com.valvivio.core.file.exceptions;

/**
 * A file could not be fetched.
 */
public class GenericFileHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public GenericFileHelperException(String message, Throwable cause) {
		super(message, cause);
	}
}
