/*
 * Full-screen in-app browser for a single URL. open passes the URL as an extra, and onCreate turns
 * a relative URL into an absolute one using the application's domain. It then enables JavaScript,
 * DOM storage and zoom, and loads the page while a loader overlay tracks progress. Links stay
 * inside the same WebView, the back key walks the page history before leaving the activity, and
 * four image buttons close, go back, go forward and reload. onDestroy hides and then destroys the
 * WebView.
 */
package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.PressedEffectStateListDrawable;

@SuppressLint("SetJavaScriptEnabled")
public class WebPopupActivity extends SherlockBaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = WebPopupActivity.class.getSimpleName();
	private WebView webView;
	/**
	 * Loading overlay; its background alpha follows page progress, and it is removed once progress
	 * reaches 100.
	 */
	RelativeLayout rlLoader;

    private LinearLayout llControlPanel;
	private ImageView ivClose;
	private ImageView ivGoBack;
	private ImageView ivGoForward;
	private ImageView ivReload;

	/**
	 * OPEN THE ACTIVITY
	 * @param context	current context
	 * @param url		url to open
	 */
	public static void open(Context context, String url) {
		Intent intent = new Intent(context, WebPopupActivity.class);
		// Relative paths are allowed here, because onCreate prefixes them with the app domain.
		intent.putExtra("EXTRA_URL", url);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_webpopup);

        GlobalVars applicationContext = (GlobalVars) this.getApplicationContext();
		
		// get web view
		webView = (WebView) findViewById(R.id.wvWebView);
		rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);

		llControlPanel = (LinearLayout) findViewById(R.id.llControlPanel);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivGoBack = (ImageView) findViewById(R.id.ivGoBack);
		ivGoForward = (ImageView) findViewById(R.id.ivGoForward);
		ivReload = (ImageView) findViewById(R.id.ivReload);

		// configure web view
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// get url from intent
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded, yet the buttons are still wired below.
		if (extras != null) {
			String url = extras.getString("EXTRA_URL");

			// make url absolute
			if (url != null && !url.contains("http://") && !url.contains("https://")) {
				url = "http://" + applicationContext.getDomain() + url;
			}

            webView.setWebChromeClient(new WebChromeClient() {
                // The raw progress value is used as the alpha, so at 50 the background is 50 out
                // of 255 opaque; at 100 or more the overlay is removed.
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // fade the loader with the progress and hide it once loading is complete
                    rlLoader.getBackground().setAlpha(progress);
                    if (progress >= 100) {
                        rlLoader.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, progress);
                }
            });

            // Loading the URL in this view and returning true keeps every link navigation inside
            // the popup instead of handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.getSettings().setJavaScriptEnabled(true);
                    view.loadUrl(url);
                    return true;
                }
            });

            // show message in LOGCAT
			LOG.v(TAG, "Open url:" + url);
			
			// open url page in web view
			webView.loadUrl(url);
		}

		// Listeners and pressed-state drawables are set up whether or not a URL was loaded.
		this.attachClickListenerToButtons();
		this.addClickEffectToButtons();
	}

    private void addClickEffectToButtons() {
        // Each icon is wrapped in a pressed-effect drawable, and all four use the same colour
        // value.
        Drawable ic_action_close = getResources().getDrawable(R.drawable.ic_action_close);
        Drawable icAction_back = getResources().getDrawable(R.drawable.ic_action_back);
        Drawable ic_action_forward = getResources().getDrawable(R.drawable.ic_action_forward);
        Drawable ic_action_refresh = getResources().getDrawable(R.drawable.ic_action_refresh);

        ivClose.setImageDrawable(new PressedEffectStateListDrawable(ic_action_close, 0xaa33b5e5));
        ivGoBack.setImageDrawable(new PressedEffectStateListDrawable(icAction_back, 0xaa33b5e5));
        ivGoForward.setImageDrawable(new PressedEffectStateListDrawable(ic_action_forward, 0xaa33b5e5));
        ivReload.setImageDrawable(new PressedEffectStateListDrawable(ic_action_refresh, 0xaa33b5e5));
    }

    private void attachClickListenerToButtons() {
        // attach click listener
        ivClose.setOnClickListener(this);
        ivGoBack.setOnClickListener(this);
        ivGoForward.setOnClickListener(this);
        ivReload.setOnClickListener(this);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden and destroyed after super.onDestroy, which releases its resources
		// once the activity is torn down.
		webView.setVisibility(View.GONE);
		webView.destroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Only the back key is handled: it steps back in page history when the page is shown and
        // has history; otherwise the key goes to super, which closes the activity.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                if (null != webView) {
                    if (webView.isShown() && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    }
                }

            }
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id not listed is ignored, and going back or forward with no
        // history does nothing.
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivGoBack:
                webView.goBack();
                break;
            case R.id.ivGoForward:
                webView.goForward();
                break;
            case R.id.ivReload:
                webView.reload();
                break;
        }
    }
}
