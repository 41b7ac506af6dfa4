// Stand-in for the imobile ad SDK (not available here): a view that never has an ad and reports
// "no ad" to its listener on the main looper, as the SDK does when there is nothing to show.
package jp.co.imobile.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private c listener;

	private AdView(Activity activity) {
		super(activity);
	}

	/** Creates the view for a site and zone. */
	public static AdView a(Activity activity, int siteId, int zoneId) {
		return new AdView(activity);
	}

	public void setOnRequestListener(c listener) {
		this.listener = listener;
	}

	/** Starts the request. */
	public void a() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.b(null, AdView.this);
				}
			}
		});
	}

	/** Stops the view. */
	public void b() {
	}
}
