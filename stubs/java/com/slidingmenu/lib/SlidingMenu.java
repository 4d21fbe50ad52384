// Stand-in for SlidingMenu's SlidingMenu view: the content lies above the menu; showing the menu
// slides the content aside by the behind width, and a drag from the content's left margin or on
// the uncovered content moves it by hand.
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int marginWidth;
    private int behindWidth;
    private float behindScrollScale;
    private boolean fadeEnabled;
    private Drawable shadow;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int marginThresholdY = Integer.MAX_VALUE;
    private boolean menuShowing;
    private float offset;
    private ValueAnimator animator;
    private boolean tracking, dragging;
    private float downX, downY, downOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        setOffset(0);
    }

    public ViewGroup getContentFrame() {
        return above;
    }

    public ViewGroup getMenuFrame() {
        return behind;
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setBehindWidth(int px) {
        behindWidth = px;
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchmodeMarginThresholdY(int px) {
        marginThresholdY = px;
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(behindWidth());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    public void toggle() {
        if (menuShowing)
            showContent();
        else
            showMenu();
    }

    private int behindWidth() {
        return behindWidth > 0 ? behindWidth : getWidth();
    }

    private void slideTo(float target) {
        if (animator != null)
            animator.cancel();
        if (!isLaidOut()) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float x) {
        offset = x;
        above.setTranslationX(x);
        behind.setTranslationX(-(behindWidth() - x) * behindScrollScale);
        behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(behindWidth > 0 ? behindWidth : w, MeasureSpec.EXACTLY), hSpec);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        if (animator == null || !animator.isRunning())
            setOffset(menuShowing ? behindWidth() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == behind && fadeEnabled && offset > 0) {
            int alpha = (int) (170 * (1 - offset / behindWidth()));
            canvas.save();
            canvas.clipRect(0, 0, offset, getHeight());
            canvas.drawColor(Color.argb(Math.max(alpha, 0), 0, 0, 0));
            canvas.restore();
        } else if (child == above && shadow != null && offset > 0) {
            int x = (int) offset;
            shadow.setBounds(x - shadow.getIntrinsicWidth(), 0, x, getHeight());
            shadow.draw(canvas);
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled())
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                // Any mode other than TOUCHMODE_MARGIN lets a drag start anywhere on the content,
                // so the library's TOUCHMODE_NONE, which turns the above drag off there, acts like
                // full screen in this stub.
                tracking = menuShowing ? downX >= offset : touchModeAbove != TOUCHMODE_MARGIN || downX <= marginWidth;
                return menuShowing && tracking;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                if (tracking && !dragging && Math.abs(dx) > touchSlop && dy < marginThresholdY && Math.abs(dx) > dy)
                    dragging = true;
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled())
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tracking;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && tracking && Math.abs(dx) > touchSlop)
                    dragging = true;
                if (dragging) {
                    if (animator != null)
                        animator.cancel();
                    setOffset(Math.max(0, Math.min(behindWidth(), downOffset + dx)));
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The drop settles by position alone, with more than half the behind width
                    // opening the menu, while the library's ViewPager-style dragging also weighs
                    // the fling's speed.
                    if (offset > behindWidth() / 2f)
                        showMenu();
                    else
                        showContent();
                } else if (tracking && menuShowing) {
                    showContent();
                }
                tracking = dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    slideTo(menuShowing ? behindWidth() : 0);
                tracking = dragging = false;
                return true;
        }
        return tracking;
    }
}
