/*
 * Checked exception signalling that no data exists; every constructor just delegates to Exception,
 * so the type itself is what callers catch.
 */
package de.tordenex.androidhd.exception;

/**
 * Custom Exception for when no data exist<br>
 */
public class NoDataException extends Exception
{

	private static final long serialVersionUID = 1L;

	public NoDataException() {
		super();
	}

	public NoDataException(String strMessage) {
		super(strMessage);
	}

	public NoDataException(Throwable throwable) {
		super(throwable);
	}

	public NoDataException(String strMessage, Throwable throwable) {
		super(strMessage, throwable);
	}
}
