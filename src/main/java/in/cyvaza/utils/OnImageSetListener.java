/*
 * Callbacks for when an image has been set on a view, or when setting it failed.
 */
package in.cyvaza.utils;

import android.view.View;

public interface OnImageSetListener {

	void onImageSet(View view);
	void onError(View view);
}
