/*
 * An AjaxCallback that syncs cookies in both directions around each request: async first copies
 * cookies from the app CookieManager into the request, and callback copies cookies back from the
 * answer before calling onReceive. The fluent setters are overridden to return AQCallback, so call
 * chains keep this type. Bitmaps can optionally be decoded as RGB_565.
 */
package de.tordenex.androidhd.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * AjaxCallback that shares cookies with the app CookieManager and hands results to onReceive.
 */
public class AQCallback<T> extends AjaxCallback<T> {

	private boolean showLowQualityImages = false;

	public AQCallback() {
		super();
	}

	/**
	 * Empty hook. Subclasses override this instead of callback, so cookie syncing still runs
	 * first.
	 */
	public void onReceive(String url, T object, AjaxStatus status) {
	}

	@Override
	public void callback(String url, T object, AjaxStatus status) {
		// Cookies are stored before onReceive runs, so code there already sees them.
		CookiesHelper.syncCookiesToAppCookieManager(status, url);
		onReceive(url, object, status);
	}

	@Override
	public void async(Context context) {
		CookiesHelper.syncCookiesFromAppCookieManager(this, getUrl());
		super.async(context);
	}

	// low quality: bitmaps decoded as RGB_565
	public AQCallback<T> showLowQualityImages(boolean showLowQualityImages) {
		this.showLowQualityImages = showLowQualityImages;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T transform(String url, byte[] data, AjaxStatus status) {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory but
		// drops alpha; it applies only with data present and a Bitmap type.
		if (showLowQualityImages && data != null && Bitmap.class.equals(getType())) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return (T) BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return super.transform(url, data, status);
	}

	@Override
	public AQCallback<T> url(String url) {
		// Returning this with the narrower type keeps chains such as
		// cb.url(u).type(String.class).fileCache(true) typed as AQCallback.
		super.url(url);
		return this;
	}

	@Override
	public AQCallback<T> type(Class<T> type) {
		super.type(type);
		return this;
	}

	@Override
	public AQCallback<T> fileCache(boolean cache) {
		super.fileCache(cache);
		return this;
	}

	@Override
	public AQCallback<T> memCache(boolean cache) {
		super.memCache(cache);
		return this;
	}
}
