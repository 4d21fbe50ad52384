/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so each id goes through
 * findViewById once per row.
 */
package de.tordenex.androidhd.misc;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {


	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or already this SparseArray; any other tag fails the cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();

		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}

		View childView = viewHolder.get(id);

		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}

		return (T) childView;
	}

}
