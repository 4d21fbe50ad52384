/*
 * Renders rows for a list-preference dialog, each with an image, title, subtitle and extra
 * subtitle taken from parallel arrays by position. The row at the selected index gets a check
 * mark. All four arrays are read with the same position, so each must be at least as long as the
 * data array the list counts.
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
import android.widget.TextView;

import de.tordenex.androidhd.R;

public class ImageListPreference2Adapter extends ArrayAdapter<Integer> {

    /**
     * Position of the preselected entry; if it lies outside the data range, no row is checked.
     */
    private int index = 0;
    private Integer[] resourceIds = null;
    private String[] titles = null;
    private String[] subTitles = null;
    private String[] subTitlesExtra = null;

    public ImageListPreference2Adapter(
            Context context,
            int resource,
            Integer[] data,
            String[] titles,
            String[] subTitles,
            String[] subTitlesExtra,
            int index) {
        super(context, resource, data);

        this.index = index;
        this.resourceIds = data;
        this.titles = titles;
        this.subTitles = subTitles;
        this.subTitlesExtra = subTitlesExtra;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity or this cast throws; every call inflates a new row and
        // ignores convertView.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.listpreference_dialog_item_2, parent, false);

        ImageView imageView = (ImageView) layout.findViewById(R.id.image);
        CheckedTextView checkedTextView = (CheckedTextView) layout.findViewById(R.id.list_preference_title);
        TextView tvTitle = (TextView) layout.findViewById(R.id.title);
        TextView tvSubtitle = (TextView) layout.findViewById(R.id.list_preference_2_subtitle);
        TextView tvSubtitleExtra = (TextView) layout.findViewById(R.id.list_preference_2_subtitle_extra);

        imageView.setImageResource(resourceIds[position]);
        // Checking only the selected row is enough because each row is freshly inflated, so no
        // check mark carries over from another position.
        if (position == index) {
            checkedTextView.setChecked(true);
        }
        tvTitle.setText(titles[position]);
        tvSubtitle.setText(subTitles[position]);
        tvSubtitleExtra.setText(subTitlesExtra[position]);

        return layout;
    }
}
