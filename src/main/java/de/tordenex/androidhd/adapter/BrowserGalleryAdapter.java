/*
 * Supplies one view per brochure page for a gallery or spinner, each with the page image loaded by
 * AQuery and a "page/total" label. Positions are zero-based and pages one-based, so position i
 * maps to page i + 1, and the total comes straight from the ContentDetails passed in.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.ContentDetails;

public class BrowserGalleryAdapter extends BaseAdapter implements SpinnerAdapter {
    private final ContentDetails contentDetails;
    private final AQuery aq;
    private final LayoutInflater inflater;

    public BrowserGalleryAdapter(Activity activity, ContentDetails data) {
        this.contentDetails = data;
        aq = new AQuery(activity);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return contentDetails.numberOfPages;
    }

    @Override
    public Object getItem(int i) {
        // Items are just their positions; no page object is held.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_image, parent, false);
        }

        ImageView ivImage = ViewHolder.get(rowView, R.id.list_item_image_image);
        TextView tvPageNumber = ViewHolder.get(rowView, R.id.list_item_image_page_number);

        // E.g. position 0 of a 12-page brochure shows "1/12".
        tvPageNumber.setText(String.valueOf(i + 1) + "/" + getCount());
        String url = contentDetails.getImgUrl(6, i + 1);
        aq.recycle(rowView).id(ivImage).image(url, true, true).policy(2);

        return rowView;
    }
}
