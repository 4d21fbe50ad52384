/*
 * Registers the one drawable for both the pressed and default states and puts the pressed look
 * into a color filter. While state_pressed is present, onStateChange tints it with pressedColor in
 * SRC_ATOP mode, which colors only its drawn pixels; otherwise it clears the filter.
 */
package de.tordenex.androidhd.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Shows the drawable tinted with pressedColor while pressed, plain otherwise.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {

	private final int pressedColor;

	public PressedEffectStateListDrawable(Drawable drawable, int pressedColor) {
		this.pressedColor = pressedColor;
		addState(new int[] { android.R.attr.state_pressed }, drawable);
		addState(new int[] {}, drawable);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean isPressed = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				isPressed = true;
			}
		}
		if (isPressed) {
			setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Always stateful, so views forward state changes and onStateChange runs.
		return true;
	}
}
