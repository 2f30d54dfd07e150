/*
 * Holds the state the whole app shares, as static fields that screens read and write directly: the
 * signed-in user, the chosen category, the viewing mode and notification settings. Small helpers
 * sit beside it. They check connectivity and push support, show a retry dialog, and turn dp into
 * pixels and card counts. They also escape and unescape Java string text, copy to the clipboard,
 * start an image crop and ask the media scanner to index a file. None of the helpers keeps state
 * of its own.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.LocationInfo;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.databaseutils.ContraaDbHelper;
import in.cyvaza.utils.ImageLoader;

import java.io.File;

/**
 * The state and helpers that the whole app shares.
 */
public class GlobalValues {

	/**
	 * Null when nobody is signed in; the home screen checks for this before using it.
	 */
	public static UsersInfo SELECTED_USER = null;
	public static CategoryInfo SELECTED_CATEGORY = null;
	public static String MESSAGEBOX_TITLE = "Contraa";
	public static ImageLoader IMAGE_LOADER = null;
	/**
	 * Either "user" or "vendor"; the home screen sets it each time it switches views.
	 */
	public static String CURRENT_VIEWING_MODE = "user";
	public static Intent HOME_INTENT = null;
	public static String SCREEN_SIZE = "";
	/**
	 * The page size for paged lists: a page shorter than this marks the last one.
	 */
	public static final int ROW_COUNT = 20;
	// "" means the default notification sound.
	public static String NOTIFICATION_URI = "";
	public static boolean IS_NOTIFICATION_VIBRATION = false;
	public static boolean IS_NOTIFICATION_ENABLE = true;
	public static boolean IS_AUDIO_PLAYING = false;
	public static boolean IS_LOCATION_AVAILABLE = false;
	public static LocationInfo CURRENT_LOCATION = new LocationInfo();
	public static ContraaDbHelper DB_HELPER = null;
	// Set from R.string.server_uri in Contraa.onCreate.
	public static String SERVER_URI = "";
	// Set from R.string.update_check_uri in Contraa.onCreate.
	public static String UPDATE_CHECK_URI = "";
	public static String SENDER_ID = "contraa-push";
	public static int NOTIFICATION_CHECK_INTERVAL = 5;
	public static boolean NEW_LOGIC = false;
	public static int NetworkTocken = 0;

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as being offline.
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Connected only when an active network exists and reports itself connected.
		return info != null && info.isConnected();
	}

	/**
	 * Push messages can be used when this app holds a receiver for them.
	 */
	public static boolean isGcmAvalilable(Context context) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		receive.setPackage(context.getPackageName());
		// Looks for a receiver of the push RECEIVE action in this package only; any match counts
		// as available.
		return !context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty();
	}

	/**
	 * Tells that the request failed and offers to load the screen again.
	 */
	public static void showPLeaseTryAgainScreen(final Activity activity) {
		// A finishing activity has no window left to show a dialog in.
		if (activity.isFinishing())
			return;
		new AlertDialog.Builder(activity)
				.setTitle(MESSAGEBOX_TITLE)
				.setMessage("Could not reach Contraa. Please check your connection and try again.")
				.setCancelable(false)
				.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// recreate runs onCreate again, so the screen sends its requests once
						// more.
						activity.recreate();
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}

	public static Float getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * The number of cards of cardSizeDp that fit across the screen, at least one.
	 */
	public static int getRowCount(Activity activity, int cardSizeDp) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Example: 1080 pixels at density 3 is 360 dp, so 160 dp cards fit 2 to a row; a screen
		// narrower than one card still gets 1.
		int widthDp = (int) (dm.widthPixels / dm.density);
		return Math.max(1, widthDp / cardSizeDp);
	}

	public static int getCardWidth(Activity activity, int columns) {
		// Plain pixel division; any remainder is left unused.
		return activity.getResources().getDisplayMetrics().widthPixels / columns;
	}

	public static int getPixelFromDp(int dp, Context context) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Writes the text as the body of a Java string literal.
	 */
	public static String escapeJavaString(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The inverse of escapeJavaString; text that holds no escapes comes back as it is.
	 */
	public static String unescapeJavaString(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Ordinary characters, and a lone backslash at the very end, are copied as they are.
			if (c != '\\' || i + 1 == text.length()) {
				out.append(c);
				continue;
			}
			char next = text.charAt(++i);
			switch (next) {
			case 'n': out.append('\n'); break;
			case 'r': out.append('\r'); break;
			case 't': out.append('\t'); break;
			case 'b': out.append('\b'); break;
			case 'f': out.append('\f'); break;
			case 'u':
				if (i + 4 < text.length() && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
					out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					out.append("\\u");
				}
				break;
			case '\\': case '"': case '\'': out.append(next); break;
			// An unknown escape such as \x is kept together with its backslash.
			default: out.append(c).append(next);
			}
		}
		return out.toString();
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("Contraa", text));
	}

	/**
	 * Opens the crop screen for the picked image; the cropped bitmap comes back as "data".
	 */
	public static void doCrop(Activity activity, Uri imageUri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data set, the crop screen returns the bitmap in the result intent rather
		// than as a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Scans a saved file so that it shows in the gallery.
	 */
	public static void refreshGallery(Context context, File file, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
