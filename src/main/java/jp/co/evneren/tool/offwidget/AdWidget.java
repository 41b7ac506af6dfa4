/*
 * Fills the ad_block container with one ad network and falls back through the others when one
 * fails. The constructor first shows a random support-app link, then draws a weighted pick in the
 * Japanese locale, or starts with AdMob elsewhere. Each show method sets its bit in triedFlags
 * before loading, and the listener classes call showNextAd on failure, which ends on the app link.
 * AdMob and nend views enter the container only from their success callbacks, while imobile and
 * ZalteRen are added at once.
 */
package jp.co.evneren.tool.offwidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Locale;

import jp.zalteren.android.ZalterenView;

import net.nend.android.NendAdView;

/*
 * AdWidgetクラス
 * 広告配信システム
 */
public class AdWidget {
	private Activity activity;

	/**
	 * Each network has a distinct bit, so triedFlags can hold any mix of tried networks, set with
	 * OR and tested with AND.
	 */
	static final class Flags {
		private Flags() {}
		static final int SHOW_ADMOB = 1<<0;
		static final int SHOW_ZALTEREN = 1<<3;
		static final int SHOW_IMOBILE = 1<<4;
		static final int SHOW_NEND = 1<<5;
	}
	
	// 広告枠
	FrameLayout adContainer;
	// サポートアプリテキスト
	TextView allAppView;

	// AdMob
	AdView admobView;
	boolean admobShown = false;
	// ZalteRen
	private ZalterenView zalterenView;
	private boolean zalterenShown = false;
	// imobile
	jp.co.imobile.android.AdView imobileView;
	boolean imobileShown = false;
	// nend
	NendAdView nendView;
	boolean nendShown = false;

	private final boolean enabled = false;
	
	private final String apiKey = "YOUR_API_KEY";

	// imobile
	private final int imobileSiteId = 15684;
	private final int imobileZoneId = 24697;

	// 広告比率
	private final int admobThreshold   = 80;
	private final int imobileThreshold = admobThreshold + 100;
	private final int nendThreshold    = imobileThreshold + 80;
	private final int zalterenThreshold = nendThreshold + 10;
	private final int drawRange = zalterenThreshold;

	private final int flagAdmob = Flags.SHOW_ADMOB;
	private final int flagZalteren = Flags.SHOW_ZALTEREN;
	private final int flagImobile = Flags.SHOW_IMOBILE;
	private final int flagNend = Flags.SHOW_NEND;

	/**
	 * Holds the Flags bits of every network whose show method has run, and showNextAd skips those.
	 */
	private int triedFlags = 0;

	private int randomThreshold = 0;

