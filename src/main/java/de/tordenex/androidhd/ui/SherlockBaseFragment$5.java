package de.tordenex.androidhd.ui;

import com.androidquery.AQuery;

class SherlockBaseFragment$5 implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
    final SherlockBaseFragment sherlockBaseFragment;
    final de.tordenex.androidhd.browser.BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxCallback;

    SherlockBaseFragment$5(SherlockBaseFragment sherlockbasefragment, de.tordenex.androidhd.browser.BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxcallbackloadingbitmap) {
        sherlockBaseFragment = sherlockbasefragment;
        ajaxCallback = ajaxcallbackloadingbitmap;
    }

    /**
     * Reruns the same bitmap callback through a new AQuery on the current activity. The fragment
     * must still be attached, or getActivity fails.
     */
    public void onClickYes() {
        (new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
    }

    public void onClickCancel() {
        sherlockBaseFragment.getActivity().finish();
    }
}
