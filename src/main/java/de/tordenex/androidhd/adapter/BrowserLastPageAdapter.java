/*
 * Shows a list of brochures, each row with a cover image, merchant name, brochure title, a German
 * page-count label and an expiry date. Child views are looked up once per inflated row and kept in
 * a private ViewHolder stored as the row's tag, so recycled rows skip findViewById. The cover
 * address is built from the merchant and content ids and loaded through AQuery with a progress
 * bar.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BrowserLastPageAdapter extends ArrayAdapter<BrochureItem> {
    @SuppressWarnings("unused")
    private static final String TAG = BrowserLastPageAdapter.class.getSimpleName();
    /**
     * Needed for its LayoutInflater when a new row must be inflated.
     */
    private final Activity context;
    private final ArrayList<BrochureItem> items;
    private final AQuery aq;
    private final Date currentDate;
    /**
     * Formats expiry dates as two-digit day and month and four-digit year, dot-separated, with
     * German locale.
     */
    private final SimpleDateFormat dateFormat;

    public BrowserLastPageAdapter(Activity context, ArrayList<BrochureItem> items) {
        super(context, R.layout.list_item_browser_last_page, items);
        this.context = context;
        this.items = items;
        aq = new AQuery(context);
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        currentDate = new Date(System.currentTimeMillis());
    }

    /**
     * Holds the six child views of one row; created once per inflated row and kept as that row's
     * tag.
     */
    private static class ViewHolder {
        ImageView ivImage;
        ProgressBar pbImageProgress;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvNumberOfPages;
        TextView tvExpiration;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;

        final BrochureItem item = items.get(position);

        // Only a freshly inflated row gets a new holder; a recycled row must already carry one as
        // its tag, set below.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_browser_last_page, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImage = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.pbImageProgress = (ProgressBar) rowView.findViewById(R.id.last_page_image_progress);
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.title);
            viewHolder.tvDescription = (TextView) rowView.findViewById(R.id.last_page_description);
            viewHolder.tvNumberOfPages = (TextView) rowView.findViewById(R.id.last_page_number_of_pages);
            viewHolder.tvExpiration = (TextView) rowView.findViewById(R.id.last_page_expiration);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Cover address is built from merchantId and contentId; the other path parts are fixed.
        String url = "http://cdn.example/Data/" + item.merchantId + "/" + String.valueOf(item.contentId)
                + "/06/001.jpeg";
        aq.recycle(convertView).id(viewHolder.ivImage).progress(viewHolder.pbImageProgress).image(url, true, true);

        viewHolder.tvTitle.setText(item.merchantName);
        viewHolder.tvDescription.setText(item.contentTitle);
        // Plural label for more than one page; any count of 1 or less, including 0, shows the
        // singular "1 Seite".
        if (item.numberOfPages > 1) {
            viewHolder.tvNumberOfPages.setText(item.numberOfPages + " Seiten");
        } else {
            viewHolder.tvNumberOfPages.setText("1 Seite");
        }
        viewHolder.tvExpiration.setText(dateFormat.format(item.validTo));

        return rowView;
    }
}
