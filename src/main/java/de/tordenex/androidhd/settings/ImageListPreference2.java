/*
 * Reuses the tap-to-persist dialog of ImageListPreference with three portrait mode rows, all with
 * the same icon. The stored int is the index of the tapped row.
 */
package de.tordenex.androidhd.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.ImageListPreference2Adapter;
import de.tordenex.androidhd.model.BrochuresPortraitMode;

/**
 * Portrait mode choice. Row i is the BrochuresPortraitMode with value i, which is stored as an int.
 */
public class ImageListPreference2 extends ImageListPreference {

	public ImageListPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListAdapter createAdapter() {
		// TILES_HORIZONTAL, TILES_VERTICAL, LIST_VERTICAL
		Integer[] images = { R.drawable.sliding_menu_icon_mobile_mode, R.drawable.sliding_menu_icon_mobile_mode,
				R.drawable.sliding_menu_icon_mobile_mode };
		// These arrays run in parallel with images by index, so each needs three entries in the
		// same order as the mode values.
		String[] titles = { "Kacheln horizontal", "Kacheln vertikal", "Liste vertikal" };
		String[] subTitles = { "Prospekte nebeneinander, seitlich blättern", "Prospekte als Kacheln untereinander",
				"Prospekte als Liste untereinander" };
		String[] subTitlesExtra = { "", "Standard auf Tablets", "Standard auf Smartphones" };
		// Hands UNDEFINED's value as the current choice when nothing is stored yet.
		return new ImageListPreference2Adapter(getContext(), R.layout.listpreference_dialog_item_2, images, titles, subTitles,
				subTitlesExtra, getPersistedInt(BrochuresPortraitMode.UNDEFINED.getValue()));
	}
}
