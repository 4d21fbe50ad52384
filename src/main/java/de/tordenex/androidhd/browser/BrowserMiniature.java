package de.tordenex.androidhd.browser;

import android.view.ViewGroup;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.ui.BrowserActivity;

/**
 * On the visible first page, fades the cover miniature away, removes it and the progress bar and
 * then reports finished; otherwise, or when the miniature is already gone, reports finished at
 * once.
 */
public class BrowserMiniature {

	public interface OnMiniatureFinished {
		void onFinished();
	}

	public BrowserMiniature(final BrowserActivity activity, AppPreferences appPrefs, boolean showMiniatureAnimation,
			boolean isVisibleToUser, final OnMiniatureFinished listener) {
		final ViewGroup container = activity.ivMiniature != null ? (ViewGroup) activity.ivMiniature.getParent() : null;
		if (!showMiniatureAnimation || !isVisibleToUser || container == null) {
			listener.onFinished();
			return;
		}
		activity.ivMiniature.animate().alpha(0f).setDuration(400).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (activity.pbProgress != null) {
					activity.removeMiniature(container, activity.pbProgress);
				}
				activity.removeMiniature(container, activity.ivMiniature);
				listener.onFinished();
			}
		});
	}
}
