/*
 * Opens the support-app URL at the widget's appIndex, which is the entry whose text and icon
 * pickRandomApp displayed.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class AppLinkClickListener implements View.OnClickListener {
	final AdWidget owner;
	AppLinkClickListener(AdWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.openUrl( owner.appUrls[ owner.appIndex ] );
	}
}
