package de.tordenex.androidhd.misc;

import android.app.Activity;
import android.os.Message;

/**
 *  PauseHandler that overrides the processMessage to not interact with the Activity
 *
 */
public class DialogFragmentPauseHandler extends PauseHandler {
	/**
	 * Stays null until setActivity is called.
	 */
	protected Activity activity;
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Store all messages while the activity is paused.
	 * As the processMessage does nothing whatever will be stored
	 * 
	 * @param message the message to be stored
	 * @return true to store the message
	 */ 
    @Override
    protected final boolean storeMessage(Message message) {
    	// Returning true queues every message that arrives while paused.
    	return true;
    }
    
    /**
     * Processes a message; does nothing.
     * 
     * @param message message to be processed
     */
    @Override
    protected final void processMessage(Message message) {
    	// Returns without acting whether or not an activity is set.
    	if (activity == null)
    		return;
    }

}
