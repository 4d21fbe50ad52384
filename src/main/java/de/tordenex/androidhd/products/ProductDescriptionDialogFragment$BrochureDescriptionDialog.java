package de.tordenex.androidhd.products;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.util.FuncHelper;

class ProductDescriptionDialogFragment$BrochureDescriptionDialog extends Dialog {
    /**
     * Builds the product detail popup. With a null item, only the window and layout are set up,
     * and no text, image or click handler is attached.
     */
    public ProductDescriptionDialogFragment$BrochureDescriptionDialog(final Context context, final ProductItem productItem) {
        super(context);
        // Window features must be requested before setContentView, so these window calls have to
        // stay ahead of it.
        Window window = this.getWindow();
        window.requestFeature(1);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(1024, 1024);
        window.clearFlags(2);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(2130903077);
        RelativeLayout dialog = (RelativeLayout)this.findViewById(2131558554);
        ImageView closeImageView = (ImageView)this.findViewById(2131558525);
        ImageView productImageView = (ImageView)this.findViewById(2131558535);
        ProgressBar productImageViewProgress = (ProgressBar)this.findViewById(2131558536);
        ImageView marketIconImageView = (ImageView)this.findViewById(2131558555);
        ImageView discountImageView = (ImageView)this.findViewById(2131558556);
        ImageView discountRankImageView = (ImageView)this.findViewById(2131558557);
        ImageView articleOfTheDayImageView = (ImageView)this.findViewById(2131558558);
        TextView brandTextView = (TextView)this.findViewById(2131558559);
        TextView descriptionTextView = (TextView)this.findViewById(2131558538);
        TextView oldPriceTextView = (TextView)this.findViewById(2131558560);
        TextView priceTextView = (TextView)this.findViewById(2131558561);
        TextView articleText2TextView = (TextView)this.findViewById(2131558562);
        if(productItem != null) {
            FuncHelper.isTabletDevice(context);
            (new AQuery(context)).id(productImageView).progress(productImageViewProgress).image(productItem.imageURL);
            brandTextView.setText(productItem.brand);
            // The HTML fallback is written back into the item itself. Only in this case does the
            // description become clickable and open the item's link.
            if(TextUtils.isEmpty(productItem.description)) {
                productItem.description = "Weitere Informationen beim <font color=\"#3BB9FF\">H\u00e4ndler</font>";
                descriptionTextView.setOnClickListener(new ProductDescriptionDialogFragment$BrochureDescriptionDialog$1(this, context, productItem));
            }

            // The description is parsed as HTML, so markup in the item's text is rendered rather
            // than shown literally.
            descriptionTextView.setText(Html.fromHtml(productItem.description));
            descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
            // An exact comparison with 0.0 treats zero as "no old price"; any other value, even a
            // negative one, is formatted and shown.
            if(productItem.originalPrice == 0.0D) {
                oldPriceTextView.setVisibility(8);
            } else {
                oldPriceTextView.setText(ProductDescriptionDialogFragment.getGermanCurrencyFormat(productItem.originalPrice));
                oldPriceTextView.setPaintFlags(16);
            }

            // The current price is always shown, as "0,00€" when it is zero.
            priceTextView.setText(ProductDescriptionDialogFragment.getGermanCurrencyFormat(productItem.price));
            CharSequence articleText = Html.fromHtml("<font color=\"#000000\">ARTIKEL</font><br><font color=\"#3BB9FF\">ANSEHEN</font>");
            articleText2TextView.setText(articleText);
            if(productItem.themeWorldId == 36) {
                marketIconImageView.setImageResource(2130838016);
            } else {
                marketIconImageView.setImageResource(2130838009);
            }

            ((View)dialog.getParent()).setOnClickListener(new ProductDescriptionDialogFragment$BrochureDescriptionDialog$2(this));
            // The close image dismisses the dialog, while the product image and the article text
            // both open the item's link.
            closeImageView.setOnClickListener(new ProductDescriptionDialogFragment$BrochureDescriptionDialog$3(this));
            productImageView.setOnClickListener(new ProductDescriptionDialogFragment$BrochureDescriptionDialog$4(this, context, productItem));
            articleText2TextView.setOnClickListener(new ProductDescriptionDialogFragment$BrochureDescriptionDialog$5(this, context, productItem));
        }

    }
}
