/*
 * On a, nendView replaces the container's contents, its first placement there since showNend never
 * adds it. On b, calls e(), hides the view, clears nendShown and moves AdWidget on; c does
 * nothing.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

import net.nend.android.NendAdView;

class NendListener implements net.nend.android.m {
	final AdWidget owner;
	NendListener(AdWidget owner) {
		this.owner = owner;
	}

	// 広告取得成功
	@Override
	public void a(NendAdView nendAdView) {
		owner.adContainer.removeAllViews();
		owner.adContainer.addView(owner.nendView);
	}

	// 広告取得失敗
	@Override
	public void b(NendAdView nendAdView) {
		owner.nendView.e();
		owner.nendView.setVisibility(View.GONE);
		owner.nendShown = false;
		owner.showNextAd();
	}

	@Override
	public void c(NendAdView nendAdView) {
	}
}
