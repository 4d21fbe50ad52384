// Stand-in for sephiroth imagezoom's ImageViewTouch: pinch and double-tap zoom between the minimum
// and maximum (a pinch may dip a little below the minimum and springs back on release), panning
// while zoomed, and listeners for taps and for every change of scale.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Unlike the library's view, it has no switches to turn off double-tap zoom, pinch zoom or
 * scrolling.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public interface OnImageViewTouchDoubleTapListener {
        void onDoubleTap();
    }

    public interface OnZoomListener {
        void onZoom(double currentZoom, double initialZoom);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnImageViewTouchSingleTapListener singleTapListener;
    private OnImageViewTouchDoubleTapListener doubleTapListener;
    private OnZoomListener zoomListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null)
                    singleTapListener.onSingleTapConfirmed();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null)
                    doubleTapListener.onDoubleTap();
                float target = getScale() < minZoom * 1.5f ? Math.min(maxZoom, minZoom * 2) : minZoom;
                zoomTo(target, e.getX(), e.getY(), 200);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= minZoom)
                    return false;
                panBy(-dx, -dy);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scale = Math.max(minZoom * 0.8f, Math.min(maxZoom * 1.2f, getScale() * d.getScaleFactor()));
                scaleTo(scale, d.getFocusX(), d.getFocusY());
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    @Override
    protected void onZoom(float scale) {
        if (zoomListener != null)
            zoomListener.onZoom(scale, 1.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScale() < minZoom)
                zoomTo(minZoom, 200);
            else if (getScale() > maxZoom)
                zoomTo(maxZoom, 200);
        }
        return true;
    }
}
