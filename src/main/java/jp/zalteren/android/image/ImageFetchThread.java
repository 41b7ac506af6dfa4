/*
 * Loads one URL's drawable off the calling thread, stores it in the loader, and sends it to the
 * handler as message 0 with the drawable as obj. A null result stores and sends nothing.
 */
package jp.zalteren.android.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageFetchThread
extends Thread
{
	final ImageLoader loader;
	final String url;
	final Handler handler;
	
	ImageFetchThread(ImageLoader loader, String url, Handler handler)
	{
		this.loader = loader;
		this.url = url;
		this.handler = handler;
	}
	
	public void run()
	{
		Drawable drawable = ImageLoader.loadDrawable(url);
		if (drawable != null) {
			loader.store(url, drawable);
			final Message message = handler.obtainMessage(0, drawable);
			handler.sendMessage(message);
		}
	}
}
