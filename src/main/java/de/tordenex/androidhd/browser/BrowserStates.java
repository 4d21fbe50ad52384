/*
 * Records at construction whether the screen is in landscape and whether memory allows two page
 * images side by side; two-image mode needs both, and these three values stay fixed. The was*
 * flags are plain mutable state, false until a caller sets them, for tracking earlier orientation
 * and recreation.
 */
package de.tordenex.androidhd.browser;

import android.app.Activity;
import android.content.res.Configuration;

import de.tordenex.androidhd.util.FuncHelper;

public class BrowserStates
{
	private final boolean allowTwoImagesPerPage, isLandscape, areTwoImagesPerPage;
	
	private boolean wasLandscape;
	private boolean wasActivityRecreated = false;
	private boolean wasOrientationChanged = false;

	public BrowserStates(Activity activity) 
	{
		this.isLandscape = activity.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE;
		// The threshold compares directly against FuncHelper.getMaxMemory(); lower values keep
		// single-image mode even in landscape.
		this.allowTwoImagesPerPage = FuncHelper.getMaxMemory() >= 90;
		this.areTwoImagesPerPage = this.isLandscape && this.allowTwoImagesPerPage;
	}
	
	public boolean isLandscape()
	{
		return isLandscape;
	}
	
	public boolean allowTwoImagesPerPage()
	{
		return allowTwoImagesPerPage;
	}
	
	public boolean areTwoImagesPerPage()
	{
		return areTwoImagesPerPage;
	}

	public final boolean isWasLandscape() {
		return wasLandscape;
	}

	public final void setWasLandscape(boolean wasLandscape) {
		this.wasLandscape = wasLandscape;
	}

	public final boolean wasActivityRecreated() {
		return wasActivityRecreated;
	}

	public final void setWasActivityRecreated(boolean wasActivityRecreated) {
		this.wasActivityRecreated = wasActivityRecreated;
	}

	public final boolean wasOrientationChanged() {
		return wasOrientationChanged;
	}

	public final void setWasOrientationChanged(boolean wasOrientationChanged) {
		this.wasOrientationChanged = wasOrientationChanged;
	}
}
