/*
 * Listens for a local broadcast with the reload action and, on each one, asks the fragment helper
 * to rebuild the fragment currently shown. The constructor registers the receiver with the app's
 * LocalBroadcastManager itself, so creating an instance is enough to start receiving, and only
 * broadcasts sent through that local manager reach it.
 */
package de.tordenex.androidhd.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.tordenex.androidhd.util.LOG;

/**
 * <code>RELOAD_CURRENT_FRAGMENT</code> intent receiver.
 */
public class HomeActivityIntentReceiver extends BroadcastReceiver
{
    private static final String TAG = HomeActivityIntentReceiver.class.getSimpleName();
    public static final String RELOAD_CURRENT_FRAGMENT = "de.tordenex.androidhd.intent.RELOAD_CURRENT_FRAGMENT";
    
    private final FragmentsManager fragmentsManager;
    
    public HomeActivityIntentReceiver(Context context, FragmentsManager fragmentsManager)
    {
        this.fragmentsManager = fragmentsManager;
        
        IntentFilter intentFilter = new IntentFilter(
                RELOAD_CURRENT_FRAGMENT
                );
        LocalBroadcastManager.getInstance(context)
        .registerReceiver(this, intentFilter);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LOG.v(TAG, "RELOAD_CURRENT_FRAGMENT received");
        // Local broadcasts arrive on the main thread, which the fragment transaction inside the
        // reload needs.
        fragmentsManager.reloadCurrentFragment();
    }

}
