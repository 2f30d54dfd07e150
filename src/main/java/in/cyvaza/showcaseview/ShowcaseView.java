/*
 * Builds a full-screen overlay and adds it to the activity's content view. Each draw fills a
 * reused bitmap with a translucent black, clears a circle around the target's centre, paints the
 * bitmap, and then draws the title, text and button above it. Builder collects the title, text,
 * target, click listener and theme, and build() applies them in one pass. Touches that no child
 * takes are consumed or left unconsumed depending on one flag.
 */
package in.cyvaza.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.cyvaza.showcaseview.targets.ViewTarget;

/**
 * An overlay over the activity's content that dims it, leaves a circle clear around the showcased
 * view, and shows a title, a text and a button.
 */
public class ShowcaseView extends RelativeLayout {

	/**
	 * CLEAR mode sets the pixels it covers to fully transparent, which cuts the hole out of the
	 * dim layer.
	 */
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextView mTitle;
	private final TextView mText;
	private final Button mButton;
	private ViewTarget mTarget;
	private boolean mBlocksTouches = true;
	private Bitmap mBitmap;

	private ShowcaseView(Context context) {
		super(context);
		setWillNotDraw(false);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		// 24 density-independent pixels; at density 2 this is 48 pixels of padding on each side.
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		texts.setPadding(padding, padding, padding, padding);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(24);
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(16);
		texts.addView(mTitle);
		texts.addView(mText);
		addView(texts);

		mButton = new Button(context);
		mButton.setText("OK");
		LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the button in the overlay's bottom-right corner unless setButtonPosition replaces
		// its layout params.
		lps.addRule(ALIGN_PARENT_BOTTOM);
		lps.addRule(ALIGN_PARENT_RIGHT);
		addView(mButton, lps);
	}

	public void setContentTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setContentText(CharSequence text) {
		mText.setText(text);
	}

	public void setButtonText(CharSequence text) {
		mButton.setText(text);
	}

	public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
		mButton.setLayoutParams(layoutParams);
	}

	public void setShowcase(ViewTarget target, boolean animate) {
		// Only the target is stored; its point is read again on each draw, so a target that moves
		// is followed on the next redraw.
		mTarget = target;
		invalidate();
	}

	public void setBlocksTouches(boolean blocksTouches) {
		mBlocksTouches = blocksTouches;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// True consumes every touch that reaches the overlay itself; false leaves it unconsumed.
		return mBlocksTouches;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Skipped before the first layout, since a bitmap cannot be created with a zero width or
		// height.
		if (getWidth() > 0 && getHeight() > 0) {
			// The bitmap is reused until the overlay's size changes.
			if (mBitmap == null || mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight())
				mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// Alpha 200 out of 255 dims the content beneath while keeping it visible.
			mBitmap.eraseColor(Color.argb(200, 0, 0, 0));
			if (mTarget != null) {
				Point point = mTarget.getPoint();
				int[] location = new int[2];
				// The target point is in window coordinates, so the overlay's own window position
				// is subtracted. Example: point (300, 500) with the overlay at (0, 75) gives a
				// centre of (300, 425).
				getLocationInWindow(location);
				new Canvas(mBitmap).drawCircle(point.x - location[0], point.y - location[1],
						60 * getResources().getDisplayMetrics().density, mClearPaint);
			}
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		// Children are drawn after the bitmap, so the texts and the button sit above the dim
		// layer.
		super.dispatchDraw(canvas);
	}

	/**
	 * Collects the settings for one showcase; nothing is shown until build() is called.
	 */
	public static class Builder {

		private final Activity mActivity;
		private ViewTarget mTarget;
		private View.OnClickListener mListener;
		private CharSequence mTitle;
		private CharSequence mText;
		private int mStyle;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setTarget(ViewTarget target) {
			mTarget = target;
			return this;
		}

		public Builder setOnClickListener(View.OnClickListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setContentText(int resId) {
			// Reads the string resource right away through the activity.
			mText = mActivity.getString(resId);
			return this;
		}

		public Builder setStyle(int theme) {
			mStyle = theme;
			return this;
		}

		/**
		 * Puts the showcase over the activity's content and returns it; the next setContentView
		 * takes it away with that content.
		 */
		public ShowcaseView build() {
			// A non-zero style wraps the activity in that theme for the overlay's views; zero uses
			// the activity's own theme.
			Context context = mStyle != 0 ? new ContextThemeWrapper(mActivity, mStyle) : mActivity;
			ShowcaseView view = new ShowcaseView(context);
			view.setContentTitle(mTitle);
			view.setContentText(mText);
			view.setShowcase(mTarget, false);
			// The listener is set directly on the button; a null one leaves the button with no
			// click action.
			view.mButton.setOnClickListener(mListener);
			((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The returned view is already attached, so callers only adjust or hide it.
			return view;
		}
	}
}
