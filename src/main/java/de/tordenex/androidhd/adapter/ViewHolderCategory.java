/*
 * Caches the title view of a category header row inside its tag.
 */
package de.tordenex.androidhd.adapter;

import android.widget.TextView;

class ViewHolderCategory {
	TextView tvCategoryTitle;
}
