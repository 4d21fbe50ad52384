/*
 * Construction restyles the TextView and swaps the target for a FrameLayout holding target and
 * badge. applyPosition then turns the chosen position and margins into the badge's
 * FrameLayout.LayoutParams, and each setter reruns it.
 */
package de.tordenex.androidhd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.tordenex.androidhd.util.FuncHelper;

/**
 * A small text badge over a corner of a target view. The target is put into a FrameLayout that
 * takes its place and layout params, and the badge lies above it there. Hidden until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = FuncHelper.convertDpToPixel(5, context);
		setPadding(padding, 0, padding, 0);
		float r = FuncHelper.convertDpToPixel(8, context);
		// Eight radii, an x and a y for each corner, all 8 dp, with no inner rect, give a filled
		// rounded rectangle.
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup; the cast and indexOfChild depend on it.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target is removed before the container takes its slot. The container gets the same
		// index and the target's params, and the target can then join the container.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The badge holds FrameLayout.LayoutParams only after addView, and applyPosition casts to
		// them, so this call must stay last.
		applyPosition();
	}

	/** Margins in dp from the badge's corner of the target. */
	public void setBadgeMargin(int horizontal, int vertical) {
		// Stored already converted to pixels; applyPosition uses them as they are.
		horizontalMargin = FuncHelper.convertDpToPixel(horizontal, getContext());
		verticalMargin = FuncHelper.convertDpToPixel(vertical, getContext());
		applyPosition();
	}

	/** One of the POSITION_ constants. */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// POSITION_TOP_RIGHT and any value outside the constants fall to the default, top right.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case POSITION_CENTER:
			params.gravity = Gravity.CENTER;
			break;
		default:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		// The same margins go on all four sides, so they push the badge inward from whichever
		// edges the gravity names.
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(params);
	}
}
