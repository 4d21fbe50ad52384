/*
 * Checked exception carrying a notification message. Its constructors mirror Exception's, plus one
 * that joins a tag and a message into one text, such as tag:Net message:timeout.
 */
package de.tordenex.androidhd.exception;

/**
 * Custom Exception for BugSense notifications<br>
 */
public class BugSenseNotification extends Exception
{

    private static final long serialVersionUID = 4234324324324L;

    public BugSenseNotification() {
        super();
    }

    public BugSenseNotification(String tag, String message) {
        super("tag:" + tag + " message:" + message);
    }

    public BugSenseNotification(String strMessage) {
        super(strMessage);
    }

    public BugSenseNotification(Throwable throwable) {
        super(throwable);
    }

    public BugSenseNotification(String strMessage, Throwable throwable) {
        super(strMessage, throwable);
    }
}
