package de.tordenex.androidhd.products;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.model.ProductItem;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductDescriptionDialogFragment extends DialogFragment {
    static final String TAG = ProductDescriptionDialogFragment.class.getSimpleName();

    /**
     * The item travels in the arguments bundle as a Serializable, so ProductItem must stay
     * serializable; arguments are kept when the fragment is re-created.
     */
    public static ProductDescriptionDialogFragment newInstance(ProductItem productItem) {
        ProductDescriptionDialogFragment frag = new ProductDescriptionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ProductItem.class.getName(), productItem);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments yield a null item, and the dialog then shows its bare layout with no
        // fields filled.
        ProductItem productItem = args != null ? (ProductItem) args.getSerializable(ProductItem.class.getName()) : null;
        return new ProductDescriptionDialogFragment$BrochureDescriptionDialog(getActivity(), productItem);
    }

    /**
     * Any dialog already added under the same tag is removed first. The new one is shown 100 ms
     * later on the given handler, and show() commits the transaction there.
     */
    public static void showDialog(Handler handler, FragmentManager fragmentManager,
                                  ProductItem productItem, final boolean cancellable) {
        final String tag = ProductDescriptionDialogFragment.class.getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final ProductDescriptionDialogFragment newFragment = ProductDescriptionDialogFragment
                .newInstance(productItem);
        newFragment.setCancelable(cancellable);

        handler.postDelayed(new ProductDescriptionDialogFragment$1(newFragment, ft, tag), 100);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For example, 1234.5 becomes "1.234,50€": German dot grouping, comma decimals, at least two
     * fraction digits, and the euro sign with no space.
     */
    static String getGermanCurrencyFormat(double value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(value) + "€";
    }
}
