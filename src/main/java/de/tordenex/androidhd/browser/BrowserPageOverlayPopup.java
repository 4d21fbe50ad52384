package de.tordenex.androidhd.browser;

import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnGetNearestBranchesInfoRequestListener;
import de.tordenex.androidhd.sync.DataProvider.OnGetShortenedURLRequestListener;
import de.tordenex.androidhd.ui.WebPopupActivity;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for displaying popup for Overlay listener (in Browser page)
 * 
 */
public class BrowserPageOverlayPopup {
	/**
	 * Tag passed to LOG for this class's verbose output.
	 */
	private static final String TAG = BrowserPageOverlayPopup.class
			.getSimpleName();

	// parent layout of this popup
	private final RelativeLayout rlOverlaysContainer;

	// activity
	final SherlockFragmentActivity activity;

	// fast Android helper class implements the most common tasks to be
	// performed in Activities
	private final AQuery aq;

	// for communication with data sources
	private final DataProvider dataProvider;

	// number formatter for currency
	private final NumberFormat numberFormatter;

	// contains information ralated for overlay object
	private final ContentDetails contentDetails;

	// indicates whether user click make position of popup occur to left side of
	// screen
	private boolean isClickedOnLeftSideOfScreen;

	// indicates whether user click make position of popup occur high
	private boolean isClickedOnUpperSideOfScreen;

	// indicates whether user click make position of popup occur to middle (10%
	// deviation from middle horizontal line) side of screen
	private boolean isClickedOnMiddleSideOfScreen;

	/**
	 * Layout params of vPopup, first set in showPopup and then changed in place by
	 * fixPopupOrientation and showDetails. It stays null until showPopup has run with non-null
	 * data, so the buttons only work after that.
	 */
	private RelativeLayout.LayoutParams params;

	// provides information for this popup
	ContentDetails.Overlay popupsOverlay;

	// we have some layouts of view for responsive design
	// if screen is very wide, then we will show all four columns
	// if screen is large but not enough that we can display all four columns of
	// information, then we display popup like narrow (only two columns)
	boolean isEnoughSpaceToExpandPopup; // if true - we can show 4 columns

	// shift of popup left side from connection point
	int positionShiftLeftX;
	// shift of popup right side from connection point
	int positionShiftRightX;
	// shift of popup value from connection point (if pop up display above point
	// of clicking)
	int positionShiftUpperY;
	// shift of popup value from connection point (if pop up display below point
	// of clicking)
	int positionShiftLowerY;
	// shift of popup value from connection point (if pop up display same level
	// as Y of clicking)
	int positionShiftMiddleY;

	// need to know are much we need to shift popup after displaying full
	// (expanded version)
	private int popupShiftAfterExpanding;

	// layout is the basis for all user interface and contains all views and
	// widgets
	final RelativeLayout vPopup;

	// main column of popup (layout)
	private final FrameLayout flColumn0;
	// column 1 (layout): contains control buttons
	private final LinearLayout llColumn1;
	// column 2 (layout): contains image and price label
	private final LinearLayout llColumn2;
	// column 3 (layout): contains text description
	private final LinearLayout llColumn3;
	// column 4 (layout)
	private final FrameLayout flColumn4;
	// hidden layout for information about nearest branch
	final RelativeLayout rlColumn2b;

	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to the up-left corner
	private final ImageView ivArrowUpperLeft;
	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to left side of popup (middle)
	private final ImageView ivArrowMiddleLeft;
	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to the lower-left corner
	private final ImageView ivArrowLowerLeft;
	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to the upper-right corner
	private final ImageView ivArrowUpperRight;
	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to the right side of popup (middle)
	private final ImageView ivArrowMiddleRight;
	// arrow which guidance to object for links with this Overlay popup
	// display always guidance to the lower-right corner
	private final ImageView ivArrowLowerRight;

	// for display image of this product
	private final ImageView ivImage;

	// button for go to link which is webshop product of this product
	private final Button bAction;
	// button for display column3
	private final Button bMoreInfo;
	// button for display nearest branch information
	private final Button bAddress;
	// button for sharing this product
	private final Button bShareOnSocialMedia;
	// button for close this popup
	private final Button bClose;

