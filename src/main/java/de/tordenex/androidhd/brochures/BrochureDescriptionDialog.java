/*
 * Shows one brochure's details in a borderless dialog and wires its actions. The constructor
 * inflates the layout and, for a non-null item, fills the views: the cover image loads
 * asynchronously through AQuery, and the validity text, watched marker, rating, page count and
 * distance are set from the item. It then attaches click handlers. Close dismisses, the image
 * opens the browser screen, favorite toggles at once and sends the new state to the server, share
 * requests a shortened link before sharing, and branches starts the branch list. With a null item
 * the layout is shown without content and no handlers are attached.
 */
package de.tordenex.androidhd.brochures;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.ui.BranchesActivity;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.FuncHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class BrochureDescriptionDialog extends Dialog {

    @SuppressWarnings("deprecation")
    public BrochureDescriptionDialog(Context context, final BrochureItem item) {

        super(context);
        
        Window window = getWindow();
        // Window features must be requested before setContentView; requesting them afterwards
        // makes the platform throw.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible around
        // the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(true);
        
        

        setContentView(R.layout.dialog_brochure_description);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.descriptionBackground);

        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);

        final ImageView brochureImage = (ImageView) findViewById(R.id.brochureImage);

        ProgressBar imageProgress = (ProgressBar) findViewById(R.id.brochureImageProgress);
        TextView merchantName = (TextView) findViewById(R.id.merchantName);
        TextView contentTitle = (TextView) findViewById(R.id.contentTitle);
        TextView validTillText = (TextView) findViewById(R.id.validTo);
        final ImageView favoriteButton = (ImageView) findViewById(R.id.favoriteButton);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextView numberOfPagesText = (TextView) findViewById(R.id.numberOfPages);
        TextView distanceText = (TextView) findViewById(R.id.distance);
        TextView branchesText = (TextView) findViewById(R.id.branches);
        ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
        

        if ( item != null ) {
            
            // The background is applied only when there is an item, so a null item shows the bare
            // layout.
            mainLayout.setBackgroundResource(R.drawable.description_dialog_shape);
            
            boolean isTablet = FuncHelper.isTabletDevice(context);
            // validTo must be non-null here. An item whose validTo lies before the current instant
            // counts as expired.
            boolean isExpired = item.validTo.before(new Date());

            AQuery aq = new AQuery(context);
            
            // The cover path is built from merchantId and contentId, so merchant 12 and content
            // 345 yield the segments 12/345/06/001.jpeg.
            String imagePath = "http://static.angebotsfinder.example/Data/" + item.merchantId + "/" + item.contentId + "/06/" + "001.jpeg";

            // AQuery shows the progress bar while the image downloads and hides it once the bitmap
            // is set.
            aq.id(brochureImage).progress(imageProgress).image(imagePath);

            if ( item.isFavorite ) {
                favoriteButton.setImageResource(R.drawable.ic_favorite);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_not_favorite);
            }
            
            if ( isExpired ) {

                validTillText.setText("Leider abgelaufen");
               
            } else {
    
                // The date is formatted as two-digit day, two-digit month and four-digit year.
                // Tablets get the longer prefix and phones the short one.
                SimpleDateFormat sdFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                if (isTablet) {
                    validTillText.setText("Gültig bis " + sdFormat.format(item.validTo));
                } else {
                    validTillText.setText("Bis " + sdFormat.format(item.validTo));
                }
            }
            
            // Unwatched items get a marker drawable to the left of the validity text. Watched
            // items have all four compound drawables cleared.
            if (item.wasWatched) {
                validTillText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                validTillText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmark_unread, 0, 0, 0);           
            }
    
            merchantName.setText(item.merchantName);
            contentTitle.setText(item.contentTitle);
            ratingBar.setRating(item.rating);
    
            // Any count of 1 or less, including 0, shows the singular text; 12 pages shows "12
            // Seiten".
            if (item.numberOfPages > 1) {
                numberOfPagesText.setText(item.numberOfPages + " Seiten");
            } else {
                numberOfPagesText.setText("1 Seite");
            }
    
            // Only a distance of exactly 0 hides the text. INVISIBLE keeps its space in the
            // layout. "%.1f" uses the default locale, so 3.26 becomes "3,3 km" under a German
            // locale and "3.3 km" under an English one.
            if (item.distance == 0) {
                distanceText.setVisibility(View.INVISIBLE);
            } else {
                distanceText.setText(String.format("%.1f", item.distance) + " km");
                distanceText.setVisibility(View.VISIBLE);
            }
    
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    
                    dismiss();
                }
            });
    
            brochureImage.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
    
                    // The fragment's TAG is passed along with the item as the source identifier
                    // for the browser screen.
                    BrowserBundle bundle = new BrowserBundle(item);
                    BrowserActivity.open(getContext(), BrochureDescriptionDialogFragment.TAG, bundle);
                }
            });
    
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    
                    DataProvider dataProvider = new DataProvider(getContext());
                    
                    // The flag and icon flip before the request is sent, and the request carries
                    // the new value. The error callback flips both back.
                    item.isFavorite = !item.isFavorite;
                    if ( item.isFavorite ) {
                        favoriteButton.setImageResource(R.drawable.ic_favorite);
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_not_favorite);
                    }
                    
                    dataProvider.setFavoriteMerchant(new DataProvider.OnRequestListener() {
                        
                        @Override
                        public void onError(AjaxStatus status, DataProvider.ErrorType errorType, AQCallback<JSONObject> cb) {
                            // revert the favorite state on error
                            item.isFavorite = !item.isFavorite;
                            // The icon is derived again from the reverted flag, so it matches the
                            // item once more.
                            if ( item.isFavorite ) {
                                favoriteButton.setImageResource(R.drawable.ic_favorite);
                            } else {
                                favoriteButton.setImageResource(R.drawable.ic_not_favorite);
                            }
                        }
                        
                        @Override
                        public boolean onResult(JSONObject json, Object userData) {
                            return true;
                        }
                    }, item.merchantId, item.isFavorite);
                }
            });
           
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    
                    // The share link is built from contentId. The share sheet opens only after a
                    // shortened URL arrives, and the empty error callback means nothing is shared
                    // on failure.
                    String url = "http://www.angebotsfinder.example/catalog?brochureId=" + item.contentId;
                    
                    // The context is captured as final so the asynchronous result callback can
                    // still use it.
                    final Context context = getContext();
                    
                    DataProvider dataProvider = new DataProvider(context);
                    
                    dataProvider.getShortenedURL(new DataProvider.OnGetShortenedURLRequestListener() {
    
                        @Override
                        public void onError(DataProvider.ErrorType errorType) {
                        }
                        
                        @Override
                        public void onResult(String shortenedURL) {
    
                            String subject = "Bei Angebotsfinder gefunden.";
                            String text = "Das habe ich bei Angebotsfinder gefunden: " + shortenedURL;
    
                            FuncHelper.shareText(context, subject, text);
                        }
                    }, url);
                }
            });
    
            branchesText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    
                    Context context = getContext();
                    
                    // The branch screen gets the merchant's name and id as extras under the keys
                    // "merchantName" and "merchantId".
                    Intent branchesActivity = new Intent(context, BranchesActivity.class);
    
                    branchesActivity.putExtra("merchantName", item.merchantName);
                    branchesActivity.putExtra("merchantId", item.merchantId);
                    context.startActivity(branchesActivity);
                }
            });
        }
    }
}
