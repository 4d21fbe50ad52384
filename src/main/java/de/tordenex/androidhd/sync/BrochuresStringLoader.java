/*
 * An AsyncTaskLoader that returns the raw brochures JSON wrapped in AsyncTaskResult, or a result
 * carrying an exception. loadInBackground fetches synchronously through the file cache. For groups
 * other than search it also fetches the highlights and stores them and the result in GlobalVars,
 * and for the home group it fetches products for two theme worlds. onStartLoading registers a
 * local broadcast receiver once, delivers any cached result at once, and forces a load when
 * content has changed or nothing was cached. onReset unregisters the receiver and drops the held
 * result.
 */
package de.tordenex.androidhd.sync;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.androidquery.AQuery;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;

/**
 * Loads the brochures JSON of one zone group (or a search) with the highlight brochures as
 * advertisements. Results except searches are cached in GlobalVars; a BROCHURES_CHANGED or
 * BROCHURES_ACTION_USE_CACHE broadcast reloads.
 */
public class BrochuresStringLoader extends AsyncTaskLoader<AsyncTaskResult<String>> {
	private static final String TAG = BrochuresStringLoader.class.getSimpleName();

	private final GlobalVars appState;
	private final AQuery aq;
	private final ZoneGroup zoneGroup;
	private final String searchTerm;
	/**
	 * Needed for searches, whose results live only in this loader instance.
	 */
	private AsyncTaskResult<String> result;
	private BroadcastReceiver brochuresChangedReceiver;

	public BrochuresStringLoader(Context context, ZoneGroup zoneGroup) {
		this(context, zoneGroup, "");
	}

	public BrochuresStringLoader(Context context, ZoneGroup zoneGroup, String searchTerm) {
		super(context);
		this.appState = (GlobalVars) context.getApplicationContext();
		this.aq = new AQuery(context);
		this.zoneGroup = zoneGroup;
		this.searchTerm = searchTerm;
	}

	@Override
	public AsyncTaskResult<String> loadInBackground() {
		// An empty URL means there is nothing to fetch yet.
		final String url = appState.urls.getBrochures(zoneGroup, searchTerm);
		LOG.v(TAG, "loadInBackground(" + zoneGroup + "):" + url);

		// no device id or no location yet
		if (TextUtils.isEmpty(url)) {
			// Errors are returned inside the result rather than thrown, so the caller always
			// receives a delivered result.
			return new AsyncTaskResult<String>(new NoDataException("no url for " + zoneGroup), null);
		}

		final AQCallback<String> cb = new AQCallback<String>();
		// Blocks the loader thread; fileCache with expire lets a recent copy on disk answer
		// without the network.
		aq.sync(cb.url(url).type(String.class).fileCache(true).expire(GlobalVars.JSON_CACHE_EXPIRE));
		final String json = cb.getResult();

		// A null result covers any request that gave no answer.
		if (json == null) {
			return new AsyncTaskResult<String>(new NetworkErrorException("no answer for " + zoneGroup), null);
		}

		final AsyncTaskResult<String> taskResult = new AsyncTaskResult<String>(json);
		if (zoneGroup != ZoneGroup.ANDROID_SEARCH) {
			// Another blocking request on this thread; the highlights go both into GlobalVars and
			// into this result.
			ArrayList<BrochureItem> highlights = new DataProvider(getContext()).getBrochuresSync(ZoneGroup.ANDROID_BROCHURE_HL);
			appState.setBrochures(ZoneGroup.ANDROID_BROCHURE_HL, highlights);
			taskResult.setAdvertisements(highlights);
			// Cached after the advertisements are attached, so a cache hit carries them too.
			appState.setBrochuresStr(zoneGroup, taskResult);
		}
		// the home list shows the products of the theme worlds the tiles know (16 new, 36 sale)
		if (zoneGroup == ZoneGroup.ANDROID_TB_HOME_CUSTOM) {
			// Each fetch blocks, which adds two requests to a home load.
			for (int themeWorldId : new int[] { 16, 36 }) {
				appState.setProducts(themeWorldId, new DataProvider(getContext()).getProductsSync(themeWorldId));
			}
		}
		return taskResult;
	}

	@Override
	public void deliverResult(AsyncTaskResult<String> data) {
		// A load that finishes after reset is discarded.
		if (isReset()) {
			return;
		}
		// Kept even while stopped; for searches this is what onStartLoading delivers the next
		// time.
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (brochuresChangedReceiver == null) {
			brochuresChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// onContentChanged forces a load while the loader is started, or otherwise
					// marks the change for takeContentChanged in the next onStartLoading.
					onContentChanged();
				}
			};
			IntentFilter filter = new IntentFilter("de.tordenex.androidhd.intent.BROCHURES_CHANGED");
			// This action has no package prefix, so senders must use exactly this string.
			filter.addAction("BROCHURES_ACTION_USE_CACHE");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(brochuresChangedReceiver, filter);
		}

		// Searches use this loader's own last result; other groups use the shared cache, which
		// another loader may have filled.
		final AsyncTaskResult<String> cached = zoneGroup == ZoneGroup.ANDROID_SEARCH ? result : appState.getBrochuresStr(zoneGroup);
		if (cached != null) {
			deliverResult(cached);
		}
		// A cached result is shown first and then refreshed if a broadcast arrived while the
		// loader was stopped.
		if (takeContentChanged() || cached == null) {
			forceLoad();
		}
	}

	@Override
	protected void onForceLoad() {
		// Before register has given a device id and a place there is nothing to load yet; the
		// BROCHURES_CHANGED broadcast that follows register loads the list.
		if (!TextUtils.isEmpty(appState.urls.getBrochures(zoneGroup, searchTerm))) {
			super.onForceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// A running load is cancelled on stop; onStartLoading loads again if nothing is cached.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Null check because a reset can come without a start ever having registered the receiver.
		if (brochuresChangedReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(brochuresChangedReceiver);
			brochuresChangedReceiver = null;
		}
		// Drops a held search result, so a restarted loader fetches it again.
		result = null;
	}
}
