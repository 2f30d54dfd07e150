/*
 * Shows a numeric badge in a non-focusable popup window near the top-left of an activity's window.
 * The constructor builds one BadgeView and wraps it in the popup, and setText and getText read and
 * write its text as a count. show and hide switch both the badge's own visibility and the popup.
 * The context is cast to Activity when showing, so it must be one.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.cyvaza.utils.BadgeView;
import in.cyvaza.utils.ProgressBar;

public class ActionBarBadgeView {
	Context mContext;
	PopupWindow popupWindow;

	public ActionBarBadgeView(Context context) {
		mContext = context;
		initializePopup();
	}

	private void initializePopup() {
		BadgeView badge = new BadgeView(mContext);

		badge.setBackgroundResource(R.drawable.badge);
		badge.setTextColor(Color.WHITE);
		badge.setGravity(Gravity.CENTER);
		badge.setBadgeMargin(0);
		badge.setPadding(2, 2, 2, 2);
		popupWindow = new PopupWindow(badge, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
	}

	public void setText(String strValue) {
		((TextView) popupWindow.getContentView()).setText(strValue);
	}

	/**
	 * Reads the badge text back as a count: empty text gives 0, and any non-numeric text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getText() {
		String strValue = ((TextView) popupWindow.getContentView()).getText().toString();
		int count = 0;

		if (!strValue.equalsIgnoreCase(""))
			count = Integer.valueOf(strValue);

		return count;
	}

	public void show() {
		// The placement runs later on the content view's message queue rather than inside this
		// call.
		popupWindow.getContentView().post(new Runnable() {
			public void run() {
				// The isShowing check makes repeated show calls place the popup only once.
				if (popupWindow != null && !popupWindow.isShowing()) {
					// The y offset is the status bar height plus 3dp and the x offset is 32dp,
					// both turned into pixels by the display density; at density 2.0 the x offset
					// is 64px.
					int top = ProgressBar
							.getTopStatusBarHeight((Activity) mContext);
					int scaleTop = (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
									mContext.getResources().getDisplayMetrics());
					top += scaleTop;
					int end = (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
									mContext.getResources().getDisplayMetrics());

					BadgeView badge = (BadgeView) popupWindow.getContentView();
					badge.show();

					popupWindow.showAtLocation(popupWindow.getContentView(),
							Gravity.LEFT | Gravity.TOP, end, top);
				}
			}
		});
	}

	public void hide() {
		// hide only acts while the popup is showing, so extra calls do nothing.
		if (popupWindow != null && popupWindow.isShowing()) {

			BadgeView badge = (BadgeView) popupWindow.getContentView();
			badge.hide();

			popupWindow.dismiss();
		}
	}

}
