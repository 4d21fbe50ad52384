package de.tordenex.androidhd.products;

import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.util.LOG;

/**
 * Runnable that showDialog posts; it shows the prepared fragment with the prepared transaction and
 * tag.
 */
final class ProductDescriptionDialogFragment$1 implements Runnable {
    final ProductDescriptionDialogFragment val$newFragment;
    final FragmentTransaction val$transaction;
    final String val$fragmentTag;

    ProductDescriptionDialogFragment$1(ProductDescriptionDialogFragment newFragment, FragmentTransaction transaction, String fragmentTag) {
        super();
        this.val$newFragment = newFragment;
        this.val$transaction = transaction;
        this.val$fragmentTag = fragmentTag;
    }

    public void run() {
        try {
            // Any exception from show() is logged and swallowed, so the dialog simply does not
            // appear.
            this.val$newFragment.show(this.val$transaction, this.val$fragmentTag);
        } catch (Exception e) {
            LOG.e(ProductDescriptionDialogFragment.TAG, "showDialog(), " + e.getMessage(), e);
        }

    }
}
