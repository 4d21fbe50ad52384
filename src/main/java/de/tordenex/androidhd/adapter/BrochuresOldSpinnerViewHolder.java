/*
 * Caches the label and checkbox sections of one spinner row for BrochuresOldSpinnerAdapter to
 * reuse.
 */
package de.tordenex.androidhd.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class BrochuresOldSpinnerViewHolder {
	LinearLayout llLabel;
	TextView tvLabel;
	LinearLayout llCheckbox;
	CheckBox cbCheckbox;
	TextView tvCheckboxLabel;
}
