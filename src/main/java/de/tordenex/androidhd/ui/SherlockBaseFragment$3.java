package de.tordenex.androidhd.ui;

import com.androidquery.AQuery;

import de.tordenex.androidhd.sync.AQCallback;

class SherlockBaseFragment$3 implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
    final SherlockBaseFragment sherlockBaseFragment;
    final AQCallback ajaxCallback;

    SherlockBaseFragment$3(SherlockBaseFragment sherlockbasefragment, AQCallback aqcallback) {
        sherlockBaseFragment = sherlockbasefragment;
        ajaxCallback = aqcallback;
    }

    /**
     * Reruns the same JSON callback through a new AQuery. Cancel finishes the host activity, and
     * both need an attached fragment.
     */
    public void onClickYes() {
        (new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
    }

    public void onClickCancel() {
        sherlockBaseFragment.getActivity().finish();
    }
}
