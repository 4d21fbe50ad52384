package de.tordenex.androidhd.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * this {@link BitmapOverBitmapDrawable} is a drawable that contains up to three bitmaps
 * and it will draw the first bitmap as bottom part and the others at the top right over it
 */
public class BitmapOverBitmapDrawable extends Drawable {

    private static final String TAG = BitmapOverBitmapDrawable.class.getSimpleName();

    /**
     * topBmp and overTopBmp may be null. bottomBmp must not be, since its size is read in every
     * constructor.
     */
    private final Bitmap bottomBmp, topBmp, overTopBmp;
    /**
     * The intrinsic and minimum sizes come from the bottom bitmap only.
     */
    private final int width, height;

    public BitmapOverBitmapDrawable(Bitmap bottomBitmap) {
        bottomBmp = bottomBitmap;
        topBmp = null;
        overTopBmp = null;

        width = bottomBmp.getWidth();
        height = bottomBmp.getHeight();
    }

    public BitmapOverBitmapDrawable(Bitmap bottomBitmap, Bitmap topBitmap) {
        bottomBmp = bottomBitmap;
        overTopBmp = null;
        topBmp = topBitmap;

        width = bottomBmp.getWidth();
        height = bottomBmp.getHeight();
    }

    public BitmapOverBitmapDrawable(Bitmap bottomBitmap, Bitmap topBitmap, Bitmap overTopBitmap) {
        bottomBmp = bottomBitmap;
        topBmp = topBitmap;
        overTopBmp = overTopBitmap;

        width = bottomBmp.getWidth();
        height = bottomBmp.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // draw bottom bitmap always left on first place (0 pos)
        canvas.drawBitmap(bottomBmp, 0, 0, null);

        // Right-aligned against the bottom bitmap's width. For example, a bottom width of 300 and
        // a top width of 100 give left = 200. A top bitmap wider than the bottom one gets a
        // negative left.
        if (topBmp != null) {
            // draw top bitmap always right (width minus the size of the top bitmap)
            float left = width - topBmp.getWidth(); // top right

            float top = 0; // just at top

            canvas.drawBitmap(topBmp, left, top, null);
        }

        // Drawn last, so it covers the top bitmap where they overlap.
        if (overTopBmp != null) {
            // draw over top bitmap always right (width minus the size of the over top bitmap)
            float left = width - overTopBmp.getWidth(); // top right

            float top = 0; // just at top

            canvas.drawBitmap(overTopBmp, left, top, null);
        }
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        // Minimum size equals intrinsic size, so layouts do not shrink below the bottom bitmap.
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }
}
