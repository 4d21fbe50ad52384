// Stand-in for sephiroth's HListView: a horizontal list of its adapter's views, laid out side by
// side from the first visible position, recycled by view type and scrolled sideways by touch.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Unlike the library's list, it has no dividers, header or footer views and no item selection.
 */
public class HListView extends AbsHListView {
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
    private final OverScroller scroller;
    private final int touchSlop, maxFlingVelocity, minFlingVelocity;
    private ListAdapter adapter;
    private int itemCount;
    private int firstPosition;
    private int firstLeft;
    private boolean rebuild = true;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX;
    private boolean dragging;
    private int flingX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemCount = adapter.getCount();
            rebuild = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Handled as a change, so the count is read again from the adapter. AdapterView
            // instead sets its item count to zero when the data is invalidated.
            onChanged();
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            int x = scroller.getCurrX();
            boolean edge = moveBy(flingX - x);
            flingX = x;
            if (edge) {
                scroller.abortAnimation();
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        scrap.clear();
        firstPosition = 0;
        firstLeft = getPaddingLeft();
        itemCount = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            itemCount = adapter.getCount();
        }
        rebuild = true;
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    protected int getItemCount() {
        return itemCount;
    }

    public void setSelection(int position) {
        firstPosition = Math.max(0, Math.min(position, itemCount - 1));
        firstLeft = getPaddingLeft();
        rebuild = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content width takes the whole space offered here, where the library's list would
        // measure its items to size itself.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (rebuild || changed) {
            rebuild = false;
            while (getChildCount() > 0)
                recycle(getChildCount() - 1);
            if (firstPosition >= itemCount)
                firstPosition = Math.max(0, itemCount - 1);
        } else {
            int x = firstLeft;
            for (int i = 0; i < getChildCount(); i++)
                x = place(getChildAt(i), x);
        }
        fill();
        int shift = clampShift();
        if (shift != 0) {
            offsetChildren(shift);
            fill();
        }
        reportScroll();
    }

    /** Measures and lays out a child from x; returns its right edge. */
    private int place(View child, int x) {
        LayoutParams lp = child.getLayoutParams();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hs = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(ws, hs);
        int top = getPaddingTop();
        child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        return x + child.getMeasuredWidth();
    }

    private View obtain(int position, int index) {
        int type = adapter.getItemViewType(position);
        ArrayList<View> list = type >= 0 ? scrap.get(type) : null;
        View convert = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : null;
        View child = adapter.getView(position, convert, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null)
            lp = generateDefaultLayoutParams();
        else if (!checkLayoutParams(lp))
            lp = generateLayoutParams(lp);
        ((ItemParams) lp).viewType = type;
        addViewInLayout(child, index, lp, true);
        return child;
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        int type = ((ItemParams) child.getLayoutParams()).viewType;
        if (type == Adapter.IGNORE_ITEM_VIEW_TYPE)
            return;
        ArrayList<View> list = scrap.get(type);
        if (list == null)
            scrap.put(type, list = new ArrayList<View>());
        list.add(child);
    }

    /** Drops children outside the view and adds the missing ones at both ends. */
    private void fill() {
        int width = getWidth();
        while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
            firstLeft = getChildAt(0).getRight();
            recycle(0);
            firstPosition++;
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= width)
            recycle(getChildCount() - 1);
        if (adapter == null)
            return;
        int x = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : firstLeft;
        for (int pos = firstPosition + getChildCount(); x < width && pos < itemCount; pos++)
            x = place(obtain(pos, -1), x);
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            View child = obtain(firstPosition, 0);
            place(child, firstLeft);
            firstLeft -= child.getWidth();
            child.offsetLeftAndRight(-child.getWidth());
        }
    }

    /** The shift that keeps the first item at the left edge and the last at the right edge. */
    private int clampShift() {
        int shift = 0;
        int n = getChildCount();
        if (n == 0)
            return 0;
        int right = getChildAt(n - 1).getRight();
        int limit = getWidth() - getPaddingRight();
        if (firstPosition + n >= itemCount && right < limit)
            shift = limit - right;
        if (firstPosition == 0 && firstLeft + shift > getPaddingLeft())
            shift = getPaddingLeft() - firstLeft;
        return shift;
    }

    private void offsetChildren(int dx) {
        firstLeft += dx;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).offsetLeftAndRight(dx);
    }

    /** Moves the items by dx pixels (positive moves them right); true when an end was reached. */
    private boolean moveBy(int dx) {
        if (getChildCount() == 0)
            return true;
        dx = Math.max(-getWidth(), Math.min(getWidth(), dx));
        offsetChildren(dx);
        fill();
        int shift = clampShift();
        if (shift != 0) {
            offsetChildren(shift);
            fill();
        }
        invalidate();
        reportScroll();
        return shift != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                removeCallbacks(flingRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY))
                    startDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        track(ev);
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
                    startDrag(ev);
                if (dragging) {
                    moveBy((int) (ev.getX() - lastX));
                    lastX = ev.getX();
                }
                return true;
            // A tap that never turned into a drag clicks nothing here, so only a row that handles
            // clicks itself reacts. The library's list performs an item click for such a tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int v = 0;
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    v = (int) velocityTracker.getXVelocity();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(v) > minFlingVelocity) {
                    flingX = 0;
                    scroller.fling(0, 0, -v, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    postOnAnimation(flingRunnable);
                } else {
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                return true;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ItemParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ItemParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ItemParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof ItemParams;
    }

    private static class ItemParams extends LayoutParams {
        int viewType;

        ItemParams(int width, int height) {
            super(width, height);
        }

        ItemParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
