/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled. While it is disabled, both
 * touch handlers return false, so the pager neither consumes nor intercepts touches. Exceptions
 * thrown from ViewPager's touch handling are logged as warnings, and the event is reported as
 * unhandled.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ViewPagerMP extends ViewPager {

    private static final String TAG = ViewPagerMP.class.getSimpleName();

    /**
     * Paging is enabled by default.
     */
    private boolean isPagingEnabled = true;

    public ViewPagerMP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                Log.w(TAG, "onInterceptTouchEvent() error:" + e.getMessage());
            }
        }

        // Reached when paging is disabled or when the superclass threw.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                Log.w(TAG, "onInterceptTouchEvent() error:" + e.getMessage());
            }
        }

        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }
}
