/*
 * Builds the rows of a horizontally scrolling landing list from a caller-owned list of
 * BrochuresHorizontalItem. getView hands each row to one of four builders by the item's type: a
 * header with location and date, a button bar, or a GridLayout of brochure or product tiles. Tile
 * geometry (row count, tile size, margins) is computed once in the constructor from the fragment
 * height, device class and orientation, and both grid builders lay tiles out through
 * getGridLayoutItemsLayout. Each row view is tagged with its item id, and getView keeps a recycled
 * view only when that tag matches, so a row is fully built once and later passes only refresh
 * images and per-tile state. Per-merchant flags in itemsState decide whether a grid is cut to 14
 * tiles plus a "more" tile; flipping a flag also flips the sign of the item id, which forces a
 * rebuild. Tile images are fetched asynchronously through AQuery in loadImage.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.PressedEffectStateListDrawable;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class BrochuresHorizontalAdapter extends BaseAdapter {

    private static final String TAG = BrochuresHorizontalAdapter.class.getSimpleName();

    private final Activity activity;

    /**
     * Owned by the caller and read live, so getCount and getItem see any change to it at once.
     * Rows that are already built keep their tile count until their item id changes.
     */
    private final LinkedList<BrochuresHorizontalItem> items;

    /**
     * Shared by every clickable part of every row. The tags set on those views (item,
     * BrowserBundle, merchant id, favorite flag) are the only per-tile data that reach this
     * listener with the clicked view.
     */
    private final View.OnClickListener clickListener;

    /**
     * Set only on brochure tile containers, which also carry the BrochureItem under R.id.icon.
     */
    private final View.OnLongClickListener longClickListener;

    /**
     * When true, rows with more than 14 items show 14 tiles and a "more" tile. A merchant whose
     * itemsState entry is false is exempt from the cap.
     */
    private final boolean shouldShowTileMore;

    /**
     * Shared AQuery bound to the activity. loadImage receives aq.recycle(rowView), so each request
     * is issued against the row being shown.
     */
    private final AQuery aq;

    /**
     * These are static but are assigned in every constructor call from that adapter's isTablet, so
     * the most recently constructed adapter decides them for all instances. The big variants go on
     * 2x2 tiles and the small ones on all other tiles; on tablets both pairs map to the same
     * drawables.
     */
    private static int RIBBON_NEW_IMAGE_RESOURCE;
    private static int RIBBON_EXPIRED_IMAGE_RESOURCE;
    private static int RIBBON_NEW_SMALL_IMAGE_RESOURCE;
    private static int RIBBON_EXPIRED_SMALL_IMAGE_RESOURCE;
    private static int RIBBON_NO_IMAGE_RESOURCE;
    private static int RIBBON_SALE_IMAGE_RESOURCE;

    /**
     * Taken once at construction. Brochure ribbons compare validTo against this instant, not
     * against the time getView runs.
     */
    private final Date currentDate;

    private final LayoutInflater inflater;

    /**
     * Read once from the configuration, together with isTablet, so tile geometry only follows a
     * rotation when a new adapter is constructed.
     */
    private final boolean isLandscape;

    private final boolean isTablet;

    /**
     * 10dp in pixels. It is subtracted together with the label text size from fragmentHeight to
     * get the height available for tile rows.
     */
    private final int TOP_AND_BOTTOM_LIST_MARGIN;

    /**
     * Fragment height in pixels. It is used as the height of the grid and of the header and button
     * columns, and as the base for tileHeight.
     */
    private final int fragmentHeight;

    private final int viewHeight;

    /**
     * 3 on tablets and on phones in portrait, 2 on phones in landscape. getNumberOfColumns divides
     * the cell count by this value.
     */
    private final int numberOfRows;

    /**
     * Side length of a 1x1 tile in pixels. Tiles are square, so this value is also passed as the
     * width.
     */
    private final int tileHeight;

    /**
     * Margin applied on each side of every tile; it is 0 in the two-row layout.
     */
    private final int tileMargin;

    private final int largeTextStyleSize;

    /**
     * Height left for tile rows after the category label and the top and bottom list margins are
     * taken off.
     */
    private final int parentViewWithoutLabelHeight;

    /**
     * Keyed by merchant id. An absent key reads as true (limited), so only an explicit false lifts
     * the 14-tile cap and flips the sign returned by getItemId.
     */
    private final SparseBooleanArray itemsState;

    /**
     * Cell span of a tile in the grid: TWOxTWO covers 2 columns and 2 rows, TWOxONE 2 columns and
     * 1 row, ONExONE a single cell. UNDEFINED is only the initial value before each switch assigns
     * a real type.
     */
    private enum TileType {UNDEFINED(-1), TWOxTWO(0), ONExONE(1), TWOxONE(2);

        private final int value;

        private TileType(int value) {
            this.value = value;
        }
    }

    /**
     * Computes all tile geometry up front, using integer division throughout. Example with three
     * rows: a parentViewWithoutLabelHeight of 640 px gives tileHeight 640/4 + 640/16 = 160 + 40 =
     * 200 and tileMargin 200/64 = 3. With two rows, 420 px gives 420/3 + 420/7 = 140 + 60 = 200
     * and no margin.
     */
    public BrochuresHorizontalAdapter(final Activity activity, final LinkedList<BrochuresHorizontalItem> items, View.OnClickListener clickListener, final View.OnLongClickListener longClickListener, final boolean shouldShowTileMore) {
        this.activity = activity;
        this.items = items;
        this.itemsState = new SparseBooleanArray();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.shouldShowTileMore = shouldShowTileMore;
        this.aq = new AQuery(activity);
        this.currentDate = new Date();
        this.inflater = activity.getLayoutInflater();
        this.isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.isTablet = FuncHelper.isTabletDevice(activity);
        this.TOP_AND_BOTTOM_LIST_MARGIN = FuncHelper.convertDpToPixel(10f, activity);
        int fragmentHeight = FuncHelper.getFragmentHeight(activity, false, true);
        // phones in portrait get a quarter more height
        this.fragmentHeight = !isTablet && !isLandscape ? fragmentHeight + fragmentHeight / 4 : fragmentHeight;
        this.numberOfRows=!isTablet&&isLandscape?2:3;
        this.largeTextStyleSize = FuncHelper.getLargeTextStyleSize(activity);
        this.parentViewWithoutLabelHeight = this.fragmentHeight - largeTextStyleSize - TOP_AND_BOTTOM_LIST_MARGIN;
        // Three rows take 5/16 of the available height each, 15/16 in total. Two rows take 10/21
        // each, 20/21 in total.
        if (3 == numberOfRows) {
            this.tileHeight = parentViewWithoutLabelHeight / 4 + parentViewWithoutLabelHeight / 16;
            this.tileMargin = tileHeight / (16 * 4);
        } else {
            this.tileHeight = parentViewWithoutLabelHeight / 3 + parentViewWithoutLabelHeight / 7;
            this.tileMargin = 0;
        }
        this.viewHeight = numberOfRows * tileHeight;

        RIBBON_NEW_IMAGE_RESOURCE = isTablet ? R.drawable.mp24_tile_ribbon_nou_big : R.drawable.mp24_tile_ribbon_neu_big;
        RIBBON_EXPIRED_IMAGE_RESOURCE = isTablet ? R.drawable.mp24_tile_ribbon_abgelaufen_big : R.drawable.mp24_tile_ribbon_abgelaufen_phone;

        RIBBON_NEW_SMALL_IMAGE_RESOURCE = isTablet ? R.drawable.mp24_tile_ribbon_nou_big : R.drawable.mp24_tile_ribbon_neu_small;
        RIBBON_EXPIRED_SMALL_IMAGE_RESOURCE = isTablet ? R.drawable.mp24_tile_ribbon_abgelaufen_big : R.drawable.mp24_tile_ribbon_abgelaufen_small;

        // A transparent colour resource, so a tile without a ribbon still gets an image resource
        // but shows nothing.
        RIBBON_NO_IMAGE_RESOURCE = android.R.color.transparent;
        RIBBON_SALE_IMAGE_RESOURCE = isTablet ? R.drawable.mp24_tile_ribbon_sale_big : R.drawable.mp24_tile_ribbon_sale_small;
    }

    /**
     * Ids stay stable per item and limit state. getItemId negates the id once a merchant's tiles
     * are no longer limited, so the list treats the row as a different item.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A null element is logged at error level and returned as is; getView reads its fields right
     * after this call.
     */
    @Override
    public BrochuresHorizontalItem getItem(int position) {
        BrochuresHorizontalItem result = items.get(position);
        if (result != null) {
            LOG.v(TAG, "getItem(" + position + ") with categoryName:" + items.get(position).label);
        } else {
            LOG.e(TAG, "getItem(" + position + ") is NULL");
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only adds a log line after the base notification.
        super.notifyDataSetChanged();
        LOG.v(TAG, "notifyDataSetChanged()");
    }

    /**
     * Example: an item whose getItemId() is 7 reports 7 while its merchant is limited, and -7
     * after setHasLimitedTiles(merchantId, false). getView compares this value with the row's tag,
     * so the flip makes the row rebuild with the uncapped tile count.
     */
    @Override
    public long getItemId(int position) {
        int tileId=items.get(position).getItemId();
        return hasLimitedTiles(position) ? tileId : -tileId;
    }

    /**
     * All rows with the same merchantId share one entry, so they switch between limited and
     * unlimited together.
     */
    private boolean hasLimitedTiles(int position) {
        int merchantId=items.get(position).merchantId;
        return itemsState.get(merchantId, true);
    }

    /**
     * Takes effect on the next getItemId or getView call. Nothing is notified here, so the caller
     * has to trigger the refresh. A null Boolean throws NullPointerException when it is unboxed
     * for the SparseBooleanArray.
     */
    public void setHasLimitedTiles(int merchantId, Boolean hasLimitedTiles) {
        itemsState.put(merchantId, hasLimitedTiles);
    }

    /**
     * Each of the first 200 positions is its own view type, so a row view is recycled into the
     * same position; further positions share the types, kept below getViewTypeCount() as the
     * framework requires, and getView drops a recycled view whose tag belongs to another item.
     */
    @Override
    public int getItemViewType(int position) {
        return position % getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {
        return 200;
    }

    /**
     * Counts grid cells rather than tiles: the tile count plus 3, the extra cells covered by the
     * leading 2x2 tile, divided by the row count and rounded up. Example: 14 tiles plus a more
     * tile makes 15, so 18 cells give 6 columns over 3 rows or 9 columns over 2 rows. Returns 0
     * when the item at this position is null.
     */
    private int getNumberOfColumns(int position, int size) {
        if (items != null && items.get(position) != null) {
            int numberOfTiles = size + 3;
            return (int) Math.ceil((float) numberOfTiles / numberOfRows);
        }
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Clears whichever view holds focus in the activity. This runs on every call, before any
        // row is built or reused.
        View currentFocus=activity.getCurrentFocus();
        if(currentFocus!=null)
        {
            currentFocus.clearFocus();
        }

        LOG.v(TAG, "getView("+position+") rowView:"+rowView+" items.size:"+items.size());

        // the row view is only reused when its tag matches the current item id
        final BrochuresHorizontalItem brochuresHorizontalItem = getItem(position);

        // Narrowed to int so it can be compared with the Integer stored in the row's id tag.
        int itemId=(int) getItemId(position);

        // A recycled view that has no tag, or that was built for another id, is dropped. Each
        // builder below then gets either null, and inflates, or a view it built itself for this
        // id. The casts in the switch rely on that.
        if (rowView != null) {
            Integer tagItemId = (Integer) rowView.getTag(R.id.brochures_horizontal_item_tag);
            LOG.v(TAG, "getView("+position+") tagViewId:"+tagItemId+"itemId:"+itemId+"name:"+brochuresHorizontalItem.label);
            if(tagItemId==null||(tagItemId!=itemId))
            {
                LOG.i(TAG, "getView("+position+") view reset name:"+brochuresHorizontalItem.label);
                rowView=null;
            }
        }
        View result=rowView;

        // For an item type outside these four cases, the recycled view, or null, is returned
        // unchanged.
        switch (brochuresHorizontalItem.type) {
            case BROCHURES:

                result=processBrochuresLayout(position, (LinearLayout) rowView, parent, brochuresHorizontalItem, itemId);
                break;

            case PRODUCTS:

                result=processProductsLayout(position, (LinearLayout) rowView, parent, brochuresHorizontalItem,itemId);
                break;

            case BUTTON_BACKGROUND:

                result=processButtonsLayout(position, (FrameLayout) rowView, parent, brochuresHorizontalItem,itemId);
                break;

            case HEADER:

                result=processHeaderLayout(position, (FrameLayout) rowView, parent, brochuresHorizontalItem,itemId);
                break;
        }

        return result;
    }

    /**
     * Builds the header only when rowView is null. A reused header keeps its texts and logo, which
     * is enough because reuse requires the same item id. The id tag is set on both paths.
     */
    private FrameLayout processHeaderLayout(int position, FrameLayout rowView, ViewGroup parent, BrochuresHorizontalItem brochuresHorizontalItem, Integer itemId) {
        if (rowView == null) {// this is a new view make a fully process
            rowView = (FrameLayout) inflater.inflate(R.layout.landing_activity_header_container, parent,
                    false);

            LinearLayout llHeaderTextLeft = ViewHolder.get(rowView, R.id.kurzinfoContainer);

            LinearLayout llHeaderLogoLeft = ViewHolder.get(rowView, R.id.locationSortContainer);

            ImageView ivLandingPageLeft = ViewHolder.get(rowView, R.id.location_image);

            TextView tvLocatieNameLeft = ViewHolder.get(rowView, R.id.locationName);

            TextView tvLocatieTitleLeft = ViewHolder.get(rowView, R.id.locationCity);
            TextView tvLocatieTitlePlzLeft = ViewHolder.get(rowView, R.id.locationPlz);

            TextView tvDateWeekDayLeft = ViewHolder.get(rowView, R.id.locationSort);
            TextView tvDateDayLeft = ViewHolder.get(rowView, R.id.locationDay);
            TextView tvDateMonthLeft = ViewHolder.get(rowView, R.id.locationMonth);

            ImageView ivArrowLeft = ViewHolder.get(rowView, R.id.open_footer_selection);

            //click listeners
            llHeaderLogoLeft.setOnClickListener(clickListener);


            // Formats the header date with German names: the full weekday, the day of the month
            // without padding, and the full month name.
            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.GERMANY).format(brochuresHorizontalItem.headerData.date);
            String dayOfMonth = new SimpleDateFormat("d", Locale.GERMANY).format(brochuresHorizontalItem.headerData.date);
            String month = new SimpleDateFormat("MMMM", Locale.GERMANY).format(brochuresHorizontalItem.headerData.date);
            LocationMP locationMP = brochuresHorizontalItem.headerData.location;

            if (isTablet) {
                ivLandingPageLeft.setImageResource(brochuresHorizontalItem.headerData.logoLarge);
            } else {
                ivLandingPageLeft.setImageResource(brochuresHorizontalItem.headerData.logoLarge);
            }

            String space = "";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                space ="\u3000";//ideographic space around the texts on API 12 to 15
            }
            tvLocatieNameLeft.setText(space + brochuresHorizontalItem.label + space);
            tvLocatieTitlePlzLeft.setText(space + locationMP.getZip() + space);
            tvLocatieTitleLeft.setText(space + locationMP.getCity() + space);
            tvDateWeekDayLeft.setText(space + dayOfWeek + space);
            tvDateDayLeft.setText(space + dayOfMonth  + space);
            tvDateMonthLeft.setText(space + month  + space);

            // The left column is a third of fragmentHeight wide and the full height tall; for
            // example, a 900 px fragment gives 300 x 900.
            int leftSideWidth = (fragmentHeight / 3);

            FrameLayout.LayoutParams leftSideLayoutParams = new FrameLayout.LayoutParams(
                    leftSideWidth, fragmentHeight);
            leftSideLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            llHeaderTextLeft.setLayoutParams(leftSideLayoutParams);

            // Tablets pad 30dp on the left and 60dp on the right; phones pad 20dp on each side.
            if (isTablet) {
                rowView.setPadding(FuncHelper.convertDpToPixel(30f, activity), 0, FuncHelper.convertDpToPixel(60f, activity), 0);
            } else {
                rowView.setPadding(FuncHelper.convertDpToPixel(20f, activity), 0, FuncHelper.convertDpToPixel(20f, activity), 0);
            }

        }

        rowView.setTag(R.id.brochures_horizontal_item_tag, itemId);
        // Clears any row-level click listener, so only the logo container reacts to taps.
        rowView.setOnClickListener(null);
        return rowView;
    }

    /**
     * Inflated once per id. A recycled button row already carries its tag and listeners from its
     * first build and is returned untouched.
     */
    private FrameLayout processButtonsLayout(int position, FrameLayout rowView, ViewGroup parent, BrochuresHorizontalItem brochuresHorizontalItem, Integer itemId) {
        if (rowView == null) {// this is a new view make a fully process
            rowView = (FrameLayout) inflater.inflate(R.layout.landing_activity_buttons_container, parent,
                    false);

            rowView.setTag(R.id.brochures_horizontal_item_tag, itemId);
            rowView.setOnClickListener(null);

            LinearLayout llButtonShopLeft = ViewHolder.get(rowView, R.id.kurzinfoContainer);

            LinearLayout llFooterButtonShopListLeft = ViewHolder.get(rowView, R.id.vertical_separator_button);

            LinearLayout llFooterButtonInfoLeft = ViewHolder.get(rowView, R.id.infoButtonRootContainer);

            int leftSideWidth = (fragmentHeight / 3);

            FrameLayout.LayoutParams leftSideLayoutParams = new FrameLayout.LayoutParams(
                    leftSideWidth, fragmentHeight);
            leftSideLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            llButtonShopLeft.setLayoutParams(leftSideLayoutParams);

            if (isTablet) {
                rowView.setPadding(FuncHelper.convertDpToPixel(30f, activity), 0, FuncHelper.convertDpToPixel(60f, activity), 0);
            } else {
                rowView.setPadding(FuncHelper.convertDpToPixel(20f, activity), 0, FuncHelper.convertDpToPixel(20f, activity), 0);
            }

            // Both buttons report to the same clickListener, which receives the clicked view
            // itself.
            llFooterButtonShopListLeft.setOnClickListener(clickListener);
            llFooterButtonInfoLeft.setOnClickListener(clickListener);

        }
        return rowView;
    }

    /**
     * Uses German separators with at least two fraction digits and NumberFormat's default maximum
     * of three, then appends the euro sign with no space. For example, 1234.5 becomes "1.234,50€".
     */
    private static String getGermanCurrencyFormat(double money) {

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        nf.setMinimumFractionDigits(2);
        nf.setGroupingUsed(true);
        return nf.format(money) + "€";
    }

    /**
     * Follows the same flow as processBrochuresLayout for ProductItem rows: the first build
     * inflates every tile and the more tile, and later calls only load images that are still
     * missing. Unlike brochures, tile 1 is a 2x1 tile without label or click handling, and product
     * tiles carry no favorite, watched or long-click state.
     */
    private LinearLayout processProductsLayout(int position, LinearLayout rowView, ViewGroup parent, BrochuresHorizontalItem brochuresHorizontalItem, Integer itemId) {
        // at most 14 tiles plus a "more" tile when limited, otherwise up to 50 tiles
        int numberOfTiles;
        boolean hasMoreItemsTile;
        // Example: with shouldShowTileMore and 20 items there are 14 tiles and a more tile for the
        // other 6. With 10 items there are 10 tiles and no more tile. An unlimited merchant with
        // 60 items gets 50 tiles.
        if (shouldShowTileMore && 14 < brochuresHorizontalItem.getItems().size()) {
            numberOfTiles = Math.min(14, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = true;
        } else {
            numberOfTiles = Math.min(50, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = false;
        }
        // Overrides the choice above once the merchant's flag is false. The sign of getItemId
        // changes with the same flag, so a reused view was built under the same limit.
        if(!hasLimitedTiles(position))
        {
            numberOfTiles = Math.min(50, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = false;
        }

        if (rowView == null) {// this is a new view make a fully process
            rowView = (LinearLayout) inflater.inflate(R.layout.landing_activity_generic_container, parent,
                    false);

            rowView.setTag(R.id.brochures_horizontal_item_tag, itemId);

            RowViewHolder holder = new RowViewHolder();

            GridLayout gridLayout = (GridLayout) rowView.findViewById(R.id.grid_layout);
            holder.tvCategoryLabel = (TextView) rowView.findViewById(R.id.category_label);

            // One slot more than there are tiles. Only the first numberOfTiles slots are filled,
            // because the more tile is not held, and the later loops stop at numberOfTiles.
            holder.tiles = new TileViewHolder[numberOfTiles+1];

            int numberOfColumns = hasMoreItemsTile ? getNumberOfColumns(position, numberOfTiles + 1) : getNumberOfColumns(position, numberOfTiles);
            // One extra column for the 2x1 tile at index 1, which covers one cell more than
            // getNumberOfColumns counts.
            numberOfColumns = numberOfColumns+1;

            holder.tvCategoryLabel.measure(parent.getWidth(), parent.getHeight());
            int labelRelativeWidth = isTablet ? 90 : 40;

            // Example: tileHeight 200, tileMargin 3 and 7 columns give 206 * 7 = 1442 px, plus
            // 40dp on phones or 90dp on tablets for the label.
            int gridWidth = (tileHeight + 2 * tileMargin) * numberOfColumns + FuncHelper.convertDpToPixel(labelRelativeWidth, activity);
            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(gridWidth, fragmentHeight);

            gridLayout.setLayoutParams(gridLayoutParams);
            // Index 0 becomes the 2x2 tile, index 1 the 2x1 tile and every later index a 1x1 tile,
            // added to the grid in that order.
            for (int i = 0; i < numberOfTiles; i++) {
                TileType tileType = TileType.UNDEFINED;
                switch (i) {
                    case 0:
                        tileType = TileType.TWOxTWO;
                        break;
                    case 1:
                        tileType = TileType.TWOxONE;
                        break;
                    default:
                        tileType = TileType.ONExONE;
                        break;
                }

                ProductItem item = (ProductItem) brochuresHorizontalItem.getItems().get(i);

                // Inflated without a parent, because the grid adds it below with its own
                // GridLayout params.
                View productTileView = inflater.inflate(R.layout.tile_view_product, null);

                RelativeLayout productTileContainer = (RelativeLayout) productTileView.findViewById(R.id.productTileContainer);
                ScaleTypeTopCropImageView productTileImage = (ScaleTypeTopCropImageView) productTileView.findViewById(R.id.tile_image);
                ImageView productTileRibbon = (ImageView) productTileView.findViewById(R.id.ribbonImage);
                TextView productTileLabel = (TextView) productTileView.findViewById(R.id.valid_from_label);
                ImageView productTileFavorite = (ImageView) productTileView.findViewById(R.id.favorite_image);

                LinearLayout productTileLabelContainer= (LinearLayout) productTileView.findViewById(R.id.labelContainer);
                ImageView productTileLed = (ImageView) productTileView.findViewById(R.id.ledImage);

                TileViewHolder tile= new TileViewHolder(productTileImage, productTileRibbon, productTileLabel, productTileFavorite, null, productTileLabelContainer, productTileLed, productTileContainer);
                holder.tiles[i] = tile;

                // Every tile except the 2x1 one carries its ProductItem under
                // R.id.productTileContainer for the click listener.
                if (tileType != TileType.TWOxONE) {
                    productTileContainer.setTag(R.id.productTileContainer, item);
                    productTileContainer.setOnClickListener(clickListener);

                    //the invisible delegate area for the favorite icon
                    productTileView.post(FuncHelper.getTouchDelegateActionDp(productTileFavorite, false, 10, 40, 40, 40));
                } else {
                    productTileLabel.setVisibility(View.INVISIBLE);

                    productTileContainer.setClickable(false);
                    productTileContainer.setOnClickListener(null);

                    productTileImage.setClickable(false);
                    productTileImage.setOnClickListener(null);
                }

                // The ribbon is chosen by themeWorldId: 16 gets a fixed small drawable, 36 the
                // sale drawable, and any other value the transparent resource.
                if (item.themeWorldId == 16) {
                    productTileRibbon.setImageResource(R.drawable.mp24_tile_ribbon_new_small);
                } else if (item.themeWorldId == 36) {
                    productTileRibbon.setImageResource(RIBBON_SALE_IMAGE_RESOURCE);
                } else {
                    productTileRibbon.setImageResource(RIBBON_NO_IMAGE_RESOURCE);
                }

                // The label is HTML: the brand and a fixed text in grey, followed by the price in
                // German format.
                productTileLabel.setText(
                        Html.fromHtml("<font color=\"#a5a5a5\">" + item.brand + " am 26.02.2014 </font><br> jetzt nur "+getGermanCurrencyFormat(item.price)+"<br>")
                );

                gridLayout.addView(productTileView, getGridLayoutItemsLayout(tileHeight, tileMargin, tileType));
            }

            if (hasMoreItemsTile) {
                View moreActivityTileView = inflater.inflate(R.layout.tile_view_activity_more, null);
                TextView moreActivityLabel = ViewHolder.get(moreActivityTileView, R.id.valid_from_label);

                // Always at least 1 here, since the more tile exists only when there are more than
                // 14 items. A count of 1 selects the singular wording.
                int remainingTileCount = brochuresHorizontalItem.getItems().size() - numberOfTiles;

                if (remainingTileCount > 1) {
                    moreActivityLabel.setText(
                            Html.fromHtml(remainingTileCount + " weitere<br>Angebote"));
                } else {
                    moreActivityLabel.setText(
                            Html.fromHtml(remainingTileCount + " weiteres<br>Angebot"));
                }

                // The more tile carries only the merchant id, which the shared click listener
                // receives with it.
                moreActivityTileView.setTag(R.id.position_merchantId, brochuresHorizontalItem.getMerchantId());
                moreActivityTileView.setOnClickListener(clickListener);

                gridLayout.addView(moreActivityTileView, getGridLayoutItemsLayout(tileHeight, tileMargin, TileType.ONExONE));
            }

            // The category label spans numberOfColumns columns, and its start column is left to
            // GridLayout.
            GridLayout.LayoutParams labelLayoutParams = new GridLayout.LayoutParams();
            labelLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, numberOfColumns);
            holder.tvCategoryLabel.setLayoutParams(labelLayoutParams);

            holder.tvCategoryLabel.setText(brochuresHorizontalItem.label);
            // Uses the same column count that gridWidth was computed from.
            gridLayout.setColumnCount(numberOfColumns);

            rowView.setOnClickListener(null);

            // The holder goes into the plain tag, which is separate from the keyed id tag; the
            // reuse branch reads it back from there.
            rowView.setTag(holder);
            try {
                RowViewHolder holderParent = (RowViewHolder) rowView.getTag();

                final int holderTileSize = Math.min(numberOfTiles, holderParent.tiles.length);
                for (int j = 0; j < holderTileSize; j++) {
                    final ProductItem shop = (ProductItem) brochuresHorizontalItem.getItems().get(j);
                    TileViewHolder tileViewHolder = holderParent.tiles[j];
                    // A missing drawable is the only trigger for a download, so a tile whose image
                    // has already arrived is not requested again.
                    if (tileViewHolder != null && tileViewHolder.ivImage.getDrawable() == null) {
                        try {
                            String iconUrl = shop.imageURL;
                            // recycle(rowView) rebinds the shared AQuery to this row before the
                            // request is made.
                            AQuery currentAq = this.aq.recycle(rowView);
                            loadImage(currentAq, tileViewHolder.ivImage, iconUrl, true);
                        } catch (Exception ignored) {
                            // A failing load is logged, and the loop goes on with the next tile.
                            LOG.e(TAG, "Error loading icon for the list. Probably too many opened files", ignored);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other failure is logged, and the row is returned as far as it was built.
                LOG.e(TAG, "getView(" + position + ") error:" + ex.getMessage(), ex);
                return rowView;
            }
        } else {
            // A recycled view always went through the branch above for the same id, so its plain
            // tag is a RowViewHolder.
            RowViewHolder holder = (RowViewHolder) rowView.getTag();
            try {

                // The tile count comes from the current data but is capped by the holder built
                // earlier, so items added since then are not shown until the item id changes.
                final int holderTileSize = Math.min(numberOfTiles, holder.tiles.length);

                for (int j = 0; j < holderTileSize; j++) {
                    final ProductItem shop = (ProductItem) brochuresHorizontalItem.getItems().get(j);
                    TileViewHolder tileViewHolder = holder.tiles[j];
                    if (tileViewHolder != null && tileViewHolder.ivImage.getDrawable() == null) {
                        try {
                            String iconUrl = shop.imageURL;
                            // Same check as in the build branch: only tiles still without a
                            // drawable request their image; true selects the file-only cache
                            // policy in loadImage.
                            loadImage(aq.recycle(rowView), tileViewHolder.ivImage, iconUrl, true);
                        } catch (Exception ignored) {
                            LOG.e(TAG, "Error loading icon for the list. Probably too many opened files", ignored);
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.e(TAG, "getView(" + position + ") error:" + ex.getMessage(), ex);
                return rowView;
            }
        }

        LOG.d(TAG, "getView(" + position + ") rowView afterProcessing:" + rowView);

        return rowView;
    }

    /**
     * Builds brochure rows. The first build inflates each tile with its tags, listeners, ribbon,
     * favorite icon and date label. Reuse refreshes images, favorite icons with their tags, and
     * the watched LED from the current data, while ribbons and labels stay as first built.
     */
    private LinearLayout processBrochuresLayout(final int position, LinearLayout rowView, final ViewGroup parent, final BrochuresHorizontalItem brochuresHorizontalItem, final Integer itemId) {

        // at most 14 tiles plus a "more" tile when limited, otherwise up to 50 tiles
        int numberOfTiles;
        boolean hasMoreItemsTile;
        if (shouldShowTileMore && 14 < brochuresHorizontalItem.getItems().size()) {
            numberOfTiles = Math.min(14, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = true;
        } else {
            numberOfTiles = Math.min(50, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = false;
        }
        if(!hasLimitedTiles(position))
        {
            numberOfTiles = Math.min(50, brochuresHorizontalItem.getItems().size());
            hasMoreItemsTile = false;
        }

        if (rowView == null) {// this is a new view make a fully process
            rowView = (LinearLayout) inflater.inflate(R.layout.landing_activity_generic_container, parent,
                    false);

            rowView.setTag(R.id.brochures_horizontal_item_tag, itemId);

            RowViewHolder holder = new RowViewHolder();

            GridLayout gridLayout = (GridLayout) rowView.findViewById(R.id.grid_layout);
            holder.tvCategoryLabel = (TextView) rowView.findViewById(R.id.category_label);

            holder.tiles = new TileViewHolder[numberOfTiles+1];

            // No extra column here: only tile 0 spans more than one cell, and getNumberOfColumns
            // already counts it.
            int numberOfColumns = hasMoreItemsTile ? getNumberOfColumns(position, numberOfTiles + 1) : getNumberOfColumns(position, numberOfTiles);

            holder.tvCategoryLabel.measure(parent.getWidth(), parent.getHeight());
            int labelRelativeWidth = isTablet ? 90 : 40;

            // Same width formula as for products: tileHeight plus two margins per column, plus a
            // label allowance of 40dp on phones or 90dp on tablets.
            int gridWidth = (tileHeight + 2 * tileMargin) * numberOfColumns +  FuncHelper.convertDpToPixel(labelRelativeWidth, activity);
            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(gridWidth, fragmentHeight);

            gridLayout.setLayoutParams(gridLayoutParams);

            // Only index 0 is a 2x2 tile; every other brochure tile is 1x1.
            for (int i = 0; i < numberOfTiles; i++) {

                TileType tileType = TileType.UNDEFINED;
                switch (i) {
                    case 0:
                        tileType = TileType.TWOxTWO;
                        break;

                    default:
                        tileType = TileType.ONExONE;
                        break;
                }

                BrochureItem item = (BrochureItem) brochuresHorizontalItem.getItems().get(i);

                View productTileView = inflater.inflate(R.layout.tile_view_brochure, null);

                RelativeLayout productTileContainer = (RelativeLayout) productTileView.findViewById(R.id.rlBrochureContainer);
                ScaleTypeTopCropImageView productTileImage = (ScaleTypeTopCropImageView) productTileView.findViewById(R.id.tile_image);
                ImageView productTileRibbon = (ImageView) productTileView.findViewById(R.id.ivNewOrExpiredRibbon);

                TextView productTileLabel = (TextView) productTileView.findViewById(R.id.valid_from_label);
                ImageView productTileFavorite = (ImageView) productTileView.findViewById(R.id.favorite_image);

                LinearLayout productTileLabelContainer= (LinearLayout) productTileView.findViewById(R.id.labelContainer);
                ImageView productTileLabelIcon= (ImageView) productTileView.findViewById(R.id.icon);
                ImageView productTileLed = (ImageView) productTileView.findViewById(R.id.ledImage);

                TileViewHolder tile= new TileViewHolder(productTileImage, productTileRibbon, productTileLabel, productTileFavorite, null, productTileLabelContainer, productTileLed, productTileContainer);
                holder.tiles[i] = tile;

                // The container carries a BrowserBundle built from the item, the favorite flag,
                // and the item itself under R.id.icon. The click and long-click listeners receive
                // these with the view.
                productTileContainer.setTag(R.id.tagBrowseBundle,new BrowserBundle(item));
                productTileContainer.setTag(R.id.isFavorite,item.isFavorite);
                productTileContainer.setOnClickListener(clickListener);

                productTileContainer.setTag(R.id.icon,item);
                productTileContainer.setOnLongClickListener(longClickListener);

                productTileFavorite.setOnClickListener(clickListener);

                //the invisible delegate area for the favorite icon
                productTileView.post(FuncHelper.getTouchDelegateActionDp(productTileFavorite, false, 10, 40, 40, 40));

                productTileLabel.setText(item.merchantName);

                // Two-digit day and month, each followed by a dot. The range text shows the start
                // in grey, joined to the end by "bis".
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
                productTileLabel.setText(
                        Html.fromHtml("<font color=\"#a5a5a5\">"+dateFormat.format(item.validFrom) + " bis</font> " + dateFormat.format(item.validTo))
                );

                // Expired takes precedence over new: a brochure whose validTo lies before
                // currentDate gets the expired ribbon even if isNew is set. 2x2 tiles get the big
                // drawable and all others the small one.
                if (item.validTo.before(currentDate)) {
                    if (tileType == TileType.TWOxTWO) {
                        productTileRibbon.setImageResource(RIBBON_EXPIRED_IMAGE_RESOURCE);
                    } else {
                        productTileRibbon.setImageResource(RIBBON_EXPIRED_SMALL_IMAGE_RESOURCE);
                    }
                } else if (item.isNew) {
                    if (tileType == TileType.TWOxTWO) {
                        productTileRibbon.setImageResource(RIBBON_NEW_IMAGE_RESOURCE);
                    } else {
                        productTileRibbon.setImageResource(RIBBON_NEW_SMALL_IMAGE_RESOURCE);
                    }
                } else {
                    productTileRibbon.setImageResource(RIBBON_NO_IMAGE_RESOURCE);
                }

                // Set here and again in the holder loop below; only that loop runs again on reuse.
                if (item.isFavorite) {
                    productTileFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_favorite);
                } else {
                    productTileFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_not_favorite);
                }

                // The label icon and its container also carry the item, so taps on the label reach
                // clickListener with the item attached.
                productTileLabelIcon.setTag(R.id.icon,item);
                productTileLabelIcon.setOnClickListener(clickListener);

                productTileLabelContainer.setTag(R.id.icon,item);
                productTileLabelContainer.setOnClickListener(clickListener);

                // On tablets the label icon is pushed 40dp down.
                if(isTablet)
                {
                    productTileLabelIcon.setPadding(0, FuncHelper.convertDpToPixel(40f, activity), 0, 0);
                }

                // The 2x2 tile gets 10dp label padding, the menu icon and a longer date format:
                // the day without padding, a dot and the full standalone German month name.
                if(tileType==TileType.TWOxTWO)
                {
                    int paddingTwoxTwo=FuncHelper.convertDpToPixel(10f, activity);
                    productTileLabelContainer.setPadding(paddingTwoxTwo, paddingTwoxTwo, paddingTwoxTwo, paddingTwoxTwo);

                    productTileLabelIcon.setImageResource(R.drawable.mp24_landing_activity_tile_brochures_icon_menu);

                    SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("d'.' LLLL", Locale.GERMANY);
                    productTileLabel.setText(
                            Html.fromHtml("<font color=\"#a5a5a5\">"+dayAndMonthFormat.format(item.validFrom) + " bis</font> " + dayAndMonthFormat.format(item.validTo))
                    );
                }

                gridLayout.addView(productTileView, getGridLayoutItemsLayout(tileHeight, tileMargin, tileType));
            }

            if (hasMoreItemsTile) {
                View moreActivityTileView = inflater.inflate(R.layout.tile_view_activity_more, null);
                TextView moreActivityLabel = ViewHolder.get(moreActivityTileView, R.id.valid_from_label);

                int remainingTileCount = brochuresHorizontalItem.getItems().size() - numberOfTiles;
                if (remainingTileCount > 1) {
                    moreActivityLabel.setText(
                            Html.fromHtml(remainingTileCount + " weitere<br>Angebote"));
                } else {
                    moreActivityLabel.setText(
                            Html.fromHtml(remainingTileCount + " weiteres<br>Angebot"));
                }

                moreActivityTileView.setTag(R.id.position_merchantId, brochuresHorizontalItem.getMerchantId());
                moreActivityTileView.setOnClickListener(clickListener);

                gridLayout.addView(moreActivityTileView, getGridLayoutItemsLayout(tileHeight, tileMargin, TileType.ONExONE));
            }

            GridLayout.LayoutParams labelLayoutParams = new GridLayout.LayoutParams();
            // Starts the label at column 0, whereas product rows leave the start column to
            // GridLayout.
            labelLayoutParams.columnSpec = GridLayout.spec(0, numberOfColumns);
            holder.tvCategoryLabel.setLayoutParams(labelLayoutParams);

            holder.tvCategoryLabel.setText(brochuresHorizontalItem.label);
            gridLayout.setColumnCount(numberOfColumns);

            rowView.setOnClickListener(null);

            rowView.setTag(holder);
            try {
                RowViewHolder holderParent = (RowViewHolder) rowView.getTag();
                final int holderTileSize = Math.min(numberOfTiles, holderParent.tiles.length);

                for (int j = 0; j < holderTileSize; j++) {

                    final BrochureItem shop = (BrochureItem) brochuresHorizontalItem.getItems().get(j);

                    TileViewHolder tileViewHolder = holderParent.tiles[j];

                    if (tileViewHolder != null) {

                        if (tileViewHolder.ivImage.getDrawable() == null) {
                            try {
                                // The first, 2x2 tile asks for the "08" path segment and the
                                // others for "06". The rest of the path is built from the
                                // brochure's merchantId and contentId.
                                String resolutionComponent = j == 0 ? "08" : "06";
                                String imageUrl = "http://images.example/Data/" + shop.merchantId + "/" + shop.contentId + "/" + resolutionComponent + "/001.jpeg";
                                AQuery currentAq = this.aq.recycle(rowView);
                                // false selects the memory-cached policy in loadImage.
                                loadImage(currentAq, tileViewHolder.ivImage, imageUrl, false);
                            } catch (Exception ignored) {
                                LOG.e(TAG, "Error loading icon for the list. Probably too many opened files", ignored);
                            }
                        }

                        // Favorite icon and tags are set from the current data on every pass, so
                        // the listener sees the latest merchant id and flag.
                        if (shop.isFavorite) {
                            tileViewHolder.ivFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_favorite);
                        } else {
                            tileViewHolder.ivFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_not_favorite);
                        }

                        tileViewHolder.ivFavorite.setTag(R.id.position_merchantId, shop.merchantId);
                        tileViewHolder.ivFavorite.setTag(R.id.isFavorite,shop.isFavorite);

                        // The LED is shown while the brochure has not been watched and hidden once
                        // it has.
                        if (shop.wasWatched) {
                            tileViewHolder.ivLed.setVisibility(View.INVISIBLE);
                        } else {
                            tileViewHolder.ivLed.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception ex) {
                LOG.e(TAG, "getView(" + position + ") error:" + ex.getMessage(), ex);
                return rowView;
            }
        } else {
            // Reuse refreshes the same per-tile state as the build loop above, so favorite and
            // watched changes appear without a rebuild.
            RowViewHolder holder = (RowViewHolder) rowView.getTag();
            try {
                final int holderTileSize = Math.min(numberOfTiles, holder.tiles.length);

                for (int j = 0; j < holderTileSize; j++) {

                    final BrochureItem shop = (BrochureItem) brochuresHorizontalItem.getItems().get(j);
                    TileViewHolder tileViewHolder = holder.tiles[j];


                    if (tileViewHolder != null) {

                        if (tileViewHolder.ivImage.getDrawable() == null) {
                            try {
                                String resolutionComponent=j==0?"08":"06";
                                String imageUrl = "http://images.example/Data/" + shop.merchantId + "/" + shop.contentId + "/" + resolutionComponent + "/001.jpeg";
                                loadImage(aq.recycle(rowView), tileViewHolder.ivImage, imageUrl, false);
                            } catch (Exception ignored) {
                                LOG.e(TAG, "Error loading icon for the list. Probably too many opened files", ignored);
                            }
                        }

                        if (shop.isFavorite) {
                            tileViewHolder.ivFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_favorite);
                        } else {
                            tileViewHolder.ivFavorite.setImageResource(R.drawable.mp24_landing_activity_tile_icon_not_favorite);
                        }

                        tileViewHolder.ivFavorite.setTag(R.id.position_merchantId, shop.merchantId);
                        tileViewHolder.ivFavorite.setTag(R.id.isFavorite, shop.isFavorite);

                        if (shop.wasWatched) {
                            tileViewHolder.ivLed.setVisibility(View.INVISIBLE);
                        } else {
                            tileViewHolder.ivLed.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception ex) {
                LOG.e(TAG, "getView(" + position + ") error:" + ex.getMessage(), ex);
                return rowView;
            }
        }

        LOG.v(TAG, "getView(" + position + ") rowView afterProcessing:" + rowView);

        return rowView;
    }

    /**
     * The tileWidth parameter receives tileHeight, since tiles are square. A span of two cells
     * includes the margins between them. With tile 200 and margin 3, one cell occupies 206 px; a
     * 2x2 tile is 2*200 + 2*3 = 406 px plus its own 6 px of margin, 412 = 2 * 206, so it lines up
     * with two 1x1 cells.
     */
    private GridLayout.LayoutParams getGridLayoutItemsLayout(int tileWidth, int tileMargin, TileType tileType) {
        GridLayout.LayoutParams rowViewGridLayoutParams = new GridLayout.LayoutParams();
        rowViewGridLayoutParams.height = tileWidth;
        rowViewGridLayoutParams.width = tileWidth;
        rowViewGridLayoutParams.setMargins(tileMargin, tileMargin, tileMargin, tileMargin);

        if (tileType == TileType.TWOxTWO) {
            rowViewGridLayoutParams.height = (2 * tileWidth) + 2 * tileMargin;
            rowViewGridLayoutParams.width = (2 * tileWidth) + 2 * tileMargin;
            // An UNDEFINED start lets GridLayout place each tile at the next free position in the
            // order the tiles are added.
            rowViewGridLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
            rowViewGridLayoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);

        } else if (tileType == TileType.TWOxONE) {
            rowViewGridLayoutParams.width = (2 * tileWidth) + 2 * tileMargin;
            rowViewGridLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
            rowViewGridLayoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        }
        return rowViewGridLayoutParams;
    }

    /**
     * Downloads into imageView through the given AQuery with a callback that replaces the plain
     * bitmap with a pressed-state drawable after the default handling. Products use the file cache
     * only, with policy(2); brochures also use the memory cache.
     */
    private void loadImage(AQuery aq, ImageView imageView, String url, boolean fromProduct) {
        BitmapAjaxCallback finishCallback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
                // Default handling runs first; the drawable set below then replaces whatever it
                // put in the view.
                super.callback(url, imageView, bm, status);
                if (bm != null) {
                    // Reads only the top-left pixel; a value of 0 is a fully transparent pixel.
                    int pixel = bm.getPixel(0, 0);
                    if (pixel == 0) {
                        //a transparent first pixel drops the image from the caches
                        status.invalidate();
                        aq.invalidate(url);
                    }
                }
                // This also runs when bm is null, and the view then gets a drawable that wraps
                // null.
                final FastBitmapDrawable fastBitmapDrawable = new FastBitmapDrawable(bm);
                // Combines the bitmap drawable with the given ARGB colour for the pressed state.
                imageView.setImageDrawable(new PressedEffectStateListDrawable(fastBitmapDrawable, 0xAA33B5E5));
                showProgress(false);
            }
        };
        // cached on file for one week
        if (fromProduct) {
            finishCallback.url(url).expire(DateUtils.WEEK_IN_MILLIS).fileCache(true).memCache(false).policy(2);
        } else {
            finishCallback.url(url).expire(DateUtils.WEEK_IN_MILLIS).fileCache(true).memCache(true);
        }
        aq.id(imageView).image(finishCallback);
    }


    // view holders
    private class TileViewHolder {

        public TextView tvLabelExpired;

        public ScaleTypeTopCropImageView ivImage;

        public ImageView ivRibbon;

        public TextView tvLabel;

        public ImageView ivFavorite;

        public ImageView ivLed;

        public LinearLayout llLabelContainer;

        public RelativeLayout rlContainer;

        public TileViewHolder(ScaleTypeTopCropImageView ivImage, ImageView ivRibbon, TextView tvLabel, ImageView ivFavorite, TextView tvLabelExpired, LinearLayout llLabelContainer, ImageView ivLed, RelativeLayout rlContainer) {
            this.ivImage = ivImage;
            this.ivRibbon = ivRibbon;
            this.tvLabel = tvLabel;
            this.ivFavorite = ivFavorite;
            this.tvLabelExpired = tvLabelExpired;
            this.llLabelContainer = llLabelContainer;
            this.ivLed = ivLed;
            this.rlContainer = rlContainer;
    }
    }

    /**
     * Stored as a row's plain tag: the tile holders in grid order and the category label.
     */
    private static class RowViewHolder {
        TileViewHolder tiles[];
        TextView tvCategoryLabel;
    }
}
