/*
 * Checked exception that only forwards its message and cause to Exception; it adds no fields or
 * behavior, so callers tell it apart by type alone.
 */
package de.tordenex.androidhd.exception;

/**
 * Custom Exception<br>
 */
public class IllegalOperationException extends Exception
{

	private static final long serialVersionUID = 1L;

	public IllegalOperationException() {
		super();
	}

	public IllegalOperationException(String strMessage) {
		super(strMessage);
	}

	public IllegalOperationException(Throwable throwable) {
		super(throwable);
	}

	public IllegalOperationException(String strMessage, Throwable throwable) {
		super(strMessage, throwable);
	}
}
