package de.tordenex.androidhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The host's part in tests: the stand-in server up, and the main looper run while the app works. */
public final class Host {
	private Host() {
	}

	public static void server() {
		StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds (AQuery answers through it); fails after 20 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a blocking call of the app on a worker thread, as the app does, and returns its result. */
	public static <T> T worker(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		idleUntil(task::isDone);
		return task.get();
	}
}
