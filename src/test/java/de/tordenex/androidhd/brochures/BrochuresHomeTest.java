package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** "Neu & beachtenswert" in each layout the portrait-mode preference picks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrochuresHomeTest {
	@Parameters(name = "mode {0}")
	public static List<Object[]> modes() {
		return Arrays.asList(new Object[] { LIST }, new Object[] { TILES }, new Object[] { HORIZONTAL });
	}

	final int mode;

	public BrochuresHomeTest(int mode) {
		this.mode = mode;
	}

	@Test
	public void homeShowsMerchantsAndOpensABrochure() {
		HomeActivity a = start(mode, "0");
		await(a, text("Neu & beachtenswert"));
		await(a, text("Modehaus Weber"));
		pause();
		int contentId;
		if (mode == LIST) {
			ListView list = (ListView) await(a, id(android.R.id.list));
			View row = await(list, id(R.id.brochures_container));
			int pos = list.getPositionForView(row);
			contentId = ((BrochuresPortraitItem) list.getAdapter().getItem(pos)).brochure.contentId;
			list.performItemClick(row, pos, pos);
		} else {
			View tile = await(a, id(mode == TILES ? R.id.rlImageLoadingWrapper : R.id.rlBrochureContainer));
			contentId = ((BrowserBundle) tile.getTag(mode == TILES ? R.id.Bundle_tag : R.id.tagBrowseBundle)).contentId;
			tile.performClick();
		}
		Intent i = nextStarted();
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(contentId, ((BrowserBundle) i.getSerializableExtra(BrowserActivity.class.getName())).contentId);
	}
}
