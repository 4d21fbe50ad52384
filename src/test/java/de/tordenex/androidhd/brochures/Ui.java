/*
 * Static helpers shared by the brochure UI tests. start writes the layout and start-screen
 * preferences, then builds HomeActivity through Robolectric with a launcher intent and keeps the
 * controller in a static field that later search and recreate steps use. Views are found by a
 * depth-first walk over visible views. await repeats that walk while Host.idleUntil lets the app
 * run, and on timeout reports the texts it saw. listing flattens adapter items into a
 * "|"-separated string, so tests can match content that is scrolled away.
 */
package de.tordenex.androidhd.brochures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.MerchandiseItem;

import it.sephiroth.android.library.widget.HListView;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.ui.HomeActivity;

import java.time.Duration;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test support: start the app as the launcher does and find what the user sees. */
final class Ui {
	/**
	 * Values stored under the portrait-mode preference.
	 */
	static final int LIST = 2, TILES = 1, HORIZONTAL = 0;
	/**
	 * Holds the controller of the most recent start, so helpers can deliver intents or recreate
	 * the activity without it being passed in.
	 */
	static ActivityController<HomeActivity> controller;

	private Ui() {
	}

	/** Starts HomeActivity with the given portrait mode and start screen ("0" notable, "2" all). */
	static HomeActivity start(int portraitMode, String startScreen) {
		Host.server();
		GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the preferences are in place before the activity is
		// built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_PREFS_BROCHURES_PORTRAIT_MODE", portraitMode)
				.putString("KEY_PREFS_START_SCREEN", startScreen).commit();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, HomeActivity.class.getName());
		// setup drives the activity from creation through to visible.
		controller = Robolectric.buildActivity(HomeActivity.class, i).setup();
		HomeActivity a = controller.get();
		// The activity is handed back only once the application reports that it is initialized.
		Host.idleUntil(app::isApplicationInitialized);
		return a;
	}

	/**
	 * Depth-first and pre-order, so a parent is matched before its children. A view that is not
	 * VISIBLE is never matched itself, but its children are still searched.
	 */
	static View find(View v, Predicate<View> p) {
		if (v.getVisibility() == View.VISIBLE && p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits until a shown view matches. */
	static View await(View root, Predicate<View> p) {
		View[] f = new View[1];
		try {
			// The assignment inside the condition keeps the match so it can be returned.
			Host.idleUntil(() -> (f[0] = find(root, p)) != null);
		} catch (AssertionError e) {
			StringBuilder b = new StringBuilder("not shown; texts:");
			// append returns the builder, never null, so the predicate is always false and the
			// walk collects every visible text.
			find(root, v -> v instanceof TextView && b.append(" |").append(((TextView) v).getText()) == null);
			throw new AssertionError(b.toString(), e);
		}
		return f[0];
	}

	static Predicate<View> id(int id) {
		return v -> v.getId() == id;
	}

	static Predicate<View> text(String part) {
		return v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part);
	}

	/** Waits for a view in the screen's content (not the sliding menu). */
	static View await(HomeActivity a, Predicate<View> p) {
		// Searching from FRAGMENT_CONTAINER leaves out the sliding menu.
		return await(a.findViewById(R.id.FRAGMENT_CONTAINER), p);
	}

	/** The lists ignore taps in their first second. */
	static void pause() {
		// 1100 ms clears the one-second window with a margin.
		long end = System.currentTimeMillis() + 1100;
		Host.idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Taps the first brochure that the list shows, in the given layout; returns its content id. */
	static int openFirstBrochure(HomeActivity a, int mode) {
		pause();
		int contentId;
		// The list layout taps a row through the ListView, while the tile layouts click the tile
		// itself and read the content id from its tag.
		if (mode == LIST) {
			ListView list = (ListView) await(a, id(android.R.id.list));
			// The first shown brochure row; its adapter position is derived from the view.
			View row = await(list, id(R.id.brochures_container));
			int pos = list.getPositionForView(row);
			contentId = ((BrochuresPortraitItem) list.getAdapter().getItem(pos)).brochure.contentId;
			list.performItemClick(row, pos, pos);
		} else {
			View tile = await(a, id(mode == TILES ? R.id.rlImageLoadingWrapper : R.id.rlBrochureContainer));
			contentId = ((BrowserBundle) tile.getTag(mode == TILES ? R.id.Bundle_tag : R.id.tagBrowseBundle)).contentId;
			tile.performClick();
		}
		return contentId;
	}

	static Intent nextStarted() {
		Intent[] i = new Intent[1];
		// Each call takes the next recorded start, so repeated calls return successive intents.
		Host.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Runs what the app posted with a delay (dialogs are shown 100 ms after the tap). */
	static void later() {
		// Idling 200 ms passes the 100 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The shown dialog that holds a view with the id. */
	static Dialog dialog(int viewId) {
		later();
		Dialog[] d = new Dialog[1];
		// Of the dialogs that are showing and hold the view, the reduce keeps the last one.
		Host.idleUntil(() -> (d[0] = ShadowDialog.getShownDialogs().stream()
				.filter(x -> x.isShowing() && x.findViewById(viewId) != null).reduce((x, y) -> y).orElse(null)) != null);
		return d[0];
	}

	/** Labels and merchants of every entry in the shown brochure list (also those scrolled away). */
	static String listing(HomeActivity a) {
		// Takes the first adapter view in the content; HListView is checked separately because it
		// is not an AdapterView.
		View list = find(a.findViewById(R.id.FRAGMENT_CONTAINER), v -> v instanceof AdapterView || v instanceof HListView);
		// With no list shown the adapter is null, and the result is an empty string.
		Adapter adapter = list == null ? null : list instanceof HListView ? ((HListView) list).getAdapter() : ((AdapterView<?>) list).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof BrochuresPortraitItem) {
				BrochuresPortraitItem p = (BrochuresPortraitItem) o;
				// Headers and footers without a brochure add only their label.
				b.append(p.label).append('|').append(p.brochure == null ? "" : p.brochure.merchantName + "|");
			} else if (o instanceof BrochuresHorizontalItem) {
				b.append(((BrochuresHorizontalItem) o).label).append('|');
				for (MerchandiseItem m : ((BrochuresHorizontalItem) o).getItems()) {
					b.append(m instanceof BrochureItem ? ((BrochureItem) m).merchantName + "|" : "");
				}
			}
		}
		return b.toString();
	}

	static void awaitListing(HomeActivity a, String part) {
		try {
			Host.idleUntil(() -> listing(a).contains(part));
		} catch (AssertionError e) {
			throw new AssertionError("'" + part + "' not in " + listing(a), e);
		}
	}
}
