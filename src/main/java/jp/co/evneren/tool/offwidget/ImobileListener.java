/*
 * On a, removes the app link left beneath the imobile ad. On b, calls the view's b(), hides the
 * view, clears imobileShown and makes AdWidget try its next network.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

import jp.co.imobile.android.AdView;

class ImobileListener implements jp.co.imobile.android.c {
	final AdWidget owner;
	ImobileListener(AdWidget owner) {
		this.owner = owner;
	}
	// 広告取得成功
	@Override
	public void a(jp.co.imobile.android.a ad, AdView adView) {
		owner.adContainer.removeView(owner.allAppView);
	}

	// 広告取得失敗
	@Override
	public void b(jp.co.imobile.android.a ad, AdView adView) {
		owner.imobileView.b();
		owner.imobileView.setVisibility(View.GONE);
		owner.imobileShown = false;
		owner.showNextAd();
	}
}
