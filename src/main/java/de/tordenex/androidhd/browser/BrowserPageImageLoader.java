/*
 * Fetches the page image, or pair of page images, for one reader position through AQuery and hands
 * a combined TwoBitmapsDrawable to OnImageLoadedListener. loadImages picks a quality level and
 * builds page URLs from ContentDetails. For each URL it either uses AQuery's cached bitmap, when
 * caching is on, or starts a download whose AjaxCallbackLoadingBitmap reports back. Every arriving
 * bitmap passes through processLoadedBitmap, which pairs left and right halves in bmpLeftOrRight
 * before GlueBitmapsTogetherAsync combines them and calls onImageGlued. Download failures stop the
 * progress indicators and may be reported to OnBitmapRequestListener.
 */
package de.tordenex.androidhd.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

public class BrowserPageImageLoader implements GlueBitmapsTogetherAsync.OnImageGluedListener {
	final OnBitmapRequestListener onRequestListener;
	static final String TAG = BrowserPageImageLoader.class.getSimpleName();
	private final AQuery aq;
	private final SherlockFragmentActivity activity;
	private final OnImageLoadedListener onImageLoaded;
	int quality = 4;
	private final boolean isCacheOn;
	private final boolean isLastPage;
	private final boolean isSinglePage;

	final ProgressBar pbLoader;
	private final int maxMemory;
	private final ContentDetails contentDetails;
	private boolean showLowQualityImages;

	/**
	 * Holds whichever half of a two-page spread arrives first, left or right, while it waits for
	 * its partner. It is reset at the start of each loadImagesAsync.
	 */
	private Bitmap bmpLeftOrRight;
	boolean highResolution;
	MenuItem progressBarMenuItem;
	UserInterface userInterface;
	private final Handler handler = new Handler();

	public BrowserPageImageLoader(boolean isCacheOn, boolean isASinglePage, boolean isLastPage, AQuery aq,
			SherlockFragmentActivity activity, ContentDetails content, ProgressBar pbLoader, OnImageLoadedListener onImageLoaded,
			OnBitmapRequestListener onRequestListener) {
		super();
		this.isCacheOn = isCacheOn;
		this.aq = aq;
		this.activity = activity;
		this.userInterface = new UserInterface(activity);
		this.isSinglePage = isASinglePage;
		this.isLastPage = isLastPage;
		this.contentDetails = content;
		this.pbLoader = pbLoader;
		this.onImageLoaded = onImageLoaded;
		this.onRequestListener = onRequestListener;
		maxMemory = FuncHelper.getMaxMemory();
	}

	public void setProgressBarMenuItem(MenuItem progressBarMenuItem) {
		this.progressBarMenuItem = progressBarMenuItem;
	}

	/**
	 * position is the 0-based pager position. The high-resolution pass also turns on the
	 * action-bar spinner, which onImageGlued or a failed download turns off.
	 */
	public void loadImages(boolean highResolution, int position, boolean isOnWideReaderPortraitOrientation, boolean twoBitmapsOnWideScreen) {
		this.highResolution = highResolution;
		LOG.i(TAG, "loadImages() page nr:" + position);
		if (highResolution) {
			setActionBarProgressBar(true, progressBarMenuItem);
		}

		// findOutImageQuality reads this.highResolution, so the field must be assigned above first.
		this.quality = findOutImageQuality(isOnWideReaderPortraitOrientation, twoBitmapsOnWideScreen);

		// This flag is passed to every download callback. It depends only on
		// FuncHelper.getMaxMemory, which is read once in the constructor.
		showLowQualityImages = maxMemory < 50;

		if (isSinglePage) {
			String url;
			// The last single page always shows the final brochure page, numberOfPages, whatever
			// the position.
			if (isLastPage) {
				url = contentDetails.getImgUrl(quality, contentDetails.numberOfPages);
			} else {
				url = contentDetails.getImgUrl(quality, position + 1);
			}
			LOG.i(TAG, "isSinglePage, position: " + position + "load url: " + url);
			loadImageAsync(url, highResolution);

		} else {
			// Two-page spreads use pages 2p and 2p+1, so position 3 loads pages 6 and 7 and
			// position 0 loads pages 0 and 1.
			String leftUrl = contentDetails.getImgUrl(quality, (position * 2));
			String rightUrl = contentDetails.getImgUrl(quality, (position * 2) + 1);
			LOG.i(TAG, "not isSinglePage, position: " + position + "load url1: " + leftUrl + " url2:" + rightUrl);
			loadImagesAsync(leftUrl, rightUrl, highResolution);
		}
	}

