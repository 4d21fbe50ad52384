/*
 * A Handler that holds messages back while paused: handleMessage asks storeMessage whether to
 * buffer a copy, and drops the message if not. resume re-sends the buffered copies in arrival
 * order through sendMessage, so they come back through handleMessage to processMessage.
 */
package de.tordenex.androidhd.misc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Handler that, while paused, keeps the messages storeMessage accepts and replays them on resume.
 */
public abstract class PauseHandler extends Handler {

	private final ArrayList<Message> messageQueueBuffer = new ArrayList<Message>();
	private boolean paused;

	public final void resume() {
		paused = false;
		while (messageQueueBuffer.size() > 0) {
			// Sent again rather than processed directly, so if pause() runs again before they
			// arrive, they are buffered again.
			sendMessage(messageQueueBuffer.remove(0));
		}
	}

	public final void pause() {
		paused = true;
	}

	protected abstract boolean storeMessage(Message message);

	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			if (storeMessage(msg)) {
				// A copy is kept because the Looper recycles the original Message once
				// handleMessage returns.
				Message msgCopy = new Message();
				msgCopy.copyFrom(msg);
				messageQueueBuffer.add(msgCopy);
			}
		} else {
			processMessage(msg);
		}
	}
}
