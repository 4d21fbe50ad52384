package de.tordenex.androidhd.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import de.tordenex.androidhd.Host;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support: the app started as Android starts it, and the user's taps on menus, lists and dialogs. */
final class App12 {
	private App12() {
	}

	static HomeActivity start() {
		HomeActivity a = Host.launchHome();
		Host.idleUntil(() -> a.slidingMenuFragment.getListView().getCount() > 0);
		return a;
	}

	/** Taps the sliding menu entry and returns the screen it shows. */
	static Fragment menu(HomeActivity a, SlidingMenuListFragment.Id id) {
		ListView menu = a.slidingMenuFragment.getListView();
		int pos = new ArrayList<>(SlidingMenuListFragment.MENU_LIST_MAP.keySet()).indexOf(id);
		menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, pos);
		later(600);
		return a.fragmentsManager.getCurrentFragment();
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The row view at a list position, laid out as the list shows it. */
	static View row(ListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
	}

	/** Waits as {@link Host#idleUntil} does, with the clock running (delayed posts come due). */
	static void await(java.util.function.BooleanSupplier condition) {
		Host.idleUntil(() -> {
			later(50);
			return condition.getAsBoolean();
		});
	}

	/** Whether a shown alert dialog has this message. */
	static boolean dialogSays(String message) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.widget.TextView m = d.findViewById(android.R.id.message);
			if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** The shown alert dialog with this title, or null. */
	static android.app.AlertDialog alert(String title) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) {
				return (android.app.AlertDialog) d;
			}
		}
		return null;
	}

	static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		return c.get();
	}
}
