package de.tordenex.androidhd.ui;

import com.androidquery.AQuery;

import de.tordenex.androidhd.sync.AQCallback;

class SherlockBaseFragment$2 implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
    final SherlockBaseFragment sherlockBaseFragment;
    final AQCallback ajaxCallback;

    SherlockBaseFragment$2(SherlockBaseFragment sherlockbasefragment, AQCallback aqcallback) {
        sherlockBaseFragment = sherlockbasefragment;
        ajaxCallback = aqcallback;
    }

    /**
     * Reruns the same callback through a new AQuery on the current activity. The fragment must
     * still be attached.
     */
    public void onClickYes() {
        (new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
    }

    public void onClickCancel() {
        sherlockBaseFragment.getActivity().finish();
    }
}
