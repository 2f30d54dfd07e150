package in.cyvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: downloads them off the main thread, keeps them in a memory and a file
 * cache, and sets them on the view on the main thread. A view keeps its placeholder when the
 * URL is empty or fails.
 */
public class ImageLoader {

	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final File mCacheDir;
	// The last URL asked for each view, so a recycled row shows only its own image.
	private final Map<ImageView, String> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || url.trim().length() == 0) {
			mImageViews.remove(imageView);
			onLoaded(imageView, false);
			return;
		}
		mImageViews.put(imageView, url);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			onLoaded(imageView, true);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null)
					mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mImageViews.get(imageView)))
							return;
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
						onLoaded(imageView, bitmap != null);
					}
				});
			}
		});
	}

	/**
	 * Called on the main thread once the view has its image, or has kept its placeholder.
	 */
	protected void onLoaded(ImageView imageView, boolean loaded) {
	}

	private Bitmap getBitmap(String url) {
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			out.close();
			in.close();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null)
				file.delete();
			return bitmap;
		} catch (Exception ex) {
			file.delete();
			return null;
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
