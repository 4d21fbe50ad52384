/*
 * Copies cookies between the Android CookieManager and the request layer.
 * syncCookiesFromAppCookieManager reads the cookie string stored for a URL's host and passes each
 * name and value pair to an AQCallback. syncCookiesToAppCookieManager writes the cookies carried
 * by an AjaxStatus back into the manager. removeAllCookies, removeCookie and addCookie edit the
 * same store directly. Every method that writes ends by calling
 * CookieSyncManager.getInstance().sync() to persist the change, and that call throws
 * IllegalStateException unless CookieSyncManager.createInstance ran earlier.
 */
package de.tordenex.androidhd.sync;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.util.LOG;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

public class CookiesHelper {

	private static final String TAG = CookiesHelper.class.getSimpleName();
	
	/**
	 * Not final and false by default, so every LOG.v call here is skipped; setting it to true logs
	 * each cookie that is read or written.
	 */
	private static  boolean SHOW_DEBUG_INFO = false;
	
	/**
	 * Passes the cookies stored by the app CookieManager for the host of the given url to the callback.
	 * 
	 * @param aAQCallback
	 * @param aUrl
	 */
	@SuppressWarnings("deprecation")
	public static void syncCookiesFromAppCookieManager(AQCallback<?> aAQCallback, String aUrl) {
		if(SHOW_DEBUG_INFO)
			LOG.v(TAG, "syncCookiesFromAppCookieManager for url: " + aUrl);
		CookieManager cookieManager = CookieManager.getInstance();
		// A null manager or callback, or an empty URL, goes to the warning branch, and the
		// callback then receives nothing.
		if (cookieManager != null && aAQCallback != null && !TextUtils.isEmpty(aUrl)) {
			try {
				// The lookup uses the host only, so the path and query of aUrl play no part. A
				// malformed URL throws before any callback and is only logged.
				String cookie = cookieManager.getCookie(new URL(aUrl).getHost());
				if (cookie != null)	{
					// getCookie joins all pairs with ';', so "a=1; b=2" splits into "a=1" and "
					// b=2", which are trimmed below.
					String[] tempCookies = Pattern.compile(";").split(cookie);
					for (int i = 0; i < tempCookies.length; i++) {
						if(SHOW_DEBUG_INFO)
							LOG.v(TAG, "readCookie " + tempCookies[i].trim());
						// Splits on the first '=' and trims the spaces around it. A value that itself
						// contains '=' is kept whole: "a = b=c" gives ("a", "b=c").
						String[] aCookie = tempCookies[i].trim().split("\\s*=\\s*", 2);
						// A part with no '=' yields one element; it is logged as an error and
						// skipped, and the loop goes on with the remaining parts.
						if(aCookie.length >= 2) {
							aAQCallback.cookie(aCookie[0], aCookie[1]);	
						} else {
							LOG.e(TAG, "syncCookiesFromAppCookieManager() url:" + aUrl + " aCookie:" + Arrays.toString(aCookie));
						}
					}
				}
			} catch (MalformedURLException e) {
				LOG.e(TAG, "syncCookiesFromAppCookieManager()", e);
			}
		} else {
			LOG.w(TAG, "syncCookiesFromAppCookieManager() url probably is empty");
		}
	}

	/**
	 * Stores the cookies of the given AjaxStatus in the app CookieManager.
	 * 
	 * @param aAjaxStatus
	 * @param aUrl
	 */
	@SuppressWarnings("deprecation")
	public static void syncCookiesToAppCookieManager(AjaxStatus aAjaxStatus,
			String aUrl) {
		if(SHOW_DEBUG_INFO)
			LOG.v(TAG, "syncCookiesToAppCookieManager for url: " + aUrl);
		if (aAjaxStatus != null) {
			List<Cookie> aCookies = aAjaxStatus.getCookies();
			// An empty list writes nothing and skips the sync.
			if (aCookies.size() >= 1) {
				CookieManager cookieManager = CookieManager.getInstance();
				if (cookieManager != null) {
					for (Cookie cookie : aCookies) {
						// Skips a cookie named "$Version"; the cookies after it are stored.
						if ("$Version".equals(cookie.getName()))
							continue;
						// Builds a cookie string with one ';'-terminated attribute per line. Path
						// and expiry are added only when present, so a session cookie carries just
						// its name, value and domain.
						StringBuffer sb = new StringBuffer();
						sb.append(cookie.getName() + "=" + cookie.getValue() + ";\n");
						sb.append("domain=" + cookie.getDomain() + ";\n");
						if(cookie.getPath() != null){
							sb.append("path=" + cookie.getPath() + ";\n");
						}
						if (cookie.getExpiryDate() != null) {
							sb.append("expiry=" + cookie.getExpiryDate().toGMTString() + ";\n");
						}
						// The cookie is stored under its own domain; aUrl appears only in the
						// debug log.
						cookieManager.setCookie(cookie.getDomain(), sb.toString());
						if(SHOW_DEBUG_INFO)
							LOG.v(TAG, "setCookie " + cookie.getDomain() + " " + sb.toString());
					}
					// A single sync after the loop persists all cookies written above.
					CookieSyncManager.getInstance().sync();
				}
			}

		}
	}

	/**
	 * Removes all cookies from the app CookieManager.
	 */
	@SuppressWarnings("deprecation")
	public static void removeAllCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			// Clears session and persistent cookies alike; the sync then persists the empty store.
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * Removes a single cookie by setting it expired.
	 */
	@SuppressWarnings("deprecation")
	public static void removeCookie(String aDomain, String aCookie) {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			// Gives the cookie an empty value and an expiry in the past, so the manager treats it
			// as expired and removeExpiredCookie drops it. For this, aCookie must hold the bare
			// cookie name.
			aCookie += "=;expires=Mon, 17 Oct 2011 10:47:11 UTC;";
			if(SHOW_DEBUG_INFO)
				LOG.v(TAG, "removeAllCookies(): " + aDomain + " " + aCookie);
			cookieManager.setCookie(aDomain, aCookie);
			cookieManager.removeExpiredCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	public static void addCookie(String aCookie, String aValue, String aDomain, long aExpiryDateAsLong, String aPath) {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(aCookie + "=" + aValue + ";\n");
			sb.append("domain="+aDomain+";\n");
			// The path attribute is left out when aPath is the empty string.
			if(!"".equals(aPath))
				sb.append("path="+aPath+";\n");
			sb.append("expiry="+aExpiryDateAsLong+";\n");
			cookieManager.setCookie(aDomain, sb.toString());
			if(SHOW_DEBUG_INFO)
				LOG.v(TAG, "setCookie " + aDomain + " " + sb.toString());
			CookieSyncManager.getInstance().sync();
		}
	}
}
