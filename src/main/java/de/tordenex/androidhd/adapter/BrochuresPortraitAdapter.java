/*
 * Builds the rows of a brochure list: each BrochuresPortraitItem's type picks a row layout, and
 * brochure rows get their cover, ribbon, favorite icon, validity text, rating, page count and
 * distance filled in. The three factories fix, for each adapter, whether the all-merchants button
 * shows and which click listener the row buttons share. The constructor decodes the reflection and
 * ribbon bitmaps into static fields, choosing tablet or phone ribbons. Because those fields are
 * static, each new adapter overwrites them for all instances. Cover and advertisement images go
 * through loadImage, which fetches them asynchronously with AQuery and layers the reflection and
 * ribbon over the result.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.BitmapOverBitmapDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class BrochuresPortraitAdapter extends BaseAdapter {
  private static final String TAG = BrochuresPortraitAdapter.class.getSimpleName();

  private final Activity activity;
  private final GlobalVars appState;
  private final LayoutInflater inflater;
  private final SimpleDateFormat dateFormatter;
  private final View.OnClickListener buttonsClickListener;
  private final boolean showAllMerchantsButton;
  /**
   * Captured once at construction; every row's expiry check compares against this instant, so a
   * long-lived adapter keeps judging expiry by the time it was created.
   */
  private final Date currentDate;
  private final String currentDateStr;
  private final AQuery aq;
  private final boolean isTablet;

  /**
   * Static and reassigned by every constructor, so the last adapter built decides which ribbon
   * variant all instances draw.
   */
  private static Bitmap REFLECTION_BITMAP;
  private static Bitmap RIBBON_NEW_IMAGE;
  private static Bitmap RIBBON_EXPIRED_IMAGE;

  private int itemBackgroundColorId = 0;
  private final LinkedList<BrochuresPortraitItem> items;

  /**
   * Private so callers go through the factories below, which set the button flag and listener.
   */
  private BrochuresPortraitAdapter(final Activity activity, final LinkedList<BrochuresPortraitItem> items, final View.OnClickListener buttonsClickListener, final boolean showAllMerchantsButton) {
    this.items = items;
    this.buttonsClickListener = buttonsClickListener;
    this.activity = activity;
    this.aq = new AQuery(activity);
    this.appState = (GlobalVars) activity.getApplicationContext();
    this.showAllMerchantsButton = showAllMerchantsButton;
    this.dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
    this.inflater = activity.getLayoutInflater();
    this.currentDate = new Date();
    this.currentDateStr = new SimpleDateFormat("EEEE', den 'dd.MM.yyyy", Locale.GERMANY).format(currentDate);
    this.itemBackgroundColorId = new AppPreferences(activity).getBackgroundImageId();

    this.isTablet = FuncHelper.isTabletDevice(activity);
    REFLECTION_BITMAP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover_reflection_bitmap);

    if (isTablet) {
      RIBBON_EXPIRED_IMAGE = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ribbon_expired_tablet);
      RIBBON_NEW_IMAGE = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ribbon_new_tablet);
    } else {
      RIBBON_EXPIRED_IMAGE = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ribbon_expired_phone);
      RIBBON_NEW_IMAGE = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ribbon_new_phone);
    }
  }

  public static BrochuresPortraitAdapter getInstanceWithoutAllMerchantsButton(final Activity activity, final LinkedList<BrochuresPortraitItem> items, final View.OnClickListener buttonsClickListener) {
    return new BrochuresPortraitAdapter(activity, items, buttonsClickListener, false);
  }

  /**
   * Passes a null listener, so getView sets null click listeners on the favorite icon and the
   * merchant button even though the button is still shown.
   */
  public static BrochuresPortraitAdapter getInstance(final Activity activity, final LinkedList<BrochuresPortraitItem> items) {
    return new BrochuresPortraitAdapter(activity, items, null, true);
  }

  public static BrochuresPortraitAdapter getInstance(final Activity activity, final LinkedList<BrochuresPortraitItem> items, final View.OnClickListener buttonsClickListener) {
    return new BrochuresPortraitAdapter(activity, items, buttonsClickListener, true);
  }

  @Override
  public int getItemViewType(int position) {
    final BrochuresPortraitItem item = getItem(position);
    return item.getType();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions, so they do not stay stable when items are inserted or removed.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Every value getItemViewType returns must lie between 0 and this count minus one, or the
    // list's view recycling cannot file the row.
    return 400;
  }

  @Override
  public BrochuresPortraitItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View view = convertView;

    // clear focus from activity if it's still there
    final View focused = activity.getCurrentFocus();
    if (focused != null) focused.clearFocus();

    final BrochuresPortraitItem item = getItem(position);
    final BrochureItem brochure = item.brochure;

    LOG.v(TAG, "getView(" + position + ") item.type:" + item.type);

    // Each branch inflates its layout only when convertView is null; otherwise it fills in the
    // recycled row as it stands.
    switch (item.type) {

      case BROCHURE:
        if (view == null) view = inflater.inflate(R.layout.item_brochure_black, parent, false);

        final RelativeLayout brochuresContainer = ViewHolder.get(view, R.id.brochures_container);
        final ImageView imgCover = ViewHolder.get(view, R.id.brochure_cover);
        final ProgressBar progressBar = ViewHolder.get(view, R.id.progress_bar);

        final TextView txtNumber = ViewHolder.get(view, R.id.number_reference_keyword);
        final TextView txtMerchant = ViewHolder.get(view, R.id.text_title);
        final TextView txtTitle = ViewHolder.get(view, R.id.text_content_title);
        final TextView txtValidsince = ViewHolder.get(view, R.id.text_validsince);

        final ImageView imgFavorite = ViewHolder.get(view, R.id.favorite_icon);
        final RatingBar ratingBar = ViewHolder.get(view, R.id.brochure_rating_bar);
        final TextView numberOfPages = ViewHolder.get(view, R.id.number_of_pages);
        final TextView brochureDistance = ViewHolder.get(view, R.id.brochure_distance);
        final TextView allMerchantsButton = ViewHolder.get(view, R.id.all_merchants_button);

        final View separator = ViewHolder.get(view, R.id.brochures_separator);

        imgFavorite.setOnClickListener(buttonsClickListener);
        allMerchantsButton.setOnClickListener(buttonsClickListener);
        
        // Deferred with post to a later pass of the UI thread, so it runs after this call returns
        // and the row has been attached.
        view.post(FuncHelper.getTouchDelegateActionDp(allMerchantsButton, true, 20, 20, 20, 20));

        // LABEL DATA -------------------------
        final boolean brochureExpired = brochure.validTo.before(currentDate);
        
        // IMAGE BACKGROUND ---------------------------------------------------------------
        final AQuery query = aq.recycle(convertView);
        // Tablets and phones request the same cover path with a different directory segment;
        // advertisement rows always use the tablet segment.
        final String imageUrl;
        if (isTablet) {
          imageUrl = "http://static.flyers.example/Data/" + brochure.merchantId + "/" + brochure.contentId + "/08/001.jpeg";
        } else {
          imageUrl = "http://static.flyers.example/Data/" + brochure.merchantId + "/" + brochure.contentId + "/06/001.jpeg";
        }
        
        // Expiry is checked first, so an expired brochure shows the expired ribbon even when isNew
        // is set. Only brochures still valid can get the new ribbon, and the rest get no ribbon.
        if (brochureExpired) {
          loadImage(query, imgCover, imageUrl, progressBar, REFLECTION_BITMAP, RIBBON_EXPIRED_IMAGE);
        } else if (brochure.isNew) {
          loadImage(query, imgCover, imageUrl, progressBar, REFLECTION_BITMAP, RIBBON_NEW_IMAGE);
        } else {
          loadImage(query, imgCover, imageUrl, progressBar, REFLECTION_BITMAP, null);
        }

        // FAVORITE ICON -------------------------
        if (brochure.isFavorite) {
          imgFavorite.setImageResource(R.drawable.icon_favorit_selected2);
        } else {
          imgFavorite.setImageResource(R.drawable.icon_favorit_standard);
        }

        // TEXT_VALIDSINCE ---------------------------------------------------------------
        if (brochureExpired) {
          // An expired brochure shows a fixed notice instead of a date; any other shows validTo in
          // the dd.MM.yyyy form of dateFormatter.
          txtValidsince.setText("Leider abgelaufen");
        } else {
          txtValidsince.setText("Gültig bis " + dateFormatter.format(brochure.validTo));
        }

        // HIGHLIGHT WATCHED ITEMS
        if (!brochure.wasWatched) {
          // The else branch clears the marker, so a recycled row that belonged to an unseen
          // brochure does not keep it.
          txtValidsince.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hint_unseen, 0, 0, 0);
        } else {
          txtValidsince.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // NUMBER
        txtNumber.setText(String.valueOf(item.index));

        // MERCHANT
        txtMerchant.setText(brochure.merchantName);

        // TITLE
        txtTitle.setText(brochure.contentTitle);  

        // RATING
        ratingBar.setRating(brochure.rating);

        // NUMBER OF PAGES
        if (brochure.numberOfPages > 1) {
          // Any count of 1 or less, including 0, prints "1 Seite"; a count of 12 gives "12
          // Seiten".
          numberOfPages.setText(brochure.numberOfPages + " Seiten");
        } else {
          numberOfPages.setText("1 Seite");
        }
        
        // DISTANCE
        if (brochure.distance == 0.0) {
          // A distance of exactly 0.0 hides the label but keeps its space (INVISIBLE, not GONE).
          // Otherwise 3.46 is shown as 3.5 km, with the decimal mark taken from the device's
          // default locale.
          brochureDistance.setVisibility(View.INVISIBLE);
        } else {
          brochureDistance.setText(String.format("%.1f", brochure.distance) + " km");
          brochureDistance.setVisibility(View.VISIBLE);
        }
        
        // The flag is fixed for each adapter, so rows recycled within it never need these changes
        // undone.
        if (!showAllMerchantsButton) {
          allMerchantsButton.setVisibility(View.GONE);

          // align text and separator while the button is hidden
          int separatorHeightInPixels = FuncHelper.convertDpToPixel(20, activity);
          // The separator becomes 1 px wide and 20 dp tall, and both labels get the same 20 dp
          // bottom padding.
          separator.setLayoutParams(new RelativeLayout.LayoutParams(1,separatorHeightInPixels));
          numberOfPages.setPadding(numberOfPages.getPaddingLeft(), numberOfPages.getPaddingTop(), numberOfPages.getPaddingRight(), separatorHeightInPixels);
          brochureDistance.setPadding(brochureDistance.getPaddingLeft(), brochureDistance.getPaddingTop(), brochureDistance.getPaddingRight(), separatorHeightInPixels);
        }

        // Set on every bind, so a recycled row never carries another background.
        brochuresContainer.setBackgroundColor(Color.TRANSPARENT);
        break;

      case ADVERTISEMENT:
        if (view == null) view = inflater.inflate(R.layout.item_advertisement, parent, false);
        
        final ImageView imgAdvertisement = ViewHolder.get(view, R.id.brochure_cover);

        // The cast requires the advertisement image's parent in item_advertisement to be a
        // LinearLayout. Tablets get width 0; phones get the full parent width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgAdvertisement.getLayoutParams();
        if (isTablet) {
          params.width = 0;
          imgAdvertisement.setLayoutParams(params);
        } else{
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          imgAdvertisement.setLayoutParams(params);
        }
        
        final String url = "http://static.flyers.example/Data/" + brochure.merchantId + "/" + brochure.contentId + "/08/001.jpeg";

        // Recycling the AQuery on convertView lets a reused row take over the new request for its
        // image view.
        final AQuery advertisementQuery = aq.recycle(convertView);

        // just display image of the advertisement without reflection on the bottom and without ribbon on the top
        loadImage(advertisementQuery, imgAdvertisement, url, null, null, null);

        break;

      case MERCHANT_HEADER:
        if (view == null) view = inflater.inflate(R.layout.item_merchant_header, parent, false);
        final TextView merchantHeader = ViewHolder.get(view, R.id.text_number);
        merchantHeader.setText(item.label);
        break;

      case MERCHANT_FOOTER:
        if (view == null) view = inflater.inflate(R.layout.item_merchant_footer, parent, false);
        break;

      case FOOTER:
        if (view == null) view = inflater.inflate(R.layout.item_brochures_footer, parent, false);
        break;

      case HEADER:
        // A recycled blank row (from a header without data) lacks the header's children, so it is
        // replaced too.
        if (view == null || view.findViewById(R.id.logo) == null) view = inflater.inflate(R.layout.item_brochures_header, parent, false);

        // This check comes after inflating. A header without data returns a new empty View, which
        // is the blank row the check above replaces if it is recycled later.
        if (item.headerData == null) {
          view = new View(activity);
          return view;
        }

        final ImageView imgLogo = ViewHolder.get(view,R.id.logo);
        final TextView txtTitleMerchant = ViewHolder.get(view, R.id.text_title);
        final TextView txtStatus = ViewHolder.get(view, R.id.text_status);
        final TextView locationView = ViewHolder.get(view, R.id.text_location);

        // The logo field is a drawable resource id, not a loaded image.
        imgLogo.setImageResource(item.headerData.logo);
        txtTitleMerchant.setText(item.label);
        txtStatus.setText(item.headerData.subtitle);
        locationView.setText(item.headerData.locationStr);

        break;
      case LABEL:
        if (view == null) view = inflater.inflate(R.layout.item_brochures_label, parent, false);
        ((TextView) ViewHolder.get(view, R.id.text_number)).setText(item.label);
        break;

      case SEARCH_LABEL:
        if (view == null) view = inflater.inflate(R.layout.item_brochures_search_label, parent, false);
        ((TextView) ViewHolder.get(view, R.id.text_number)).setText(item.label);
        break;

      case MORE:
        if (view == null) view = inflater.inflate(R.layout.item_brochures_more, parent, false);
        break;
    }

    return view;
  }

  /**
   * Starts an asynchronous load of url into imageview, showing progress while it runs. When the
   * load finishes, the callback draws the bitmap with reflectionBitmap and topBitmap layered over
   * it; advertisements pass null for all three.
   */
  private void loadImage(final AQuery query, final ImageView imageview, final String url, final View progress, final Bitmap reflectionBitmap, final Bitmap topBitmap) {

    BitmapAjaxCallback callback = new BitmapAjaxCallback() {
      
      @Override
      protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

        // The library's default handling runs first; the overlay set below then replaces whatever
        // plain bitmap it put in the view.
        super.callback(url, iv, bm, status);

        if (bm != null) {
          // drop cached images whose first pixel is transparent
          if (bm.getPixel(0, 0) == 0) {
            // Both calls remove the entry from AQuery's caches, so the next request downloads the
            // image again. This row still draws the bitmap below.
            status.invalidate();
            query.invalidate(url);
          }
        }

        // bm may be null on a failed load, and it is passed to the overlay as it is.
        BitmapOverBitmapDrawable overlay = new BitmapOverBitmapDrawable(bm, reflectionBitmap, topBitmap);
        iv.setImageDrawable(overlay);
        // The progress view is hidden on success and failure alike.
        showProgress(false);
      }

    };

    // cache for one week
    callback.url(url).expire(DateUtils.WEEK_IN_MILLIS).fileCache(true).memCache(true);
    // The callback carries the URL and cache settings; binding it to imageview through query also
    // ties the progress view to this load.
    query.id(imageview).progress(progress).image(callback);
  }

}
