/*
 * Places clickable hotspot images over one displayed brochure page or over two side-by-side pages,
 * and reports taps on them. loadOverlays makes an invisible ImageView for each POINT or AREA
 * overlay of the shown pages, adds it to the RelativeLayout container and records it in
 * overlayImages. addOverlay then positions each view from its normalized page coordinates once
 * layout sizes exist, and makes it visible. onClick maps a tapped view back to its page and
 * overlay index through overlayImages, so loadOverlays must run first.
 */
package de.tordenex.androidhd.browser;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.ContentDetails.Overlay;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData.DataType;
import de.tordenex.androidhd.model.ContentDetails.Type;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;

/**
 * Created once per displayed page or spread; this object is the click listener for each hotspot
 * view it creates.
 */
public class BrowserPageOverlay implements View.OnClickListener {

    static final String TAG = BrowserPageOverlay.class.getSimpleName();

    private final SherlockFragmentActivity activity;
    final boolean isSinglePage;
    final ContentDetails contentDetails;

    final RelativeLayout rlOverlaysContainer;
    private final OnOverlayClickedListener onOverlayClickedListener;
    /**
     * One-based page number of the first displayed page; loadOverlays subtracts 1 to index
     * contentDetails.pages.
     */
    private final int brochurePageNumber;

    // overlay views per displayed page (one page, or left and right page)
    OverlayContainer[][] overlayImages;

    /**
     * Cursor into contentDetails.pages while loading; it advances once per displayed page slot.
     */
    private int page;

    public BrowserPageOverlay(
            SherlockFragmentActivity activity,
            boolean isSinglePage,
            ContentDetails contentDetails,
            RelativeLayout rlOverlaysContainer,
            BrowserPageOverlay.OnOverlayClickedListener onOverlayClickedListener,
            int brochurePageNumber
    ) {
        this.activity = activity;
        this.isSinglePage = isSinglePage;
        this.contentDetails = contentDetails;
        this.rlOverlaysContainer = rlOverlaysContainer;

        this.onOverlayClickedListener = onOverlayClickedListener;
        this.brochurePageNumber = brochurePageNumber;
    }

    /**
     * Returns false only when there is no content or no pages; otherwise true, even when the catch
     * block removed the container.
     */
    public boolean loadOverlays() {

        if (contentDetails == null ||
                contentDetails.pages == null ||
                contentDetails.pages.length == 0) {
            return false;
        }


        // brochurePageNumber must point inside pages, and for a spread so must the next page; for
        // example 3 in a spread loads indices 2 and 3.
        page = brochurePageNumber - 1;
        int pagesCount = isSinglePage ? 1 : 2;
        overlayImages = new OverlayContainer[pagesCount][];

        for (int i = 0; i < pagesCount; i++) {

            // A null page gets an empty array, so the loops in onClick still find a row for that
            // slot.
            if (contentDetails.pages[page] != null) {

                ArrayList<Overlay> overlays = contentDetails.pages[page].overlays;

                // One slot per overlay; slots for overlay types other than POINT and AREA are left
                // null.
                overlayImages[i] = new OverlayContainer[overlays.size()];

                try {

                    for (int j = 0; j < overlays.size(); j++) {
                        Overlay o = overlays.get(j);
                        if (Type.POINT == o.type) {

                            ImageView ivImage = new ImageView(activity);
                            // Video overlays get the active hotspot drawable and all other data
                            // types get the inactive one.
                            if (o.data.type == DataType.VIDEO) {
                                ivImage.setImageResource(R.drawable.viewer_hotspot_active);
                            } else {
                                ivImage.setImageResource(R.drawable.viewer_hotspot_inactive);
                            }
                            ivImage.setAdjustViewBounds(true);
                            ivImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            // Stays hidden until addOverlay sets its real size and margins, so it
                            // never shows at the container's top-left with wrap_content size.
                            ivImage.setVisibility(View.INVISIBLE);

                            // TAKE CARE! rlOverlaysContainer must be a RelativeLayout to ensure margins work for dynamically placing images
                            rlOverlaysContainer.addView(ivImage, j);

                            ivImage.setOnClickListener(this);

                            // Stores the page index and overlay index with the view so onClick can
                            // find the Overlay again.
                            overlayImages[i][j] = new OverlayContainer(BrowserPageOverlay.this, ivImage, page, j);
                            addOverlay(i, j, Type.POINT);
                        } else if (Type.AREA == o.type) {

                            ImageView ivImage = new ImageView(activity);
                            ivImage.setBackgroundResource(R.drawable.hotspot_bounding_box);
                            ivImage.setAdjustViewBounds(true);
                            ivImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            ivImage.setVisibility(View.INVISIBLE);
                            // TAKE CARE! rlOverlaysContainer must be a RelativeLayout to ensure margins work for dynamically placing images
                            rlOverlaysContainer.addView(ivImage, j);

                            ivImage.setOnClickListener(this);

                            overlayImages[i][j] = new OverlayContainer(BrowserPageOverlay.this, ivImage, page, j);
                            addOverlay(i, j, Type.AREA);
                        }
                    }

                } catch (Exception err) {
                    // On any failure the whole overlay container is detached from its parent,
                    // which must be a FrameLayout for this cast to work.
                    LOG.e(TAG, "loadOverlays() error:" + err.getMessage(), err);
                    ((FrameLayout) rlOverlaysContainer.getParent()).removeView(rlOverlaysContainer);
                }
            } else {
                overlayImages[i] = new OverlayContainer[0];
            }

            // Moves to the next page for the second slot of a spread.
            page++;
        }

        return true;
    }

