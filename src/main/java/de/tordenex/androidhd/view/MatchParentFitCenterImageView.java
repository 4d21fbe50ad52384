/*
 * Measures the view at the largest size that keeps the aspect ratio of the drawable plus padding
 * within the sizes from the parent's measure specs. The result fills either the full spec height
 * or the full spec width. Without a drawable, ImageView's own measuring applies.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MatchParentFitCenterImageView extends ImageView {

    public MatchParentFitCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // ceil not round - avoid thin vertical gaps along the left/right edges
            int widthMulti = getPaddingLeft() + d.getIntrinsicWidth() + getPaddingRight();
            int heightMulti = getPaddingTop() + d.getIntrinsicHeight() + getPaddingBottom();
            // Only the sizes are read and the spec modes are ignored. A height of 0 makes
            // specRatio infinite, which leads to a 0 by 0 result.
            int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            float specRatio = specWidth / (float) specHeight;
            float drawableRatio = widthMulti / (float) heightMulti;
            // With a spec of 1000x500 (ratio 2.0) and 400x400 of content (ratio 1.0), the height
            // is kept and the width becomes ceil(500*400/400) = 500. With a spec of 300x600, the
            // width is kept and the height becomes 300.
            if(specRatio >= drawableRatio)
            {
                // scale to height
                int scaledWidth = (int) Math.ceil((float) specHeight * widthMulti / heightMulti);
                int scaledHeight = specHeight;
                setMeasuredDimension(scaledWidth, scaledHeight);
            }
            else
            {
                // scale to width
                int scaledWidth = specWidth;
                int scaledHeight = (int) Math.ceil((float) specWidth * heightMulti / widthMulti);
                setMeasuredDimension(scaledWidth, scaledHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
