/*
 * Sends ACTION_VIEW intents with tordenex links to HomeActivity, at start and through newIntent,
 * and checks which fragment ends up current. A category link must open a fragment whose tag ends
 * in the category id, and main and city links must show BrochuresFragment. A link for another
 * location must ask first, then come back as a started activity with the location switched.
 * Foreign schemes and unknown hosts must leave the current fragment untouched.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.brochures.BrochuresFragment;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	/**
	 * Wraps a URI string in an ACTION_VIEW intent, the form in which these links reach the
	 * activity.
	 */
	static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void categoryLinkOpensThatCategoryAndMainOpensNotable() {
		HomeActivity a = App.start(link("tordenex://category_city?categoryId=17"));
		App.idle(200);
		// Matching by suffix only relies on the tag ending in the fragment name followed by the id
		// 17.
		assertTrue(a.fragmentsManager.getCurrentFragment().getTag().endsWith("BrochuresCategoryFragment17"));

		App.controller.newIntent(link("tordenex://main"));
		App.idle(200);
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof BrochuresFragment);
		App.controller.newIntent(link("tordenex://city?locationId=1"));
		App.idle(200);
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof BrochuresFragment);
	}

	@Test
	public void linkToAnotherPlaceAsksAndOpensItThere() {
		HomeActivity a = App.start();
		App.controller.newIntent(link("tordenex://category_city?categoryId=17&locationId=4&locationCity=Hamburg"));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Möchtest Du Deinen Ort auf Hamburg umstellen?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After Yes the app starts an activity; the test waits for that intent and hands it back
		// through newIntent, taking the place of the system.
		Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		App.controller.newIntent(shadowOf(a).getNextStartedActivity());
		App.idle(200);
		assertTrue(a.fragmentsManager.getCurrentFragment().getTag().endsWith("BrochuresCategoryFragment17"));
		// The location row of the menu must then show the new city with its postcode.
		assertEquals(List.of("Hamburg 22765"), App.row(a, Id.OPTION_LOCATION));
	}

	@Test
	public void otherSchemesAndUnknownHostsChangeNothing() {
		HomeActivity a = App.start();
		Object before = a.fragmentsManager.getCurrentFragment();
		App.controller.newIntent(link("http://www.example/category_city?categoryId=17"));
		App.controller.newIntent(link("tordenex://nowhere?categoryId=17"));
		App.idle(200);
		// assertSame needs the very same instance, so neither link may replace or recreate the
		// current fragment.
		assertSame(before, a.fragmentsManager.getCurrentFragment());
	}
}
