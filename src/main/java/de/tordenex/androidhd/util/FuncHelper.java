package de.tordenex.androidhd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Helper methods and functions that can be called from any context
 *
 */
public class FuncHelper {

    public static final String TAG = FuncHelper.class.getSimpleName();

    /**
	 * @param email
	 *            String
	 * @return boolean
	 */
	public static final boolean isValidEmail(final CharSequence email) {
		// Null is reported as invalid; anything else is matched against the platform email
		// pattern.
		if (email == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
	}

    public static JSONObject getCachedJSONObject(final String url, final AQuery query, final long timeout) {
        JSONObject jObj = null;
        try {
            // A missing, expired or unparsable cache entry makes the constructor throw. The
            // exception is swallowed and null is returned.
            jObj = new JSONObject(FuncHelper.getCachedString(url, query, timeout));
        } catch (final Exception e) {}
        return jObj;
    }

    public static String getCachedString(final String url, final AQuery query, long timeout) {
        String result = null;
        // Try loading data from local version
        final File cachedResult = query.getCachedFile(url);
        if (cachedResult != null) {
            // A timeout of 0 means the cached file never expires. Otherwise the file's age in
            // milliseconds must not exceed the timeout: with a 60000 timeout, a file written 30 s
            // ago is used.
            if (timeout == 0 || System.currentTimeMillis() - cachedResult.lastModified() <= timeout) {
                try {
                    final FileInputStream istream = new FileInputStream(cachedResult);
                    final byte[] buffer = new byte[istream.available()];
                    istream.read(buffer);
                    istream.close();
                    result = new String(buffer);
                } catch (final Exception e) {
                    LOG.e(TAG, "Problem parsing loaded url", e);
                }
            } else {
                // Cached file expired
                query.invalidate(url);
            }
        }
        return result;
    }

    /**
	 * Alert method
	 * 
	 * @param context
	 *            Activity
	 * @param title
	 *            String
	 * @param text
	 *            String
	 * @return AlertDialog
	 */
	public static AlertDialog alert(final Activity context, final String title, final String text) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(text);
		// The empty listener means the button does nothing beyond dismissing the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Required empty
			}
		});
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Making the touch area of a view bigger by adding padding
	 * 
	 * @param view
	 *            View
	 * @param parent
	 *            boolean
	 * @param sT
	 *            int
	 * @param sB
	 *            int
	 * @param sL
	 *            int
	 * @param sR
	 *            int
	 * @return Runnable
	 */
	private static Runnable getTouchDelegateAction(final View view, final boolean parent, final int sT, final int sB,
			final int sL, final int sR) {
		return new Runnable() {
			@Override
			public void run() {
				final View childParent = (View) view.getParent(); // Parent to
																	// view
				final View grandparent = (View) childParent.getParent(); // Parent
																			// to
																			// parent
				// A list may have put the row aside (recycled it) before this ran; binding it
				// again posts anew.
				if (parent && grandparent == null) {
					return;
				}
				final Rect rect = new Rect();
				view.getHitRect(rect);
				// The hit rect is in the parent's coordinates. When the delegate is set on the
				// grandparent, it is shifted by the parent's offset.
				if (parent) {
					// Translate into the
					// grandparent's
					// coordinates
					rect.top += childParent.getTop();
					rect.left += childParent.getLeft();
					rect.bottom += childParent.getTop();
					rect.right += childParent.getLeft();
				}

				// Negative extents are clamped to 0, so the touch area can only grow. Top and left
				// move outward by subtracting.
				rect.top -= Math.max(0, sT);
				rect.bottom += Math.max(0, sB);
				rect.left -= Math.max(0, sL);
				rect.right += Math.max(0, sR);
				// This delegate replaces any delegate already set on the receiving view. The rect
				// is taken when the runnable runs, so run it after layout.
				final TouchDelegate touchDelegate = new TouchDelegate(rect, view);
				if (parent) {
					grandparent.setTouchDelegate(touchDelegate);
				} else {
					childParent.setTouchDelegate(touchDelegate);
				}
			}
		};
	}

	/**
	 * @param view
	 *            View
	 * @param parent
	 *            boolean
	 * @param sT
	 *            int
	 * @param sB
	 *            int
	 * @param sL
	 *            int
	 * @param sR
	 *            int
	 * @return Runnable
	 */
	public static Runnable getTouchDelegateActionDp(final View view, final boolean parent, final int sT,
			final int sB, final int sL, final int sR) {
		// Extents are given in dp: 10 dp at density 1.5 becomes 15 px per side.
		final Context context = view.getContext();
		final int snT = Math.round(convertDpToPixel(sT, context));
		final int snB = Math.round(convertDpToPixel(sB, context));
		final int snL = Math.round(convertDpToPixel(sL, context));
		final int snR = Math.round(convertDpToPixel(sR, context));
		return FuncHelper.getTouchDelegateAction(view, parent, snT, snB, snL, snR);
	}

	/**
	 * @param dp
	 *            float
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int convertDpToPixel(final float dp, final Context context) {
		// The result is truncated toward zero: 8 dp at 240 dpi gives 8 × 1.5 = 12 px, and 5 dp
		// gives 7 px, not 7.5.
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * @param px
	 *            float
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int convertPixelsToDp(final float px, final Context context) {
		// The inverse of convertDpToPixel, also truncated: 25 px at 240 dpi gives 16 dp.
		return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * Checks the large device configuration flag
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isTabletDevice(final Context context) {
		// This is decided by a resource flag, so it follows the resource qualifiers rather than
		// measuring the screen.
		return context.getResources().getBoolean(R.bool.config_isLargeDevice);
	}

    // Checks only for WiFi connectivity
	public static boolean isWifiConnected(final Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return network != null && network.isConnected();
	}

	/**
	 * @return int
	 */
	public static int getMaxMemory() {
		return (int) (Runtime.getRuntime().maxMemory() / 1000000);
	}

	/**
	 * Height in pixel of the notification bar on top of the page maybe this is
	 * device specific DENSITY_DEFAULT=160. 25dp OtherWAY to get the status bar
	 * height res = getResources(); result = 0; resourceId =
	 * res.getIdentifier("status_bar_height", "dimen", "android"); if
	 * (resourceId > 0) { result = res.getDimensionPixelSize(resourceId); }
	 * 
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int getStatusBarHeight(final Context context) {
		// Hardcoding as status bar might not be visible during load
		return (int) Math.ceil((25f * context.getResources().getDisplayMetrics().density));
	}

	/**
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int getActionBarHeight(final Context context) {
		return context.getResources().getDimensionPixelOffset(R.dimen.action_bar_default_height);
	}

	/**
	 * Gets the max height this fragment can have
	 * 
	 * @param activity
	 *            Activity
	 * @param includeStatusBar
	 *            boolean
	 * @param includeActionBar
	 *            boolean
	 * @return int
	 */
	public static int getFragmentHeight(final Activity activity, final boolean includeStatusBar,
			final boolean includeActionBar) {
		final Display display = activity.getWindowManager().getDefaultDisplay();

		final int actionBarHeight = includeActionBar ? FuncHelper.getActionBarHeight(activity) : 0;
		final int statusBarHeight = includeStatusBar ? FuncHelper.getStatusBarHeight(activity) : 0;
		// The shorter side is used, so the result is the same in both orientations. For example,
		// 800 − 48 − 38 = 714 px.
		final int screenShorterDimension = Math.min(display.getHeight(), display.getWidth());

		return screenShorterDimension - actionBarHeight - statusBarHeight;
	}

	/**
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int getLargeTextStyleSize(final Context context) {
		final TypedValue attrs = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, attrs, true);
		final int[] textSizeAttr = new int[] { android.R.attr.textSize, };
		final TypedArray a = context.obtainStyledAttributes(attrs.resourceId, textSizeAttr);
		// Returns -1 if the large text appearance defines no size.
		final int textSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return textSize;
	}

	/**
	 * @param activity
	 *            Activity
	 * @return int
	 */
	public static int getScreenWidth(final Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * @param activity
	 *            Activity
	 * @return int
	 */
	public static int getScreenLongerDimension(final Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		// When width and height are equal, either value is returned.
		return width <= height ? height : width;
	}

	/**
	 * @param activity
	 *            Activity
	 * @return int
	 */
	public static int getScreenShorterDimension(final Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		return width >= height ? height : width;
	}

	/**
	 * Animation is static method
	 * 
	 * @param view
	 *            View
	 * @param toWidth
	 *            int
	 * @param wrapContent
	 *            boolean
	 */
	public static void expandView(final View view, final int toWidth, final boolean wrapContent) {

		// The width is set to 0 before the view becomes visible, so it starts from nothing instead
		// of showing at full size for a frame.
		view.getLayoutParams().width = 0;
		view.setVisibility(View.VISIBLE);
		final Animation a = new Animation() {
			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation t) {
				// On the last frame, wrapContent switches the width to WRAP_CONTENT; otherwise the
				// view ends at exactly toWidth.
				view.getLayoutParams().width = interpolatedTime >= 1 && wrapContent ? LayoutParams.WRAP_CONTENT
						: (int) (toWidth * interpolatedTime);
				view.requestLayout();
				LOG.v(TAG, "v.getLayoutParams().width:" + interpolatedTime);
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setInterpolator(new BounceInterpolator());

		// 1dp/ms
        a.setDuration((int) (toWidth / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * @param view
	 *            View
	 */
	public static void collapseView(final View view) {
		// This starts from the measured height, so the view must have been measured already.
		final int initialHeight = view.getMeasuredHeight();

		final Animation a = new Animation() {
			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation t) {
				if (interpolatedTime == 1) {
					// On the last frame the view becomes GONE instead of being set to height 0.
					// Its layout height keeps the last animated value.
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * @param activity
	 *            Activity
	 * @param title
	 *            String
	 * @param activityTitle
	 *            String
	 */
	public static void shareText(final Context activity, final String title, final String activityTitle) {
		final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, activityTitle);
		activity.startActivity(Intent.createChooser(sharingIntent, "Teilen mit:"));
	}

	/**
	 * Check if device can handle telephone calls
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isTelephonyEnabled(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device counts as able to call only when a SIM is present and ready, not just when
		// telephony hardware exists.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Checks if a library is installed
	 * 
	 * @param context
	 *            Context
	 * @param library
	 *            String
	 * @return boolean
	 */
	public static boolean hasSystemSharedLibraryInstalled(final Context context, final String library) {
		// A null or empty library name always gives false.
		if (!TextUtils.isEmpty(library)) {
			final PackageManager pm = context.getPackageManager();
			final String[] systemLibraryList = pm.getSystemSharedLibraryNames();
			if (systemLibraryList != null) {
				for (final String systemLib : systemLibraryList) {
					if (library.equals(systemLib)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks if package is installed
	 * 
	 * @param context
	 *            Context
	 * @param packageUrl
	 *            String
	 * @return boolean
	 */
	public static boolean isAppInstalled(final Context context, final String packageUrl) {
		final PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			// Only the thrown NameNotFoundException signals absence; the returned info itself is
			// not used.
			pm.getPackageInfo(packageUrl, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (final PackageManager.NameNotFoundException nfe) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Shows map marker at coordinate
	 * 
	 * @param context
	 *            Activity
	 * @param item
	 *            BranchItem
	 * @param mapZoomLevel
	 *            int
	 */
	public static void showCoordinatesOnAMap(final Context context, final BranchItem item, final int mapZoomLevel) {
		FuncHelper.showCoordinatesOnAMap(context, item.getBranchName(), item.getLat(), item.getLng(), mapZoomLevel);
	}

	/**
	 * Shows map marker at coordinate
	 * 
	 * @param context
	 *            Activity
	 * @param text
	 *            String
	 * @param lat
	 *            double
	 * @param lng
	 *            double
	 * @param mapZoomLevel
	 *            int
	 */
	private static void showCoordinatesOnAMap(final Context context, final String text, final double lat,
			final double lng, final int mapZoomLevel) {
		final String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d", lat, lng, mapZoomLevel, text);
		// This checks for any handler of the geo URI before starting, and the catch covers a
		// handler vanishing in between. Locale.ENGLISH keeps a dot as the decimal separator.
		if (isUriAvailable(context, uri)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			try {
				context.startActivity(intent);
			} catch (final Exception e) {
				Toast.makeText(context, "Map nicht gefunden", Toast.LENGTH_LONG).show();
			}

			LOG.v(TAG, "uri:" + uri);
		} else {
			Toast.makeText(context, "Map nicht gefunden", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks if a certain URI can be handled by any application
	 * 
	 * @param context
	 *            Context
	 * @param uri
	 *            String
	 * @return boolean
	 */
	public static boolean isUriAvailable(final Context context, final String uri) {
		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// resolveActivity returns null when no installed activity handles the intent.
		return context.getPackageManager().resolveActivity(i, 0) != null;
	}

	/**
	 * Check if device is in landscape mode
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isLandscape(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getUserAgent(final Context context) {
		final String deviceUserAgent = System.getProperty("http.agent");
		final String appVersion = FuncHelper.getAppVersion(context);
		final String mobile = FuncHelper.isTabletDevice(context) ? "tablet" : "mobile";
		// Append app version and device type inside the closing bracket of the agent
		return TextUtils.isEmpty(deviceUserAgent) ? "Dalvik/?.0 (Linux; U; Android ?; ???;" + appVersion + ";" + mobile
				+ ")" : deviceUserAgent.substring(0, deviceUserAgent.length() - 1) + ";" + appVersion + ";" + mobile
				+ ")";
	}

	/**
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getAppVersionName(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String versionName = "404";
		try {
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			LOG.e(TAG, "getAppVersionName() error", e);
		}
		return versionName;
	}

	/**
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getAppVersion(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String versionCode = "AndroidTB_7.00_0001";
		try {
			// The version name is wrapped in a fixed prefix and suffix: version name 7.1 gives
			// "AndroidTB_7.1_0001".
			versionCode = "AndroidTB_" + pm.getPackageInfo(context.getPackageName(), 0).versionName + "_0001";
		} catch (final PackageManager.NameNotFoundException e) {
			LOG.e(TAG, "getAppVersion() error", e);
		}

		return versionCode;
	}

	/**
	 * @param context
	 *            Context
	 * @return int
	 */
	public static int getAppVersionCode(final Context context) {
		// Returns 0 if the package info cannot be read.
		int appVersionCode = 0;

		try {
			appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			LOG.e(TAG, "getAppVersionCode() error", e);
		}

		return appVersionCode;
	}

	/**
	 * @param url
	 *            String
	 * @return String
	 */
	public static String getTopLevelDomain(final String url) {
		final Pattern rx = Pattern.compile(".*?([^.]+\\.[^.]+)");
		final Matcher m = rx.matcher(url);
		return m.matches() ? m.group(1) : ".";
	}

	/**
	 * @param context
	 *            Context
	 * @param receiver
	 *            String
	 * @param topic
	 *            String
	 * @param body
	 *            String
	 */
	public static void sendEmail(final Context context, final String receiver, final String topic, final String body) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, topic);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, "E-Mail senden..."));
	}

	/**
	 * Random between (including) min and max
	 * 
	 * @param min
	 *            int
	 * @param max
	 *            int
	 * @return int
	 */
	public static int getRandomInt(int min, int max) {
		// Both bounds are inclusive: (1, 6) gives 1 to 6. max must be at least min, or nextInt
		// throws for a bound below 1.
		return new Random().nextInt((max - min) + 1) + min;
	}

}
