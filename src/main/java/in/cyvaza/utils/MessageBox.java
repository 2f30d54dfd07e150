/*
 * Shows a non-cancelable AlertDialog whose buttons depend on a MessageboxType. Each button
 * dismisses the dialog and reports its DialogResult to the listener, if one was given.
 */
package in.cyvaza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A modal message with the buttons of a MessageboxType; the button pressed goes to the listener.
 */
public class MessageBox {

	/**
	 * Shorthand for an OK-only box with no listener.
	 */
	public static void Show(Context context, String title, String message) {
		Show(context, title, message, MessageboxType.OK, null);
	}

	public static void Show(Context context, String title, String message, MessageboxType type,
			final IOnMessageboxButtonClickListener listener) {
		// Not cancelable, so the back key and outside taps do not dismiss it; a button press is
		// the only way to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(false);
		switch (type) {
		case OK:
			builder.setPositiveButton("OK", reporter(listener, DialogResult.OK));
			break;
		case OKCancel:
			builder.setPositiveButton("OK", reporter(listener, DialogResult.OK));
			builder.setNegativeButton("Cancel", reporter(listener, DialogResult.Cancel));
			break;
		case YesNo:
			builder.setPositiveButton("Yes", reporter(listener, DialogResult.Yes));
			builder.setNegativeButton("No", reporter(listener, DialogResult.No));
			break;
		case YesNoCancel:
			// The neutral slot holds Cancel, so YesNoCancel shows three buttons.
			builder.setPositiveButton("Yes", reporter(listener, DialogResult.Yes));
			builder.setNegativeButton("No", reporter(listener, DialogResult.No));
			builder.setNeutralButton("Cancel", reporter(listener, DialogResult.Cancel));
			break;
		}
		builder.show();
	}

	/**
	 * Builds one button's handler, which remembers the result that this button reports.
	 */
	private static DialogInterface.OnClickListener reporter(
			final IOnMessageboxButtonClickListener listener, final DialogResult result) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses before reporting, so a listener that opens another box does so after
				// this one is gone.
				dialog.dismiss();
				if (listener != null)
					listener.onButtonClick(result);
			}
		};
	}
}
