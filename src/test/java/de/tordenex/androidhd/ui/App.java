package de.tordenex.androidhd.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;

/** Test support: the app launched as the launcher does, and the user's taps on its sliding menu. */
final class App {
	private App() {
	}

	/** The last started app's activity, for intents that Android delivers to the running one. */
	static org.robolectric.android.controller.ActivityController<HomeActivity> controller;

	/** The texts that the current screen shows. */
	static java.util.List<String> screen(HomeActivity a) {
		return Host.texts(a.fragmentsManager.getCurrentFragment().getView(), true);
	}

	static HomeActivity start() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static HomeActivity start(Intent i) {
		Host.server();
		i.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
		controller = Robolectric.buildActivity(HomeActivity.class, i).setup();
		HomeActivity a = controller.get();
		Host.idleUntil(((GlobalVars) a.getApplication())::isApplicationInitialized);
		Host.idleUntil(() -> a.fragmentsManager.getCurrentFragment() != null);
		return a;
	}

	/** Taps the menu row of the given entry and waits out the menu's closing delay. */
	static void tap(HomeActivity a, SlidingMenuListFragment.Id id) {
		ListView lv = a.slidingMenuFragment.getListView();
		int pos = new java.util.ArrayList<>(SlidingMenuListFragment.MENU_LIST_MAP.keySet()).indexOf(id);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle(600);
	}

	/** The texts that the menu row of the given entry shows. */
	static java.util.List<String> row(HomeActivity a, SlidingMenuListFragment.Id id) {
		ListView lv = a.slidingMenuFragment.getListView();
		int pos = new java.util.ArrayList<>(SlidingMenuListFragment.MENU_LIST_MAP.keySet()).indexOf(id);
		return Host.texts(lv.getAdapter().getView(pos, null, lv), false);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
