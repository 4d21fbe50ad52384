package de.tordenex.androidhd.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Asks yes or no; the answer goes to the change listener as a Boolean and nothing is stored.
 */
public class YesNoPreference extends DialogPreference {

	public YesNoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText("Ja");
		setNegativeButtonText("Nein");
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		callChangeListener(Boolean.valueOf(positiveResult));
	}
}
