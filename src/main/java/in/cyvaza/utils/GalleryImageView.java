/*
 * Shows an image through a matrix so it can be fitted, zoomed and panned. The image is fitted and
 * centred whenever the drawable or the view size changes. Pinches scale about the focus point, a
 * double tap toggles between fit and 2x, and drags pan only while zoomed. After every zoom or pan
 * keepInView moves the image back to close gaps.
 */
package in.cyvaza.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed by pinching or a double tap and
 * panned by dragging; a single tap goes to its OnClickListener.
 */
public class GalleryImageView extends ImageView {

	/**
	 * Zoom is clamped between 1, the fitted size, and this value.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, not to the drawable's own pixels.
	 */
	private float mZoom = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed returns to the fit; from the fit it zooms 2x about the
				// tapped point.
				if (mZoom > 1f)
					fitImage();
				else
					zoomBy(2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mZoom > 1f) {
					// The scroll distances are the previous point minus the current one, so they
					// are negated to make the image follow the finger.
					mMatrix.postTranslate(-dx, -dy);
					keepInView();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new drawable starts fitted, whatever zoom the previous one had.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every event is consumed so that the detectors see whole gestures.
		return true;
	}

	/** Shows the whole image centred, at zoom 1. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Skipped before layout and for drawables with no intrinsic size, such as plain colours,
		// which report -1.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float x, float y) {
		// Example: zoom 3 with factor 2 clamps to 4, so the matrix is scaled by 4/3.
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		// Reaching zoom 1 refits from scratch instead of scaling, so small errors from repeated
		// scaling do not build up.
		if (zoom == 1f) {
			fitImage();
			return;
		}
		mMatrix.postScale(zoom / mZoom, zoom / mZoom, x, y);
		mZoom = zoom;
		keepInView();
	}

	/** Moves the image back so that no gap shows where it is bigger than the view. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		// An axis that fits in the view is centred; on a larger axis only the gap is closed, e.g.
		// a left edge at 20 gives dx -20.
		float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX()
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY()
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
