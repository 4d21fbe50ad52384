package de.tordenex.androidhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.tordenex.androidhd.ui.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** The host's part in tests: the stand-in server up, and the main looper run while the app works. */
public final class Host {
	private Host() {
	}

	public static void server() {
		StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds (AQuery answers through it); fails after 20 s of real time. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The clock moves on too, so the app's delayed posts and the layout pass run as on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

	/** Brings the server up and launches the app as the launcher does; returns once the register call is through. */
	public static HomeActivity launchHome() {
		server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		idleUntil(((GlobalVars) activity.getApplication())::isApplicationInitialized);
		return activity;
	}

	/** The texts of the text views under a view, in layout order (only the visible ones if asked). */
	public static List<String> texts(View view, boolean visibleOnly) {
		List<String> out = new ArrayList<String>();
		if (visibleOnly && view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i), visibleOnly));
			}
		}
		return out;
	}
}
