/*
 * Receives a loaded Drawable together with the URL it came from.
 */
package jp.zalteren.android.image;

import android.graphics.drawable.Drawable;

public interface ImageCallback
{
	void onImageLoaded(Drawable drawable, String url);
}
