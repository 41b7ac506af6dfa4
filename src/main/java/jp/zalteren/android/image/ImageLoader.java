package jp.zalteren.android.image;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads drawables by url off the calling thread and keeps each loaded one in a cache.
 */
public class ImageLoader
{
	/**
	 * Read and written from the calling thread and from fetch threads, so every access takes this
	 * map's lock.
	 */
	private final HashMap cache = new HashMap();

	/**
	 * Answers a cached drawable at once; otherwise returns null and starts a fetch whose result
	 * reaches the callback on the calling thread's looper.
	 */
	public Drawable loadImage(String url, ImageCallback callback)
	{
		// Only the lookup is locked: a url asked for again before its fetch stores starts another
		// fetch.
		synchronized(cache) {
			if (cache.containsKey(url)) {
				return (Drawable)cache.get(url);
			}
		}
		new ImageFetchThread(this, url, new ImageHandler(this, Looper.myLooper(), callback, url)).start();
		return null;
	}

	/**
	 * Returns null when the url cannot be read or decoded.
	 */
	static Drawable loadDrawable(String url)
	{
		// A malformed url throws MalformedURLException, an IOException, so it too ends in null.
		try {
			InputStream stream = new URL(url).openStream();
			try {
				return Drawable.createFromStream(stream, url);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	void store(String url, Drawable drawable)
	{
		synchronized(cache) {
			cache.put(url, drawable);
		}
	}
}
