/*
 * Wraps the brochure detail dialog in a DialogFragment. newInstance stores the item in the
 * fragment arguments, and onCreateDialog reads it back to build the dialog. showDialog removes any
 * showing instance and shows a new one 100 ms later through the given handler. onPause reports a
 * cancelled result to the parent fragment.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.util.LOG;

public class BrochureDescriptionDialogFragment extends DialogFragment {

    /**
     * The short name is used for logging and as the source identifier passed to the browser
     * screen. showDialog uses the fully qualified name as the fragment tag instead.
     */
    static final String TAG = BrochureDescriptionDialogFragment.class.getSimpleName();

    public static BrochureDescriptionDialogFragment newInstance(BrochureItem brochure) {
        BrochureDescriptionDialogFragment fragment = new BrochureDescriptionDialogFragment();

        Bundle args = new Bundle();
        // The item is stored under its class name, the key onCreateDialog reads it back with.
        args.putSerializable(BrochureItem.class.getName(), brochure);
        fragment.setArguments(args);

        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    
        Bundle args = getArguments();
        // Without arguments the item is null and the dialog shows an empty layout.
        BrochureItem brochure = args != null ? (BrochureItem) args.getSerializable(BrochureItem.class.getName()) : null;
        
        return new BrochureDescriptionDialog(getActivity(), brochure);
    }

    
    public static void showDialog(Handler handler, 
            final FragmentManager fragmentManager, BrochureItem brochure, boolean cancelable) {
        
        // the dialog is shown delayed through the given handler

        final String tag = BrochureDescriptionDialogFragment.class.getName();
        
        // The transaction is built now but committed only inside the delayed runnable, where
        // show(transaction, tag) adds the dialog and commits.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
        if ( prevFragment != null ) {
            // remove a previous instance of this dialog
            fragmentTransaction.remove(prevFragment);
        }
        
        // The unnamed back-stack entry lets Back pop the dialog together with the removal of the
        // previous instance.
        fragmentTransaction.addToBackStack(null);

        final BrochureDescriptionDialogFragment dialog = BrochureDescriptionDialogFragment.newInstance(brochure);
        dialog.setCancelable(cancelable);
            
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show(fragmentTransaction, tag);
                    
                } catch (Exception e) {
                    // Failures such as committing after the host saved its state are logged, and
                    // the dialog is simply not shown.
                    LOG.e(TAG, "showDialog(), " + e.getMessage(), e);
                }
            }
        }, 100);
    }

    
    @Override
    public void onPause() {
        super.onPause();
    
        // report the closing of the dialog to the parent fragment as a cancelled result
        
        Fragment targetFragment = getParentFragment();
        if ( targetFragment != null ) {
            // onPause also runs when the host activity pauses, so the parent can receive
            // RESULT_CANCELED while the dialog stays open.
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }
}
