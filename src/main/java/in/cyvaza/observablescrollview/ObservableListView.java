/*
 * Computes an estimated vertical scroll offset for a ListView and reports it, with touch-down and
 * lift events, to ObservableScrollViewCallbacks. The list's real OnScrollListener is always the
 * internal wrapper. A listener set from outside is stored, called first on each scroll, and then
 * the offset is recomputed. A touch-down marks the start of a drag and resets the direction, and
 * the direction worked out while scrolling is reported when the finger lifts.
 */
package in.cyvaza.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its scroll position and touches to ObservableScrollViewCallbacks and
 * still hands every scroll to the OnScrollListener set on it.
 */
public class ObservableListView extends ListView {

	private ObservableScrollViewCallbacks mCallbacks;
	private OnScrollListener mOriginalScrollListener;
	/**
	 * Stays -1 until the first offset is computed, so that first offset sets no direction.
	 */
	private int mPrevScrollY = -1;
	private int mScrollY;
	private boolean mDragging;
	private boolean mFirstScroll;
	private ScrollState mScrollState = ScrollState.STOP;

	/**
	 * Wrapper registered with the list: it forwards both callbacks to the outside listener, if
	 * any, and recomputes the offset after every scroll.
	 */
	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOriginalScrollListener != null)
				mOriginalScrollListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOriginalScrollListener != null)
				mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			onScrollChanged();
		}
	};

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers the wrapper through super, because the override below only stores a listener
		// and would never attach it.
		super.setOnScrollListener(mScrollListener);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stores the listener for the wrapper to call; the list keeps the wrapper as its actual
		// listener.
		mOriginalScrollListener = listener;
	}

	private void onScrollChanged() {
		// With no callbacks there is no one to report to, and with no children there is no row to
		// measure, so nothing changes.
		if (mCallbacks == null || getChildCount() == 0)
			return;
		// Example: first visible position 3, 100-pixel rows and the first row's top at -40 give
		// 3*100+40 = 340.
		View first = getChildAt(0);
		// Rows are taken to be as tall as the first shown one.
		mScrollY = getFirstVisiblePosition() * first.getHeight() - first.getTop();
		if (mPrevScrollY >= 0 && mScrollY != mPrevScrollY)
			mScrollState = mScrollY > mPrevScrollY ? ScrollState.UP : ScrollState.DOWN;
		mPrevScrollY = mScrollY;
		mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
		// Only the first offset after a touch-down carries firstScroll true.
		mFirstScroll = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mFirstScroll = mDragging = true;
				// Each new touch starts from STOP, so a tap with no scroll reports STOP when the
				// finger lifts.
				mScrollState = ScrollState.STOP;
				mCallbacks.onDownMotionEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				mCallbacks.onUpOrCancelMotionEvent(mScrollState);
				break;
			}
		}
		// Always passed on, so the list still scrolls and clicks whether or not callbacks are set.
		return super.onTouchEvent(ev);
	}
}
