// Stand-in for Google Maps v2's GoogleMap: no tiles, only the camera, its projection and the
// markers, drawn as their bitmaps or plain dots on a plain ground. A drag pans, a tap on a marker
// reports it, and the camera listener hears of the first layout and of every move or animation.
package com.google.android.gms.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final MapView view;
    private CameraPosition camera;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private ValueAnimator animator;
    private CancelableCallback animationCallback;

    GoogleMap(Context context, CameraPosition camera) {
        this.camera = camera;
        this.view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            w = view.getResources().getDisplayMetrics().widthPixels;
            h = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new Projection(camera, w, h, view.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = update.applyTo(camera);
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition from = camera;
        final CameraPosition to = update.applyTo(camera);
        animationCallback = callback;
        // No check is made on the duration, while Google Maps throws IllegalArgumentException
        // unless durationMs is strictly positive.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(durationMs);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            camera = new CameraPosition(new LatLng(
                    from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                    from.target.longitude + (to.target.longitude - from.target.longitude) * f),
                    from.zoom + (to.zoom - from.zoom) * f, 0, 0);
            view.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled)
                    return;
                animator = null;
                animationCallback = null;
                camera = to;
                cameraChanged();
                if (callback != null)
                    callback.onFinish();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator == null)
            return;
        ValueAnimator a = animator;
        CancelableCallback c = animationCallback;
        animator = null;
        animationCallback = null;
        a.cancel();
        if (c != null)
            c.onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, this::removeMarker);
        markers.add(m);
        view.invalidate();
        return m;
    }

    private void removeMarker(Marker m) {
        markers.remove(m);
        view.invalidate();
    }

    private void cameraChanged() {
        view.invalidate();
        if (cameraListener != null)
            cameraListener.onCameraChange(camera);
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dotRadius = 6 * getResources().getDisplayMetrics().density;
        private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX, downY;
        private Point downCenter;
        private boolean panning;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (oldw == 0 && oldh == 0 && w > 0 && h > 0)
                post(GoogleMap.this::cameraChanged);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
            for (Marker m : markers) {
                Point p = projection.toScreenLocation(m.getPosition());
                Bitmap icon = m.getIcon();
                if (icon != null)
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
                else
                    canvas.drawCircle(p.x, p.y, dotRadius, paint);
            }
        }

        /**
         * Only one-finger drags and taps are handled here, so pinch and double-tap zoom, which
         * Google Maps supports by default, do nothing.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cancelAnimation();
                    downX = ev.getX();
                    downY = ev.getY();
                    downCenter = getProjection().toScreenLocation(camera.target);
                    panning = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    if (!panning && Math.hypot(dx, dy) > touchSlop)
                        panning = true;
                    if (panning) {
                        LatLng target = getProjection().fromScreenLocation(downCenter.x - dx, downCenter.y - dy);
                        downX = ev.getX();
                        downY = ev.getY();
                        downCenter = getProjection().toScreenLocation(target);
                        camera = new CameraPosition(target, camera.zoom, 0, 0);
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (panning)
                        cameraChanged();
                    else
                        tap(ev.getX(), ev.getY());
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (panning)
                        cameraChanged();
                    return true;
            }
            return false;
        }

        private void tap(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker m = markers.get(i);
                Point p = projection.toScreenLocation(m.getPosition());
                Bitmap icon = m.getIcon();
                float half = icon != null ? Math.max(icon.getWidth() / 2f, dotRadius) : dotRadius * 2;
                float top = icon != null ? p.y - icon.getHeight() : p.y - half;
                float bottom = icon != null ? p.y : p.y + half;
                if (x >= p.x - half && x <= p.x + half && y >= top && y <= bottom) {
                    // The listener's return value is ignored, while Google Maps, on false, runs
                    // its default behaviour of moving the camera to the marker and opening its
                    // info window.
                    if (markerListener != null)
                        markerListener.onMarkerClick(m);
                    return;
                }
            }
        }
    }
}
