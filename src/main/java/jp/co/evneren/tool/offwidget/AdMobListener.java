/*
 * Reacts to AdMob load results for one AdWidget. A received ad replaces the container's contents
 * with admobView only while that view has no parent, since adding an attached view throws. Only a
 * NO_FILL failure hides the view, clears admobShown and moves AdWidget on to its next network.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class AdMobListener implements com.google.ads.AdListener {
	final AdWidget owner;
	AdMobListener(AdWidget owner) {
		this.owner = owner;
	}

	@Override
	public void onReceiveAd(com.google.ads.Ad ad) {
		if (owner.admobView.getParent() == null) {
			owner.adContainer.removeAllViews();
			owner.adContainer.addView(owner.admobView);
		}
	}

	@Override
	public void onFailedToReceiveAd(com.google.ads.Ad ad, com.google.ads.AdRequest.ErrorCode error) {
		if (error == com.google.ads.AdRequest.ErrorCode.NO_FILL) {
			ad.a();
			((com.google.ads.AdView)ad).setVisibility(View.GONE);
			owner.admobShown = false;
			owner.showNextAd();
		}
	}

	@Override
	public void onPresentScreen(com.google.ads.Ad ad) {
	}

	@Override
	public void onDismissScreen(com.google.ads.Ad ad) {
	}

	@Override
	public void onLeaveApplication(com.google.ads.Ad ad) {
	}
}
