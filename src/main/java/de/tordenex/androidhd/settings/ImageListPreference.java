/*
 * A DialogPreference whose dialog body is a tap-to-choose list. The adapter from createAdapter
 * gets the persisted int as the current choice. A tap persists the row index if the change
 * listener accepts it, and then closes the dialog. Subclasses change only the rows by overriding
 * createAdapter.
 */
package de.tordenex.androidhd.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.ImageListPreferenceAdapter;

/**
 * Background image choice: one row per miniature, stored as the int index into the BACKGROUNDS
 * arrays.
 */
public class ImageListPreference extends DialogPreference {

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The dialog's rows; the subclass gives its own. */
	protected ListAdapter createAdapter() {
		// Copied into a boxed array because the adapter takes Integer[]; index i is the value
		// stored when row i is tapped.
		Integer[] images = new Integer[GlobalVars.BACKGROUNDS_MINIATURES.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = GlobalVars.BACKGROUNDS_MINIATURES[i];
		}
		// The default of 0 marks the first background as current when nothing is stored yet.
		return new ImageListPreferenceAdapter(getContext(), R.layout.listpreference_dialog_item, images, getPersistedInt(0));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setAdapter(createAdapter(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the change listener returns false, the old value stays, but the dialog still
				// closes.
				if (callChangeListener(which)) {
					persistInt(which);
				}
				dialog.dismiss();
			}
		});
		// Removes the OK button, so a choice is committed by the tap alone.
		builder.setPositiveButton(null, null);
	}
}
