package de.tordenex.androidhd.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.ImageListPreference2Adapter;
import de.tordenex.androidhd.model.BrochuresPortraitMode;

/**
 * Portrait mode choice. Row i is the BrochuresPortraitMode with value i, which is stored as an int.
 */
public class ImageListPreference2 extends DialogPreference {

	public ImageListPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// TILES_HORIZONTAL, TILES_VERTICAL, LIST_VERTICAL
		Integer[] images = { R.drawable.sliding_menu_icon_mobile_mode, R.drawable.sliding_menu_icon_mobile_mode,
				R.drawable.sliding_menu_icon_mobile_mode };
		String[] titles = { "Kacheln horizontal", "Kacheln vertikal", "Liste vertikal" };
		String[] subTitles = { "Prospekte nebeneinander, seitlich blättern", "Prospekte als Kacheln untereinander",
				"Prospekte als Liste untereinander" };
		String[] subTitlesExtra = { "", "Standard auf Tablets", "Standard auf Smartphones" };
		builder.setAdapter(new ImageListPreference2Adapter(getContext(), R.layout.listpreference_dialog_item_2, images, titles, subTitles,
				subTitlesExtra, getPersistedInt(BrochuresPortraitMode.UNDEFINED.getValue())), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callChangeListener(which)) {
					persistInt(which);
				}
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(null, null);
	}
}
