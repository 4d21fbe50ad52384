/*
 * Feeds a list with three kinds of rows built from BrochuresHorizontalItem entries: a header row
 * with a region's logo, title, place and date, a row of two navigation buttons, and grid rows that
 * lay out one category's brochures as square tiles in two columns, with the first tile as a 2x2 XL
 * tile. The constructor works out every tile size once from the fragment height. getView first
 * drops any recycled view whose view_id tag does not match getItemId, then dispatches on the
 * item's type. getItemId changes sign once a merchant's tiles are expanded through
 * setHasLimitedTiles, so the limited grid row is rebuilt rather than reused. Grid rows are built
 * once per view and later only refreshed: images are requested through AQuery for tiles that have
 * none, and favourite and watched markers are reapplied on every call.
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
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.PressedEffectStateListDrawable;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class BrochuresPortrait2Adapter extends BaseAdapter {
    private static final String TAG = BrochuresPortrait2Adapter.class.getSimpleName();

    /**
     * Static, yet reassigned by every constructor call, so all instances use the ribbon drawables
     * picked for the most recently constructed adapter's device type.
     */
    private static int RIBBON_NEW_IMAGE_RESOURCE;
    private static int RIBBON_EXPIRED_IMAGE_RESOURCE;
    private static int RIBBON_NO_IMAGE_RESOURCE;

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; the list passed in is read directly by getCount, getItem and
     * getItemId on every call.
     */
    private final LinkedList<BrochuresHorizontalItem> items;
    private final AQuery aq;
    private final Activity activity;
    private final boolean shouldShowTileMore;
    private final boolean isTablet;
    private final SimpleDateFormat dateFormatter;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    private final int tileHeight;
    private final int tileMargin;
    /**
     * Captured once at construction, so a brochure is shown as expired only when its validTo lies
     * before the moment this adapter was created.
     */
    private final Date currentDate;
    private final int viewWidth;
    private final boolean isLandscape;
    private final int largeTextStyleSize;
    private final int numberOfColumns;
    private final int fragmentWidth;
    /**
     * Maps merchantId to whether that merchant's grid row is limited to the first tiles; a
     * merchant with no entry counts as limited.
     */
    private final SparseBooleanArray itemsState;
    /**
     * Number of brochure tiles a category shows before the remaining ones are folded into a single
     * "more" tile.
     */
    private final int SOFT_MAXIMUM_NUMBER_OF_ITEMS_IN_CATEGORY_VIEW;

    public BrochuresPortrait2Adapter(final Activity activity, final LinkedList<BrochuresHorizontalItem> items,
                                     final View.OnClickListener regionHeaderClickListener, final View.OnLongClickListener longClickListener,
                                     final boolean shouldShowTileMore) {
        super();
        this.activity = activity;
        this.items = items;
        itemsState = new SparseBooleanArray();

        this.clickListener = regionHeaderClickListener;
        this.longClickListener = longClickListener;
        this.shouldShowTileMore = shouldShowTileMore;
        this.aq = new AQuery(activity);
        currentDate = new Date();
        dateFormatter = new SimpleDateFormat("EEEE', den 'dd.MM.yyyy", Locale.GERMANY);

        this.inflater = activity.getLayoutInflater();

        final Configuration config = activity.getResources().getConfiguration();
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isTablet = FuncHelper.isTabletDevice(activity);
        largeTextStyleSize = FuncHelper.getLargeTextStyleSize(activity);

        // Two columns, so the 2x2 XL tile always fills the grid's full width.
        numberOfColumns = 2;
        int actualHeight = FuncHelper.getFragmentHeight(activity, false, true);

        // On phones in portrait the width is taken as 4/3 of the height, with integer division;
        // for a height of 900 that gives 900 + 300 = 1200.
        fragmentWidth = (isTablet || isLandscape) ? actualHeight : actualHeight + actualHeight / 3; // *4/3

        SOFT_MAXIMUM_NUMBER_OF_ITEMS_IN_CATEGORY_VIEW = 7;
        // With fragmentWidth 1200: tileHeight = 400 + 30 = 430, tileMargin = 7, and viewWidth = 2
        // * (430 + 14) = 888, which is two tiles plus their margins on both sides.
        tileHeight = fragmentWidth / 3 + fragmentWidth / 40;
        tileMargin = fragmentWidth / 160;
        viewWidth = numberOfColumns * (tileHeight + tileMargin * 2);

        // Set new/expired tag res based on the screen type
        RIBBON_NEW_IMAGE_RESOURCE = (isTablet) ? R.drawable.ic_brochures_new_tag_tablet : R.drawable.ic_brochures_new_tag;
        RIBBON_EXPIRED_IMAGE_RESOURCE = (isTablet) ? R.drawable.ic_brochures_expired_tag_tablet : R.drawable.ic_brochures_expired_tag;
        RIBBON_NO_IMAGE_RESOURCE = android.R.color.transparent;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BrochuresHorizontalItem getItem(final int position) {
        BrochuresHorizontalItem item = items.get(position);
        if (item != null) {
            LOG.v(TAG, "getItem(" + position + ") with categoryName:"
                    + items.get(position).label);
        } else {
            LOG.e(TAG, "getItem(" + position + ") is NULL");
        }
        return item;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        LOG.v(TAG, "notifyDataSetChanged()");
    }

    @Override
    public long getItemId(final int position) {
        int itemId = items.get(position).getItemId();
        // With item id 42, a limited row reports 42 and an expanded one reports -42, so the
        // view_id tag of an already built limited row no longer matches and getView rebuilds it
        // with all tiles.
        itemId = hasLimitedTiles(position) ? itemId : -itemId;
        return itemId;
    }

    private boolean hasLimitedTiles(final int position) {
        int merchantId = items.get(position).merchantId;
        // Defaults to true, so a merchant never passed to setHasLimitedTiles keeps its limited
        // view.
        return itemsState.get(merchantId, true);
    }

    /**
     * Changes only the stored state; the list shows the change only after getView runs again for
     * that row, for example after notifyDataSetChanged.
     */
    public void setHasLimitedTiles(final int merchantId, final Boolean hasLimitedTiles) {
        itemsState.put(merchantId, hasLimitedTiles);
    }

    /**
     * Each of the first 100 positions is its own view type, so a recycled view comes from the same
     * position; further positions share the types, kept below getViewTypeCount (100), and getView
     * drops a recycled view whose view_id tag belongs to another item.
     */
    @Override
    public int getItemViewType(final int position) {
        return position % getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {
        return 100;
    }

    /**
     * Counts grid rows for two columns, where the XL tile fills four cells instead of one: 7
     * brochures plus the "more" tile give ceil((8 - 1 + 4) / 2) = ceil(5.5) = 6 rows. Returns 0
     * when the list or the item at this position is null.
     */
    private int getNumberOfRows(final int position, final int showTiles) {
        int requiredLength = 0;
        if (items != null) {
            if (items.get(position) != null) {
                requiredLength = (int) Math.ceil((float) (showTiles - 1 + 4) / (float) numberOfColumns);
            }
        }
        return requiredLength;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Clears whatever view in the activity has focus before the row is built or reused.
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        LOG.v(TAG, "getView(" + position + ") rowView:" + convertView
                + " items.size:" + items.size());

        View rowView = convertView;

        BrochuresHorizontalItem item = getItem(position);
        // The sign of this id encodes the limited or expanded state, so it is compared with the
        // view's tag below exactly as returned.
        final int itemId = (int) getItemId(position);

        // Discard a recycled view that belongs to another item
        if (rowView != null) {
            Integer tagViewId = ((Integer) rowView.getTag(R.id.view_id));
            LOG.v(TAG, "getView(" + position + ") tagViewId:"
                    + tagViewId + "itemId:" + itemId
                    + "name:" + item.label);
            // Comparing the unboxed tag with the int id also treats a row as stale when only its
            // limited or expanded state has changed.
            if (tagViewId == null || tagViewId != itemId) {
                LOG.i(TAG, "getView(" + position
                        + ") view reset name:" + item.label);
                rowView = null;
            }
        }

        // The cast to LinearLayout or FrameLayout relies on the discard step above: a surviving
        // convertView was built for this same item id, and therefore for the same row type.
        switch (item.type) {
            case BROCHURES:
                rowView = processGridViewLayout(position, (LinearLayout) rowView, parent, item, itemId);
                break;
            case BUTTON_BACKGROUND:
                rowView = processButtonsLayout(position, (LinearLayout) rowView, parent, item, itemId);
                break;
            case HEADER:
                rowView = processHeaderLayout(position, (FrameLayout) rowView, parent, item, itemId);
                break;
            // Any other type returns rowView unchanged, which is null when the recycled view was
            // discarded above.
            default:
                break;
        }

        return rowView;
    }

    private FrameLayout processHeaderLayout(final int position, FrameLayout rowView, final ViewGroup parent,
                                            final BrochuresHorizontalItem item, final Integer itemId) {
        // Texts, logo and size are set only when the view is inflated; a reused header view always
        // carries this item's id, so its contents are still current.
        if (rowView == null) {
            rowView = (FrameLayout) inflater.inflate(R.layout.list_brochures_horizontal_portrait_item_header, parent, false);

            // initialize variables
            final LinearLayout llLViewRegionHeader = ViewHolder.get(rowView, R.id.llLViewRegionHeader);
            final ImageView ivRegionLogo = ViewHolder.get(rowView, R.id.ivRegionLogo);
            final TextView tvRegionTitle = ViewHolder.get(rowView, R.id.tvRegionTitle);
            final TextView tvRegionLocationName = ViewHolder.get(rowView, R.id.tvRegionLocationName);
            final TextView tvRegionLocationZip = ViewHolder.get(rowView, R.id.tvRegionLocationZip);
            final TextView tvRegionDate = ViewHolder.get(rowView, R.id.tvRegionDate);
            final TextView tvMerchantListingRegionHeaderToday = ViewHolder.get(rowView,
                    R.id.tvMerchantListingRegionHeaderToday);

            final TextView tvMerchantListingRegionHeaderMonth = ViewHolder.get(rowView,
                    R.id.tvRegionDateMonth);

            final ImageView ivRegionLocationIcon = ViewHolder.get(rowView, R.id.ivRegionLocationIcon);

            final LinearLayout llHeaderClick = ViewHolder.get(rowView, R.id.llHeaderClick);

            rowView.setTag(R.id.view_id, itemId);
            rowView.setOnClickListener(null);
            // Only the inner llHeaderClick area reacts to clicks; the row itself has its listener
            // cleared.
            llHeaderClick.setOnClickListener(clickListener);

            // Day name, day number and full month name come from the header's date in German, and
            // each goes into its own text view.
            final SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.GERMANY);
            final String dayName = dayFormatter.format(item.headerData.date); // "Mittwoch"
            final SimpleDateFormat dayNumberFormatter = new SimpleDateFormat("d",
                    Locale.GERMANY);
            final String dayNumberName = dayNumberFormatter.format(item.headerData.date); // "13"

            final SimpleDateFormat monthNameFormatter = new SimpleDateFormat("MMMM", Locale.GERMANY);
            final String monthName = monthNameFormatter.format(item.headerData.date);

            final LocationMP loc = item.headerData.location;
            if (isTablet) {
                ivRegionLogo.setImageResource(item.headerData.logoLarge);
            } else {
                ivRegionLogo.setImageResource(item.headerData.logoLarge);
            }

            // for Android 3.1 - 4.0.x
            String rightPaddingString = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // U+3000 is an ideographic space added at both ends of every header text on these
                // API levels only; on all other versions the padding string stays empty.
                rightPaddingString = "\u3000";
            }
            tvRegionTitle.setText(rightPaddingString + item.label + rightPaddingString);
            tvRegionLocationZip.setText(rightPaddingString + loc.getZip() + rightPaddingString);
            tvRegionLocationName.setText(rightPaddingString + loc.getCity() + rightPaddingString);
            tvMerchantListingRegionHeaderToday.setText(rightPaddingString + dayName + rightPaddingString);

            tvRegionDate.setText(rightPaddingString + dayNumberName + rightPaddingString);
            tvMerchantListingRegionHeaderMonth.setText(rightPaddingString + monthName + rightPaddingString);

            // HEADER component
            final int height = (int) (tileHeight * 0.65);
            final int width = viewWidth - tileMargin * 4;
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            llLViewRegionHeader.setLayoutParams(params);
        }

        // Set again outside the inflate branch so that a reused header view also carries the
        // current id and no row-level click handler.
        rowView.setTag(R.id.view_id, itemId);
        rowView.setOnClickListener(null);
        return rowView;
    }

    private LinearLayout processButtonsLayout(final int position, LinearLayout rowView, final ViewGroup parent,
                                              final BrochuresHorizontalItem item, final Integer itemId) {
        // Like the header, this row is configured only on inflate; every later call returns the
        // reused view untouched.
        if (rowView == null) {
            rowView = (LinearLayout) inflater.inflate(R.layout.list_brochures_horizontal_portrait_item_buttons_layout, parent, false);
            rowView.setTag(R.id.view_id, itemId);
            rowView.setOnClickListener(null);

            // initialize variables
            final ImageView ivButtonBackToBrochures = ViewHolder.get(rowView, R.id.ivButtonBackToBrochures);
            final TextView tvButtonBackToBrochures = ViewHolder.get(rowView, R.id.tvButtonBackToBrochures);
            final ImageView ivButtonBackToMainPage = ViewHolder.get(rowView, R.id.ivButtonBackToMainPage);
            final TextView tvButtonBackToMainPage = ViewHolder.get(rowView, R.id.tvButtonBackToMainPage);

            // init click listeners
            ivButtonBackToMainPage.setOnClickListener(clickListener);
            tvButtonBackToMainPage.setOnClickListener(clickListener);
            ivButtonBackToBrochures.setOnClickListener(clickListener);
            tvButtonBackToBrochures.setOnClickListener(clickListener);

            final boolean isTabletDevice = FuncHelper.isTabletDevice(activity);
            final int fragmentHeight = FuncHelper.getFragmentHeight(activity, false, true);
            // 14 rows to fill the screen
            final int buttonImageSize = (int) ((isTabletDevice || isLandscape ? fragmentHeight : fragmentHeight + fragmentHeight / 3) / 14 * 1.3);
            final LinearLayout.LayoutParams buttonImageParams = new LinearLayout.LayoutParams(buttonImageSize,
                    (int) (buttonImageSize / 1.3));
            ivButtonBackToMainPage.setLayoutParams(buttonImageParams);
            ivButtonBackToBrochures.setLayoutParams(buttonImageParams);
        }
        return rowView;
    }

    private LinearLayout processGridViewLayout(final int position, LinearLayout rowView, final ViewGroup parent,
                                               final BrochuresHorizontalItem item, final Integer itemId) {
        int showTiles;
        boolean showMoreTile;

        // With the "more" tile enabled, a category with more than 7 brochures shows 7 tiles and a
        // "more" tile; otherwise up to 50 tiles and no "more" tile. For 12 brochures that is 7
        // tiles and "5 weitere Angebote".
        if (shouldShowTileMore && SOFT_MAXIMUM_NUMBER_OF_ITEMS_IN_CATEGORY_VIEW < item.getItems().size()) {
            // do we show "N other items" tile
            showTiles = Math.min(SOFT_MAXIMUM_NUMBER_OF_ITEMS_IN_CATEGORY_VIEW, item.getItems().size());
            showMoreTile = true;
        } else {
            showTiles = Math.min(50, item.getItems().size());
            showMoreTile = false;
        }

        // An expanded merchant overrides the limit set above and shows up to 50 tiles.
        if (!hasLimitedTiles(position)) {
            showTiles = Math.min(50, item.getItems().size());
            showMoreTile = false;
        }

        RowViewHolder rowViewHolder;
        if (rowView == null) {
            rowView = (LinearLayout) inflater.inflate(R.layout.list_brochures_horizontal_portrait2_item, parent, false);
            rowView.setTag(R.id.view_id, itemId);
            rowViewHolder = new RowViewHolder();
            final GridLayout llLViewRegionWrapper = (GridLayout) rowView.findViewById(R.id.gvLLCategoryWrapper);

            rowViewHolder.tvCategoryLabel = (TextView) rowView.findViewById(R.id.tvCategoryLabel);
            // One slot more than shown tiles; only the first showTiles slots get a holder, and the
            // refresh loop below skips any slot left null.
            rowViewHolder.tiles = new TileViewHolder[showTiles + 1];

            int countRows;
            if (showMoreTile) {
                countRows = getNumberOfRows(position, showTiles + 1);
            } else {
                countRows = getNumberOfRows(position, showTiles);
            }

            rowViewHolder.tvCategoryLabel.measure(parent.getWidth(), parent.getHeight());
            final int fontHeight = (isTablet) ? 90 : 40;

            // Grid height is the row count times a tile with its two margins, plus room for two
            // label lines: six rows with tileHeight 430 and margin 7 give 6 * 444 = 2664 pixels
            // plus twice the pixel height of 40 dp on phones.
            final int height = (tileHeight + tileMargin * 2) * countRows + FuncHelper.convertDpToPixel(fontHeight, activity) * 2;
            rowView.setOnClickListener(null);
            llLViewRegionWrapper.setLayoutParams(new LinearLayout.LayoutParams(
                    viewWidth, height));

            for (int j = 0; j < showTiles; j++) {
                final boolean brochureXLTag = j == 0;

                final BrochureItem brochure = (BrochureItem) item.getItems().get(j);

                // Each tile is inflated without a parent; its size and grid position come only
                // from the layout params passed to addView below.
                final View gvLLSubItem = inflater.inflate(R.layout.list_brochures_item2, null);
                final RelativeLayout rlImageLoadingWrapper = (RelativeLayout) gvLLSubItem
                        .findViewById(R.id.rlImageLoadingWrapper);

                final ScaleTypeTopCropImageView ivImage = (ScaleTypeTopCropImageView) gvLLSubItem.findViewById(R.id.ivImage);
                final ImageView ivNewOrExpiredRibbon = (ImageView) gvLLSubItem
                        .findViewById(R.id.ivNewOrExpiredRibbon);
                final TextView tvLabel = (TextView) gvLLSubItem.findViewById(R.id.tvLabel);

                final ImageView ivFavorite = (ImageView) gvLLSubItem.findViewById(R.id.ivFavorite);
                final LinearLayout llLabelContainer = (LinearLayout) gvLLSubItem
                        .findViewById(R.id.llLabelContainer);
                final ImageView ivValidThru = (ImageView) gvLLSubItem.findViewById(R.id.ivValidThru);
                final ImageView ivLed = (ImageView) gvLLSubItem.findViewById(R.id.ivLed);

                // The holder keeps the views that the refresh pass needs later, so the tile's
                // child views are looked up only once.
                rowViewHolder.tiles[j] = new TileViewHolder(this, ivImage, ivNewOrExpiredRibbon, tvLabel, ivFavorite, null,
                        llLabelContainer, ivLed);
                // The click and long-click handlers get the brochure through these tags on the
                // tile's image area, since one listener serves every tile, button and header.
                rlImageLoadingWrapper.setTag(R.id.Bundle_tag, new BrowserBundle(brochure));
                rlImageLoadingWrapper.setTag(R.id.boolean_tag, brochure.isFavorite);
                rlImageLoadingWrapper.setOnClickListener(clickListener);
                rlImageLoadingWrapper.setTag(R.id.ivValidThru, brochure);
                rlImageLoadingWrapper.setOnLongClickListener(longClickListener);

                ivFavorite.setOnClickListener(clickListener);

                // Posted so the favourite icon's enlarged touch area is computed after the tile
                // has been laid out.
                gvLLSubItem.post(FuncHelper.getTouchDelegateActionDp(ivFavorite, false, 10, 40, 40, 40));

                tvLabel.setText(brochure.merchantName);

                final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
                final String validFromString = sdf.format(brochure.validFrom);
                final String validToString = sdf.format(brochure.validTo);

                // The label ends up as the validity range, with the start date and " bis" in grey;
                // this replaces the merchant name set just above.
                final String datesStringWithHtml = "<font color=\"#a5a5a5\">" + validFromString
                        + " bis</font> " + validToString;
                tvLabel.setText(Html.fromHtml(datesStringWithHtml));

                // The "new" ribbon takes precedence, and an expired ribbon is shown only for
                // brochures that are not new.
                if (brochure.isNew) {
                    ivNewOrExpiredRibbon.setImageResource(RIBBON_NEW_IMAGE_RESOURCE);
                } else {
                    if (brochure.validTo.before(currentDate)) {
                        ivNewOrExpiredRibbon.setImageResource(RIBBON_EXPIRED_IMAGE_RESOURCE);
                    } else {
                        // Set transparent in order to clear the image
                        ivNewOrExpiredRibbon.setImageResource(RIBBON_NO_IMAGE_RESOURCE);
                    }
                }

                if (brochure.isFavorite) {
                    ivFavorite.setImageResource(R.drawable.ic_brochures_favorite);
                } else {
                    ivFavorite.setImageResource(R.drawable.ic_brochures_favorite_inactive);
                }

                ivValidThru.setTag(R.id.ivValidThru, brochure);
                ivValidThru.setOnClickListener(clickListener);
                llLabelContainer.setTag(R.id.ivValidThru, brochure);
                llLabelContainer.setOnClickListener(clickListener);

                if (isTablet) {
                    ivValidThru.setPadding(0, FuncHelper.convertDpToPixel(40, activity), 0, 0);
                }
                // the first tile is shown as XL tile
                if (brochureXLTag) {
                    final int px = FuncHelper.convertDpToPixel(10, activity);
                    llLabelContainer.setPadding(px, px, px, px);

                    ivValidThru.setImageResource(R.drawable.ic_brochures_xl_label);

                    final SimpleDateFormat sdfXL = new SimpleDateFormat("d'.' LLLL", Locale.GERMANY);
                    final String validFromStringXL = sdfXL.format(brochure.validFrom);
                    final String validToStringXL = sdfXL.format(brochure.validTo);

                    final String datesStringWithHtmlXL = "<font color=\"#a5a5a5\">"
                            + validFromStringXL + " bis</font> " + validToStringXL;

                    tvLabel.setText(Html.fromHtml(datesStringWithHtmlXL));
                }

                // The first brochure alone gets the 2x2 span, and later tiles fill the single
                // cells that GridLayout finds free after it.
                llLViewRegionWrapper.addView(gvLLSubItem, getGridLayoutItemsLayout(tileHeight, tileMargin, brochureXLTag));
            }

            if (showMoreTile) {
                // shows "X weitere Angebote"
                final View gvLLSubItem = inflater.inflate(R.layout.list_brochures_item3, null);
                final TextView tvLabel = ViewHolder.get(gvLLSubItem, R.id.tvLabel);
                // Counts the brochures not shown as tiles and picks the singular text when exactly
                // one is left.
                final int tilesCount = item.getItems().size() - showTiles;
                if (tilesCount > 1) {
                    tvLabel.setText(Html.fromHtml(tilesCount + " weitere<br>Angebote"));
                } else {
                    tvLabel.setText(Html.fromHtml(tilesCount + " weiteres<br>Angebot"));
                }

                // The click handler reads the merchant id from this tag, for example to expand the
                // row through setHasLimitedTiles.
                gvLLSubItem.setTag(R.id.integer_tag, item.getMerchantId());
                gvLLSubItem.setOnClickListener(clickListener);
                llLViewRegionWrapper.addView(gvLLSubItem, getGridLayoutItemsLayout(tileHeight, tileMargin, false));
        }

        rowViewHolder.tvCategoryLabel.setText(item.label);

        // Must match the row count used for the height above, so that GridLayout places exactly as
        // many rows as the wrapper was sized for.
        llLViewRegionWrapper.setRowCount(countRows);

        // Stored as the plain tag, separate from the keyed view_id tag that getView compares.
        rowView.setTag(rowViewHolder);
    } else

    {
        // A reused view passed the id check in getView, so its holder was built for the same item
        // and the same limited or expanded state.
        rowViewHolder = (RowViewHolder) rowView.getTag();
    }

    // refresh tile images and favorite state
    final String subServer = "06";
    try

    {
        // Bounded by the holder array, so the loop never runs past the tiles that were actually
        // built when the view was created.
        final int possibleShowTiles = Math.min(showTiles, rowViewHolder.tiles.length);
        for (int j = 0; j < possibleShowTiles; j++) {
            final boolean brochureXLTag = j == 0;
            final BrochureItem brochure = (BrochureItem) item.getItems().get(j);
            final TileViewHolder tileHolder = rowViewHolder.tiles[j];
            if (tileHolder == null) {
                continue;
            }

            // An image is requested only while a tile has no drawable, so a reused row that
            // already shows its images triggers no new request.
            if (tileHolder.ivImage.getDrawable() == null) {
                try {
                    // load small image for normal boxes
                    // load large image for merchant XL tile
                    final String xlSubServer = "08";
                    // The XL tile uses a different image path segment than the normal tiles; the
                    // URL is built from merchantId, contentId and that segment.
                    final String tileSubServer = brochureXLTag ? xlSubServer : subServer;
                    final String url = "http://images.example/Data/" + brochure.merchantId + "/"
                            + brochure.contentId + "/" + tileSubServer + "/001.jpeg";
                    // aq.recycle binds the shared AQuery to this row before the request is made.
                    loadImage(aq.recycle(rowView), tileHolder.ivImage, url);
                } catch (final Exception e) {
                    // A failed request is logged and skipped, so the remaining tiles are still
                    // refreshed.
                    LOG.e(TAG, "Error loading icon for the list. Probably too many opened files", e);
                }
            }

            if (brochure.isFavorite) {
                tileHolder.ivFavorite.setImageResource(R.drawable.ic_brochures_favorite);
            } else {
                tileHolder.ivFavorite.setImageResource(R.drawable.ic_brochures_favorite_inactive);
            }

            // Reapplied on every call, so the favourite click handler reads the current merchant
            // and state even after the brochure's favourite flag changes.
            tileHolder.ivFavorite.setTag(R.id.integer_tag, brochure.merchantId);
            tileHolder.ivFavorite.setTag(R.id.boolean_tag, brochure.isFavorite);

            // INVISIBLE hides the unwatched marker but keeps its space, so the tile layout does
            // not shift.
            if (brochure.wasWatched) {
                tileHolder.ivLed.setVisibility(View.INVISIBLE);
            } else {
                tileHolder.ivLed.setVisibility(View.VISIBLE);
            }
        }
        LOG.v(TAG, "getView(" + position + ") rowView afterProcessing:"
                + rowView);
    }

    catch(

    final Exception e)

    {
        // Any failure while refreshing is logged, and the row is still returned as far as it was
        // built.
        LOG.e(TAG, "getView(" + position
                + ") error:" + e.getMessage(), e);
    }
    return rowView;
}

    /**
     * Gives each tile a square cell of the given size with equal margins on all sides.
     */
    private GridLayout.LayoutParams getGridLayoutItemsLayout(final int height, final int marginSpace,
                                                             final boolean isBrochureXLTileInitInProgress) {
        final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

        layoutParams.height = height;
        layoutParams.width = height;

        layoutParams.setMargins(marginSpace, marginSpace, marginSpace, marginSpace);

        if (isBrochureXLTileInitInProgress) {
            // XL box: set heights for XL tile - it takes 2X rows and 2X columns
            layoutParams.height = 2 * height + 2 * marginSpace;
            layoutParams.width = 2 * height + 2 * marginSpace;

            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
        }
        return layoutParams;
    }

    private void loadImage(final AQuery query, final ImageView toView, final String url) {
        // The callback first lets the superclass handle the result, then replaces the image with a
        // drawable that adds a pressed-state overlay.
        final BitmapAjaxCallback cb = new BitmapAjaxCallback() {
            @Override
            protected void callback(final String url, final ImageView imageView, final Bitmap bm,
                                    final AjaxStatus status) {
                super.callback(url, imageView, bm, status);

                // invalidate the cached image if its first pixel is fully transparent
                if (bm != null) {
                    final int pixel = bm.getPixel(0, 0);
                    // A pixel value of 0 means fully transparent, so such an image still appears
                    // but is removed from the cache and fetched again next time.
                    if (pixel == 0) {
                        status.invalidate();
                        query.invalidate(url);
                    }
                }

                final FastBitmapDrawable drawable = new FastBitmapDrawable(bm);
                final int color = 0xaa33b5e5;
                imageView.setImageDrawable(new PressedEffectStateListDrawable(drawable, color));

                showProgress(false);
            }
        };

        // cache for one week
        cb.url(url)
                .expire(DateUtils.WEEK_IN_MILLIS)
                .fileCache(true);
        // Caches in memory as well as in files, so rows scrolled back into view can get their
        // images without reading the file cache.
        cb.memCache(true);

        // The image is bound to the target view through AQuery's id(), and the callback above
        // draws the result into it.
        query.id(toView).image(cb);
    }

    // Using the ViewHolder pattern to prevent multiple findViewById()
    // calls
    static class TileViewHolder {
        public TextView tvLabel;
        public ScaleTypeTopCropImageView ivImage;
        public ImageView ivNewOrExpiredRibbon;
        public ImageView ivFavorite;
        public TextView tvLabelExpired;
        public LinearLayout llLabelContainer;
        public ImageView ivLed;
        /**
         * Kept for the holder's lifetime, so every tile holder references its adapter for as long
         * as the row view lives.
         */
        final BrochuresPortrait2Adapter adapter;

        /**
         * The only call shown passes null for tvLabelExpired, so that field holds no view for
         * tiles built by processGridViewLayout.
         */
        public TileViewHolder(final BrochuresPortrait2Adapter adapter, final ScaleTypeTopCropImageView ivImage,
                              final ImageView ivNewOrExpiredRibbon, final TextView tvLabel, final ImageView ivFavorite,
                              final TextView tvLabelExpired, final LinearLayout llLabelContainer, final ImageView ivLed) {
            super();
            this.adapter = adapter;
            this.ivImage = ivImage;
            this.ivNewOrExpiredRibbon = ivNewOrExpiredRibbon;
            this.tvLabel = tvLabel;
            this.ivFavorite = ivFavorite;
            this.tvLabelExpired = tvLabelExpired;
            this.llLabelContainer = llLabelContainer;
            this.ivLed = ivLed;
        }
    }

    // Using the ViewHolder pattern to prevent multiple findViewById()
    // calls
    static class RowViewHolder {
        public TextView tvCategoryLabel;
        /**
         * Indexed by tile position, with index 0 being the XL tile; it holds one more slot than
         * the tiles that were built.
         */
        public TileViewHolder[] tiles;
    }

}
