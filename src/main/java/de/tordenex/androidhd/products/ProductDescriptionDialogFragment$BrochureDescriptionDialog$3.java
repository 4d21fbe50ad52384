package de.tordenex.androidhd.products;

import android.view.View;

class ProductDescriptionDialogFragment$BrochureDescriptionDialog$3 implements android.view.View.OnClickListener {
    final ProductDescriptionDialogFragment$BrochureDescriptionDialog this$0;

    ProductDescriptionDialogFragment$BrochureDescriptionDialog$3(ProductDescriptionDialogFragment$BrochureDescriptionDialog dialog) {
        super();
        this.this$0 = dialog;
    }

    /**
     * Attached to the close image; it only dismisses this dialog.
     */
    public void onClick(View view) {
        this.this$0.dismiss();
    }
}
