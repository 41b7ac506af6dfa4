/*
 * Runs on the given looper and passes each message's obj, cast to Drawable, to the callback with
 * the URL fixed at construction. ImageFetchThread sends exactly that shape, and a null callback
 * ignores messages.
 */
package jp.zalteren.android.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageHandler
extends Handler
{
	final ImageLoader loader;
	final ImageCallback callback;
	final String url;
	
	ImageHandler(ImageLoader loader, Looper looper, ImageCallback callback, String url)
	{
		super(looper);
		this.loader = loader;
		this.callback = callback;
		this.url = url;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		if (callback != null) {
			Drawable drawable = (Drawable)message.obj;
			callback.onImageLoaded(drawable, url);
		}
	}

}
