package de.tordenex.androidhd.products;

import android.content.Context;
import android.view.View;

import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.ui.WebPopupActivity;

class ProductDescriptionDialogFragment$BrochureDescriptionDialog$5 implements android.view.View.OnClickListener {
    final ProductDescriptionDialogFragment$BrochureDescriptionDialog this$0;
    final Context val$context;
    final ProductItem val$productItem;

    ProductDescriptionDialogFragment$BrochureDescriptionDialog$5(ProductDescriptionDialogFragment$BrochureDescriptionDialog dialog, Context context, ProductItem productItem) {
        super();
        this.this$0 = dialog;
        this.val$context = context;
        this.val$productItem = productItem;
    }

    /**
     * The article text opens the item's link; the item is non-null because listeners are set only
     * inside the null check.
     */
    public void onClick(View view) {
        WebPopupActivity.open(this.val$context, this.val$productItem.link);
    }
}
