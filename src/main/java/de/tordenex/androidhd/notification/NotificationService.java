/*
 * Posts notifications for new brochures the user has not watched yet, triggered by the repeating
 * alarm's CHECK_NEW_PROSPECTS intent. IntentService runs onHandleIntent on a worker thread, one
 * intent at a time, so the brochure list is fetched there through the DataProvider that onCreate
 * creates. The watched list and the notification limit come from AppPreferences, and each
 * notification reopens BrowserActivity on its brochure.
 */
package de.tordenex.androidhd.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.FlurryStatistics;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.LOG;

import java.util.Stack;

public class NotificationService extends IntentService {

	private static final String TAG = NotificationService.class.getSimpleName();

	public static final String CHECK_NEW_PROSPECTS = "CHECK_NEW_PROSPECTS";

	private DataProvider dataProvider;
	private int notificationsLimit = 3;

	public NotificationService() {
		super("NotificationService");
		LOG.v(TAG, "NotificationService(NotificationService)");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dataProvider = new DataProvider(this);
		// Overrides the field default of 3 with the stored maximum.
		notificationsLimit = new AppPreferences(getApplicationContext()).getMaxNumberOfNotifications();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		LOG.v(TAG, "onHandleIntent(" + intent.describeContents() + ")");
		// Actions other than CHECK_NEW_PROSPECTS are ignored.
		switch(intent.getAction()) {
		case CHECK_NEW_PROSPECTS:
			FlurryStatistics.sendNotificationRequestEvent();
			final Stack<Integer> watched = new AppPreferences(getApplicationContext()).getWatchedBrochures();
			final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Posts are counted against the limit read in onCreate, and brochures are taken in the
			// order the provider returns them. With a limit of 3 and five new, unwatched
			// brochures, only the first three are notified.
			int posted = 0;
			for (BrochureItem brochure : dataProvider.getBrochuresSync(ZoneGroup.ANDROID_TB_HOME_CUSTOM)) {
				if (posted < notificationsLimit && brochure.isNew && !watched.contains(brochure.contentId)) {
					final Intent open = new Intent(this, BrowserActivity.class);
					open.setAction(BrowserActivity.class.getName());
					open.putExtra(BrowserActivity.class.getName(), new BrowserBundle(brochure));
					// NEW_TASK is required to start an activity from a service context. CLEAR_TOP
					// brings an existing BrowserActivity forward by closing the activities above
					// it.
					open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The brochure's content id serves as both the notification id and the
					// PendingIntent request code. A brochure notified again therefore replaces its
					// earlier notification, and each notification keeps its own extras instead of
					// all of them sharing the last one's, since intents that differ only in extras
					// count as equal.
					manager.notify(brochure.contentId, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(brochure.merchantName).setContentText(brochure.contentTitle).setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(this, brochure.contentId, open, PendingIntent.FLAG_UPDATE_CURRENT)).build());
					posted++;
				}
			}
			break;
		}

	}
}
