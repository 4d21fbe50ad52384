/*
 * Dialog that shows one merchant's nearest branch and that merchant's brochures. The constructor
 * styles the window, inflates the layout and binds its views, sets the width to 300 dp and then
 * calls showInformation. showInformation asks DataProvider for one nearest branch to the given
 * location. On success it fills in the address, opening hours and phone as HTML, wires the phone
 * and route icons and hides the progress bar. Only then does it request brochures, filtered by
 * merchant id, which are shown through the nested adapter. Both callbacks write to the view
 * fields, so those must be bound before showInformation runs, as the constructor does.
 */
package de.tordenex.androidhd.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchExtendedData;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.RobotoTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapBranchInfoDialog extends Dialog {

	static final String TAG = MapBranchInfoDialog.class.getSimpleName();
	final Context context;
	final DataProvider dp;

	private final RobotoTextView rtvCaption;
	final RobotoTextView rtvText;
	private final ScrollView svScrollView;
	final ImageView ivPhone;
	final ImageView ivRoute;
	final ListView lvBrochures;
	final ProgressBar pbProgressBar;
	/**
	 * Field initializers run right after the super constructor, so the window is already available
	 * to the constructor body.
	 */
	private final Window window = getWindow();

	public MapBranchInfoDialog(Context context, BranchExtendedData info) {

		super(context);
		window.setBackgroundDrawableResource(R.drawable.bg_marker);

        // programmatic style change of the dialog title color
		TextView title = (TextView) getWindow().findViewById
                (android.R.id.title);

		title.setTextColor(Color.parseColor("#33b5e5"));

        setTitle(info.name);
     
		setCanceledOnTouchOutside(true);

		this.dp = new DataProvider(context);
		this.context = context;

		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.map_branchinfodialog);

		rtvText = (RobotoTextView) this.findViewById(R.id.rtvText);

		rtvCaption =  (RobotoTextView) this.findViewById(R.id.rtvCaption);

		ivPhone = (ImageView) this.findViewById(R.id.ivPhone);
		ivRoute = (ImageView) this.findViewById(R.id.ivRoute);

		lvBrochures = (ListView) this.findViewById(R.id.lvBrochures);

		pbProgressBar = (ProgressBar) this.findViewById(R.id.pbProgressBar);

		svScrollView = (ScrollView) this.findViewById(R.id.svScrollView);
		this.setDialogWidth(300);
		showInformation(info.merchantId, info.location);

	}

	/**
	 * Takes a width in dp, converts it to pixels and applies it while keeping the window's current
	 * height.
	 */
	final void setDialogWidth(int width) {
		WindowManager.LayoutParams params = window.getAttributes();

		width = FuncHelper.convertDpToPixel(width, this.context);

		params.width = width;
		window.setLayout(params.width, params.height);

	}

	private void showInformation(final int merchantId, LatLng location) {

		this.dp.getNearestBranchesForMerchant(
				new DataProvider.OnGetNearestBranchesInfoRequestListener() {

					@Override
					public void onResult(NearestBranchesInfo jsonData) {
						// One branch is requested (the final argument 1), and only the first
						// result is used.
						if (jsonData.data.length > 0) {

							final BranchItem info = jsonData.data[0];
							LOG.v(TAG, "AHA:" + info);

							String html = "";
							String phone = "";
							// The phone fragment stays empty when there is no number; further
							// down, that emptiness decides between the green clickable icon and
							// the grey one without a listener.
							if (!TextUtils.isEmpty(info.getPhone())) {
								phone = "<br /><br /><b>Tel:</b> "
										+ info.getPhone();
								
								
							}

							if (info.getBranchBusinessHours() != null && info.getBranchBusinessHours().length > 0) {

								html += "<br /><br /><b>Öffnungszeiten:</b><br />";

								int last = info.getBranchBusinessHours().length;
								// Entries are joined with line breaks and have no trailing one,
								// e.g. three entries give "a<br />b<br />c".
								for (int i = 0; i < last; i++) {
									html += info.getBranchBusinessHours()[i];
									if (i != last - 1)
										html += "<br />";
								}
							}
							
							// Both icons are shown whenever a branch is found, even if the phone
							// icon ends up grey.
							ivPhone.setVisibility(View.VISIBLE);
							ivRoute.setVisibility(View.VISIBLE);

							if (!TextUtils.isEmpty(phone)) {

								ivPhone.setImageResource(R.drawable.phone_green);
								ivPhone.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; it does nothing on devices without telephony.
										if (FuncHelper.isTelephonyEnabled(context)) {
											Intent callIntent = new Intent(Intent.ACTION_DIAL);
								            callIntent.setData(Uri.parse("tel:" + info.getPhone()));
								            context.startActivity(callIntent);
								        }
									}
								});

							} else {
								ivPhone.setImageResource(R.drawable.phone_grey);
							}

							rtvText.setText(Html.fromHtml("<b>Adresse:</b> <br />"
									+ info.getStreet() + "<br />" + info
									.getZip() + " " + info.getCity() + html
									+ phone));

							ivRoute.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									FuncHelper.showCoordinatesOnAMap(context,info,16);					
								}
							});

							pbProgressBar.setVisibility(View.GONE);

							
							// Brochures are requested only after a branch was found, so the list
							// stays untouched on the not-found paths.
							dp.getBrochures(
									new DataProvider.OnRequestListener() {

										@Override
										public boolean onResult(JSONObject json,
												Object data) {

											boolean hasData = false;
											ArrayList<BrochureItem> brochures = new ArrayList<BrochureItem>();

											// Returns true whenever parsing succeeds, even with
											// zero brochures; in that case the list keeps the
											// visibility set in its layout.
											if (JsonParser.parseBrochuresForGivenMerchantId(json,
													brochures, merchantId)) {

												if (brochures.size() > 0) {
													lvBrochures.setAdapter(new MapBranchInfoDialogBrochuresAdapter(context, brochures));
													lvBrochures.setVisibility(View.VISIBLE);
													
													// On a phone in portrait the list is moved from the
													// top right to below the address, centred; passing 0
													// to addRule clears a rule. Otherwise the dialog is
													// widened to 500 dp to fit the list beside the text.
													if  (!FuncHelper.isTabletDevice(context) && !FuncHelper.isLandscape(context)) {															
														RelativeLayout.LayoutParams brochuresParams = (RelativeLayout.LayoutParams) lvBrochures.getLayoutParams();
														brochuresParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
														brochuresParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
														brochuresParams.addRule(RelativeLayout.BELOW, R.id.svScrollView);
														brochuresParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
														lvBrochures.setLayoutParams(brochuresParams);
													} else 
														setDialogWidth(500);													
												}
												hasData = true;

											}

											return hasData;
										}

										@Override
										public void onError(AjaxStatus status,
												DataProvider.ErrorType type, AQCallback<JSONObject> callback) {
											lvBrochures.setVisibility(View.GONE);
											Log.w(TAG, "Error" + status.getMessage());

										}

									}, ZoneGroup.ANDROID_ALL);

						} else {
							// jsonData.data.length -> 0
							rtvText.setText("Die nächstgelegene Filiale nicht gefunden.");
							pbProgressBar.setVisibility(View.GONE);
						}

					}

					@Override
					public void onError(AjaxStatus status, DataProvider.ErrorType type) {
						// Same message and progress handling as the empty-result case above.
						rtvText.setText("Die nächstgelegene Filiale nicht gefunden.");
						pbProgressBar.setVisibility(View.GONE);
					}

				}, merchantId, location, 1);
	}

	/**
	 * Adapter over a fixed brochure list. Each row shows a thumbnail loaded by AQuery and opens
	 * the brochure in BrowserActivity when tapped.
	 */
	static class MapBranchInfoDialogBrochuresAdapter extends BaseAdapter {

		final Context context;
		private final LayoutInflater inflater;
		private final AQuery aq;
		private final ArrayList<BrochureItem> brochures;

		public MapBranchInfoDialogBrochuresAdapter(Context context, ArrayList<BrochureItem> brochures)
				 {

			super();
			this.context = context;
			this.brochures = brochures;
			this.inflater = LayoutInflater.from(context);
			this.aq = new AQuery(context);

		}

		@Override
		public int getCount() {
			return this.brochures.size();
		}

		@Override
		public Object getItem(int position) {
			return this.brochures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since the list does not change after construction.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			final BrochureItem brochure = (BrochureItem) this.getItem(position);

			// Recycled row views are reused, so the thumbnail and click listener are set again on
			// every call to match the current brochure.
			if (view == null) {
				view = this.inflater.inflate(R.layout.map_brochureitem, parent, false);
			}

			ImageView thumb = ViewHolder.get(view, R.id.ivThumb);

			// Thumbnail address is built from the brochure's merchant id and content id.
			String url = "http://static.leaflets.example/Data/" + brochure.merchantId
					+ "/" + brochure.contentId + "/06/001.jpeg";
			// The two true flags let AQuery keep the image in its memory and file caches.
			this.aq.id(thumb).image(url, true, true).policy(2);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BrowserBundle args = new BrowserBundle(brochure);					
					BrowserActivity.open(MapBranchInfoDialogBrochuresAdapter.this.context, TAG, args);
				}
			});

			return view;
		}

	}
}