	private void loadImageAsync(String url, boolean highResolution) {
		Bitmap bitmap = aq.getCachedImage(url);
		if (bitmap != null && isCacheOn) {
			processLoadedBitmap(bitmap, true, highResolution);
		} else {
			loadBMPAsync(url, true, highResolution);
		}
	}

	private void loadImagesAsync(String leftUrl, String rightUrl, boolean highResolution) {
		// Cleared before either lookup so the pairing in processLoadedBitmap starts fresh. When
		// both halves are cached they are processed synchronously, left first.
		bmpLeftOrRight = null;
		Bitmap leftBitmap = aq.getCachedImage(leftUrl);
		if (leftBitmap != null && isCacheOn) {
			processLoadedBitmap(leftBitmap, true, highResolution);
		} else {
			loadBMPAsync(leftUrl, true, highResolution);
		}

		Bitmap rightBitmap = aq.getCachedImage(rightUrl);
		if (rightBitmap != null && isCacheOn) {
			processLoadedBitmap(rightBitmap, false, highResolution);
		} else {
			loadBMPAsync(rightUrl, false, highResolution);
		}
	}

	private void loadBMPAsync(String url, boolean isLeftPage, boolean highResolution) {
		// The callback records which half and which resolution this request is for, because the
		// reply arrives later.
		AQCallback<Bitmap> cb = new AjaxCallbackLoadingBitmap(this, isLeftPage, highResolution);
		// cached for one week
		cb.url(url).showLowQualityImages(showLowQualityImages).type(Bitmap.class).expire(DateUtils.WEEK_IN_MILLIS)
				.fileCache(true).memCache(false).policy(2);
		aq.ajax(cb);
	}

	final void processLoadedBitmap(Bitmap result, boolean isLeftPage, boolean highResolution) {
		if (isSinglePage) {
			// A single page is glued with a null partner.
			new GlueBitmapsTogetherAsync(activity, result, null, highResolution, this).execute();
		} else {
			// The first half of a pair to arrive is only stored. The second starts the gluing,
			// with the arguments ordered left then right according to which half just arrived.
			if (bmpLeftOrRight == null) {
				bmpLeftOrRight = result;
			} else {
				if (isLeftPage) {
					LOG.v(TAG, "TwoBitmapsDrawable here1:");
					new GlueBitmapsTogetherAsync(activity, result, bmpLeftOrRight, highResolution, this).execute();
				} else {
					LOG.v(TAG, " TwoBitmapsDrawable here2:");
					new GlueBitmapsTogetherAsync(activity, bmpLeftOrRight, result, highResolution, this).execute();
				}
			}
		}
	}

