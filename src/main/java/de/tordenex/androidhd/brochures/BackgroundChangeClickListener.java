/*
 * Cycles the brochure screen's background to the next image, saves the choice in preferences and
 * shows it, picking the panoramic variant when the texture size limit is at least 2048.
 */
package de.tordenex.androidhd.brochures;

import android.view.View;

import de.tordenex.androidhd.GlobalVars;

class BackgroundChangeClickListener implements View.OnClickListener {

    final BrochuresPortrait2Fragment fragment;

    BackgroundChangeClickListener(BrochuresPortrait2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without the image view nothing changes, not even the saved preference.
        if (fragment.ivBackgroundImage != null) {
            int lastId = fragment.appPrefs.getBackgroundImageId();
            // Wraps around: with five backgrounds, id 4 becomes 0; the same index must also be
            // valid in BACKGROUNDS_PANORAMIC.
            int id = (lastId + 1) % GlobalVars.BACKGROUNDS.length;
            fragment.appPrefs.setBackgroundImage(id);
            // Use panoramic backgrounds only where the texture size limit allows it.
            if (fragment.appPrefs.getOpenGlTextureSizeLimit() < 2048) {
                fragment.ivBackgroundImage.setImageResource(GlobalVars.BACKGROUNDS[id]);
            } else {
                fragment.ivBackgroundImage.setImageResource(GlobalVars.BACKGROUNDS_PANORAMIC[id]);
            }
        }
    }
}
