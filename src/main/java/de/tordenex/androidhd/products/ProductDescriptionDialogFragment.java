/*
 * Shows a product's details in a transparent, full-screen, undimmed popup hosted by a
 * DialogFragment. Callers go through showDialog, which builds the fragment with newInstance,
 * prepares a transaction that drops any earlier copy, and posts the actual display 100 ms later on
 * the given Handler. The product travels in the fragment arguments, and onCreateDialog hands it to
 * BrochureDescriptionDialog. That dialog fills the views, formats prices in German style and
 * attaches click listeners that either dismiss the popup or open the product link.
 */
package de.tordenex.androidhd.products;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.ui.WebPopupActivity;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductDescriptionDialogFragment extends DialogFragment {
    static final String TAG = ProductDescriptionDialogFragment.class.getSimpleName();

    /**
     * The item is stored in the arguments under its class name, so the fragment can rebuild the
     * dialog from it after the system recreates the fragment.
     */
    public static ProductDescriptionDialogFragment newInstance(ProductItem productItem) {
        ProductDescriptionDialogFragment frag = new ProductDescriptionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ProductItem.class.getName(), productItem);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments yield a null item, and the dialog then shows the bare layout with no
        // data and no click handlers.
        ProductItem productItem = args != null ? (ProductItem) args.getSerializable(ProductItem.class.getName()) : null;
        return new BrochureDescriptionDialog(getActivity(), productItem);
    }

    public static void showDialog(Handler handler, FragmentManager fragmentManager,
                                  ProductItem productItem, final boolean cancellable) {
        // The class name is used as the tag, so a popup shown earlier through this method is found
        // and removed in the same transaction that adds the new one.
        final String tag = ProductDescriptionDialogFragment.class.getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // With a back-stack entry, pressing Back undoes the whole transaction, including the
        // removal of an earlier popup.
        ft.addToBackStack(null);
        final ProductDescriptionDialogFragment newFragment = ProductDescriptionDialogFragment
                .newInstance(productItem);
        newFragment.setCancelable(cancellable);

        // Nothing is committed here. After 100 ms on the handler's thread, ShowDialogRunnable
        // passes this transaction to show, which adds the fragment under the tag and commits.
        handler.postDelayed(new ShowDialogRunnable(newFragment, ft, tag), 100);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses German separators, at least two fraction digits and a trailing euro sign with no space,
     * so 1234.5 becomes "1.234,50€". The number instance keeps its default maximum of three
     * fraction digits.
     */
    static String getGermanCurrencyFormat(double value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(value) + "€";
    }

    /**
     * Holds the fragment, its uncommitted transaction and the tag until the handler runs the
     * deferred show.
     */
    static final class ShowDialogRunnable implements Runnable {
        final ProductDescriptionDialogFragment newFragment;
        final FragmentTransaction transaction;
        final String fragmentTag;

        ShowDialogRunnable(ProductDescriptionDialogFragment newFragment, FragmentTransaction transaction, String fragmentTag) {
            super();
            this.newFragment = newFragment;
            this.transaction = transaction;
            this.fragmentTag = fragmentTag;
        }

        public void run() {
            // Any exception from show, such as the one raised when committing after the host
            // activity has saved its state, is logged and swallowed, so a late post cannot crash
            // the app.
            try {
                this.newFragment.show(this.transaction, this.fragmentTag);
            } catch (Exception e) {
                LOG.e(ProductDescriptionDialogFragment.TAG, "showDialog(), " + e.getMessage(), e);
            }

        }
    }

    /**
     * Builds and wires the whole popup in its constructor, using the given item for every field
     * and link.
     */
    static class BrochureDescriptionDialog extends Dialog {
        public BrochureDescriptionDialog(final Context context, final ProductItem productItem) {
            super(context);
            Window window = this.getWindow();
            // Window features must be requested before setContentView adds content, so the window
            // setup comes first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent background, full-screen flag and cleared dimming leave only the
            // layout's own box visible over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A touch outside the dialog window also cancels it, independent of the click
            // listeners below.
            this.setCanceledOnTouchOutside(true);
            this.setContentView(R.layout.dialog_product_description);
            RelativeLayout rootLayout = (RelativeLayout)this.findViewById(R.id.rlPopupBox);
            ImageView closeImageView = (ImageView)this.findViewById(R.id.ivClose);
            ImageView productImageView = (ImageView)this.findViewById(R.id.ivImage);
            ProgressBar productImageViewProgress = (ProgressBar)this.findViewById(R.id.pbImageProgress);
            ImageView marketIconImageView = (ImageView)this.findViewById(R.id.ivLogo);
            ImageView discountImageView = (ImageView)this.findViewById(R.id.ivInfo);
            ImageView discountRankImageView = (ImageView)this.findViewById(R.id.ivEuro);
            ImageView articleOfTheDayImageView = (ImageView)this.findViewById(R.id.ivShop);
            TextView brandTextView = (TextView)this.findViewById(R.id.tvBrand);
            TextView descriptionTextView = (TextView)this.findViewById(R.id.tvDescription);
            TextView oldPriceTextView = (TextView)this.findViewById(R.id.tvOldPrice);
            TextView priceTextView = (TextView)this.findViewById(R.id.tvPrice);
            TextView articleTextView = (TextView)this.findViewById(R.id.tvLink);
            // With an item present, AQuery loads the image from its URL asynchronously and shows
            // the progress bar until it arrives.
            if(productItem != null) {
                FuncHelper.isTabletDevice(context);
                (new AQuery(context)).id(productImageView).progress(productImageViewProgress).image(productItem.imageURL);
                brandTextView.setText(productItem.brand);
                // An empty or null description is replaced by a placeholder HTML hint, which is
                // written back into the item itself. Only in that case does tapping the
                // description open the product link.
                if(TextUtils.isEmpty(productItem.description)) {
                    productItem.description = "Weitere Informationen beim <font color=\"#3BB9FF\">H\u00e4ndler</font>";
                    descriptionTextView.setOnClickListener(new DescriptionClickListener(this, context, productItem));
                }

                // The description is rendered from HTML and gets an ellipsis at its end if the
                // layout limits its lines.
                descriptionTextView.setText(Html.fromHtml(productItem.description));
                descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
                // An original price of exactly zero means there is no former price, so the
                // old-price view is removed from the layout. Otherwise it is shown struck through,
                // for example 19.99 as "19,99€".
                if(productItem.originalPrice == 0.0D) {
                    oldPriceTextView.setVisibility(View.GONE);
                } else {
                    oldPriceTextView.setText(ProductDescriptionDialogFragment.getGermanCurrencyFormat(productItem.originalPrice));
                    oldPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                priceTextView.setText(ProductDescriptionDialogFragment.getGermanCurrencyFormat(productItem.price));
                CharSequence articleText = Html.fromHtml("<font color=\"#000000\">ARTIKEL</font><br><font color=\"#3BB9FF\">ANSEHEN</font>");
                articleTextView.setText(articleText);
                // Theme world 36 gets its own market icon, and every other id uses the default
                // one.
                if(productItem.themeWorldId == 36) {
                    marketIconImageView.setImageResource(R.drawable.product_popup_market_icon_theme_world_36);
                } else {
                    marketIconImageView.setImageResource(R.drawable.product_popup_market_icon);
                }

                ((View)rootLayout.getParent()).setOnClickListener(new BackgroundClickListener(this));
                // Tapping the area around the popup box (the box's parent view) or the close icon
                // dismisses the dialog. Tapping the image or the article label opens the product
                // link.
                closeImageView.setOnClickListener(new CloseClickListener(this));
                productImageView.setOnClickListener(new ProductImageClickListener(this, context, productItem));
                articleTextView.setOnClickListener(new ArticleTextClickListener(this, context, productItem));
            }

        }

        /**
         * Opens the product link. It is attached only when the description was empty.
         */
        static class DescriptionClickListener implements View.OnClickListener {
            final BrochureDescriptionDialog dialog;
            final Context context;
            final ProductItem productItem;

            DescriptionClickListener(BrochureDescriptionDialog dialog, Context context, ProductItem productItem) {
                super();
                this.dialog = dialog;
                this.context = context;
                this.productItem = productItem;
            }

            public void onClick(View view) {
                WebPopupActivity.open(this.context, this.productItem.link);
            }
        }

        /**
         * Dismisses the dialog when the area outside the popup box is tapped.
         */
        static class BackgroundClickListener implements View.OnClickListener {
            final BrochureDescriptionDialog dialog;

            BackgroundClickListener(BrochureDescriptionDialog dialog) {
                super();
                this.dialog = dialog;
            }

            public void onClick(View view) {
                this.dialog.dismiss();
            }
        }

        /**
         * Dismisses the dialog when the close icon is tapped.
         */
        static class CloseClickListener implements View.OnClickListener {
            final BrochureDescriptionDialog dialog;

            CloseClickListener(BrochureDescriptionDialog dialog) {
                super();
                this.dialog = dialog;
            }

            public void onClick(View view) {
                this.dialog.dismiss();
            }
        }

        /**
         * Opens the product link from the image and leaves the dialog open.
         */
        static class ProductImageClickListener implements View.OnClickListener {
            final BrochureDescriptionDialog dialog;
            final Context context;
            final ProductItem productItem;

            ProductImageClickListener(BrochureDescriptionDialog dialog, Context context, ProductItem productItem) {
                super();
                this.dialog = dialog;
                this.context = context;
                this.productItem = productItem;
            }

            public void onClick(View view) {
                WebPopupActivity.open(this.context, this.productItem.link);
            }
        }

        /**
         * Opens the product link from the article label and leaves the dialog open.
         */
        static class ArticleTextClickListener implements View.OnClickListener {
            final BrochureDescriptionDialog dialog;
            final Context context;
            final ProductItem productItem;

            ArticleTextClickListener(BrochureDescriptionDialog dialog, Context context, ProductItem productItem) {
                super();
                this.dialog = dialog;
                this.context = context;
                this.productItem = productItem;
            }

            public void onClick(View view) {
                WebPopupActivity.open(this.context, this.productItem.link);
            }
        }
    }
}
