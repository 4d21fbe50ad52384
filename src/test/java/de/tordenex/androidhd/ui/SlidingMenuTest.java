/*
 * Robolectric tests of the sliding menu. Every entry of the menu map, apart from labels and exit,
 * either starts an activity or shows its fragment. Other tests cover a missing store, the account
 * and location rows, exit, back navigation through the fragment history, and repeated searches.
 * Activity entries are recognised by their SlidingMenuItemIntent type and checked through the
 * intent Robolectric recorded. The other entries must start nothing and leave the expected
 * fragment current.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.model.SlidingMenuItemCategory;
import de.tordenex.androidhd.model.SlidingMenuItemIntent;
import de.tordenex.androidhd.model.SlidingMenuItemLabel;
import de.tordenex.androidhd.model.SlidingMenuItemWebView;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;
import de.tordenex.androidhd.widget.HomeWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void everyEntryOpensItsScreen() {
		HomeActivity a = App.start();
		for (Map.Entry<Id, SlidingMenuItem> e : SlidingMenuListFragment.MENU_LIST_MAP.entrySet()) {
			SlidingMenuItem item = e.getValue();
			// Labels do nothing when tapped, and exit would finish the activity the loop still
			// needs.
			if (item instanceof SlidingMenuItemLabel || e.getKey() == Id.OPTION_APP_EXIT) {
				continue;
			}
			App.tap(a, e.getKey());
			Intent started = shadowOf(a).getNextStartedActivity();
			// Names the entry in each failure message.
			String what = e.getKey() + " " + item.label;
			if (item instanceof SlidingMenuItemIntent) {
				assertNotNull(what, started);
				switch (e.getKey()) {
				case OPTION_SETTINGS:
					assertEquals(PrefsActivity.class.getName(), started.getComponent().getClassName());
					break;
				case OPTION_SETTINGS_PORTRAIT_MODE:
					assertTrue(started.getBooleanExtra("OPEN_BROCHURE_PORTRAIT_MODE_SCREEN_CHOICE", false));
					break;
				case OPTION_RATE_APPLICATION:
					assertEquals("market://details?id=de.tordenex.androidhd", started.getDataString());
					break;
				// The remaining intent entries are choosers wrapping a mail or a share intent.
				default:
					Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
					assertEquals(Intent.ACTION_CHOOSER, started.getAction());
					if (e.getKey() == Id.OPTION_SEND_EMAIL) {
						assertEquals("feedback@mail.example", inner.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
						assertTrue(inner.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Mein Feedback zu TordeNex "));
					} else {
						assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=de.tordenex.androidhd"));
					}
				}
			} else {
				assertNull(what, started);
				Fragment f = a.fragmentsManager.getCurrentFragment();
				assertEquals(what, item.fragmentName, f.getClass().getName());
				assertTrue(what, f.isAdded());
				if (item instanceof SlidingMenuItemCategory) {
					// A category fragment's tag ends with its class name followed by the category
					// id.
					assertTrue(what, f.getTag().endsWith(item.fragmentName + ((SlidingMenuItemCategory) item).categoryId));
				} else if (item instanceof SlidingMenuItemWebView) {
					// Web entries pass the base address plus their own path as the Url argument.
					assertEquals("http://api.example" + ((SlidingMenuItemWebView) item).url, f.getArguments().getString("Url"));
				}
			}
		}
	}

	@Test
	public void rateWithoutStoreShowsToast() {
		HomeActivity a = App.start();
		// With activity checking on, starting an activity that nothing handles throws, and the
		// rate entry falls back to a toast.
		shadowOf(a.getApplication()).checkActivities(true);
		App.tap(a, Id.OPTION_RATE_APPLICATION);
		assertEquals("Google Play nicht gefunden", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityAndAccountLabelsAndExit() throws Exception {
		HomeActivity a = App.start();
		assertEquals(List.of("Anmelden"), App.row(a, Id.OPTION_ACCOUNT));
		assertEquals(List.of("Berlin 10115"), App.row(a, Id.OPTION_LOCATION));

		App.tap(a, Id.OPTION_APP_EXIT);
		assertTrue(a.isFinishing());
		// Exit clears the initialised flag and refreshes the widget.
		assertFalse(((GlobalVars) a.getApplication()).isApplicationInitialized());
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> HomeWidgetProvider.REFRESH_ACTION.equals(i.getAction())));

		// Logging in on the server with this device's id makes the next start show the account
		// instead of the sign-in label.
		String device = new AppPreferences(a).getDeviceId();
		new URL("https://api.example/service/Accounts/loginAuth?version=2.0&deviceId=" + device
				+ "&email=kunde@mail.example&password=geheim123").openStream().close();
		HomeActivity b = App.start();
		assertEquals(List.of("kunde@mail.example"), App.row(b, Id.OPTION_ACCOUNT));
	}

	@Test
	public void backStepsThroughTheHistoryAndLeavesAtTheBottom() {
		HomeActivity a = App.start();
		App.tap(a, Id.OPTION_BROCHURES_TOP);
		App.tap(a, Id.OPTION_BROCHURES_CATEGORY17);
		App.tap(a, Id.OPTION_WEB_ABOUT);
		App.tap(a, Id.OPTION_WEB_IMPRINT);
		// The expected tags run from the newest step back and are matched by suffix. After the
		// last of them, one more back finishes the activity.
		String[] back = { "/android_v/about", "BrochuresCategoryFragment17", "BrochuresCategoryFragment-5", "BrochuresCategoryFragment-3" };
		for (String tag : back) {
			a.onBackPressed();
			App.idle(100);
			assertTrue(tag, a.fragmentsManager.getCurrentFragment().getTag().endsWith(tag));
			assertFalse(a.isFinishing());
		}
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theSameSearchTwiceIsOneStepBack() {
		HomeActivity a = App.start();
		a.fragmentsManager.handleSearch("Milch");
		// Two identical searches add one history step, so a single back reaches the start
		// fragment.
		a.fragmentsManager.handleSearch("Milch");
		a.onBackPressed();
		App.idle(100);
		assertTrue(a.fragmentsManager.getCurrentFragment().getTag().endsWith("BrochuresCategoryFragment-3"));
	}
}
