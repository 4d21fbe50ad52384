package de.tordenex.androidhd.ui;

import android.support.v4.content.Loader;

class SherlockBaseFragment$4 implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
    final SherlockBaseFragment sherlockBaseFragment;
    final Loader loader;

    SherlockBaseFragment$4(SherlockBaseFragment sherlockbasefragment, Loader loader1) {
        sherlockBaseFragment = sherlockbasefragment;
        loader = loader1;
    }

    public void onClickYes() {
        // Forces a new load even if the loader already holds data.
        loader.forceLoad();
    }

    public void onClickCancel() {
        sherlockBaseFragment.getActivity().finish();
    }
}