	@Override
	public void onImageGlued(TwoBitmapsDrawable twoBitmapsDrawable, boolean highResolution) {
		onImageLoaded.onImageLoaded(twoBitmapsDrawable);
		LOG.v(TAG, "isHighResolution:" + highResolution);
		// High-resolution results hide the action bar and navigation at once. Low-resolution
		// results hide the page spinner and, if the action bar is showing, hide the bars after
		// 3000 ms.
		if (highResolution) {
			setActionBarProgressBar(false, progressBarMenuItem);
			userInterface.hideActionBar();
			userInterface.hideNavigation();
		} else {
			pbLoader.setVisibility(View.GONE);
			if (userInterface.isActionBarShowing()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						userInterface.hideActionBar();
						userInterface.hideNavigation();
					}
				}, 3000);
			}
		}
	}

	/**
	 * Does nothing until setProgressBarMenuItem has supplied a menu item. The spinner or empty
	 * view is inflated with the action bar's themed context so it takes the action bar's styling.
	 */
	final void setActionBarProgressBar(boolean setState, MenuItem menuItemProgressBar) {
		LOG.v(TAG, "setActionBarProgressBar(" + setState + ") menuItem:" + menuItemProgressBar);
		if (menuItemProgressBar != null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSupportActionBar().getThemedContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (setState) {
				menuItemProgressBar.setActionView(inflater.inflate(R.layout.sherlock_actionbar_item_large_progress_indeterminate, null));
			} else {
				menuItemProgressBar.setActionView(inflater.inflate(R.layout.sherlock_actionbar_item_large_progress_indeterminate_empty,
						null));
			}
		}
	}

	// picks the image quality level from resolution mode, page layout and available memory
	private int findOutImageQuality(boolean isOnWideReaderPortraitOrientation, boolean twoBitmapsOnWideScreen) {
		int imageQuality = 99;
		// Each branch that yields 99 also satisfies the third test, so in high-resolution mode the
		// result is 99 exactly when maxMemory exceeds 64 and twoBitmapsOnWideScreen holds, and 4
		// otherwise.
		if (highResolution) {
			if ((isOnWideReaderPortraitOrientation & twoBitmapsOnWideScreen) && maxMemory > 200 && !isSinglePage) {
				imageQuality = 99;
			} else if ((isOnWideReaderPortraitOrientation & twoBitmapsOnWideScreen) && maxMemory > 64 & isSinglePage) {
				imageQuality = 99;
			} else if ((maxMemory > 64) & twoBitmapsOnWideScreen) {
				imageQuality = 99;
			} else {
				imageQuality = 4;
			}
		} else {
			// A single page at low resolution gets 4 when maxMemory exceeds 64 and at least one of
			// the two layout flags is set, and 3 otherwise. For example, portrait without two
			// bitmaps and maxMemory 100 gives 4.
			if (isSinglePage) {
				if (isOnWideReaderPortraitOrientation & twoBitmapsOnWideScreen & maxMemory > 64) {
					imageQuality = 4;
				} else {
					imageQuality = ((isOnWideReaderPortraitOrientation & !twoBitmapsOnWideScreen) & maxMemory > 64) ? 4
							: (!isOnWideReaderPortraitOrientation & twoBitmapsOnWideScreen & (maxMemory > 64)) ? 4
									: 3;
				}
			} else {
				// Two-page spreads at low resolution get 3 for maxMemory 150 and 4 for maxMemory
				// 250.
				if (maxMemory < 200) {
					imageQuality = 3;
				} else {
					imageQuality = 4;
				}
			}
		}
		return imageQuality;
	}

	/**
	 * Created for each download, so every reply carries the side and resolution of its own
	 * request.
	 */
	public static class AjaxCallbackLoadingBitmap extends AQCallback<Bitmap> {
		final BrowserPageImageLoader loader;
		private final boolean isLeftPage;
		private final boolean isHighResolution;

		AjaxCallbackLoadingBitmap(BrowserPageImageLoader browserPage, boolean isLeftPage, boolean highResolution) {
			super();
			this.loader = browserPage;
			this.isLeftPage = isLeftPage;
			this.isHighResolution = highResolution;
		}


		@Override
		public synchronized void onReceive(String url, Bitmap bitmap, AjaxStatus status) {
			if (bitmap != null) {
				LOG.i(BrowserPageImageLoader.TAG, "Bitmap loaded status: " + status.getMessage());

				// A successful reply reuses the side and resolution captured when the request was
				// made.
				loader.processLoadedBitmap(bitmap, isLeftPage, isHighResolution);

			} else {
				LOG.w(BrowserPageImageLoader.TAG, "Error load bitmap status: " + status.getError() + "for url: " + url);
				// The failed status is invalidated and both spinners are stopped before any error
				// report.
				status.invalidate();
				
				loader.setActionBarProgressBar(false, loader.progressBarMenuItem);
				loader.pbLoader.setVisibility(View.GONE);

				// quality and highResolution are read from the loader now. They reflect the latest
				// loadImages call, not the one that issued this request.
				if (loader.quality != 99 && !loader.highResolution) {
					// Only loads whose quality is not 99 and that are not high resolution are
					// reported. The page spinner is shown again, and the error is passed as
					// NO_INTERNET with this callback attached.
					loader.pbLoader.setVisibility(View.VISIBLE);
					loader.onRequestListener.onError(status, DataProvider.ErrorType.NO_INTERNET, this);
				}
			}
		}
	}

	/**
	 * Receives failed downloads that pass the quality and resolution check, together with the
	 * callback that made the request.
	 */
	public interface OnBitmapRequestListener {

		public void onError(AjaxStatus status, DataProvider.ErrorType errorType, AjaxCallbackLoadingBitmap ajaxCallbackLoadingBitmap);

	}

	/**
	 * Receives each combined page drawable, for single pages and spreads alike.
	 */
	public interface OnImageLoadedListener {

		public void onImageLoaded(TwoBitmapsDrawable twoBitmapsDrawable);

	}
}
