/*
 * Robolectric tests of the hotspots drawn over brochure pages in the browser. A product hotspot
 * opens an in-page popup with price, distance, share and shop actions; link areas open a web popup
 * or an external view; and a video hotspot starts the player. Hotspots are found by the drawable
 * resource their view was created from. pageWith selects a page and waits until the expected
 * number of them is laid out before a test clicks one.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;

import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	/**
	 * Collects the visible children of the overlay container whose image was created from the
	 * given resource. The background is used instead when the view is not an ImageView with an
	 * image, and views with neither are skipped.
	 */
	static List<View> hotspots(BrowserPageFragment p, int res) {
		List<View> found = new ArrayList<View>();
		ViewGroup g = p.rlOverlaysContainer;
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			android.graphics.drawable.Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
			if (v.getVisibility() == View.VISIBLE && d != null && shadowOf(d).getCreatedFromResId() == res) {
				found.add(v);
			}
		}
		return found;
	}

	static BrowserPageFragment pageWith(BrowserActivity b, int page, int res, int count) {
		// Pages are counted from 1 here while the pager index starts at 0, so page 3 selects item
		// 2.
		b.viewPager.setCurrentItem(page - 1);
		BrowserPageFragment p = BrowserTest.page(b);
		// Waits for exactly count matching hotspots, since they appear only after the page's
		// overlays are placed.
		Host.idleUntil(() -> hotspots(p, res).size() == count);
		return p;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void productPopupShowsPriceBranchShareAndShop() {
		BrowserActivity b = BrowserTest.open(new BrowserBundle(1, 1001, 1, "", ZoneGroup.ANDROID_TOP));
		BrowserPageFragment p = pageWith(b, 1, R.drawable.viewer_hotspot_inactive, 1);
		hotspots(p, R.drawable.viewer_hotspot_inactive).get(0).performClick();
		View popup = (View) p.rlOverlaysContainer.findViewById(R.id.bCarouselAction).getParent();
		// Walks up from the action button until it reaches the direct child of the container,
		// which is the popup's root view.
		while (popup.getParent() != p.rlOverlaysContainer) {
			popup = (View) popup.getParent();
		}
		// A final copy lets the waiting lambdas read the popup.
		View v = popup;
		Host.idleUntil(() -> v.getVisibility() == View.VISIBLE);
		assertEquals("Kaffee Crema 1 kg", text(v, R.id.tvCarouselLabel));
		// Either decimal separator is accepted, since the price format follows the locale.
		assertTrue(text(v, R.id.tvCarouselPrice).matches("€ 9[.,]99"));
		assertEquals("Ganze Bohnen, kräftig im Geschmack.", text(v, R.id.tvCarouselTextDetailsDescription));

		v.findViewById(R.id.bCarouselAddress).performClick();
		Host.idleUntil(() -> v.findViewById(R.id.tvLeftAddress).getVisibility() == View.VISIBLE);
		assertTrue(text(v, R.id.tvLeftAddress).contains("Entfernung:"));

		v.findViewById(R.id.bCarouselShare).performClick();
		Host.idleUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
		// Sharing goes through a chooser, so the text sits in the wrapped intent.
		Intent share = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.brochure-portal.example/s/"));

		v.findViewById(R.id.bCarouselAction).performClick();
		// The shop button starts a screen with the product's details address as an extra.
		assertEquals("http://api.example/android_xl/product_details?id=7001",
				shadowOf(b).getNextStartedActivity().getStringExtra("EXTRA_URL"));
		// more info on this narrow screen puts the description in the image's place
		v.findViewById(R.id.bCarouselMoreInfo).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.ivCarouselImage).getVisibility());
		v.findViewById(R.id.bCarouselBack).performClick();
		// Back hides the popup rather than removing it, so the same view serves the next tap.
		assertEquals(View.GONE, v.getVisibility());
		// the next popup, with its image not in memory, shows the placeholder while the image loads
		BitmapAjaxCallback.clearCache();
		hotspots(p, R.drawable.viewer_hotspot_inactive).get(0).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ivCarouselImage).getVisibility());
	}

	@Test
	public void linkOpensWebPopupExternalLinkAndVideoTheirActivities() {
		BrowserActivity b = BrowserTest.open(new BrowserBundle(1, 1001, 2, "", ZoneGroup.ANDROID_TOP));
		// Page 2 holds two link areas: the first opens the in-app web popup, the second a plain
		// view of content on the portal.
		BrowserPageFragment p = pageWith(b, 2, R.drawable.hotspot_bounding_box, 2);
		List<View> areas = hotspots(p, R.drawable.hotspot_bounding_box);
		areas.get(0).performClick();
		Intent web = shadowOf(b).getNextStartedActivity();
		assertEquals(WebPopupActivity.class.getName(), web.getComponent().getClassName());
		areas.get(1).performClick();
		Intent external = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("http://www.brochure-portal.example/service/Content/open?contentId=1002", external.getDataString());

		// The web popup is built from the very intent that was started, to check the address it
		// loads and that its close button finishes it.
		WebPopupActivity w = Robolectric.buildActivity(WebPopupActivity.class, web).setup().get();
		WebView wv = (WebView) w.findViewById(R.id.wvWebView);
		assertEquals("http://api.example/android_xl/merchant?id=1", shadowOf(wv).getLastLoadedUrl());
		w.findViewById(R.id.ivClose).performClick();
		assertTrue(w.isFinishing());

		p = pageWith(b, 3, R.drawable.viewer_hotspot_active, 1);
		// Writing the page arguments into a Parcel throws if any of them cannot be marshalled. The
		// parcel is recycled straight after.
		Parcel parcel = Parcel.obtain();
		p.getArguments().writeToParcel(parcel, 0);
		parcel.recycle();
		hotspots(p, R.drawable.viewer_hotspot_active).get(0).performClick();
		Intent video = shadowOf(b).getNextStartedActivity();
		assertEquals("http://cdn.example/video/1001.mp4", video.getStringArrayListExtra("EXTRA_URLS").get(0));
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup();
		assertEquals("Kaffee im Video", String.valueOf(c.get().getSupportActionBar().getTitle()));
		// Pausing and resuming the player must leave its video view showing.
		c.pause().resume();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.vvVideo).getVisibility());
		c.get().findViewById(R.id.ivClose).performClick();
		assertTrue(c.get().isFinishing());
	}
}
