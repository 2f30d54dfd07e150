/*
 * Shows a badge over a corner of another view. The constructor that takes a target moves the
 * target out of its parent into a FrameLayout subclass at the same index and with the same layout
 * params, then adds the badge to that frame, hidden. A second badge on the same target reuses the
 * frame. show() turns the stored position and margins into frame gravity and margins before making
 * the badge visible; hide() only hides it.
 */
package in.cyvaza.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge. Given a target view, it puts the target in a frame and shows itself over the
 * target's corner at its position and margins; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

	/**
	 * Position codes for setBadgePosition; any other value is shown at the top right.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int mPosition = POSITION_TOP_RIGHT;
	private int mHorizontalMargin;
	private int mVerticalMargin;

	public BadgeView(Context context) {
		super(context);
	}

	/**
	 * The target must already sit in a ViewGroup and have layout params, because both are read
	 * before it is moved.
	 */
	public BadgeView(Context context, View target) {
		this(context);
		setVisibility(View.GONE);
		FrameLayout frame;
		// A target that already has a badge is in a BadgeFrame, so this badge joins that frame
		// instead of nesting another one.
		if (target.getParent() instanceof BadgeFrame) {
			frame = (FrameLayout) target.getParent();
		} else {
			ViewGroup parent = (ViewGroup) target.getParent();
			// The index and params are read before removal, so the frame takes over the target's
			// exact slot and size in the parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			frame = new BadgeFrame(context);
			parent.addView(frame, index, params);
			// The target fills the frame's width only if it filled its parent's width; otherwise
			// it wraps, and its height always wraps.
			frame.addView(target, new FrameLayout.LayoutParams(params.width == ViewGroup.LayoutParams.MATCH_PARENT
					? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Added last, so the badge is drawn above the target.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setBadgeMargin(int badgeMargin) {
		setBadgeMargin(badgeMargin, badgeMargin);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// Stored in pixels: a margin of 5 at density 2 becomes 10.
		mHorizontalMargin = dipToPixels(horizontal);
		mVerticalMargin = dipToPixels(vertical);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		// Only a badge inside a FrameLayout gets a position; one made without a target is just
		// made visible.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			switch (mPosition) {
			case POSITION_TOP_LEFT: lp.gravity = Gravity.LEFT | Gravity.TOP; break;
			case POSITION_BOTTOM_LEFT: lp.gravity = Gravity.LEFT | Gravity.BOTTOM; break;
			case POSITION_BOTTOM_RIGHT: lp.gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
			case POSITION_CENTER: lp.gravity = Gravity.CENTER; break;
			default: lp.gravity = Gravity.RIGHT | Gravity.TOP;
			}
			// The same margin goes on both sides of each axis, so only the two sides facing the
			// gravity corner have an effect.
			lp.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
			// Setting the params again makes the frame lay the badge out with the new gravity and
			// margins.
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/** The frame a target is put in, so that a second badge on it shares the frame. */
	private static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
