// Stand-in for the nend ad SDK (not available here): a view that never has an ad and reports
// "no ad" to its listener on the main looper, as the SDK does when there is nothing to show.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {
	private m listener;

	public NendAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(m listener) {
		this.listener = listener;
	}

	/** Loads an ad. */
	public void c() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.b(NendAdView.this);
				}
			}
		});
	}

	/** Stops the view. */
	public void e() {
	}
}
