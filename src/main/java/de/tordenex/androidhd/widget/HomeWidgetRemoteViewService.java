package de.tordenex.androidhd.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.tordenex.androidhd.util.LOG;

/**
 * This is the service that provides the factory to be bound to the collection service.
 */
public class HomeWidgetRemoteViewService extends RemoteViewsService {

    final static String TAG = HomeWidgetRemoteViewService.class.getSimpleName();

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(final Intent pIntent) {
        LOG.v(TAG, "onGetViewFactory");
        return new StackRemoteViewsFactory(getApplicationContext(), pIntent);
    }
}
