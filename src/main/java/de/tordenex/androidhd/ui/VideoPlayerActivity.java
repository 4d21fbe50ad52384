/*
 * Full-screen video player for a brochure overlay. The static open method flattens the overlay's
 * source list into URL strings, starts this activity with them plus the title and description, and
 * logs a Flurry event for the brochure. onCreate plays only the first URL in a VideoView with a
 * media controller, hides the spinner and navigation once the media is prepared, and wires the
 * close button. Playback position is saved with the instance state and sought to on restore, while
 * onPause and onResume pause, hide, resume and show the view.
 */
package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.browser.UserInterface;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData.Uri;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class VideoPlayerActivity extends SherlockBaseFragmentActivity {

    /** CLASS NAME FOR LOGGING */
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /** VIDEO PLAYER */
    private VideoView vvVideo;

    /** PROGRESS BAR */
    ProgressBar pbProgress;

    /**
     * Kept as a field because the prepared listener calls hideNavigation again once playback
     * starts.
     */
    UserInterface userInterface;

    /** CLOSE BUTTON */
    private ImageView ivClose;

    /**
     * OPEN THE ACTIVITY
     *
     * @param context current context
     * @param overlay {@link OverlayData} data
     */
    public static void open(Context context, OverlayData overlay, BrochureItem brochure) {
        // onCreate reads these extras back under the same keys; the analytics event is logged
        // right after startActivity, whether or not the video later plays.
        Intent intent = new Intent(context, VideoPlayerActivity.class);

        ArrayList<String> urls = extractUrlsFromSources(overlay);
        intent.putStringArrayListExtra("EXTRA_URLS", urls);

        intent.putExtra("EXTRA_TITLE", overlay.title);
        intent.putExtra("EXTRA_DESCRIPTION", overlay.description);

        context.startActivity(intent);

        sendFlurryShowOverlay(brochure);
    }

    /**
     * EXTRACT VIDEO URLS FROM ALL AVAILABLE SOURCES
     *
     * @param overlayData {@link OverlayData} object containing list of {@link Uri} objects
     * @return list of video uris
     */
    private static ArrayList<String> extractUrlsFromSources(OverlayData overlayData) {
        // Keeps source order, so index 0 is the URL onCreate plays; an empty sources list gives an
        // empty list, which onCreate logs and skips.
        ArrayList<String> urls = new ArrayList<String>();
        for (Uri uri : overlayData.sources){
            urls.add(uri.src);
        }
        return urls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can only be
        // requested before content is set; the overlay mode lets the transparent action bar sit
        // over the video.
        requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        
        // get views
        vvVideo = (VideoView) findViewById(R.id.vvVideo);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        ivClose = (ImageView) findViewById(R.id.ivClose);

        GlobalVars applicationContext = (GlobalVars) this.getApplicationContext();

        userInterface = new UserInterface(this);
        // The transparent bar and hidden navigation are set up before any video is loaded.
        userInterface.initializeActionBarWithDrawable(R.drawable.action_bar_bg_transparent, R.drawable.action_bar_back_icon);
        userInterface.hideNavigation();

        List<Uri> urls = new ArrayList<Uri>();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LOG.e(TAG, "extras == null");
        } else {
            ArrayList<String> stringArray = extras.getStringArrayList("EXTRA_URLS");
            String extraTitle = extras.getString("EXTRA_TITLE");
            String extraDescription = extras.getString("EXTRA_DESCRIPTION");

            // With no sources, the title, video and close listener are all left unset.
            if (stringArray.size() < 1) {
                LOG.e(TAG, "no sources");
            } else {
            	userInterface.setActionBarText(extraTitle, extraDescription);
            	// play the first source
                vvVideo.setVideoPath(stringArray.get(0));

                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(vvVideo);

                vvVideo.setMediaController(mediaController);
                vvVideo.requestFocus();
                // start() is called before preparation has finished; the prepared listener starts
                // the player again once it is ready.
                vvVideo.start();

                vvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					// Runs once the media is ready: starts playback, removes the spinner and hides
					// navigation again.
					public void onPrepared(MediaPlayer player) {
                        // set progress invisible
						  player.start();
                        pbProgress.setVisibility(View.GONE);
                        userInterface.hideNavigation();
						  
                        // Each reported size change calls start() again, so playback continues
                        // after the video dimensions change.
                        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
							public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
								player.start();
							}
						});
					}
				});

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayerActivity.this.finish();
                    }
                });
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position in milliseconds is written after super so it lands in the saved bundle,
        // then playback is paused.
        outState.putInt("PLAYBACK_POSITION", vvVideo.getCurrentPosition());
        vvVideo.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing this yields 0, which seeks to the start.
        int pos = savedInstanceState.getInt("PLAYBACK_POSITION");
        vvVideo.seekTo(pos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is paused and hidden together; onResume resumes it first and then makes it
        // visible again.
        vvVideo.pause();
        vvVideo.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        vvVideo.resume();
        vvVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home icon, closes the player.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * brochureItem must be non-null; contentId is converted to a string because the event
     * parameters form a string-to-string map.
     */
    private static void sendFlurryShowOverlay(BrochureItem brochureItem) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchantName", brochureItem.merchantName);
        params.put("contentId", String.valueOf(brochureItem.contentId));
        FlurryAgent.logEvent("brochure_start_video", params);
    }
}
