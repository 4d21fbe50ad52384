/*
 * Caches the views of a regular sliding-menu row inside its tag.
 */
package de.tordenex.androidhd.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	TextView tvTitle;

	LinearLayout llMenuItemContainer;
}
