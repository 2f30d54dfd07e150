package in.cyvaza.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

/**
 * Points a showcase at the centre of a view.
 */
public class ViewTarget {

	private final View mView;

	public ViewTarget(View view) {
		mView = view;
	}

	/** The view's centre on the screen. */
	public Point getPoint() {
		int[] location = new int[2];
		mView.getLocationInWindow(location);
		return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
	}
}
