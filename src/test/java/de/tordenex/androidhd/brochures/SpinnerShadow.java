package de.tordenex.androidhd.brochures;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/** As on a device, a spinner reports a selection after its layout pass, not from inside setSelection. */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAbsSpinner {
	@RealObject
	AbsSpinner spinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		spinner.setSelection(position, false);
	}
}
