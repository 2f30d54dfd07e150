/*
 * A Drawable that fills its bounds with one colour and draws its text centred on top. The builder
 * collects the text colour, the upper-casing choice and the intrinsic size, and buildRect passes
 * them to the constructor together with the text and the fill colour. The text size is worked out
 * again on every draw from the current bounds, so the same drawable scales with any size it is
 * given.
 */
package in.cyvaza.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A tile of one colour with text centred on it: the letter placeholder of the lists.
 */
public class TextDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String mText;
	private final int mWidth;
	private final int mHeight;

	private TextDrawable(Builder builder, String text, int color) {
		// Upper-casing happens once, at build time, using the default locale.
		mText = builder.mToUpperCase ? text.toUpperCase() : text;
		// Both sizes stay -1 unless the builder sets them, and Drawable treats -1 as having no
		// intrinsic size.
		mWidth = builder.mWidth;
		mHeight = builder.mHeight;
		mPaint.setColor(color);
		mTextPaint.setColor(builder.mTextColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		canvas.drawRect(r, mPaint);
		// Half the shorter side: a 96x64 tile gets 32-pixel text.
		mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// to centre the glyphs. Example: ascent -30 and descent 8 put the baseline 11 pixels below
		// the centre.
		float y = r.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mText, r.centerX(), y, mTextPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		mTextPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because setAlpha can make either paint partly transparent.
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		/**
		 * Opaque white unless textColor is called.
		 */
		private int mTextColor = 0xFFFFFFFF;
		private boolean mToUpperCase;
		private int mWidth = -1;
		private int mHeight = -1;

		/**
		 * Returns the same builder, so calls chain; beginConfig and endConfig change nothing.
		 */
		public Builder beginConfig() {
			return this;
		}

		public Builder textColor(int color) {
			mTextColor = color;
			return this;
		}

		public Builder toUpperCase() {
			mToUpperCase = true;
			return this;
		}

		public Builder width(int width) {
			mWidth = width;
			return this;
		}

		public Builder height(int height) {
			mHeight = height;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		public TextDrawable buildRect(String text, int color) {
			return new TextDrawable(this, text, color);
		}
	}
}
