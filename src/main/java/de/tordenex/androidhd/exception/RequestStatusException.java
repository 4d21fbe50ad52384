/*
 * Checked exception for a failed request status. The two-string constructor builds one text from a
 * tag and a message, so ("Api", "404") yields tag:Api message:404; the others forward to
 * Exception.
 */
package de.tordenex.androidhd.exception;

/**
 * Custom Exception for request status errors<br>
 */
public class RequestStatusException extends Exception
{

    private static final long serialVersionUID = 4234324324324L;

    public RequestStatusException() {
        super();
    }

    public RequestStatusException(String tag, String message) {
        super("tag:" + tag + " message:" + message);
    }

    public RequestStatusException(String strMessage) {
        super(strMessage);
    }

    public RequestStatusException(Throwable throwable) {
        super(throwable);
    }

    public RequestStatusException(String strMessage, Throwable throwable) {
        super(strMessage, throwable);
    }
}
