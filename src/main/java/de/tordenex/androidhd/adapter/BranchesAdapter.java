/*
 * Lists BranchItem entries as rows of text with phone and map buttons; the first row also carries
 * a static map image of its branch. Position 0 is its own view type, so its map layout is recycled
 * only for position 0 and the other rows never get it. The map URL is built after layout, once the
 * image view has a width. Tapping the map or the map button opens the branch's coordinates at zoom
 * 16.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.RobotoTextView;

import java.util.ArrayList;

public class BranchesAdapter extends BaseAdapter {
	static final String TAG = BranchesAdapter.class.getSimpleName();
	final Activity activity;
	
	private final ArrayList<BranchItem> nearestBranches;
	private final AQuery aq;			
	private final LayoutInflater inflater;

	public BranchesAdapter(Activity activity, ArrayList<BranchItem> nearestBranches) {
		this.activity = activity;
		this.nearestBranches = nearestBranches;
		aq = new AQuery(activity);
		inflater = activity.getLayoutInflater();
	}	
	
	/**
	 * Two view types keep the map row's view apart from the plain rows when views are recycled.
	 */
	@Override
	public int getItemViewType(int position) {		
		return (position == 0) ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {		
		return 2;
	}	
	
	@Override
	public int getCount() {
		return nearestBranches.size();
	}

	@Override
	public BranchItem getItem(int position) {
		return nearestBranches.get(position);
	}

	/**
	 * Ids are plain positions, so an id does not stay with a branch if the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BranchItem item = getItem(position);
		View view;

		switch (getItemViewType(position)) {
			case 0:
				// For position 0, convertView is reassigned here. The code after the switch
				// therefore binds the text onto the map layout instead of inflating
				// item_branch_info, so that layout has to hold the same ids.
				if (convertView == null) {					
					convertView = inflater.inflate(R.layout.item_branchmaps, parent, false);
				}
				
				final AQuery aqHeaderView = aq.recycle(convertView);
				final ImageView ivMap = ViewHolder.get(convertView, R.id.ivMap);
				
				// Posted so it runs after layout, when getWidth returns the measured size instead
				// of 0.
				ivMap.post(new Runnable() {
					@Override
					public void run() {		
						// Height is half the width. Above 640 pixels both sides are halved again
						// and scale=2 requests a double-resolution image. For example, width 1080
						// gives halfWidth 540 and then size 540x270 at scale 2, while width 600
						// gives 600x300 at scale 1.
						int width = ivMap.getWidth();
						int halfWidth = width/2 ;
						int height = halfWidth;
						int sc = 1;
						
						if (width > 640) {
							sc = 2;
							width = width/sc;
							height = halfWidth/sc;
						}				
						
						String url = "http://maps.googleapis.com/maps/api/staticmap?key=YOUR_GOOGLE_MAPS_API_KEY&" 
								+"size="+ width+"x"+height+"&center="+ item.getLat() +"%2C"+ item.getLng() +"&"
								+"markers=icon%3A"+ item.getMarkerURL() +"%7C"+ item.getLat()+"%2C"+ item.getLng() +"&"
								+"sensor=false&scale="+sc+"&zoom=15";
						LOG.v(TAG, "Url:"+url);
						aqHeaderView.id(ivMap).image(url, true, true).policy(2);
						
						//When press on the image -> redirect to google maps
						ivMap.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								FuncHelper.showCoordinatesOnAMap(activity, item, 16);								
							}
						});
					}
				});
				break;
			case 1:
			default:
				break;
		}		
		
		view = convertView;
		if(view == null) {
			view = inflater.inflate(R.layout.item_branch_info, parent, false);
		}
		
		RelativeLayout layout = ViewHolder.get(view, R.id.rlroot);
		RobotoTextView infoText = ViewHolder.get(view, R.id.tvInfoText);
		RobotoTextView header = ViewHolder.get(view, R.id.tvHeader);
		
		ImageView phoneButton = ViewHolder.get(view, R.id.ivButtonPhone);
		ImageView mapButton = ViewHolder.get(view, R.id.ivButtonMaps);
		
		// Only row 0 keeps the header; other rows hide it. Row 0 has its own view type, so a
		// hidden header is never recycled into it.
		if (position != 0){
			header.setVisibility(View.GONE);			
		}
		
		String phone = "";
		String businesshours = "";
		// The phone line is added only for a non-empty number. The hours block is skipped when the
		// array is null; otherwise it adds one line per entry plus a trailing blank line.
		if (item.getPhone() != null && !TextUtils.isEmpty(item.getPhone()) ) {
			phone = "<font color=\"#696969\">Tel:</font> " + item.getPhone();
		}
		if (item.getBranchBusinessHours() != null) {
			businesshours += "<font color=\"#696969\">Öffnungszeiten:</font><br />";
			for (int i = 0, length = item.getBranchBusinessHours().length; i < length; i++) {
				businesshours+= item.getBranchBusinessHours()[i] + "<br />";
			}
			businesshours += "<br />";
		}
		
		// Assembled as HTML and parsed with Html.fromHtml, so the bold name, grey labels and line
		// breaks render inside one text view.
		String text = "<b>"+item.getBranchName()+"</b> <br />"
				+item.getStreet() +"<br />"
				+item.getZip() + " "+item.getCity() + "<br />"
				+"<br /> "
				+"<font color=\"#696969\">Entfernung:</font> " + item.getDistance() + " km <br />"
				+"<br />" + businesshours + phone;

		infoText.setText(Html.fromHtml(text));			
		phoneButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dialing is attempted only when FuncHelper reports telephony; otherwise the tap
				// does nothing. ACTION_DIAL opens the dialer with the number filled in, without
				// placing the call.
				if (FuncHelper.isTelephonyEnabled(activity)) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + item.getPhone()));		
					activity.startActivity(intent);
				}					
			}
		});
		
		mapButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FuncHelper.showCoordinatesOnAMap(activity, item, 16);		
			}
		});			
				
		view.setOnClickListener(null);
		
		return view;
	}

}
