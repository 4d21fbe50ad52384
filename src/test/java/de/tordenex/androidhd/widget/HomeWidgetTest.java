/*
 * Robolectric tests of the home screen widget. Its views factory loads the zone's brochures and
 * renders each item, and a tap on an item's thumbnail reaches the provider and opens the brochure
 * browser. Enabling the widget schedules a repeating refresh alarm. The click path is replayed by
 * hand: the fill-in intent is pulled out of the rendered RemoteViews and merged into a provider
 * intent, as a launcher would do.
 */
package de.tordenex.androidhd.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {

	@Test
	public void widgetShowsTheZonesBrochuresAndATapOpensOne() throws Exception {
		Context app = Host.launchHome().getApplication();
		// Registers a widget instance so the factory has a widget id to serve.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidgetProvider.class, R.layout.home_widget);
		Intent bind = new Intent(app, HomeWidgetRemoteViewService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(HomeWidgetRemoteViewService.class).create().get().onGetViewFactory(bind);
		// Fills the factory's data before counts and views are read.
		Host.worker(() -> { f.onDataSetChanged(); return null; });
		// More than one item and at most 25.
		assertTrue(f.getCount() > 1 && f.getCount() <= 25);
		// stable ids tell the items apart
		assertNotEquals(f.getItemId(0), f.getItemId(1));

		RemoteViews rv = Host.worker(() -> f.getViewAt(0));
		View item = rv.apply(app, new FrameLayout(app));
		List<String> texts = Host.texts(item, true);
		assertEquals(texts.toString(), "Neu", texts.get(0));
		assertTrue(texts.toString(), texts.get(1).length() > 0);
		// The third text is a range of day and month pairs, such as 01.02. - 08.02.
		assertTrue(texts.toString(), texts.get(2).matches("\\d\\d\\.\\d\\d\\. - \\d\\d\\.\\d\\d\\."));
		// the cover comes from the image host, and the refresh target shows
		assertNotNull(((ImageView) item.findViewById(R.id.widget_image_view_home_widget_item)).getDrawable());
		assertNotNull(item.findViewById(R.id.rl_home_widget_item_refresh_btn_container).getBackground());

		Intent fill = null;
		// Reads the actions recorded in the RemoteViews and keeps the fill-in intent set as the
		// click response of the thumbnail container.
		for (Object action : (List<?>) ReflectionHelpers.getField(rv, "mActions")) {
			if (action.getClass().getSimpleName().equals("SetOnClickResponse")
					&& (int) ReflectionHelpers.getField(action, "mViewId") == R.id.rl_widget_brochure_item_thumbnail_container) {
				fill = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
			}
		}
		Intent template = new Intent(app, HomeWidgetProvider.class);
		// Merges the fill-in into the provider intent the way a click on a collection item is
		// delivered.
		template.fillIn(fill, 0);
		// The provider reacts to the merged intent by starting the browser for that brochure.
		new HomeWidgetProvider().onReceive(app, template);
		Intent open = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(((BrowserBundle) open.getSerializableExtra(BrowserActivity.class.getName())).contentId > 0);
	}

	@Test
	public void enablingSetsTheAlarmWhoseIntentRefreshes() {
		Context app = RuntimeEnvironment.getApplication();
		new HomeWidgetProvider().onEnabled(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// At least 1800 seconds, that is 1,800,000 ms or half an hour.
		assertTrue(alarm.getIntervalMs() >= 1800 * 1000L);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HomeWidgetProvider.AUTO_UPDATE_ACTION, fired.getAction());
		// A receiver must be registered for the alarm's action, or firing it would reach nothing.
		assertFalse(app.getPackageManager().queryBroadcastReceivers(fired, 0).isEmpty());

		// The refresh variant with a toast announces itself to the user.
		new HomeWidgetProvider().onReceive(app, new Intent(HomeWidgetProvider.REFRESH_ACTION_WITH_TOAST));
		assertEquals("Aktualisiere", ShadowToast.getTextOfLatestToast());
	}
}
