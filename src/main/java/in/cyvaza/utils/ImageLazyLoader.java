/*
 * Extends ImageLoader so that a listener learns, for each view, whether its image was set or the
 * load failed.
 */
package in.cyvaza.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageLoader that tells its listener whether the image was set.
 */
public class ImageLazyLoader extends ImageLoader {

	private OnImageSetListener mListener;

	public ImageLazyLoader(Context context) {
		super(context);
	}

	public void setImageSetListener(OnImageSetListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLoaded(ImageView imageView, boolean loaded) {
		// Without a listener the result is simply dropped.
		if (mListener == null)
			return;
		if (loaded)
			mListener.onImageSet(imageView);
		else
			mListener.onError(imageView);
	}
}