    private void addOverlay(final int idx, final int j, final Type type) {

        // Two nested posts: the first waits until the container has been laid out, the second
        // until the image itself has a measured size, so getWidth and getHeight below are not
        // zero.
        rlOverlaysContainer.post(new Runnable() {
            @Override
            public void run() {
                overlayImages[idx][j].image.post(new Runnable() {

                    @Override
                    public void run() {
                        ImageView image = overlayImages[idx][j].image;
                        int page = overlayImages[idx][j].pageNumber;

                        int fgHeight = rlOverlaysContainer.getHeight();
                        int fgWidth = rlOverlaysContainer.getWidth();
                        double containerRatio = (double)fgWidth / (double)fgHeight;
                        // imageRatio is width over height of one page; a spread of two pages is
                        // twice as wide.
                        double ratio = contentDetails.imageRatio;
                        if (!isSinglePage) {
                            ratio = 2.0*contentDetails.imageRatio;
                        }


                        // Fits the page image inside the container. Example: container 1000x800
                        // (ratio 1.25), single ratio 0.75 gives 600x800; spread ratio 1.5 exceeds
                        // 1.25, so the width-limited result is 1000x667.
                        int imgWidth = (int) Math.round(fgHeight * ratio);
                        int imgHeight = fgHeight;
                        if (ratio > containerRatio) {
                            LOG.v(TAG, "ratio < 1");
                            imgWidth = fgWidth;
                            imgHeight = (int) Math.round((double) fgWidth / ratio);
                        }

                        if (Type.POINT == type) {

                            // The hotspot is made square, using the larger side of the
                            // drawable-sized view.
                            int i_pointer_hw = Math.max(image.getHeight(), image.getWidth());
                            // Top-left of the centered page image; with 1000 wide and imgWidth
                            // 600, x0 is 200.
                            int i_x0 = (int)(fgWidth/2 - imgWidth/2);
                            int i_y0 = (int)(fgHeight/2 - imgHeight/2);

                            // In a spread, pages with an even index are drawn in the right half,
                            // so their origin moves by half the image width.
                            if (!isSinglePage && (page % 2) == 0) {
                                i_x0 += imgWidth/2;
                            }

                            // Point coordinates are fractions of one page; in a spread one page is
                            // imgWidth/2 wide, so x 0.5 with imgWidth 1000 gives 250.
                            int i_x = isSinglePage
                                        ? Math.round(contentDetails.pages[page].overlays.get(j).point.x*imgWidth)
                                        : Math.round(contentDetails.pages[page].overlays.get(j).point.x*imgWidth/2f);
                            int i_y = Math.round(contentDetails.pages[page].overlays.get(j).point.y*imgHeight);
                            LOG.v(TAG, "image:"+imgWidth+"x"+imgHeight+" ratio:"+ratio+" ratio2:"+containerRatio);
                            LOG.v(TAG, "container:"+fgWidth+"x"+fgHeight);
                            LOG.v(TAG, "pointer:"+i_pointer_hw+"x"+i_pointer_hw);
                            LOG.v(TAG, "coordinates: x0:"+i_x0+"y0:"+i_y0);

                            LayoutParams params = new LayoutParams(i_pointer_hw, i_pointer_hw);
                            // Subtracting half the hotspot size centers it on the point: size 40
                            // at x0 200 and i_x 250 gives left margin 430.
                            params.setMargins(i_x+(i_x0-i_pointer_hw/2), (i_y0-i_pointer_hw/2)+i_y, 0, 0);

                            image.setLayoutParams(params);
                            image.setVisibility(View.VISIBLE);

                            // Posts the helper's touch-delegate action with 20 on each side for
                            // this image, after the new layout params are applied.
                            rlOverlaysContainer.post(FuncHelper.getTouchDelegateActionDp(image, false, 20, 20, 20, 20));

                        } else if (Type.AREA == type) {

                            int i_x0 = (int)(fgWidth/2 - imgWidth/2);
                            int i_y0 = (int)(fgHeight/2 - imgHeight/2);

                            if (!isSinglePage && (page % 2) == 0) {
                                i_x0 += imgWidth/2;
                            }

                            // Area corners use the same per-page scaling as points.
                            int i_x = isSinglePage
                                        ? Math.round(contentDetails.pages[page].overlays.get(j).area.x1*imgWidth)
                                        : Math.round(contentDetails.pages[page].overlays.get(j).area.x1*imgWidth/2f);
                            int i_x2 = isSinglePage
                                        ? Math.round(contentDetails.pages[page].overlays.get(j).area.x2*imgWidth)
                                        : Math.round(contentDetails.pages[page].overlays.get(j).area.x2*imgWidth/2f);
                            
                            int i_y = Math.round(contentDetails.pages[page].overlays.get(j).area.y1*imgHeight);
                            int i_y2 = Math.round(contentDetails.pages[page].overlays.get(j).area.y2*imgHeight);

                            // Unlike points, the box starts at corner x1,y1 instead of being
                            // centered, so the margin is just origin plus corner.
                            int box_width = i_x2 - i_x;
                            int box_height = i_y2 - i_y;
                            LOG.v(TAG, "image:"+imgWidth+"x"+imgHeight+" ratio:"+ratio+" ratio2:"+containerRatio);
                            LOG.v(TAG, "container:"+fgWidth+"x"+fgHeight);
                            LOG.v(TAG, "pointer:"+box_width+"x"+box_height);
                            LOG.v(TAG, "coordinates: x0:"+i_x0+"y0:"+i_y0);

                            LayoutParams params = new LayoutParams(box_width, box_height);

                            params.setMargins(i_x0+i_x, i_y0+i_y, 0, 0);

                            image.setLayoutParams(params);
                            image.setVisibility(View.VISIBLE);

                            rlOverlaysContainer.post(FuncHelper.getTouchDelegateActionDp(image, false, 20, 20, 20, 20));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Linear search over all views; the flag ends the outer loop and break ends the inner one.
        boolean found = false;
        int page = 0;
        int overlayId = 0;

        for (int i = 0; i < overlayImages.length && !found; i++) {
            for (int j = 0; j < overlayImages[i].length; j++) {

                if (view == overlayImages[i][j].image) {
                    page = overlayImages[i][j].pageNumber;
                    overlayId = overlayImages[i][j].index;
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            // Uses the stored page index, not the slot i, because slots are only 0 or 1.
            Overlay overlay = contentDetails.pages[page].overlays.get(overlayId);
            // Left and top are relative to the container, so they match the margins set in
            // addOverlay after layout.
            Point point = new Point(view.getLeft(), view.getTop());

            onOverlayClickedListener.onOverlayClicked(overlay, point);
        }
    }

    public interface OnOverlayClickedListener {

        /**
         * @param overlay        the overlay where clicked
         * @param clickedPoint - left top corner position from clicked view (see {@link BrowserPageOverlay
         *                     #onClick(View)}) */
        void onOverlayClicked(Overlay overlay, Point clickedPoint);
    }

    /**
     * Links one hotspot view to the page index and overlay index it was built from.
     */
    static class OverlayContainer {
        public ImageView image;
        public int pageNumber;
        public int index;

        final BrowserPageOverlay owner;

        public OverlayContainer(BrowserPageOverlay owner, ImageView image, int page, int index) {
            this.owner = owner;
            this.image = image;
            this.pageNumber = page;
            this.index = index;
        }
    }

}
