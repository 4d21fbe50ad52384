package de.tordenex.androidhd.ui;

import android.content.DialogInterface;

class SherlockBaseFragment$1 implements DialogInterface.OnClickListener {
    final SherlockBaseFragment sherlockBaseFragment;

    SherlockBaseFragment$1(SherlockBaseFragment sherlockbasefragment) {
        sherlockBaseFragment = sherlockbasefragment;
    }

    /**
     * Does nothing extra, since the dialog dismisses itself on click.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
