/*
 * Shows one page of a content brochure as a zoomable image with clickable overlays inside the
 * browser activity. The fragment reads its content and position from its arguments, works out from
 * orientation and available memory whether it shows one or two pictures, and starts a low-quality
 * image load in onCreateView. When loading ends, onImageLoaded plays the miniature step and then
 * attaches the drawable and overlays. Zooming in can trigger one high-quality reload and disables
 * paging, zooming far out closes the brochure, and the shared close button either resets the zoom
 * or leaves for the home screen.
 */
package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.browser.BrowserMiniature;
import de.tordenex.androidhd.browser.BrowserPageImageLoader;
import de.tordenex.androidhd.browser.BrowserPageImageLoader.AjaxCallbackLoadingBitmap;
import de.tordenex.androidhd.browser.BrowserPageImageLoader.OnBitmapRequestListener;
import de.tordenex.androidhd.browser.BrowserPageImageLoader.OnImageLoadedListener;
import de.tordenex.androidhd.browser.BrowserPageOverlay;
import de.tordenex.androidhd.browser.BrowserPageOverlay.OnOverlayClickedListener;
import de.tordenex.androidhd.browser.BrowserPageOverlayPopup;
import de.tordenex.androidhd.browser.BrowserPageSearchOverlay;
import de.tordenex.androidhd.browser.BrowserStatistics;
import de.tordenex.androidhd.browser.TwoBitmapsDrawable;
import de.tordenex.androidhd.browser.UserInterface;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.ContentDetails.Action;
import de.tordenex.androidhd.model.ContentDetails.Overlay;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData.DataType;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchDoubleTapListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnZoomListener;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.OnDrawableChangeListener;

/**
 * Receives loaded images through OnImageLoadedListener and overlay taps through
 * OnOverlayClickedListener, both handed to its helpers as this.
 */
