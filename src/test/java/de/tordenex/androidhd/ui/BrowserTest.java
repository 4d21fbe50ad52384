package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	static HomeActivity home() {
		Host.server();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		Host.idleUntil(((GlobalVars) a.getApplication())::isApplicationInitialized);
		return a;
	}

	static BrowserActivity open(BrowserBundle bundle) {
		HomeActivity home = home();
		BrowserActivity.open(home, "BrowserTest", bundle);
		Intent intent = shadowOf(home).getNextStartedActivity();
		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		Host.idleUntil(() -> b.pagerAdapter != null);
		return b;
	}

	@Test
	public void opensBrochureAtItsStartingPage() {
		int before = StubServer.statistics().size();
		BrowserActivity b = open(new BrowserBundle(1, 1001, 3, "t1", ZoneGroup.ANDROID_TOP));
		Host.idleUntil(() -> b.getSupportActionBar().getTitle().toString().equals("Seite 3/6"));
		assertTrue(b.getSupportActionBar().getSubtitle().toString().startsWith("Gültig bis "));
		assertEquals("Prospekt ist interaktiv!", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1001), ((GlobalVars) b.getApplication()).getWatchedBrochures().peek());
		Host.idleUntil(() -> StubServer.statistics().stream().skip(before).anyMatch(s -> s.contains("\"a1\"") && s.contains("1001")));
	}
}
