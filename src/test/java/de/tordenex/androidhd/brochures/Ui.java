package de.tordenex.androidhd.brochures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.ui.HomeActivity;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test support: start the app as the launcher does and find what the user sees. */
final class Ui {
	static final int LIST = 2, TILES = 1, HORIZONTAL = 0;

	private Ui() {
	}

	/** Starts HomeActivity with the given portrait mode and start screen ("0" notable, "2" all). */
	static HomeActivity start(int portraitMode, String startScreen) {
		Host.server();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("KEY_PREFS_BROCHURES_PORTRAIT_MODE", portraitMode)
				.putString("KEY_PREFS_START_SCREEN", startScreen).commit();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, HomeActivity.class.getName());
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		Host.idleUntil(app::isApplicationInitialized);
		return a;
	}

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
			Host.idleUntil(() -> (f[0] = find(root, p)) != null);
		} catch (AssertionError e) {
			StringBuilder b = new StringBuilder("not shown; texts:");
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
		return await(a.findViewById(R.id.FRAGMENT_CONTAINER), p);
	}

	/** The lists ignore taps in their first second. */
	static void pause() {
		long end = System.currentTimeMillis() + 1100;
		Host.idleUntil(() -> System.currentTimeMillis() > end);
	}

	static Intent nextStarted() {
		Intent[] i = new Intent[1];
		Host.idleUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	static Dialog dialog() {
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
