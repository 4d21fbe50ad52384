/*
 * Checks that HorizontalBrochuresJsonParser returns false and adds no rows for an answer that has
 * a status but no data.
 */
package de.tordenex.androidhd.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.ZoneGroup;

import java.util.LinkedList;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizontalBrochuresJsonParserTest {

	@Test
	public void categoryAnswerWithoutDataAddsNoRows() {
		LinkedList<BrochuresHorizontalItem> list = new LinkedList<BrochuresHorizontalItem>();
		// Only the status and code are present, so there is nothing to turn into rows.
		assertFalse(new HorizontalBrochuresJsonParser(list, null)
				.parseCategoryBrochuresView("{\"status\":1,\"code\":0}", ZoneGroup.ANDROID_ALL, false, null, new Stack<Integer>()));
		assertTrue(list.isEmpty());
	}
}
