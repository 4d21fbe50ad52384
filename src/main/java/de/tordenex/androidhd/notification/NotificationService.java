package de.tordenex.androidhd.notification;

import android.app.IntentService;
import android.content.Intent;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.LOG;

public class NotificationService extends IntentService {

	private static final String TAG = NotificationService.class.getSimpleName();

	/**
	 * NotificationAlarm puts this action on its intent and onHandleIntent switches on it, so both
	 * sides must use this constant.
	 */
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
		// Overrides the field default of 3 with the stored maximum minus one, so a preference of 3
		// gives a limit of 2.
		notificationsLimit = new AppPreferences(getApplicationContext()).getMaxNumberOfNotifications() - 1;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		LOG.v(TAG, "onHandleIntent(" + intent.describeContents() + ")");
		switch(intent.getAction()) {
		case CHECK_NEW_PROSPECTS:
			break;
		}

	}
}
