package de.tordenex.androidhd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.tordenex.androidhd.util.LOG;

/**
 * A LinearLayout that scales its contents depending on the screen size.
 */
public class ScalingLinearLayout extends LinearLayout {
    private static final String TAG = ScalingLinearLayout.class.getSimpleName();

    /**
     * Stays false until the first scaling in draw(). After that, expectedWidth and expectedHeight
     * hold the size the children were last scaled for.
     */
    boolean alreadyScaled;

    /**
     * The natural size measured right after inflation, before any scaling.
     */
    int baseWidth;
    int baseHeight;
    float scale;
    int expectedWidth;
    int expectedHeight;

    public ScalingLinearLayout(Context context) {
        super(context);

        LOG.v(TAG, "ScalingLinearLayout: width=" + this.getWidth() + ", height=" + this.getHeight());
        alreadyScaled = false;
    }

    public ScalingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LOG.v(TAG, "ScalingLinearLayout: width=" + this.getWidth() + ", height=" + this.getHeight());
        alreadyScaled = false;
    }

    @Override
    public void onFinishInflate() {
        // 1000 carries no mode bits, so measure() gets UNSPECIFIED specs and reports the natural
        // size from the XML layout params.
        LOG.v(TAG, "ScalingLinearLayout::onFinishInflate: 1 width=" + this.getWidth() + ", height=" + this.getHeight());
        // 1) measure the dimensions of the component with the old sizes (LayoutParams from the XML file)
        this.measure(1000, 1000);

        // 2) get all the measurements of the component and its sub elements (margin, padding etc.)
        baseWidth = this.getMeasuredWidth();
        baseHeight = this.getMeasuredHeight();
        LOG.v(TAG, "ScalingLinearLayout::onFinishInflate: 2 width=" + this.getWidth() + ", height=" + this.getHeight());
        LOG.v(TAG, "ScalingLinearLayout::onFinishInflate: alreadyScaled=" + alreadyScaled);
        LOG.v(TAG, "ScalingLinearLayout::onFinishInflate: scale=" + scale);
        if (alreadyScaled)
        {
            Scale.scaleViewAndChildren(this, scale, 0);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Scaling happens lazily here. When the size differs from the last scaled size, the
        // children are rescaled instead of drawn; setLayoutParams requests a new layout, and the
        // next pass draws.
        int currentWidth = this.getWidth();
        int currentHeight = this.getHeight();

        if (alreadyScaled && currentWidth == expectedWidth && currentHeight == expectedHeight)
        {
            super.draw(canvas);
        }
        else
        {
            // 3) compare the current dimensions with the base (or last expected) dimensions
            float xScale = currentWidth / (float) baseWidth;
            // Layout params are already scaled, so later factors, on both axes, are relative to the
            // last expected size. For base 400x300 shown at 800x450, x = 2.0 and y = 1.5, so 1.5 is
            // used. If the width later becomes 1000, x = 1000 / 800 = 1.25 and y = 1.0.
            if (alreadyScaled)
            {
                xScale = currentWidth / (float) expectedWidth;
            }
            float yScale = currentHeight / (float) baseHeight;
            if (alreadyScaled)
            {
                yScale = currentHeight / (float) expectedHeight;
            }

            // use the smaller scale so the content fits into the available space
            scale = Math.min(xScale, yScale);
            LOG.v(TAG, "ScalingLinearLayout::onLayout: Scaling!");

            // Multiplies the current values in place, so successive calls compound.
            Scale.scaleViewAndChildren(this, scale, 0);

            alreadyScaled = true;
            expectedWidth = currentWidth;
            expectedHeight = currentHeight;
        }
    }

    /**
     * Scales explicit sizes, margins and padding of a view and all its descendants. Each int
     * result is truncated, for example 15 * 1.5 gives 22.
     */
    static class Scale {
        // A method to scale the given view and its children to simulate resolution change.
        public static void scaleViewAndChildren(View root, float scale, int depth) {
            // Retrieve the view's layout information
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();

            // Update the width if it is defined explicitly (don't change fill_parent or wrap_content)
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                // MATCH_PARENT and WRAP_CONTENT are negative constants and are left unchanged.
                layoutParams.width *= scale;
            }

            // Update the height if it is defined explicitly (don't change fill_parent or wrap_content)
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height *= scale;
            }

            // If the view has margins we need to update them as well
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin *= scale;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin *= scale;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin *= scale;
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin *= scale;
            }

            // Sets updated layout information to the view
            root.setLayoutParams(layoutParams);

            // Adjust padding
            root.setPadding(
                    (int) (root.getPaddingLeft() * scale),
                    (int) (root.getPaddingTop() * scale),
                    (int) (root.getPaddingRight() * scale),
                    (int) (root.getPaddingBottom() * scale)
            );

            // If the view is a ViewGroup (i.e. not pure View widgets like TextView of ImageView, but something like Layout)
            if (root instanceof ViewGroup) {
                // Apply scaling logic to all of the child views recursively
                for (int childIndex = 0; childIndex < ((ViewGroup) root).getChildCount(); childIndex++) {
                    // Recursion visits every descendant, so nested groups are scaled by the same
                    // factor.
                    View child = ((ViewGroup) root).getChildAt(childIndex);
                    Scale.scaleViewAndChildren(child, scale, (depth + 1));
                }
            }
        }
    }

}
