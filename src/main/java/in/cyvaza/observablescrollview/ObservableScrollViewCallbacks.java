package in.cyvaza.observablescrollview;

/**
 * Receives the scrolls and touches of an ObservableListView.
 */
public interface ObservableScrollViewCallbacks {

	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	void onDownMotionEvent();

	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
