package de.tordenex.androidhd.products;

import android.view.View;

class ProductDescriptionDialogFragment$BrochureDescriptionDialog$2 implements android.view.View.OnClickListener {
    final ProductDescriptionDialogFragment$BrochureDescriptionDialog this$0;

    ProductDescriptionDialogFragment$BrochureDescriptionDialog$2(ProductDescriptionDialogFragment$BrochureDescriptionDialog dialog) {
        super();
        this.this$0 = dialog;
    }

    /**
     * Dismisses the dialog when the parent view of its root layout is clicked.
     */
    public void onClick(View view) {
        this.this$0.dismiss();
    }
}
