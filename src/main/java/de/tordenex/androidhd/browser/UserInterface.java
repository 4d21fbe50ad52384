/*
 * Wraps one activity's action bar and window decor view so callers can hide or show the action
 * bar, set its title and subtitle, style it from drawable resources, and toggle immersive
 * navigation. All three fields are taken once in the constructor from the activity passed in, so
 * an instance is tied to that activity's window. The two navigation methods do nothing below
 * KitKat.
 */
package de.tordenex.androidhd.browser;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/*
 * This class represents the user interface of the app, including the action bar and the system navigation.
 */
public class UserInterface 
{
	private final ActionBar actionBar;
	private final View decorView;
	private final Resources resources;
	
	public UserInterface(SherlockFragmentActivity activity)
	{
            actionBar = activity.getSupportActionBar();
            decorView = activity.getWindow().getDecorView();
            resources = activity.getResources();
	}
	
	public void hideActionBar()
	{
        actionBar.hide();
	}
	
	public void showActionBar()
	{
        actionBar.show();
	}
	
	public boolean isActionBarShowing()
	{
		return actionBar.isShowing();
	}
	
	public void setActionBarText(String title, String message)
	{
        actionBar.setTitle(title);
        // A null or empty message clears the subtitle rather than leaving a blank line under the
        // title.
        if (TextUtils.isEmpty(message))
        	actionBar.setSubtitle(null);
        else
        	actionBar.setSubtitle(message);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hideNavigation()
	{
		// Sticky immersive mode lets an edge swipe reveal the bars for a moment and then hides
		// them again on its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void showNavigation()
	{
		// The layout flags keep the content laid out as full screen while the bars reappear, so
		// the content does not shift when navigation is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void initializeActionBarWithDrawable(int backgroundDrawableId, int iconDrawableId) 
	{
        actionBar.setIcon(resources.getDrawable (iconDrawableId));
        // Enabling the home button makes the icon set above tappable.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(resources.getDrawable(backgroundDrawableId));
	}
}