	// text box for product title
	private final TextView tvLabel;
	// text box for product price
	private final TextView tvPrice;

	// additionaly layout (for display in another width screens)

	// text box for product title
	private final TextView tvLabelRight;
	// text box for product description
	private final TextView tvTextRight;

	// caption for information about nearest branch
	final TextView tvInfoCaption;
	// left column (address info)
	final TextView tvInfoLeft;
	// right column (business hours info)
	final TextView tvInfoRight;
	// message for user that data is not found or currently loading
	final TextView tvLoadingNearestBranches;

	// for display full description of selected product
	private final TextView tvDetailText;

	/**
	 * 
	 * @param activity
	 * @param aq
	 * @param prefs
	 * @param contentDetails
	 *            special class of information; contains data for content which
	 *            contains this Overlay listener
	 * @param rlOverlaysContainer
	 */
	public BrowserPageOverlayPopup(SherlockFragmentActivity activity,
			AQuery aq, AppPreferences prefs, ContentDetails contentDetails,
			RelativeLayout rlOverlaysContainer) {

		// for numbers format
		numberFormatter = new DecimalFormat("##0.00");

		this.activity = activity;
		this.aq = aq;
		this.contentDetails = contentDetails;
		this.rlOverlaysContainer = rlOverlaysContainer;

		// get access to Data Sources for this Activity
		this.dataProvider = new DataProvider(activity);

		// find reference of popup layout
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the XML root's layout attributes are not applied. The view
		// gets default RelativeLayout.LayoutParams when it is added to rlOverlaysContainer, which
		// is why the cast in showPopup holds.
		vPopup = (RelativeLayout) inflater.inflate(
				R.layout.overlay_popup_layout, null);

		// initialize variables of popup layout
		flColumn0 = (FrameLayout) vPopup.findViewById(R.id.flCarouselColumn0);
		llColumn1 = (LinearLayout) vPopup
				.findViewById(R.id.llCarouselControlButtons);
		llColumn2 = (LinearLayout) vPopup.findViewById(R.id.llCarouselColumn2);
		llColumn3 = (LinearLayout) vPopup
				.findViewById(R.id.llCarouselTextDetailsContainer);

		flColumn4 = (FrameLayout) vPopup.findViewById(R.id.flCarouselColumn4);
		rlColumn2b = (RelativeLayout) vPopup
				.findViewById(R.id.rlNearestBranchesInfo);

		ivArrowUpperLeft = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowUpperLeft);
		ivArrowMiddleLeft = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowMiddleLeft);
		ivArrowLowerLeft = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowLowerLeft);

		ivArrowUpperRight = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowUpperRight);
		ivArrowMiddleRight = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowMiddleRight);
		ivArrowLowerRight = (ImageView) vPopup
				.findViewById(R.id.ivCarouselArrowLowerRight);

		ivImage = (ImageView) vPopup.findViewById(R.id.ivCarouselImage);
		bAction = (Button) vPopup.findViewById(R.id.bCarouselAction);
		bMoreInfo = (Button) vPopup.findViewById(R.id.bCarouselMoreInfo);
		bAddress = (Button) vPopup.findViewById(R.id.bCarouselAddress);
		bShareOnSocialMedia = (Button) vPopup.findViewById(R.id.bCarouselShare);
		bClose = (Button) vPopup.findViewById(R.id.bCarouselBack);
		tvLabel = (TextView) vPopup.findViewById(R.id.tvCarouselLabel);
		tvPrice = (TextView) vPopup.findViewById(R.id.tvCarouselPrice);
		tvLabelRight = (TextView) vPopup
				.findViewById(R.id.tvCarouselTextDetailsLabel);
		tvTextRight = (TextView) vPopup
				.findViewById(R.id.tvCarouselTextDetailsDescription);

		tvInfoCaption = (TextView) vPopup.findViewById(R.id.tvCaptionAddress);
		tvInfoLeft = (TextView) vPopup.findViewById(R.id.tvLeftAddress);
		tvInfoRight = (TextView) vPopup.findViewById(R.id.tvRightAddress);
		tvLoadingNearestBranches = (TextView) vPopup
				.findViewById(R.id.tvNearestBranchesLoadingInfo);
		tvDetailText = (TextView) vPopup
				.findViewById(R.id.tvCarouselImageDetails);

		// due to execution will display this popup on current activity layout
		// we hide it
		vPopup.setVisibility(View.INVISIBLE);

		// instead of display shop address we will show column 2
		llColumn3.setVisibility(View.GONE);
		rlColumn2b.setVisibility(View.GONE);

		// add popup layout to main screen layout
		rlOverlaysContainer.addView(vPopup);

		// initialize size relative variables
		vPopup.post(new Runnable() {
			@Override
			public void run() {
				// The popup was added INVISIBLE, so it has been laid out and getWidth() is real
				// here. It is then hidden until showPopup places it.
				vPopup.setVisibility(View.GONE);

				positionShiftLeftX = FuncHelper.convertDpToPixel(50, activity);
				// Negative shift so the popup's right edge ends 20dp right of the click. For
				// example, a 600px wide popup at density 2 gives -(600 - 40) = -560, so the left
				// edge is x - 560 and the right edge is x + 40.
				positionShiftRightX = -(vPopup.getWidth() - FuncHelper
						.convertDpToPixel(20, activity));
				positionShiftUpperY = -FuncHelper.convertDpToPixel(20, activity);
				positionShiftLowerY = -FuncHelper
						.convertDpToPixel(120, activity);
				positionShiftMiddleY = -FuncHelper
						.convertDpToPixel(68, activity);

				// Four columns only if the container is wider than 578dp, which is 1156px at
				// density 2. This is measured once, so later size changes are not picked up.
				isEnoughSpaceToExpandPopup = rlOverlaysContainer.getWidth() > FuncHelper
						.convertDpToPixel(578, activity);

				if (!isEnoughSpaceToExpandPopup) {
					// set width for nearest branch info column to 200dp
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlColumn2b
							.getLayoutParams();
					// In the narrow layout the branch column is fixed to 200dp.
					params.width = FuncHelper.convertDpToPixel(200, activity);
					rlColumn2b.setLayoutParams(params);
				}
			}
		});

		// set listeners
		bAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFlurryAction("gotoShop");
				// opens the link of the overlay's data in a web popup, as sharing does
				WebPopupActivity.open(activity, popupsOverlay.data.url);
			}
		});
		bMoreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetails();
				sendFlurryAction("moreInfo");
			}

		});
		bShareOnSocialMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareOnFacebook();
				sendFlurryAction("share");
			}

		});
		bAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInformation();
				sendFlurryAction("branchInfo");
			}
		});
		bClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
	}

	/**
	 * opens the popup with the corresponding main basic price (column2) info
	 * 
	 * @param popupsOverlay
	 *            : contain information for this popup
	 * @param clickedPoint
	 *            : coordinates (X,Y) where show this popup relative to the
	 *            overlays container
	 **/
	public void showPopup(ContentDetails.Overlay popupsOverlay,
			Point clickedPoint) {
		// An overlay without data is ignored completely. The popup and popupsOverlay keep their
		// previous state.
		if (popupsOverlay.data != null) {
			// current object of displaying overlay
			this.popupsOverlay = popupsOverlay;

			// fill views with information of popup
			tvLabel.setText(this.popupsOverlay.data.title);

			// we display temp image while wait download complete
			aq.id(ivImage).image(R.drawable.popup_image_not_available);
			// The placeholder image is set first so the old product's image never shows while the
			// new one downloads.
			aq.id(ivImage).image(this.popupsOverlay.data.imageURL, true, true)
					.policy(2);

			// "##0.00" always gives two decimals and no grouping, e.g. 1234.5 becomes "€ 1234.50".
			// The decimal separator follows the default locale, so a German locale shows
			// "1234,50".
			tvPrice.setText("\u20ac"
					+ " "
					+ numberFormatter
							.format(this.popupsOverlay.data.price));
			tvLabelRight.setText(this.popupsOverlay.data.title);

			// A null or empty description shows the fixed German fallback text in both places.
			if (TextUtils.isEmpty(this.popupsOverlay.data.description)) {
				tvTextRight.setText("Keine Produktinformationen vorhanden.");
				tvDetailText.setText("Keine Produktinformationen vorhanden.");
			} else {
				tvTextRight.setText(this.popupsOverlay.data.description);
				tvDetailText.setText(this.popupsOverlay.data.description);
			}

			// This instance is reused for every overlay, so the detail and branch columns and the
			// branch texts are reset to their initial state here.
			llColumn3.setVisibility(View.GONE);
			rlColumn2b.setVisibility(View.GONE);
			tvLoadingNearestBranches
					.setText("Die n\u00e4chstgelegene Filiale wird geladen.");
			tvInfoCaption.setVisibility(View.GONE);
			tvInfoLeft.setVisibility(View.GONE);
			tvInfoRight.setVisibility(View.GONE);

			// hide all arrows by default
			hideArrows();

			// we calculate middle of screen for detect on which part this button
			// is pressing
			// and correspondingly display popup panel when we only need to know
			// returning true (when on left side) or false (when on right side)
			isClickedOnLeftSideOfScreen = (rlOverlaysContainer.getWidth() / 2)
					- clickedPoint.x > 0;

			// we calculate middle of screen for detect on which part this
			// button is pressing
			// and correspondingly display popup panel when we only need to know
			// returning true (when on upper side) or false (when on lower side)
			isClickedOnUpperSideOfScreen = (rlOverlaysContainer.getHeight() / 2)
					- clickedPoint.y > 0;

			// we determine whether person pressed on the middle height of the
			// screen (10% deviance)
			isClickedOnMiddleSideOfScreen = Math
					.abs((rlOverlaysContainer.getHeight() / 2)
							- (clickedPoint.y + FuncHelper.convertDpToPixel(20,
									activity)))
					/ (float) rlOverlaysContainer.getHeight() * 100 < 10.0F ? true
					: false;

			LOG.v(TAG,
					"%"
							+ (Math.abs((rlOverlaysContainer.getHeight() / 2)
									- clickedPoint.y) / (float) rlOverlaysContainer
									.getHeight()) * 100);

			// Middle wins over upper or lower, so exactly one of the six arrows is visible.
			if (isClickedOnLeftSideOfScreen) {
				if (isClickedOnUpperSideOfScreen && !isClickedOnMiddleSideOfScreen) {
					ivArrowUpperLeft.setVisibility(View.VISIBLE);
				} else if (!isClickedOnUpperSideOfScreen && !isClickedOnMiddleSideOfScreen) {
					ivArrowLowerLeft.setVisibility(View.VISIBLE);
				} else {
					ivArrowMiddleLeft.setVisibility(View.VISIBLE);
				}
			} else {
				if (isClickedOnUpperSideOfScreen && !isClickedOnMiddleSideOfScreen) {
					ivArrowUpperRight.setVisibility(View.VISIBLE);
				} else if (!isClickedOnUpperSideOfScreen && !isClickedOnMiddleSideOfScreen) {
					ivArrowLowerRight.setVisibility(View.VISIBLE);
				} else {
					ivArrowMiddleRight.setVisibility(View.VISIBLE);
				}
			}

			// position popup
			int leftMargin = isClickedOnLeftSideOfScreen ? clickedPoint.x
					+ positionShiftLeftX : clickedPoint.x + positionShiftRightX;
			// Same precedence as the arrows: middle first, then upper, then lower.
			int topMargin = isClickedOnMiddleSideOfScreen ? clickedPoint.y
					+ positionShiftMiddleY : isClickedOnUpperSideOfScreen ? clickedPoint.y
					+ positionShiftUpperY : clickedPoint.y
					+ positionShiftLowerY;

			params = (RelativeLayout.LayoutParams) vPopup.getLayoutParams();
			params.setMargins(leftMargin, topMargin, 0, 0);

			vPopup.setLayoutParams(params);

			// try to fix popup orientation while staying within screen
			fixPopupOrientation();

			// Expands to 278dp, the same width fixPopupOrientation checks against.
			FuncHelper.expandView(vPopup,
					FuncHelper.convertDpToPixel(278, activity), true);
			// check columns 3 and 2 visibilities
			popupShiftAfterExpanding = llColumn3.getWidth() != 0 ? llColumn3
					.getWidth() : llColumn2.getWidth();

			// Resets the narrow-layout description and image that showDetails may have switched for
			// a previous overlay.
			tvDetailText.setVisibility(View.GONE);
			ivImage.setVisibility(View.VISIBLE);

			// we send Flurry event
			sendFlurryShowOverlay();
		}
	}

	/**
	 * displaying popup panel of details (column3) (big) of Overlay listener
	 */
	final void showDetails() {
		// hide column2b if it is already visible (that is, popup of address)
		rlColumn2b.setVisibility(View.GONE);

		// Only the wide layout expands column 3. The visibility check below makes repeated presses
		// do nothing.
		if (isEnoughSpaceToExpandPopup) {
			// for detection that we already do pressing on this button
			if (llColumn3.getVisibility() != View.VISIBLE) {
				// popup occurs to leftside or rightside from connecting line
				if (!isClickedOnLeftSideOfScreen) {
					// clicked on rightside of screen
					params.setMargins(params.leftMargin
							- popupShiftAfterExpanding, params.topMargin, 0, 0);
					vPopup.setLayoutParams(params);
				}

				// busy space when widening
				int sumNeedleSpaceToRight = FuncHelper.convertDpToPixel(478,
						activity);

				// correcting if when widening displays popup behind the boards
				// on right side
				if (((params.leftMargin + sumNeedleSpaceToRight) >= rlOverlaysContainer
						.getWidth()) || params.leftMargin < 0) {
					hideArrows();
					params.setMargins((rlOverlaysContainer.getWidth() - sumNeedleSpaceToRight) / 2,
							params.topMargin, 0, 0);
					vPopup.setLayoutParams(params);
				}

				// we display popup
				FuncHelper.expandView(llColumn3,
						FuncHelper.convertDpToPixel(200, activity), false);
			}
		} else {
			// we reach here only in case when screen not enough wide for
			// display all information. In this case we display information like
			// col1+col2 plus display description
			tvDetailText.setVisibility(View.VISIBLE);
			ivImage.setVisibility(View.GONE);
		}
	}

	/**
	 * shares a shortened link of the Overlay
	 */
	final void shareOnFacebook() {
		boolean isContentAvailable = popupsOverlay.data != null
				& popupsOverlay.data.url != null;
		// Sharing needs a data URL. Errors from the shortener are ignored, so nothing happens on
		// failure.
		if (isContentAvailable) {
			dataProvider.getShortenedURL(
					new OnGetShortenedURLRequestListener() {
						@Override
						public void onError(ErrorType errorType) {
						}

						@Override
						public void onResult(String resultUrl) {
							FuncHelper
									.shareText(
											activity,
											"Bei TordeNex gefunden.",
											"Das habe ich bei TordeNex gefunden: "
													+ resultUrl);
						}
					}, popupsOverlay.data.url);
		}
	}

	/**
	 * we show popup panel(column2b) with the nearest branch, that is, its
	 * address, distance, phone and business hours
	 */
	final void showInformation() {
		// for detection that we already do pressing on this button
		if (rlColumn2b.getVisibility() != View.VISIBLE) {
			// display closer branche information
			showDetails();

			dataProvider
					.getNearestBranchesForBrochure(
							new OnGetNearestBranchesInfoRequestListener() {
								@Override
								public void onError(AjaxStatus status,
										ErrorType errorType) {
									tvLoadingNearestBranches
											.setText("Die n\u00e4chstgelegene Filiale nicht gefunden.");
								}

								@Override
								public void onResult(NearestBranchesInfo result) {
									// Only the first returned branch is shown. An empty result
									// keeps the column open with the "not found" message.
									if (result.data.length > 0) {
										BranchItem branchItem = result.data[0];

										String phoneHtml = "";
										if (!TextUtils.isEmpty(branchItem
												.getPhone())) {
											phoneHtml = "<b>Tel:</b> "
													+ branchItem.getPhone();
										}

										String openingTimesHtml = "";
										// Without business hours the right column is set to empty
										// text.
										if (branchItem.getBranchBusinessHours() != null &&
												branchItem.getBranchBusinessHours().length > 0) {

											openingTimesHtml += "<b>Öffnungszeiten:</b><br />";

											for (int i = 0, j = branchItem
													.getBranchBusinessHours().length; i < j; i++) {
												openingTimesHtml += branchItem.getBranchBusinessHours()[i] + "<br />";
											}
											openingTimesHtml += "<br />";
										}

										String address = "<b>Adresse:</b> " +
												"<br />" +
												branchItem.getStreet() +
												"<br />" +
												branchItem.getZip() + " " +
												branchItem.getCity() +
												"<br /><br />" +
												" <b>Entfernung:</b> " +
												branchItem.getDistance() +
												" km <br /><br /> " +
												phoneHtml;

										tvInfoLeft.setText(Html
												.fromHtml(address));
										tvInfoRight.setText(Html
												.fromHtml(openingTimesHtml));

										tvLoadingNearestBranches
												.setVisibility(View.GONE);
										tvInfoCaption
												.setVisibility(LinearLayout.VISIBLE);
										tvInfoLeft
												.setVisibility(LinearLayout.VISIBLE);
										tvInfoRight
												.setVisibility(LinearLayout.VISIBLE);
									} else {
										tvLoadingNearestBranches
												.setText("Die n\u00e4chstgelegene Filiale nicht gefunden.");
									}
								}
							}, contentDetails.contentId, 1);

			// we display popup
			rlColumn2b.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * user try to "correcting if when widening displays popup behind the boards
	 * on up or down side
	 */
	private void fixPopupOrientation() {
		// when column1+column2+column3 will display popup behind the boards
		// Screen
		int sumNeedleSpaceToUp = FuncHelper.convertDpToPixel(220, activity);
		// The popup needs 220dp of height. If it would cross the bottom or start above zero, it is
		// centred vertically. For example, a 900px container at density 2 gives (900 - 440) / 2 =
		// 230.
		if ((params.topMargin + sumNeedleSpaceToUp >= rlOverlaysContainer.getHeight())
				|| params.topMargin < 0) {
			hideArrows();
			params.setMargins(params.leftMargin,
					(rlOverlaysContainer.getHeight() - sumNeedleSpaceToUp) / 2, 0,
					0);
			vPopup.setLayoutParams(params);
		}

		// when column1+column2 will display popup behind the boards Right Side
		int sumNeedleSpaceToLeft = FuncHelper.convertDpToPixel(278, activity);
		// Same rule horizontally for the 278dp collapsed width. This runs after the vertical step,
		// so it reads the already updated topMargin.
		if ((params.leftMargin + sumNeedleSpaceToLeft) >= rlOverlaysContainer
				.getWidth() || params.leftMargin < 0) {
			hideArrows();
			params.setMargins((rlOverlaysContainer.getWidth() - sumNeedleSpaceToLeft) / 2,
					params.topMargin, 0, 0);
			vPopup.setLayoutParams(params);
		}
	}

	/**
	 * Called before positioning and whenever the popup is recentred away from the click point.
	 */
	private void hideArrows() {
		ivArrowUpperLeft.setVisibility(View.GONE);
		ivArrowLowerLeft.setVisibility(View.GONE);
		ivArrowUpperRight.setVisibility(View.GONE);
		ivArrowLowerRight.setVisibility(View.GONE);
		ivArrowMiddleLeft.setVisibility(View.GONE);
		ivArrowMiddleRight.setVisibility(View.GONE);
	}

	/**
	 * Hides the popup
	 */
	final void closePopup() {
		// Only hides the popup. Content and params stay until the next showPopup overwrites them.
		vPopup.setVisibility(View.GONE);
	}

	/**
	 * sends Flurry event for an action taken in the popup
	 */
	final void sendFlurryAction(String actionName) {
		// This local map shadows the layout params field inside this method.
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchantName", contentDetails.merchantName);
		params.put("contentId", String.valueOf(contentDetails.contentId));
		params.put("type", actionName);
		FlurryAgent.logEvent("overlay_action", params);
	}

	/**
	 * sends Flurry event when the popup is shown
	 */
	private void sendFlurryShowOverlay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchantName", contentDetails.merchantName);
		params.put("contentId", String.valueOf(contentDetails.contentId));
		FlurryAgent.logEvent("brochure_open_overlay", params);
	}
}