	public AdWidget(Activity activity) {
		this.activity = activity;
		this.adContainer = (FrameLayout)this.activity.findViewById(R.id.ad_block);
		showAllApp();
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			// The first bound the draw falls below wins, e.g. Math.random() 0.5 gives 135, which
			// is past 80 but under 180, so imobile is chosen.
			randomThreshold = (int)(Math.random() * drawRange);
		} else { // 日本以外ではAdMobから順に試す
			// -1 is below every bound, so the chain picks AdMob.
			randomThreshold = -1;
		}
		if ((triedFlags & flagAdmob) == 0 && randomThreshold - admobThreshold < 0) {
			showAdmob();
		} else if ((triedFlags & flagImobile) == 0 && randomThreshold - imobileThreshold < 0) {
			showImobile();
		} else if ((triedFlags & flagNend) == 0 && randomThreshold - nendThreshold < 0) {
			showNend();
		} else if ((triedFlags & flagZalteren) == 0 && randomThreshold - zalterenThreshold < 0) {
			showZalteren();
		} else {
			randomThreshold = -1;
			if ((triedFlags & flagAdmob) == 0) {
				showAdmob();
			} else {
				showAllApp();
			}
		}
	}

	/**
	 * If no activity handles ACTION_VIEW, the exception is caught and the click does nothing.
	 */
	final void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Fixed fallback order: AdMob, imobile, nend, ZalteRen, then the app link. Each network runs
	 * at most once per widget.
	 */
	final void showNextAd() {
		if ((triedFlags & flagAdmob) == 0) {
			showAdmob();
		} else if ((triedFlags & flagImobile) == 0) {
			showImobile();
		} else if ((triedFlags & flagNend) == 0) {
			showNend();
		} else if ((triedFlags & flagZalteren) == 0) {
			showZalteren();
		} else {
			showAllApp();
		}
	}

	/**
	 * admobView is not added to the container here; AdMobListener attaches it when an ad arrives,
	 * so the app link stays visible meanwhile.
	 */
	private void showAdmob() {
		triedFlags |= flagAdmob;
		admobView = (AdView)activity.getLayoutInflater().inflate(R.layout.ad_admob, null);
		admobView.setVisibility(View.VISIBLE);
		admobView.setAdListener(new AdMobListener(this));
		admobView.loadAd(createAdRequest());
		admobShown = true;
	}

	private AdRequest createAdRequest() {
		return new AdRequest();
	}

	private void showZalteren() {
		triedFlags |= flagZalteren;
		zalterenView = (ZalterenView)activity.getLayoutInflater().inflate(R.layout.ad_zalteren, null);
		zalterenView.setVisibility(View.VISIBLE);
		adContainer.removeAllViews();
		adContainer.addView(zalterenView);
		// The app link goes back in at index 0, beneath the ad, because FrameLayout draws its
		// children in index order.
		adContainer.addView(allAppView, 0);
		zalterenShown = true;
	}

	private void showImobile() {
		// The bit is set before the try, so the catch's showNextAd moves on instead of calling
		// showImobile again.
		triedFlags |= flagImobile;
		try {
			imobileView = jp.co.imobile.android.AdView.a(activity, imobileSiteId, imobileZoneId);
			imobileView.setVisibility(View.VISIBLE);
			adContainer.removeAllViews();
			adContainer.addView(imobileView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			adContainer.addView(allAppView, 0);
			imobileView.setOnRequestListener(new ImobileListener(this));
			imobileView.a();
			imobileShown = true;
		} catch (NullPointerException e) {
			// 取得に失敗したら次の広告へ
			showNextAd();
		}
	}

	private void showNend() {
		triedFlags |= flagNend;
		try {
			nendView = (NendAdView)activity.getLayoutInflater().inflate(R.layout.ad_nend, null);
			nendView.setVisibility(View.VISIBLE);
			nendView.setListener(new NendListener(this));
			nendView.c();
			nendShown = true;
		} catch (NullPointerException e) {
			// 取得に失敗したら次の広告へ
			showNextAd();
		}
	}

	// サポートアプリのリンク
	private int[] appIconIds;
	private String[] appTexts;
	String[] appUrls;
	/**
	 * Reloads all three resource arrays on each call and replaces the container's contents with a
	 * new link view. appIconIds and appTexts are indexed within appUrls' length, so they must be
	 * at least as long.
	 */
	private void showAllApp() {
		Resources r = activity.getResources();
		appUrls = r.getStringArray(R.array.app_url_arr);
		TypedArray iconIds = r.obtainTypedArray(R.array.app_icon_id);
		appTexts = r.getStringArray(R.array.app_text_arr);
		int len = iconIds.length();
		appIconIds = new int[len];
		for (int i = 0; i < len; i++) {
			appIconIds[i] = iconIds.getResourceId(i, 0);
		}
		iconIds.recycle();
		allAppView = (TextView)activity.getLayoutInflater().inflate(R.layout.ad_allapp, null);
		adContainer.removeAllViews();
		adContainer.addView(allAppView);
		pickRandomApp();
		allAppView.setOnClickListener(new AppLinkClickListener(this));
	}
	int appIndex = 0;
	private void pickRandomApp() {
		// With three URLs, Math.random() 0.7 gives 2.1, so the index is 2; AppLinkClickListener
		// opens appUrls at this index, which matches the text and icon shown.
		appIndex = (int)(Math.random() * appUrls.length);
		int iconResId = appIconIds[appIndex];
		allAppView.setText(appTexts[appIndex]);
		allAppView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		allAppView.setVisibility(View.VISIBLE);
	}
	
	public void destroy() {
		if (admobView != null && admobView.c()) {
			admobView.setVisibility(View.GONE);
		}
		// When a shown flag is false, as after a failure callback, the view is left alone and only
		// its reference is cleared.
		if (zalterenView != null) {
			if (zalterenShown) { // 「表示済」の場合にのみ隠す
				zalterenView.setVisibility(View.GONE);
			} else {
				zalterenView = null;
			}
		}
		if (imobileView != null) {
			if (imobileShown) { // 「表示済」の場合にのみ隠す
				imobileView.b();
				imobileView.setVisibility(View.GONE);
			} else {
				imobileView = null;
			}
		}
		if (nendView != null) {
			if (nendShown) { // 「表示済」の場合にのみ隠す
				nendView.e();
				nendView.setVisibility(View.GONE);
			} else {
				nendView = null;
			}
		}
	}

	public void resume() {
	}

	/**
	 * Pause stops AdMob. The other shown flags stay, so destroy afterwards still stops and hides
	 * those views.
	 */
	public void pause() {
		if (admobView != null && admobView.c()) {
			admobView.b();
			admobShown = false;
		}
	}
}
