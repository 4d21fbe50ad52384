package de.tordenex.androidhd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom TextView which resizes the font depending on the view's dimensions to display the whole text (single line only).
 */
public class AutoResizeTextView extends TextView {
    private static final String TAG = AutoResizeTextView.class.getSimpleName();

    // Attributes
    private final float mThreshold = 0.5f; // How precisely we want to compute the font size
    /**
     * refitText searches sizes in pixels; dividing by this converts them to sp. For example, 40 px
     * at scaledDensity 2.0 is passed as 20 sp.
     */
    private float mScaledDensityFactor;
    /**
     * Lower and upper pixel bounds of the size search.
     */
    private final int MIN_TEXT_SIZE = 10;
    private final int MAX_TEXT_SIZE = 400;
    private boolean mSingleLine = true;
    /**
     * Off-screen view used only for measuring trial sizes, so this view's own size is set once at
     * the end.
     */
    private TextView mTestView;
    private Paint mTestPaint;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor init is skipped and mTestView and mTestPaint stay null;
        // onSizeChanged checks edit mode before calling refitText.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    /**
     * Must run before refitText can be reached through onSizeChanged or setText, because it
     * creates the measuring objects.
     */
    private void init(Context context, AttributeSet attrs) {
        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView);
        // If the font cannot be loaded, setCustomFont logs it and the current typeface stays.
        String fontName = a.getString(R.styleable.AutoResizeTextView_fontName);

        setCustomFont(context, fontName);
        // The TypedArray must not be used after recycle().
        a.recycle();

        mScaledDensityFactor = context.getResources().getDisplayMetrics().scaledDensity;
        mTestView = new TextView(context);
        mTestPaint = new Paint();
        // Copies this view's paint after setCustomFont, so the copy carries the custom typeface.
        mTestPaint.set(getPaint());

        // fix for refitText() not working before onLayout()
        final ViewTreeObserver vto = getViewTreeObserver();
        // Runs once on the first global layout, when getWidth() and getHeight() are known, then
        // removes itself.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // manually call onSizeChanged, because it is not fired by itself before onLayout()
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                removeOnGlobalLayoutListener(AutoResizeTextView.this, this);
            }
        });
    }

    /**
     * Returns false and leaves the typeface unchanged when the asset cannot be loaded.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface;

        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception ex) {
            LOG.e(TAG, "Could not get typeface: " + ex.getMessage());
            return false;
        }

        setTypeface(typeface);
        return true;
    }

    @SuppressWarnings("deprecation")
    // for view.getViewTreeObserver().removeGlobalOnLayoutListener()
    @SuppressLint("NewApi")
    // for view.getViewTreeObserver().removeOnGlobalLayoutListener()
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Sets the {@link android.widget.TextView}'s TextSize so that the text fits into the 'our' TextView's width.
     */
    private void refitText(String text, int textViewWidth, int textViewHeight) {
        this.setMaxWidth(textViewWidth); // as max width since we don't want to have a larger width than the given width
        // fake width / height with padding (-> the parent's measured size is bigger than the actual size on the screen!)
        int finalWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
        int finalHeight = textViewHeight - this.getPaddingTop() - this.getPaddingBottom();

        // Binary search between 10 and 400 px until the range is at most 0.5. 390 / 2^10 ≈ 0.38,
        // so the search takes 10 measurements. low always holds a size that fit.
        float low = MIN_TEXT_SIZE;
        float high = MAX_TEXT_SIZE;

        mTestView.setLayoutParams(new ViewGroup.LayoutParams(finalWidth, finalHeight)); // set the layoutparams of mTestView so it ensures the max size
        mTestView.setMaxWidth(finalWidth); // to enforce a wrap is better than measuring

        // for single line
        if (mSingleLine) {
            // Scale down to fit the width
            while (high - low > mThreshold) {
                float size = (high + low) / 2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                mTestView.setText(text);
                // measure the mTestView
                mTestView.measure(0, 0);

                // measure(0, 0) passes UNSPECIFIED specs, so this is the text's natural width at
                // this size. Using >= keeps low strictly narrower than the content area.
                if (mTestView.getMeasuredWidth() >= finalWidth) {
                    high = size; // too big
                } else {
                    low = size; // too small
                }
            }

            // Scale down to check height
            mTestView.measure(0, 0);
            if (mTestView.getMeasuredHeight() > finalHeight) {
                high = low; // the size fitting the width is now the upper bound
                low = MIN_TEXT_SIZE;
                while (high - low > mThreshold) {
                    float size = (high + low) / 2;
                    mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                    mTestView.setText(text);
                    mTestView.measure(0, 0);
                    if (mTestView.getMeasuredHeight() >= finalHeight) {
                        high = size; // too big
                    } else {
                        low = size; // too small
                    }
                }
            }
        }
        // for multiple lines
        else {
            // Scale down
            while (high - low > mThreshold) {
                float size = (high + low) / 2;
                mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / mScaledDensityFactor);
                mTestView.setText(text);
                mTestView.measure(0, 0);
                if (mTestView.getMeasuredHeight() >= finalHeight) {
                    high = size; // too big
                } else {
                    low = size; // too small
                }
            }

            // use Paint to get text measurements without setting the first textView's TextSize each time
            mTestPaint.setTextSize(low);
            List<String> words = new ArrayList<String>(); // list of words
            final String wordsArray[] = text.split(" ");
            for (String word : wordsArray) // fill list of words from text so we don't have to change the original text
            {
                LOG.i(TAG, "Word: " + word);
                words.add(word);
            }
            for (String word : words) {
                if (mTestPaint.measureText(word) >= finalWidth) {
                    // word is wider than the view
                    List<String> wrappedLine = new ArrayList<String>();
                }
            }
        }

        // Applies the last fitting pixel size, converted to sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, low / mScaledDensityFactor);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
    }

    /**
     * Override the method to resize the font when the view's size changes
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!this.isInEditMode()) {
            if (w != oldw || h != oldh) { // only allow if the view's dimensions actually change to prevent the size from growing even bigger with a final animation
                refitText(this.getText().toString(), w, h);
            }
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        int width = getWidth();
        int height = getHeight();
        // Refits only once the view has a size; before the first layout, the global layout
        // listener triggers the fit. Null or empty text is not refit.
        if (width > 0 && height > 0 && text != null && !text.equals("")) {
            refitText(text.toString(), width, height);
        }
        // The size is set before the text, so the new text is drawn at the fitted size.
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Any value other than 1 throws.
        if (maxLines != 1) {
            throw new UnsupportedOperationException("MaxLines != 1 are not implemented in AutoResizeTextView yet, use TextView instead");
        }
        setSingleLine(true);
    }

    @Override
    public void setSingleLine(boolean single) {
        // Stored before super so that refitText picks the matching branch.
        mSingleLine = single;
        super.setSingleLine(single);
    }
}
