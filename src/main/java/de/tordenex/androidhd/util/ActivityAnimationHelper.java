package de.tordenex.androidhd.util;

import android.app.Activity;
import android.content.res.TypedArray;

import de.tordenex.androidhd.R;

/**
 * Applies the open animation of the activity animation theme on creation and
 * its close animation on request.
 * 
 */
public class ActivityAnimationHelper {

    private final Activity activity;

    private final int activityCloseEnterAnimation;
    private final int activityCloseExitAnimation;

    private final int activityOpenEnterAnimation;
    private final int activityOpenExitAnimation;

    /**
     * The constructor reads the animation values from the activity animation
     * theme and applies the open animation.
     * 
     * @param activity
     *            Activity whose transitions are overridden
     */
    public ActivityAnimationHelper(final Activity activity) {
        this.activity = activity;

        // The animations come from this fixed style, not from the activity's current theme. An
        // attribute the style lacks yields 0.
        final TypedArray attr = activity.getTheme().obtainStyledAttributes(R.style.Theme_MyopActivityAnimation,
                new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });

        activityCloseEnterAnimation = attr.getResourceId(0, 0);
        activityCloseExitAnimation = attr.getResourceId(1, 0);

        final TypedArray open_attr = activity.getTheme().obtainStyledAttributes(R.style.Theme_MyopActivityAnimation,
                new int[] { android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation });

        activityOpenEnterAnimation = open_attr.getResourceId(0, 0);
        activityOpenExitAnimation = open_attr.getResourceId(1, 0);
        attr.recycle();
        open_attr.recycle();
        // This runs in the constructor, so create the helper right after the activity starts. An
        // id of 0 means no animation on that side.
        activity.overridePendingTransition(activityOpenEnterAnimation, activityOpenExitAnimation);
    }

    /**
     * Applies the close animation.
     */
    public void overrideActivityAnimation() {
        // Call right after finish() so that the close animation replaces the default transition.
        activity.overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

}
