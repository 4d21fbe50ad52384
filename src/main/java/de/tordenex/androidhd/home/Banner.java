/*
 * Shows a server-supplied info banner by inflating a view stub, filling in its title and text, and
 * wiring two clicks. The close icon hides the stub, and a tap on the banner body opens a brochure
 * browser and logs an analytics event when the link target is catalog. Display starts from the
 * constructor only when a banner object is given, so a null banner leaves the stub uninflated.
 * Hiding sets the stub to gone rather than removing the inflated view.
 */
package de.tordenex.androidhd.home;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.RegisterResult;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.FuncHelper;

import java.util.HashMap;
import java.util.Map;

public class Banner
{
    RegisterResult.Context.InfoBanner infoBanner;
    final ViewStub vsBanner;
    
    static final String TAG = Banner.class.getSimpleName();
    private ImageView ivIcon, ivClose;
    private TextView tvTitle, tvText;
    private View vBanner;
    
    public Banner(ViewStub vsBanner, RegisterResult.Context.InfoBanner infoBanner) 
    {
        this.vsBanner = vsBanner;
        this.infoBanner = infoBanner;
        
        if (infoBanner != null)
        	show();
    }
    
    /**
     * Inflates and shows the info banner, if it is not shown yet.<br>
     */
    private void show()
    {
    	// A stub can be inflated only once, so a visible stub is taken to mean the banner is
    	// already up.
    	if (vsBanner.getVisibility() == View.VISIBLE)
    		return; // prevent it to be shown two (or more) times in row
    	
        vBanner = vsBanner.inflate();
        
        tvTitle = (TextView) vBanner.findViewById(R.id.title);
        tvText = (TextView) vBanner.findViewById(R.id.text);
        ivIcon =(ImageView) vBanner.findViewById(R.id.icon);
        ivClose = (ImageView) vBanner.findViewById(R.id.close);
        
        ivClose.setOnClickListener(closeClickListener);
        // Posted so the touch area is enlarged after layout, once the icon has real bounds; the
        // four numbers are dp values passed to the helper.
        ivClose.post(FuncHelper.getTouchDelegateActionDp(ivClose, false, 20, 50, 20, 20));
        
        tvTitle.setText(infoBanner.title);
        tvText.setText(infoBanner.text);
        
        vBanner.setOnClickListener(textClickListener);
    }
    
    final void hide()
    {
        vsBanner.setVisibility(View.GONE); // hide view
    }
    
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            hide();
        }
    };
    
    
    private View.OnClickListener textClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            // Any other link target does nothing, and the banner then stays visible.
            if ("catalog".equals(infoBanner.linkTarget) == true) {
                hide();
                
                BrowserBundle browserBundle = new BrowserBundle(
                		infoBanner.data.merchantId, 
                		infoBanner.data.brochureId);
                
                BrowserActivity.open(vsBanner.getContext(), TAG, browserBundle);
                
                Map<String, String> map = new HashMap<String, String>();
                map.put("contentId", String.valueOf(infoBanner.data.brochureId));
                map.put("merchantId", String.valueOf(infoBanner.data.merchantId));
                // Logged as a timed event, with the brochure and merchant ids as its parameters.
                FlurryAgent.logEvent("banner_click", map, true);
            }
        }
    };
}
