/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the string Volley passes.
 */
package www.weplat.linjie.android.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存，最多保留20张
 */
public class BitmapCache implements ImageLoader.ImageCache {
	/**
	 * Without a sizeOf override, LruCache counts entries rather than bytes, so large and small
	 * bitmaps count equally; the least recently used is evicted first.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
