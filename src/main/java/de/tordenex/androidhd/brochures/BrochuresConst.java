/*
 * Shared constants for the brochures screens: one fixed, ordered list of menu Ids for the
 * action-bar category dropdown, held in a class that cannot be instantiated.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.ui.SlidingMenuListFragment.Id.*;

import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Constants available to all Brochures* screen classes
 */
public class BrochuresConst {
	public static interface ConstantType {
	}

	/** Setting up marker options for dropdown list of categories for all brochures screens. */
	public static final ArrayList<Id> BROCHURES_ACTIONBAR_DROPDOWN = new ArrayList<Id>(Arrays.asList(
		OPTION_BROCHURES_NOTABLE, OPTION_BROCHURES_NEAR, OPTION_BROCHURES_TOP,
		OPTION_BROCHURES_FAVORITES, OPTION_BROCHURES_ALL, OPTION_BROCHURES_SEARCH, UNDEFINED,
		OPTION_BROCHURES_CATEGORY17, OPTION_BROCHURES_CATEGORY15, OPTION_BROCHURES_CATEGORY5,
		OPTION_BROCHURES_CATEGORY2, OPTION_BROCHURES_CATEGORY8, OPTION_BROCHURES_CATEGORY16,
		OPTION_BROCHURES_CATEGORY11, OPTION_BROCHURES_CATEGORY14, OPTION_BROCHURES_CATEGORY9,
		OPTION_BROCHURES_CATEGORY10, OPTION_BROCHURES_CATEGORY13, OPTION_BROCHURES_CATEGORY12,
		OPTION_BROCHURES_CATEGORY3, OPTION_BROCHURES_CATEGORY18, OPTION_BROCHURES_CATEGORY7));

	private BrochuresConst() {
		// Throwing as well as being private stops instantiation even through reflection.
		throw new AssertionError();
	}
}
