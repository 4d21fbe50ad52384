/*
 * Translates between 0-based ViewPager positions and 1-based brochure page numbers, pairing pages
 * when BrowserStates shows two images per view.
 */
package de.tordenex.androidhd.browser;

public class BrowserPageNumberConverter {
	private static final String TAG = BrowserPageNumberConverter.class.getSimpleName();
	private final BrowserStates states;
	private final int numberOfPages;
	
	public BrowserPageNumberConverter(BrowserStates states, int numberOfPages) {
		this.states = states;
		this.numberOfPages = numberOfPages;
	}
	
	public int getBrochurePageNumber(int position) {
		if (numberOfPages == 0) {
			return 0;
		} else if (states.areTwoImagesPerPage() == false) {
			return position + 1;
		} else {
			// Position 0 maps to page 1 alone, and position 3 maps to page 6.
			if (position == 0) {
				return 1;
			}
			return position * 2;
		}
	}
	
	public int getViewPagerPosition(int brochurePageNumber) {
		if (states.areTwoImagesPerPage() == false) {
			return Math.max(brochurePageNumber - 1, 0);
		} else {
			// Integer division runs before Math.ceil, so page 7 gives 3. Beyond the last page one
			// is added, so page 11 of 10 gives 6.
			int viewPagerPosition = (int)Math.ceil(brochurePageNumber / 2);
			if (brochurePageNumber > numberOfPages) {
				return (int)Math.ceil(brochurePageNumber / 2) + 1;
			}
			return viewPagerPosition;
		}
	}
}
