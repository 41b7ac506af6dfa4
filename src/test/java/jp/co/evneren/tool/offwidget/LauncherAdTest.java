/*
 * Tests the launcher activity, OffWidgetConfig, and the AdWidget ad slot that it and the
 * screen-off screen host. Tests read AdWidget's package-visible fields directly: adContainer, each
 * network view and its shown flag, appIndex and appUrls. ShadowLooper.idleMainLooper runs the
 * posted hand-offs that move the slot from one network to the next. Calling a network's listener
 * by hand stands in for a delivered ad, so the tests can check which view holds the slot.
 */
package jp.co.evneren.tool.offwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import jp.zalteren.android.ZalterenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** The launcher screen, its options menu and the ad slot. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAdTest {
	/**
	 * Preferences are read back through this application with OffWidgetFill's helpers.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the full start through to visible, which builds the layout with the skip
	 * checkbox; this only happens while skip is off.
	 */
	static OffWidgetConfig launcher() {
		return Robolectric.buildActivity(OffWidgetConfig.class).setup().get();
	}

	@Test
	public void skipCheckbox() {
		OffWidgetConfig config = launcher();
		CheckBox skip = (CheckBox) config.findViewById(R.id.skip_enable);
		assertFalse(skip.isChecked());
		// performClick toggles the box and runs its listener, which stores opt_config_skip.
		skip.performClick();
		assertTrue(OffWidgetFill.readBoolPref(app, "opt_config_skip", false));

		// With skip set, opening the app turns the screen off at once.
		config = Robolectric.buildActivity(OffWidgetConfig.class).create().get();
		// Only create() runs. With skip set, onCreate starts the service and finishes before any
		// layout with the checkbox exists, so the lookup below returns null.
		assertEquals(OffWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(config.isFinishing());
		assertNull(config.findViewById(R.id.skip_enable));
	}

	@Test
	public void launcherOptionsMenu() {
		OffWidgetConfig config = launcher();
		// RoboMenu starts empty; onPrepareOptionsMenu fills it with the two items clicked below.
		RoboMenu menu = new RoboMenu(config);
		config.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		// clickMenuItem goes through onOptionsItemSelected; the "more" item starts a view activity
		// whose data string is checked.
		shadowOf(config).clickMenuItem(R.id.menu_more);
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(config).getNextStartedActivity().getDataString());
		shadowOf(config).clickMenuItem(R.id.menu_exit);
		assertTrue(config.isFinishing());
	}

	@Test
	public void appLinkShowsFirstAndOpensItsUrl() {
		OffWidgetConfig config = launcher();
		// A fresh AdWidget shows the app link alone, before any network has been tried.
		AdWidget ad = new AdWidget(config);
		assertEquals(1, ad.adContainer.getChildCount());
		assertSame(ad.allAppView, ad.adContainer.getChildAt(0));
		String[] texts = app.getResources().getStringArray(R.array.app_text_arr);
		// appIndex selects both the text from app_text_arr and the URL that is opened on click, so
		// the two must stay in step.
		assertEquals(texts[ad.appIndex], ad.allAppView.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, so the link shows an icon.
		assertTrue(ad.allAppView.getCompoundDrawables()[0] != null);

		ad.allAppView.performClick();
		Intent open = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ad.appUrls[ad.appIndex], open.getDataString());
	}

	@Test
	public void networksWithoutAdsHandOnInOrderOnce() {
		// On the screen-off screen, only the first network's view exists at construction; the
		// others are created during the idle below.
		OffWidgetFill fill = SettingsTest.settings();
		AdWidget ad = new AdWidget(fill);
		// Outside Japan AdMob is tried first.
		assertTrue(ad.admobView != null && ad.imobileView == null);
		// Idling runs each posted hand-off. A network with no ad leaves its view GONE and passes
		// to the next, and the last step adds ZalterenView over the link.
		ShadowLooper.idleMainLooper();
		assertTrue(ad.imobileView != null && ad.nendView != null);
		assertTrue(!ad.admobShown && !ad.imobileShown && !ad.nendShown);
		assertEquals(View.GONE, ad.admobView.getVisibility());
		assertEquals(View.GONE, ad.imobileView.getVisibility());
		assertEquals(View.GONE, ad.nendView.getVisibility());
		// ZalteRen shows over the app link, which stays under it.
		assertSame(ad.allAppView, ad.adContainer.getChildAt(0));
		assertTrue(ad.adContainer.getChildAt(1) instanceof ZalterenView);

		// Each network was tried once: next comes the app link alone.
		ad.showNextAd();
		// After this step ZalterenView is removed and no network is retried, leaving the link as
		// the only child.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ad.adContainer.getChildCount());
		assertSame(ad.allAppView, ad.adContainer.getChildAt(0));
	}

	@Test
	public void deliveredAdsTakeTheSlotAndDestroyHidesThem() {
		OffWidgetConfig config = launcher();
		AdWidget ad = new AdWidget(config);
		// The listener call stands for a delivered ad: the network view replaces the link and
		// becomes the only child.
		new AdMobListener(ad).onReceiveAd(ad.admobView);
		assertEquals(1, ad.adContainer.getChildCount());
		assertSame(ad.admobView, ad.adContainer.getChildAt(0));

		// Drains the work the first AdWidget posted before a second AdWidget is built on the same
		// activity.
		ShadowLooper.idleMainLooper();
		ad = new AdWidget(config);
		// Two steps past the first network bring in the second network's view, with the link still
		// under it.
		ad.showNextAd();
		ad.showNextAd();
		// imobile delivers: the link under it goes, the ad stays.
		new ImobileListener(ad).a(null, ad.imobileView);
		assertEquals(1, ad.adContainer.getChildCount());
		assertSame(ad.imobileView, ad.adContainer.getChildAt(0));
		// nend delivers: it alone holds the slot.
		ad.showNextAd();
		// The listener's method named a is called as it stands, here with the third network's
		// view.
		new NendListener(ad).a(ad.nendView);
		assertEquals(1, ad.adContainer.getChildCount());
		assertSame(ad.nendView, ad.adContainer.getChildAt(0));

		// After destroy, both views that delivered ads are GONE.
		ad.destroy();
		assertEquals(View.GONE, ad.imobileView.getVisibility());
		assertEquals(View.GONE, ad.nendView.getVisibility());

		// Pause keeps what was shown, so destroy after it still stops and hides the views.
		ad = new AdWidget(config);
		ad.showNextAd();
		ad.showNextAd();
		ad.pause();
		ad.destroy();
		assertEquals(View.GONE, ad.imobileView.getVisibility());
		assertEquals(View.GONE, ad.nendView.getVisibility());
	}

	@Test
	public void leavingTheLauncherPausesItsSlotThenDestroysIt() {
		// Keeping the controller lets pause, stop and destroy be driven one at a time.
		ActivityController<OffWidgetConfig> launcher = Robolectric.buildActivity(OffWidgetConfig.class).setup();
		ShadowLooper.idleMainLooper();
		// No network has an ad here, so the slot ends on ZalteRen over the app link.
		View zalteren = ((ViewGroup) launcher.get().findViewById(R.id.ad_block)).getChildAt(1);
		launcher.pause();
		// Pause leaves the view VISIBLE; only destroy hides it.
		assertEquals(View.VISIBLE, zalteren.getVisibility());
		launcher.stop().destroy();
		assertEquals(View.GONE, zalteren.getVisibility());
	}
}
