/*
 * Robolectric tests of brochure search from the action bar, from the menu's search screen and from
 * the separate search activity, each checked against the server's results. Submitted queries leave
 * the activity as ACTION_SEARCH intents, which Robolectric only records. The tests hand them back
 * with newIntent or build the search activity from them. The search history written by
 * handleSearch is read back from the panel each screen shows for an empty query.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.brochures.BrochuresSearchFragment;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void actionBarQueryShowsTheServersResults() {
		HomeActivity a = App.start();
		// Submitting fires a search intent that Robolectric records instead of delivering.
		a.searchView.setQuery("Weber", true);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, sent.getAction());
		// Delivering it back is what switches the home activity to the search results fragment.
		App.controller.newIntent(sent);
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof BrochuresSearchFragment);
		Host.idleUntil(() -> App.screen(a).contains("Modehaus Weber"));
		assertTrue(App.screen(a).contains("Suchergebnisse für: Weber"));
	}

	@Test
	public void menuSearchShowsHistoryAndSuggestionsAndATapSearchesAgain() {
		HomeActivity a = App.start();
		// A search puts the term into the history. Moving to all brochures and then to search
		// shows the panel with it.
		a.fragmentsManager.handleSearch("Weber");
		App.tap(a, Id.OPTION_BROCHURES_ALL);
		App.tap(a, Id.OPTION_BROCHURES_SEARCH);
		ViewGroup history = a.fragmentsManager.getCurrentFragment().getView().findViewById(R.id.search_panel_history);
		ViewGroup suggestions = a.fragmentsManager.getCurrentFragment().getView().findViewById(R.id.search_panel_suggestions);
		assertEquals("Weber", ((TextView) history.getChildAt(0)).getText().toString());
		// Suggestions are compared as an exact ordered list, trailing space included.
		assertEquals(List.of("Media Markt", "Wasser", "Mütze ", "Netto", "Handy", "Cola"), Host.texts(suggestions, true));
		// Tapping a history entry runs that search again.
		history.getChildAt(0).performClick();
		Host.idleUntil(() -> App.screen(a).contains("Modehaus Weber"));
	}

	@Test
	public void menuSearchRightAfterAnActionBarSearchShowsTheHistory() {
		HomeActivity a = App.start();
		a.searchView.setQuery("Weber", true);
		App.controller.newIntent(shadowOf(a).getNextStartedActivity());
		Host.idleUntil(() -> App.screen(a).contains("Modehaus Weber"));
		App.tap(a, Id.OPTION_BROCHURES_SEARCH);
		ViewGroup history = a.fragmentsManager.getCurrentFragment().getView().findViewById(R.id.search_panel_history);
		assertEquals("Weber", ((TextView) history.getChildAt(0)).getText().toString());
	}

	@Test
	public void emptyQueryShowsTheHistoryPanelNotAnError() {
		HomeActivity a = App.start();
		// Keeps the latest dialog from before the query, so the assertSame below shows that no new
		// dialog came up.
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		// An empty query must open the panel of history and suggestions instead of searching.
		App.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
		App.idle(1000);
		View panel = a.fragmentsManager.getCurrentFragment().getView().findViewById(R.id.search_panel_suggestions);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertSame(info, ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchActivityShowsResultsAndGoesUpHome() {
		Host.server();
		App.start();
		Intent i = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Weber")
				.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, i).setup();
		SearchActivity s = c.get();
		Host.idleUntil(() -> Host.texts(s.findViewById(R.id.act_search_container), true).contains("Modehaus Weber"));
		// A synthetic menu item with the home id stands for pressing Up.
		s.onOptionsItemSelected(new ActionMenuItem(s, 0, android.R.id.home, 0, 0, "Up"));
		Intent up = shadowOf(s).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void searchActivityEmptyQueryShowsHistoryAndATapSearchesAgain() {
		App.start().fragmentsManager.handleSearch("Weber");
		Intent i = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "")
				.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		App.idle(1000);
		ViewGroup history = (ViewGroup) s.findViewById(R.id.search_panel_history);
		assertEquals("Weber", ((TextView) history.getChildAt(0)).getText().toString());
		history.getChildAt(0).performClick();
		// A tap in the search activity starts a new search intent for that term rather than
		// searching in place, so a second activity is built from it.
		Intent again = shadowOf(s).getNextStartedActivity();
		assertEquals("Weber", again.getStringExtra(SearchManager.QUERY));
		SearchActivity r = Robolectric.buildActivity(SearchActivity.class, again).setup().get();
		Host.idleUntil(() -> Host.texts(r.findViewById(R.id.act_search_container), true).contains("Modehaus Weber"));
	}
}
