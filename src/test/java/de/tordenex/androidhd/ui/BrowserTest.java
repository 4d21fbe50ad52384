/*
 * Drives the brochure browser activity against the test server. The tests open it from the home
 * screen, links, a widget and search, and cover paging, zoom, thumbnails, the last page's
 * recommendations and the branches panel. start builds the activity and waits for its pager
 * adapter, and open launches it from a new home activity and also waits for the cover miniature to
 * go. Titles like "Seite n/m" are the main sign that the pager has settled. waitStatistic searches
 * what the stub server received after a given count, so tests read that count just before the step
 * they check.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.browser.TwoBitmapsDrawable;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	static HomeActivity home() {
		return Host.launchHome();
	}

	static ActivityController<BrowserActivity> start(Intent intent) {
		ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		// The adapter is only set once the brochure has loaded; the unknown-brochure case relies
		// on it staying null.
		Host.idleUntil(() -> c.get().pagerAdapter != null);
		return c;
	}

	static BrowserActivity open(BrowserBundle bundle) {
		HomeActivity home = home();
		BrowserActivity.open(home, "BrowserTest", bundle);
		// BrowserActivity.open only records an intent on the home activity's shadow, and the
		// intent is picked up and built here.
		BrowserActivity b = start(shadowOf(home).getNextStartedActivity()).get();
		// The browser is ready once the cover miniature is gone and the pager sits at the starting page.
		Host.idleUntil(() -> b.ivMiniature.getParent() == null);
		return b;
	}

	static String title(BrowserActivity b) {
		return String.valueOf(b.getSupportActionBar().getTitle());
	}

	static BrowserPageFragment page(BrowserActivity b) {
		return (BrowserPageFragment) b.pagerAdapter.getFragment(b.viewPager.getCurrentItem());
	}

	/**
	 * Skips the first after entries so that earlier actions cannot match. An entry then matches if
	 * it contains the quoted action, the content id followed by a comma, and the page as a quoted
	 * pageNumber. For example, action a3, id 1001 and page "1" match an entry holding "a3",
	 * ":1001," and "pageNumber":"1".
	 */
	static void waitStatistic(String action, int contentId, String page, int after) {
		Host.idleUntil(() -> StubServer.statistics().stream().skip(after)
				.anyMatch(s -> s.contains("\"" + action + "\"") && s.contains(":" + contentId + ",") && s.contains("\"pageNumber\":\"" + page + "\"")));
	}

	/**
	 * Fills a throwaway PopupMenu's menu through the activity's own menu creation, then selects
	 * the item. Ids the menu lacks are wrapped in a RoboMenuItem, and the activity must report the
	 * item as handled.
	 */
	static void menu(android.app.Activity a, int id) {
		android.view.Menu m = new android.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
		android.view.MenuItem item = m.findItem(id) != null ? m.findItem(id) : new org.robolectric.fakes.RoboMenuItem(id);
		assertTrue(a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item));
	}

	/**
	 * A down and an up 20 ms apart at one point make a single tap; two calls 100 ms apart make the
	 * double tap in the zoom test.
	 */
	static void tap(View v, long at) {
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	@Test
	public void opensBrochureAtItsStartingPage() {
		// a device without WiFi
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// The count is read before open because opening itself sends a statistic.
		int before = StubServer.statistics().size();
		BrowserActivity b = open(new BrowserBundle(1, 1001, 3, "t1", ZoneGroup.ANDROID_TOP));
		// The browser starts on page 3 of the six-page brochure.
		Host.idleUntil(() -> title(b).equals("Seite 3/6"));
		assertTrue(String.valueOf(b.getSupportActionBar().getSubtitle()).matches("Gültig bis \\d\\d\\.\\d\\d\\.\\d{4}"));
		assertEquals("Prospekt ist interaktiv!", ShadowToast.getTextOfLatestToast());
		// The opened brochure is at the head of the watched-brochures queue.
		assertEquals(Integer.valueOf(1001), ((GlobalVars) b.getApplication()).getWatchedBrochures().peek());
		// Opening records a1 with page "1", although the browser starts on page 3.
		waitStatistic("a1", 1001, "1", before);
	}

	@Test
	public void opensFromViewLinkAndWidgetActionAndFailsOnUnknownBrochure() {
		home();
		// A brochure_city link opens brochure 1004 at page 1 of 3 and marks the opener as
		// "WebBrowser".
		BrowserActivity link = start(new Intent(Intent.ACTION_VIEW, Uri.parse("tordenex://brochure_city/?merchantId=2&brochureId=1004"))
				.setClassName(RuntimeEnvironment.getApplication(), BrowserActivity.class.getName())).get();
		Host.idleUntil(() -> title(link).equals("Seite 1/3"));
		assertEquals("WebBrowser", link.classThatOpenedThisActivity);
		// Reset so that the widget step can check that no toast appears.
		ShadowToast.reset();

		// A widget intent uses the activity's class name both as its action and as the key of the
		// bundle extra.
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).setAction(BrowserActivity.class.getName())
				.putExtra(BrowserActivity.class.getName(), new BrowserBundle(10, 1014));
		BrowserActivity w = start(widget).get();
		Host.idleUntil(() -> title(w).equals("Seite 1/1"));
		assertNotNull(w.viewPager.getAdapter());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra(BrowserActivity.class.getName(), new BrowserBundle(1, 9999));
		// Content 9999 is unknown to the server: an error dialog appears and the adapter is never
		// set.
		BrowserActivity u = Robolectric.buildActivity(BrowserActivity.class, unknown).setup().get();
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, u.pagerAdapter);
	}

	@Test
	public void pagesThroughTogglesBarsAndEndsOnTheLastPage() {
		// pages larger than the device's texture limit are shown too
		new AppPreferences(RuntimeEnvironment.getApplication()).setOpenGlTextureSizeLimit(64);
		BrowserActivity b = open(new BrowserBundle(1, 1002, 1, "", ZoneGroup.ANDROID_TOP));
		int before = StubServer.statistics().size();
		// In portrait, the brochure's two pages plus the recommendations page make three items.
		assertEquals(3, b.pagerAdapter.getCount());
		b.viewPager.setCurrentItem(1);
		Host.idleUntil(() -> title(b).equals("Seite 2/2"));
		// Paging to the second page records a2 with page "2".
		waitStatistic("a2", 1002, "2", before);
		BrowserPageFragment p = page(b);
		Host.idleUntil(() -> p.ivImage.getDrawable() instanceof TwoBitmapsDrawable);

		// A single tap toggles the action bar whatever its state, so the expected value is
		// computed from the state before.
		boolean shown = b.getSupportActionBar().isShowing();
		tap(p.ivImage, SystemClock.uptimeMillis());
		// 500 ms of looper time lets the tap's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(!shown, b.getSupportActionBar().isShowing());

		b.viewPager.setCurrentItem(2);
		Host.idleUntil(() -> title(b).equals("Könnte Dich auch interessieren:"));
		// Item 2 is the recommendations page, titled differently from brochure pages.
		assertTrue(b.pagerAdapter.getFragment(2) instanceof BrowserLastPageFragment);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSpreadsOfTwoGluedPages() {
		BrowserActivity b = open(new BrowserBundle(1, 1001, 1, "", ZoneGroup.ANDROID_TOP));
		// Five items for six pages: item 1 is titled page 2 and item 3 page 6, so items after the
		// cover stand for spreads.
		assertEquals(5, b.pagerAdapter.getCount());
		b.viewPager.setCurrentItem(1);
		Host.idleUntil(() -> title(b).equals("Seite 2/6"));
		BrowserPageFragment p = page(b);
		Host.idleUntil(() -> p.ivImage.getDrawable() instanceof TwoBitmapsDrawable);
		TwoBitmapsDrawable d = (TwoBitmapsDrawable) p.ivImage.getDrawable();
		// Two pages glued side by side make the inner bitmap wider than it is high.
		assertTrue(d.getWidthOfInnerBitmap() > d.getHeightOfInnerBitmap());
		b.viewPager.setCurrentItem(3);
		Host.idleUntil(() -> title(b).equals("Seite 6/6"));
	}

	@Test
	public void zoomHidesOverlaysAndTheCloseButtonResetsThenCloses() {
		BrowserActivity b = open(new BrowserBundle(1, 1001, 1, "t", ZoneGroup.ANDROID_TOP));
		BrowserPageFragment p = page(b);
		Host.idleUntil(() -> p.ivImage.getDrawable() != null);
		// The panel is shown first so that the double tap can be seen hiding it along with the
		// overlays.
		b.branches.show();
		long t = SystemClock.uptimeMillis();
		tap(p.ivImage, t);
		tap(p.ivImage, t + 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(p.isImageZoomed);
		assertEquals(View.GONE, p.rlOverlaysContainer.getVisibility());
		assertFalse(b.branches.isVisible());

		// The first press only zooms out and restores the overlays.
		b.ivCloseOrZoomOut.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(p.isImageZoomed);
		assertEquals(View.VISIBLE, p.rlOverlaysContainer.getVisibility());

		int before = StubServer.statistics().size();
		// The second press closes the browser, starts HomeActivity and records a3 for page 1.
		b.ivCloseOrZoomOut.performClick();
		assertTrue(b.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		waitStatistic("a3", 1001, "1", before);
	}

	@Test
	public void pinchingOutClosesAndBackCloses() {
		BrowserActivity b = open(new BrowserBundle(1, 1003, 2, "", ZoneGroup.ANDROID_TOP));
		Host.idleUntil(() -> title(b).equals("Seite 2/8"));
		BrowserPageFragment p = page(b);
		Host.idleUntil(() -> p.ivImage.getDrawable() != null);
		// 600 ms lets pending work settle before the zoom.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		int before = StubServer.statistics().size();
		// Zooming below full size finishes the browser and records a3 for the current page, 2.
		p.ivImage.zoomTo(0.85f, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		waitStatistic("a3", 1003, "2", before);

		BrowserActivity c = open(new BrowserBundle(2, 1004, 3, "", ZoneGroup.ANDROID_TOP));
		Host.idleUntil(() -> title(c).equals("Seite 3/3"));
		before = StubServer.statistics().size();
		// Back closes and records a3 for page 3.
		c.onBackPressed();
		assertTrue(c.isFinishing());
		waitStatistic("a3", 1004, "3", before);
	}

	@Test
	public void thumbnailsJumpToTheTappedPage() {
		BrowserActivity b = open(new BrowserBundle(2, 1003, 1, "", ZoneGroup.ANDROID_TOP));
		// miGallery shows one thumbnail per page, 8 here. Tapping item 4 jumps to page 5 and hides
		// the gallery again.
		menu(b, R.id.miGallery);
		android.widget.Gallery g = (android.widget.Gallery) b.findViewById(R.id.g_browser_gallery);
		assertEquals(View.VISIBLE, g.getVisibility());
		assertEquals(8, g.getAdapter().getCount());
		g.performItemClick(g.getAdapter().getView(4, null, g), 4, 4);
		Host.idleUntil(() -> title(b).equals("Seite 5/8"));
		assertEquals(View.GONE, g.getVisibility());
	}

	@Test
	public void searchHitsShowAHotspotOnEachMatchingPage() throws Exception {
		HomeActivity home = home();
		// Runs the search through DataProvider and parses the answer to get the BrochureItem for
		// 1001 that carries the hits, which the bundle then passes to the browser.
		de.tordenex.androidhd.sync.DataProvider dp = new de.tordenex.androidhd.sync.DataProvider(RuntimeEnvironment.getApplication());
		String[] json = new String[1];
		dp.doSearch(new de.tordenex.androidhd.sync.DataProvider.OnStringRequestListener() {
			public boolean onResult(String r, Object o) {
				json[0] = r;
				return true;
			}

			public void onError(com.androidquery.callback.AjaxStatus s, de.tordenex.androidhd.sync.DataProvider.ErrorType e,
					de.tordenex.androidhd.sync.AQCallback<String> cb) {
			}
		}, "Bananen");
		Host.idleUntil(() -> json[0] != null);
		java.util.LinkedList<de.tordenex.androidhd.model.BrochuresPortraitItem> rows = new java.util.LinkedList<>();
		new de.tordenex.androidhd.sync.PortraitBrochuresJsonParser(rows).parseSearchBrochuresView(json[0], "", new java.util.Stack<Integer>());
		de.tordenex.androidhd.model.BrochureItem hit = rows.stream().filter(r -> r.brochure != null && r.brochure.contentId == 1001).findFirst().get().brochure;
		BrowserActivity.open(home, "Search", new BrowserBundle(hit));
		BrowserActivity b = start(shadowOf(home).getNextStartedActivity()).get();
		Host.idleUntil(() -> title(b).equals("Seite 2/6"));
		// Pages 2 and 6 hold the matches, and each must show exactly one hotspot overlay.
		for (int page : new int[] { 2, 6 }) {
			b.viewPager.setCurrentItem(page - 1);
			BrowserPageFragment p = page(b);
			Host.idleUntil(() -> hotspots(p.rlOverlaysContainer) == 1);
		}
	}

	/**
	 * Counts overlay children whose background was created from the swipe hotspot drawable;
	 * children without a background are skipped.
	 */
	static int hotspots(ViewGroup overlays) {
		int n = 0;
		for (int i = 0; i < overlays.getChildCount(); i++) {
			View v = overlays.getChildAt(i);
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.brochure_swipe_hotspot) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void lastPageRecommendsBrochuresAndOpensOne() {
		BrowserActivity b = open(new BrowserBundle(9, 1012, 1, "", ZoneGroup.ANDROID_TOP));
		b.viewPager.setCurrentItem(2);
		// Until the pager has made the page, getFragment hands out a fresh, unattached one.
		Host.idleUntil(() -> b.pagerAdapter.getFragment(2).getView() != null);
		BrowserLastPageFragment last = (BrowserLastPageFragment) b.pagerAdapter.getFragment(2);
		Host.idleUntil(() -> last.getListAdapter() != null && last.getListAdapter().getCount() > 0);
		ListView list = last.getListView();
		int row = 0;
		// The first row that holds a brochure is used.
		while (last.brochuresList.get(row).brochure == null) {
			row++;
		}
		// the favourite flips the merchant's rows; with the server away they roll back with a retry
		GlobalVars app = (GlobalVars) b.getApplication();
		String domain = app.getDomain();
		BrochureItem brochure = last.brochuresList.get(row).brochure;
		boolean fav = brochure.isFavorite;
		// With an unreachable domain, the favourite request fails.
		app.setDomain("offline.example");
		View shown = list.getChildAt(row - list.getFirstVisiblePosition());
		shown.findViewById(R.id.favorite_icon).performClick();
		// The flip is applied at once, before the request answers.
		assertEquals(!fav, brochure.isFavorite);
		// await advances the clock so the delayed rollback and the no-internet dialog come due;
		// the flag then returns to its first value.
		App12.await(() -> App12.dialogSays(b.getString(R.string.network_no_internet)));
		assertEquals(fav, brochure.isFavorite);
		app.setDomain(domain);
		TextView branchesButton = (TextView) shown.findViewById(R.id.all_merchants_button);
		assertEquals("Filialen", branchesButton.getText().toString());
		branchesButton.performClick();
		Intent branches = shadowOf(b).getNextStartedActivity();
		assertEquals(BranchesActivity.class.getName(), branches.getComponent().getClassName());
		// The branches button opens BranchesActivity for the brochure's merchant.
		assertEquals(brochure.merchantId, branches.getIntExtra("merchantId", 0));

		int next = brochure.contentId;
		int before = StubServer.statistics().size();
		// Tapping a recommendation finishes this browser and starts one for that brochure. The
		// close statistic for 1012 names page "2", the recommendations page.
		list.performItemClick(null, row, row);
		assertTrue(b.isFinishing());
		Intent i = shadowOf(b).getNextStartedActivity();
		assertEquals(next, ((BrowserBundle) i.getSerializableExtra(BrowserActivity.class.getName())).contentId);
		waitStatistic("a3", 1012, "2", before);
	}

	@Test
	public void branchesPanelListsNearestBranchesAndHidesOnPageChange() {
		BrowserActivity b = open(new BrowserBundle(2, 1003, 1, "", ZoneGroup.ANDROID_TOP));
		// The branches item shows the panel, whose list fills once the branches arrive.
		menu(b, R.id.miBranches);
		assertTrue(b.branches.isVisible());
		ListView lv = (ListView) b.findViewById(R.id.lvBranches);
		Host.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		View row = lv.getAdapter().getView(1, null, lv);
		shadowOf((android.telephony.TelephonyManager) b.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		row.findViewById(R.id.branch_phone).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(b).getNextStartedActivity().getAction());
		// Without an app for geo intents, a toast reports the map missing. After one is registered
		// with the default category, the geo intent starts.
		row.findViewById(R.id.branch_map).performClick();
		assertEquals("Map nicht gefunden", ShadowToast.getTextOfLatestToast());
		android.content.ComponentName maps = new android.content.ComponentName("org.maps", "org.maps.Map");
		android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(b.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(b.getPackageManager()).addIntentFilterForActivity(maps, geo);
		row.findViewById(R.id.branch_map).performClick();
		assertEquals("geo", shadowOf(b).getNextStartedActivity().getData().getScheme());
		// the row recycled for the nearest branch, which has no phone: its grey icon dials nothing
		lv.getAdapter().getView(0, row, lv).findViewById(R.id.branch_phone).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		// Changing the page hides the panel.
		b.viewPager.setCurrentItem(1);
		assertFalse(b.branches.isVisible());
	}

	@Test
	public void closeStatisticSurvivesThePauseThatFollows() {
		home();
		ActivityController<BrowserActivity> c = start(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra(BrowserActivity.class.getName(), new BrowserBundle(3, 1005, 4, "", ZoneGroup.ANDROID_TOP)));
		Host.idleUntil(() -> title(c.get()).equals("Seite 4/4"));
		int before = StubServer.statistics().size();
		// Back is followed at once by pause, stop and destroy. The a3 statistic for page 4 must
		// still reach the server.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		waitStatistic("a3", 1005, "4", before);
	}
}
