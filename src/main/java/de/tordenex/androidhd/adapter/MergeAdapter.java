/*
 * Concatenates several ListAdapters into one list. Each global position is mapped to a piece and a
 * local position by walking the pieces in add order and subtracting their row counts; item, id,
 * view and enabled queries then go to that piece. View types are kept distinct by shifting each
 * piece's types by the type counts of the pieces before it. A single shared observer passes any
 * piece's change or invalidation on to this adapter's own observers.
 */
package de.tordenex.androidhd.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows the rows of its adapters one after another, in the order they were added. Add all pieces
 * before the list gets this adapter, as a ListView reads the view type count only then.
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * The order of this list fixes both the position ranges and the view type offsets.
	 */
	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	/**
	 * Registered on every added piece, so a change in one piece refreshes the whole merged list.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	/** The piece holding position; local is set to the position inside it. */
	private ListAdapter getPiece(int position, int[] local) {
		for (ListAdapter piece : pieces) {
			int count = piece.getCount();
			// Example: with pieces of 3 and 5 rows, position 4 is not below 3, becomes 1, and is
			// row 1 of the second piece.
			if (position < count) {
				local[0] = position;
				return piece;
			}
			position -= count;
		}
		// Reached for a position at or past the total count; callers turn this into null, -1 or
		// false.
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		ListAdapter piece = getPiece(position, local);
		return piece == null ? null : piece.getItem(local[0]);
	}

	@Override
	public long getItemId(int position) {
		int[] local = new int[1];
		ListAdapter piece = getPiece(position, local);
		return piece == null ? -1 : piece.getItemId(local[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		return getPiece(position, local).getView(local[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		// ListView needs at least one view type, so an empty merge still reports 1.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			int count = piece.getCount();
			if (position < count) {
				int type = piece.getItemViewType(position);
				// Example: the first piece has 2 types and 3 rows, so position 4 in a second piece
				// with local type 1 gives 2 + 1 = 3. Negative types such as IGNORE_ITEM_VIEW_TYPE
				// pass through unshifted so they keep their meaning.
				return type < 0 ? type : offset + type;
			}
			position -= count;
			offset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// True only if every piece reports all items enabled; with no pieces it is true.
		for (ListAdapter piece : pieces) {
			if (!piece.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		ListAdapter piece = getPiece(position, local);
		return piece != null && piece.isEnabled(local[0]);
	}
}
