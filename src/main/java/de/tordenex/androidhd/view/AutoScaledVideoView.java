/*
 * Wraps VideoView with all three constructors, the two-argument one passing a default style of 0.
 * Measuring is left to VideoView, so it sizes exactly as a plain VideoView does.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AutoScaledVideoView extends VideoView {
    public AutoScaledVideoView(Context context) {
        super(context);
    }

    public AutoScaledVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaledVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
