/*
 * Lists categories with a remote icon, a name and a favorite checkbox. Rows are reused through a
 * private ViewHolder kept in each row's tag. The checkbox gets the caller's click listener once,
 * when its row is inflated, so the same listener serves every row. Icons are fetched by category
 * id through AQuery with persistent caching.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.CategoryItem;

import java.util.ArrayList;

public class CategoriesAdapter extends ArrayAdapter<CategoryItem> {
    @SuppressWarnings("unused")
    private static final String TAG = CategoriesAdapter.class.getSimpleName();
    private final Activity context;
    private final ArrayList<CategoryItem> items;
    /**
     * Supplied by the caller and set on each row's checkbox; it receives the checkbox view itself,
     * not the item or its position.
     */
    private final View.OnClickListener clickListener;
    private final AQuery aq;

    public CategoriesAdapter(Activity context, ArrayList<CategoryItem> items, View.OnClickListener listener) {
        super(context, R.layout.list_item_category, items);
        this.context = context;
        this.items = items;
        clickListener = listener;
        aq = new AQuery(context);
    }

    private static class ViewHolder {
        ImageView ivIcon;
        ProgressBar pbProgress;
        TextView tvLabel;
        CheckBox cbFavorite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryItem item = items.get(position);
        View rowView = convertView;
        ViewHolder viewHolder;

        // The holder is built and the listener attached only for new rows; the listener never
        // changes, so rebinding it per row isn't needed.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_category, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cbFavorite = (CheckBox) rowView.findViewById(R.id.category_favorite);
            viewHolder.tvLabel = (TextView) rowView.findViewById(R.id.label);
            viewHolder.ivIcon = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.pbProgress = (ProgressBar) rowView.findViewById(R.id.image_progress);
            viewHolder.cbFavorite.setOnClickListener(clickListener);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The icon file is named after the category id, e.g. id 7 gives "7.png" under the fixed
        // categories path.
        String url = "http://cdn.example/img/categories/ios/" + String.valueOf(item.categoryId) + ".png";
        aq.recycle(convertView).id(viewHolder.ivIcon).progress(viewHolder.pbProgress).image(url, true, true)
                .policy(AQuery.CACHE_PERSISTENT);
        viewHolder.tvLabel.setText(item.name);
        // Set on every bind, since a recycled row's checkbox still shows the previous item's
        // state.
        viewHolder.cbFavorite.setChecked(item.isFavorite);
        return rowView;
    }
}
