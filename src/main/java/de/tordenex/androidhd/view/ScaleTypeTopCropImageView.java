/*
 * Scales its drawable through an image matrix, recomputed whenever the frame is set, so that the
 * image covers the whole view. The larger of the width and height factors is used, pivoting at the
 * top-left corner, so the overflow is cut from the right or bottom edge. Every constructor
 * switches to MATRIX because ImageView applies a custom image matrix only in that scale type.
 * Grayscale is turned on and off through the color filter.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.tordenex.androidhd.util.LOG;

/**
 * TopCropImageView scales the image to fill the whole view,
 * anchored at the top left corner so the overflow is cropped at the right and bottom.
 */
public class ScaleTypeTopCropImageView extends ImageView {

    private static final String TAG = ScaleTypeTopCropImageView.class.getSimpleName();

    public ScaleTypeTopCropImageView(Context context) {
        super(context);

        setup();
    }

    public ScaleTypeTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public ScaleTypeTopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The full frame size is used, with padding not subtracted.
        final float frameWidth = r - l;
        final float frameHeight = b - t;

        if (super.getDrawable() != null) {
            final Matrix matrix = super.getImageMatrix();
            float scaleFactor;
            final float scaleFactorHeight;
            final float scaleFactorWidth;
            scaleFactorWidth = frameWidth / getDrawable().getIntrinsicWidth();
            scaleFactorHeight = frameHeight / getDrawable().getIntrinsicHeight();
            // get larger scale factor
            if (scaleFactorHeight > scaleFactorWidth) {
                scaleFactor = scaleFactorHeight;
            } else {
                scaleFactor = scaleFactorWidth;
            }

            try {
                // setScale replaces the previous scale instead of compounding it, so repeated
                // frames don't accumulate.
                matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            } catch (IllegalStateException e) {
                LOG.e(TAG, "setFrame() IllegalStateException", e);
            }

            super.setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }

    public void setGrayScale() {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes all color. unsetGrayScale clears any color filter, including
        // one set elsewhere.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        setColorFilter(filter);
    }

    public void unsetGrayScale() {
        setColorFilter(null);
    }
}