public class BrowserPageFragment extends SherlockBaseFragment implements OnImageLoadedListener,
OnOverlayClickedListener {

	final static String TAG = BrowserPageFragment.class.getSimpleName();

	ImageViewTouch ivImage;

	RelativeLayout rlOverlaysContainer;

	BrowserActivity activity;
	private AQuery aq;
	private ProgressBar pbLoader;
	UserInterface userInterface;
	BrowserPageImageLoader brochurePageImageLoader;

	ContentDetails contentDetails;

	int position;

	/**
	 * Set after the first high-quality load is started from a zoom, so that load happens at most
	 * once per view.
	 */
	boolean wasHighQualityImageRequested;

	/**
	 * One-based brochure page shown first in this fragment, used for overlays and close
	 * statistics.
	 */
	int brochurePageNumber;

	private BrowserPageOverlay brochurePageOverlay;
	private BrowserPageOverlayPopup brochurePageOverlayPopup;
	private BrowserPageSearchOverlay brochurePageSearchOverlay;

	/* Two images per page stuff */
	private boolean areOverlaysLoaded;
	/**
	 * Filled in onCreate from the current configuration and reused when the view is built.
	 */
	private int orientation;
	private boolean isLandscape;
	private boolean allowTwoImagesPerPage;
	/**
	 * True only in landscape when enough memory allows two pictures side by side.
	 */
	private boolean areTwoImagesPerPage;
	private boolean allowTwoImagesPerPageBundle;
	/**
	 * Stored from setUserVisibleHint and passed to the miniature step.
	 */
	private boolean isVisibleToUser;
	/**
	 * Computed in onCreateView and passed to the loader and overlays.
	 */
	private boolean isSinglePage;
	private boolean isLastPage;

	/**
	 * Read by clickCloseOrZoom to choose between zooming out and closing.
	 */
	boolean isImageZoomed = false;

	private AppPreferences appPrefs;
	DataProvider dataProvider;
	/**
	 * Null until the first image arrives, after which it holds the display matrix kept across
	 * image swaps.
	 */
	private Matrix imageMatrix;
	private boolean showMiniatureAnimation;
	private int maxSupportedOpenGlWidth;
	/**
	 * True when the saved state came from the other orientation.
	 */
	private boolean wasOrientationChanged;

	boolean useHighResolutionImages;
	boolean isWifiConnected;
	
    private MenuItem progressBarMenuItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LOG.v(TAG, "[lifecycyle] onAttach()");
		// Requires the host to be a BrowserActivity, otherwise this cast throws.
		this.activity = (BrowserActivity) getSherlockActivity();
		appPrefs = new AppPreferences(activity.getApplicationContext());
		aq = new AQuery(activity);
		userInterface = new UserInterface((SherlockBaseFragmentActivity) activity);
		dataProvider = new DataProvider(activity);
	}

	/**
	 * Position is stored as a boxed Integer and read back in onCreate with getInt.
	 */
	public static BrowserPageFragment newInstance(ContentDetails details, int page) {
		BrowserPageFragment fragment = new BrowserPageFragment();
		Bundle args = new Bundle();
		args.putSerializable("ContentDetails", details);
		args.putSerializable("Position", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			contentDetails = (ContentDetails) bundle.getSerializable("ContentDetails");
			position = bundle.getInt("Position");
			allowTwoImagesPerPageBundle = bundle.getBoolean("AreTwoImagesPerPage");
			LOG.v(TAG, "contentDeta" + contentDetails.contentDescription + "position: " + position);
		} else {
			LOG.e(TAG, "Bundle arg = getArguments(); == null - that shouldn't be null");
		}
		LOG.v(TAG, "[lifecycyle] onCreate() [" + position + "] fragment:" + this.toString());
		maxSupportedOpenGlWidth = appPrefs.getOpenGlTextureSizeLimit();
		areOverlaysLoaded = false;
		orientation = getResources().getConfiguration().orientation;
		isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Two pictures per page are allowed only when FuncHelper.getMaxMemory reports at least 90.
		allowTwoImagesPerPage = FuncHelper.getMaxMemory() >= 90;
		areTwoImagesPerPage = isLandscape && allowTwoImagesPerPage;
		useHighResolutionImages = appPrefs.useHighResolutionImages();
		isWifiConnected = FuncHelper.isWifiConnected(activity);
		if (savedInstanceState != null) {
			// The saved landscape flag from onSaveInstanceState is compared with the current one
			// to detect a rotation.
			wasOrientationChanged = (savedInstanceState.getBoolean("WasPreviousLandscape") != isLandscape);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browser_page, container, false);
		LOG.v(TAG, "[lifecycyle] onCreateView() [" + position + "] wasOrientationChanged:" + wasOrientationChanged
				+ " fragment:" + this.toString());
		/* If the orientation changed to two-images-per-page - there is nothing to do here. */
		if (!wasOrientationChanged || !areTwoImagesPerPage) {
			ivImage = (ImageViewTouch) view.findViewById(R.id.ivImage);
			ivImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			ivImage.setScaleType(ImageView.ScaleType.MATRIX);
			pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
			rlOverlaysContainer = (RelativeLayout) view.findViewById(R.id.rlOverlaysContainer);

			// Landscape pages are single only at position 0, or at position numberOfPages / 2 with
			// integer division when the count is even; with 10 pages, positions 0 and 5 are
			// single. Low memory and portrait make every page single.
			isSinglePage = (!isLandscape || position == 0
					|| (isLandscape && contentDetails.numberOfPages % 2 == 0
					&& position == (Math.ceil(contentDetails.numberOfPages / 2))) || FuncHelper.getMaxMemory() < 90);
			// With 11 pages in two-pictures mode, 11 / 2 gives 5 as the last position. With one
			// picture per page, 11 pages give 10.
			isLastPage = (!areTwoImagesPerPage && position == contentDetails.numberOfPages - 1)
					|| (areTwoImagesPerPage && position == (Math.ceil(contentDetails.numberOfPages / 2)));
			brochurePageImageLoader = new BrowserPageImageLoader(true, isSinglePage, isLastPage, aq, activity,
					contentDetails, pbLoader, this, onRequestListener);
			// Relies on areTwoImagesPerPage from onCreate, so onCreate must have run first.
			brochurePageNumber = getBrochurePageNumber(position);

			brochurePageOverlay = new BrowserPageOverlay(activity, isSinglePage, contentDetails, rlOverlaysContainer,
					this, brochurePageNumber);
			brochurePageSearchOverlay = new BrowserPageSearchOverlay(activity, isSinglePage, contentDetails,
					rlOverlaysContainer, brochurePageNumber);
			brochurePageOverlayPopup = new BrowserPageOverlayPopup(activity, aq, appPrefs, contentDetails,
					rlOverlaysContainer);

			// Each single tap toggles the action bar and navigation together.
			ivImage.setSingleTapListener(new OnImageViewTouchSingleTapListener() {

				@Override
				public void onSingleTapConfirmed() {
					if (userInterface.isActionBarShowing()) {
						userInterface.hideActionBar();
						userInterface.hideNavigation();
					} else {
						userInterface.showNavigation();
						userInterface.showActionBar();
					}
					LOG.v(TAG, "onSingleTap");
				}

			});
			ivImage.setDoubleTapListener(new OnImageViewTouchDoubleTapListener() {

				@Override
				public void onDoubleTap() {
					LOG.v(TAG, "onDoubleTap");
				}
			});
			ivImage.setOnDrawableChangedListener(new OnDrawableChangeListener() {

				@Override
				public void onDrawableChanged(Drawable drawable) {
					LOG.i(TAG, "onBitmapChanged: " + drawable);

				}
			});
			// isClosing and lastTimeZoomedMilli belong to this listener instance, so they reset
			// whenever a new view is built.
			ivImage.setZoomListener(new OnZoomListener() {
				private boolean isClosing = false;
				private long lastTimeZoomedMilli;

				@Override
				public void onZoom(double currentZoom, double initialZoom) {
					LOG.v(TAG, "onZoom:" + currentZoom);
					// Zooming past the initial scale disables paging and hides overlays so swipes
					// pan the image instead.
					if (currentZoom > initialZoom) {
						/* zoomed image */
						isImageZoomed = true;
						activity.setPagingEnabled(false);

						rlOverlaysContainer.setVisibility(View.GONE);
						LOG.v(TAG, "isWifiConnected:" + isWifiConnected + "useHighResolutionImages:"
								+ useHighResolutionImages);
						/* Requested only when the wifi state matches the high resolution setting */
						if (!wasHighQualityImageRequested && !(isWifiConnected & !useHighResolutionImages)
								&& !(!isWifiConnected & useHighResolutionImages)) {
							brochurePageImageLoader.loadImages(true, position, isWifiConnected,
									useHighResolutionImages);
							wasHighQualityImageRequested = true;
							userInterface.showActionBar();
						}
						activity.ivCloseOrZoomOut.setImageResource(R.drawable.ico_zoom);
						lastTimeZoomedMilli = System.currentTimeMillis();
						if (activity.branches != null) {
							activity.branches.hide();
						}
					} else {
						/* zoomed out image */
						isImageZoomed = false;
						activity.setPagingEnabled(true);
						rlOverlaysContainer.setVisibility(View.VISIBLE);

						activity.ivCloseOrZoomOut.setImageResource(R.drawable.ico_exit);
					}
					// Closing needs a zoom at or below 0.9 and more than 500 ms since the last
					// zoom-in. isClosing stops later zoom events from closing again while
					// finishing.
					if (currentZoom <= 0.9 && System.currentTimeMillis() - 500 > lastTimeZoomedMilli && !isClosing) {
						isClosing = true;
						BrowserStatistics.actionClose(dataProvider, contentDetails.contentId, brochurePageNumber,
								contentDetails.tan);
						HomeActivity.open(activity);
						activity.finish();
					}
				}
			});
			// The first load passes false, while the zoom path passes true for the high-quality
			// request.
			brochurePageImageLoader.loadImages(false, position, isWifiConnected, useHighResolutionImages);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LOG.i(TAG, "[lifecycyle] onDetach() [" + position + "] fragment:" + this.toString());
		// Both are set again by onAttach. The listeners are removed because their callbacks use
		// activity.
		activity = null;
		aq = null;
		if (ivImage != null) {
			ivImage.setZoomListener(null);
			ivImage.setSingleTapListener(null);
			ivImage.setDoubleTapListener(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onOverlayClicked(Overlay overlay, Point point) {
		// Checks run in this order, so an external link wins over video data. For any other
		// overlay, data must be non-null because its type is read next.
		if (Action.EXTERNAL_LINK == overlay.action) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(overlay.url));
			startActivity(browserIntent);
		} else if (DataType.VIDEO == overlay.data.type) {
			VideoPlayerActivity.open(activity, overlay.data, contentDetails);
		} else if (Action.LINK == overlay.action) {
			WebPopupActivity.open(activity, overlay.url);
		} else if (Action.POPUP == overlay.action) {
			brochurePageOverlayPopup.showPopup(overlay, point);
		} else if (Action.OTHER == overlay.action) {
			brochurePageOverlayPopup.showPopup(overlay, point);
		}

	}

	/**
	 * One picture per page maps position 3 to page 4. Two pictures per page map position 0 to 1
	 * and position 3 to 6, the left page of that spread.
	 */
	private int getBrochurePageNumber(int position) {
		if (contentDetails == null) {
			return 0;
		}
		return !areTwoImagesPerPage ? (position + 1) : position == 0 ? 1 : position * 2;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to set wasOrientationChanged.
		outState.putSerializable("WasPreviousLandscape", isLandscape);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.v(TAG, "[lifecycyle] onDestroy() [" + position + "]");
	}

	@Override
	public void onPause() {
		super.onPause();
		LOG.v(TAG, "[lifecycyle] onPause() [" + position + "]");
	}

	@Override
	public void onResume() {
		super.onResume();
		LOG.v(TAG, "[lifecycyle] onResume() [" + position + "]" + "   fragment:" + this.toString());
		// Only the visible page binds the activity's shared close button, so neighbours resumed
		// off screen do not take it over.
		if (getUserVisibleHint()) {
			activity.ivCloseOrZoomOut.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					clickCloseOrZoom();
				}
			});
		}
		if (ivImage != null) {
			// Each resume starts unzoomed, which also runs the zoom listener's zoomed-out branch.
			ivImage.zoomTo(1, 1);
		} else {
			LOG.e(TAG, "onResume() ivImage == null");
		}
	}

	/**
	 * Kept as a field so the loader built in onCreateView can report failures here.
	 */
	private final OnBitmapRequestListener onRequestListener = new OnBitmapRequestListener() {
		@Override
		public void onError(AjaxStatus status, ErrorType errorType, AjaxCallbackLoadingBitmap ajaxBitmap) {
			// A page left while its image loaded has no activity any more and offers no retry.
			if (isAdded()) {
				ajaxCallbackRetryDialog(ajaxBitmap, activity.getString(R.string.err_networkerror),
						activity.getString(R.string.err_loadingbrochurepage_failed));
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onImageLoaded(final TwoBitmapsDrawable twoBitmapDrawable) {
		LOG.v(TAG, "onImageLoaded");
		if (isAdded()) {
			// The first image gets a new identity matrix, which attachDrawableToImageViewTouch
			// passes on as null. Later images, such as the high-quality reload, reuse the current
			// display matrix so the view keeps its pan and zoom.
			if (imageMatrix == null) {
				imageMatrix = new Matrix();
			} else {
				imageMatrix = ivImage.getDisplayMatrix();
			}
			// Falls back to a software layer for bitmaps too large for hardware drawing.
			if (!shouldAccelerateDrawable(twoBitmapDrawable)) {
				ivImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
				// The drawable is attached only when the miniature step calls onFinished.
				new BrowserMiniature(activity, appPrefs, showMiniatureAnimation, isVisibleToUser,
						new BrowserMiniature.OnMiniatureFinished() {
							@Override
							public void onFinished() {
								attachDrawableToImageViewTouch(twoBitmapDrawable, ivImage);
							}
						});
		}
	}

	private boolean shouldAccelerateDrawable(TwoBitmapsDrawable twoBitmapDrawable) {
		/*
		* Bitmaps larger than the maximum OpenGL texture size can't be drawn with hardware acceleration.
		*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int bmpWidth = twoBitmapDrawable.getWidthOfInnerBitmap();
			int bmpHeight = twoBitmapDrawable.getHeightOfInnerBitmap();
			LOG.v(TAG, "bmpWidth:" + bmpWidth + " bmpHeight:" + bmpHeight + " maxSupportedOpenGlWidth:"
					+ maxSupportedOpenGlWidth);
			// With a limit of 2048, a 4096 by 1500 bitmap returns false and a 2000 by 1500 bitmap
			// returns true.
			return !((bmpWidth > maxSupportedOpenGlWidth || bmpHeight > maxSupportedOpenGlWidth));
		}
		return true;
	}

	final void attachDrawableToImageViewTouch(Drawable bitmapDrawable, ImageViewTouch imageViewTouch) {
		// Zoom is limited between 1 and 4 times the fitted size.
		imageViewTouch.setImageDrawable(bitmapDrawable, imageMatrix.isIdentity() ? null : imageMatrix, 1.0F, 4.0F);
		// Overlays are loaded at most once per fragment, and only when FuncHelper.getMaxMemory
		// reports at least 50, so reloading the image does not add them twice.
		if (!areOverlaysLoaded && FuncHelper.getMaxMemory() >= 50) {
			brochurePageSearchOverlay.loadSearchOverlays();
			brochurePageOverlay.loadOverlays();
			areOverlaysLoaded = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LOG.v(TAG, "[lifecycyle] setUserVisibleHint(" + isVisibleToUser + ") [" + position + "] isAdded:" + isAdded());
		this.isVisibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			LOG.v(TAG, "position" + position);
			// Only the first page asks for the miniature animation.
			if (position == 0) {
				showMiniatureAnimation = true;
			}
			// This hint can arrive before attach, when activity is still null, so binding waits
			// for isAdded.
			if (isAdded()) {
				activity.ivCloseOrZoomOut.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clickCloseOrZoom();
					}
				});
			}
		}

	}

	/**
	 * Zoomed pages only zoom back to fit, and an unzoomed page records close statistics before
	 * returning home.
	 */
	final void clickCloseOrZoom() {
		LOG.v(TAG, "clickCloseOrZoom()");
		if (isImageZoomed) {
			ivImage.zoomTo(1, 1);
		} else {
			if (isAdded()) {
				BrowserStatistics.actionClose(dataProvider, contentDetails.contentId, brochurePageNumber,
						contentDetails.tan);
				HomeActivity.open(activity);
				activity.finish();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The loader is null when onCreateView skipped building views, so the menu item is then
		// only stored.
		progressBarMenuItem = menu.findItem(R.id.progressBar);
		if (brochurePageImageLoader != null) {
			brochurePageImageLoader.setProgressBarMenuItem(progressBarMenuItem);
		}
		LOG.v(TAG, "onCreateOptionsMenu()");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LOG.v(TAG, "item2:" + item.toString());
		switch (item.getItemId()) {
			// The home button acts like the close button.
			case android.R.id.home:
				clickCloseOrZoom();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
