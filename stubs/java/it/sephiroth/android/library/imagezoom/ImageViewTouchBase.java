// Stand-in for sephiroth imagezoom's ImageViewTouchBase: an ImageView whose drawable is fitted to
// the view (base matrix) and then zoomed and panned (user matrix) through the image matrix.
package it.sephiroth.android.library.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
    public enum DisplayType {
        NONE, FIT_TO_SCREEN
    }

    public interface OnDrawableChangeListener {
        void onDrawableChanged(Drawable drawable);
    }

    private final Matrix baseMatrix = new Matrix();
    protected final Matrix userMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.NONE;
    private OnDrawableChangeListener drawableChangeListener;
    private ValueAnimator zoomAnimator;
    protected float minZoom = 1f, maxZoom = 4f;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        updateBase();
    }

    public void setOnDrawableChangedListener(OnDrawableChangeListener listener) {
        drawableChangeListener = listener;
    }

    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        // This stub keeps both limits exactly as given, while the library takes -1 (its
        // ZOOM_INVALID) to mean that no limit was given and works one out itself.
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        userMatrix.reset();
        if (initialMatrix != null)
            userMatrix.set(initialMatrix);
        super.setImageDrawable(drawable);
        updateBase();
        if (drawableChangeListener != null)
            drawableChangeListener.onDrawableChanged(drawable);
    }

    /** A copy of the user's zoom and pan, to hand to the next setImageDrawable. */
    public Matrix getDisplayMatrix() {
        return new Matrix(userMatrix);
    }

    protected float getScale() {
        float[] v = new float[9];
        userMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    protected void zoomTo(float scale, final float cx, final float cy, float durationMs) {
        if (zoomAnimator != null)
            zoomAnimator.cancel();
        zoomAnimator = ValueAnimator.ofFloat(getScale(), scale).setDuration((long) durationMs);
        zoomAnimator.addUpdateListener(a -> scaleTo((Float) a.getAnimatedValue(), cx, cy));
        zoomAnimator.start();
    }

    protected void scaleTo(float scale, float cx, float cy) {
        float factor = scale / getScale();
        if (factor == 1f)
            return;
        userMatrix.postScale(factor, factor, cx, cy);
        apply();
        onZoom(getScale());
    }

    protected void onZoom(float scale) {
    }

    protected void panBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        apply();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            updateBase();
    }

    private void updateBase() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        float s = displayType == DisplayType.FIT_TO_SCREEN ? Math.min(getWidth() / w, getHeight() / h) : 1f;
        baseMatrix.postScale(s, s);
        baseMatrix.postTranslate((getWidth() - w * s) / 2f, (getHeight() - h * s) / 2f);
        apply();
    }

    /** Shows base then user matrix, keeping a smaller image centred and a larger one over the edges. */
    private void apply() {
        Drawable d = getDrawable();
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        if (d != null) {
            RectF r = new RectF(0, 0, Math.max(d.getIntrinsicWidth(), 0), Math.max(d.getIntrinsicHeight(), 0));
            displayMatrix.mapRect(r);
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
                    : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
                    : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
            userMatrix.postTranslate(dx, dy);
            displayMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(displayMatrix);
    }
}
