/*
 * Renders the rows of an image list-preference dialog, each showing the image resource at its
 * position and checked when its position equals the selected index. Rows are inflated new on every
 * call, so no recycled state needs resetting.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.tordenex.androidhd.R;

public class ImageListPreferenceAdapter extends ArrayAdapter<Integer> {

	private int index = 0;
	private Integer[] resourceIds = null;

	public ImageListPreferenceAdapter(Context context, int resource,
			Integer[] data, int index) {
		super(context, resource, data);

		this.index = index;
		this.resourceIds = data;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Casts the adapter's context to Activity, so the adapter must be built with one.
		LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
		View layout = inflater.inflate(R.layout.listpreference_dialog_item, parent, false);

		ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		imageView.setImageResource(this.resourceIds[position]);

		CheckedTextView checkedTextView = (CheckedTextView) layout.findViewById(R.id.list_preference_title);
		if (position == this.index) {
			checkedTextView.setChecked(true);
		}

		return layout;
	}
}
