// Stand-in for sephiroth's AbsHListView: the base of the horizontal list, with its scroll listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Extends ViewGroup, not AdapterView as the library's class does, so it has no item click,
 * long-click or selection listeners.
 */
public abstract class AbsHListView extends ViewGroup {
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        reportScroll();
    }

    public abstract int getFirstVisiblePosition();

    protected abstract int getItemCount();

    protected void reportScroll() {
        if (onScrollListener != null)
            onScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getItemCount());
    }

    protected void reportScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null)
                onScrollListener.onScrollStateChanged(this, state);
        }
    }
}
