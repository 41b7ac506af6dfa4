// Stand-in for the AdMob SDK (not available here): a view that never has an ad and reports
// NO_FILL to its listener on the main looper, as the SDK does when there is nothing to show.
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	/** Whether an ad is ready to show: never, here. */
	public boolean c() {
		return false;
	}

	/** Stops the ad. */
	public void b() {
	}

	/** Stops loading. */
	public void a() {
	}
}
