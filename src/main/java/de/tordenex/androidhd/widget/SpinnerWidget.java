/*
 * A Spinner whose getSelectedItemPosition reports 0 while its own performClick runs and the real
 * selection at any other time.
 */
package de.tordenex.androidhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SpinnerWidget extends Spinner {

    private boolean mToggleFlag;

    public SpinnerWidget(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);

        // Java leaves the flag false while the Spinner constructor runs, so calls from there also
        // see 0. Each constructor sets it true afterwards.
        mToggleFlag = true;
    }

    public SpinnerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mToggleFlag = true;
    }

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mToggleFlag = true;
    }

    public SpinnerWidget(Context context, int mode) {
        super(context, mode);

        mToggleFlag = true;
    }

    public SpinnerWidget(Context context) {
        super(context);

        mToggleFlag = true;
    }

    @Override
    public int getSelectedItemPosition() {
        if (mToggleFlag == false) {
            return 0;
        }
        return super.getSelectedItemPosition();
    }

    @Override
    public boolean performClick() {

        // Cleared only around super.performClick, so whatever that call reads sees position 0. It
        // is set back before returning.
        mToggleFlag = false;
        boolean performClick = super.performClick();
        mToggleFlag = true;
        return performClick;
    }

}
