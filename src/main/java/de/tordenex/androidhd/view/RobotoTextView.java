/*
 * Replaces any typeface given to the view with a Roboto font loaded from the app assets. The
 * one-argument setTypeface always uses the NORMAL style, while the two-argument one maps the style
 * to an asset path through typefaceMap. Loaded typefaces are cached per style in a static map, so
 * each style's asset is read once for the whole process.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class RobotoTextView extends TextView {
    /**
     * Shared by every instance and never cleared.
     */
    private static final Map<Integer, Typeface> typefaceMap = new HashMap<Integer, Typeface>();

    public RobotoTextView(final Context context) {
        super(context);
    }

    public RobotoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(final Typeface typeface) {
        // The given typeface is ignored; the cached NORMAL font is used.
        super.setTypeface(styleToTypefaceMap(Typeface.NORMAL));
    }

    @Override
    public void setTypeface(final Typeface typeface, final int style) {
        // In the layout editor the caller's typeface is kept as it is.
        super.setTypeface(isInEditMode() ? typeface : styleToTypefaceMap(style));
    }

    private Typeface styleToTypefaceMap(final int style) {
        Typeface customTypeface = typefaceMap.get(style);
        if (customTypeface == null) {
            // The cache is filled only after createFromAsset returns, so a failed load is
            // attempted again on the next call.
            customTypeface = Typeface.createFromAsset(this.getContext().getAssets(), typefaceMap(style));
            typefaceMap.put(style, customTypeface);
        }

        return customTypeface;
    }

    /**
     * BOLD maps to the Regular file, and every other style, unknown ones included, maps to the
     * Light file.
     */
    protected String typefaceMap(final int style) {
        switch (style) {
            case Typeface.BOLD_ITALIC:
                return "fonts/Roboto-Light.ttf";
            case Typeface.BOLD:
                return "fonts/Roboto-Regular.ttf";
            case Typeface.ITALIC:
                return "fonts/Roboto-Light.ttf";
            case Typeface.NORMAL:
            default:
                return "fonts/Roboto-Light.ttf";
        }
    }
}
