/*
 * Tests the settings mode of OffWidgetFill: how it opens, the pattern buttons, the number picker,
 * preview, the checkboxes, the icon editor and the options menu. Helpers drive the activity with
 * key and touch events, then advance the paused main looper with idle, because several steps only
 * complete after main-looper time passes. Results are read back from preferences and from
 * OffWidgetFill's fields. The renderer's effectType inside EffectView is read by reflection. Some
 * tests set OffWidgetFill's static fields, such as currentEffect and effectFactors, directly.
 */
package jp.co.evneren.tool.offwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.evneren.tool.offwidget.admin.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The settings part of the screen-off screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.HostWidgetManager.class)
public class SettingsTest {
	final Application app = RuntimeEnvironment.getApplication();

	static void idle(long ms) {
		// idleFor advances the main looper's clock and runs every task due within ms, without any
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void key(OffWidgetFill fill, int code) {
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// One second of looper time lets delayed work from the key finish before the caller
		// checks.
		idle(1000);
	}

	/** A touch down at y, then up at toY a short while later (the picker times it by the wall clock). */
	static void touch(View view, float y, float toY) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The event times also differ by 30, so the event clock and the real clock agree on how
		// long the gesture lasted.
		Thread.sleep(30);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	static OffWidgetFill screen() {
		return Robolectric.buildActivity(OffWidgetFill.class).setup().get();
	}

	/**
	 * Opens the settings with a Menu press, the same way a user does.
	 */
	static OffWidgetFill settings() {
		OffWidgetFill fill = screen();
		key(fill, KeyEvent.KEYCODE_MENU);
		return fill;
	}

	static int savedFactor(int effect) {
		// Returns -1 when no factor is saved. Effect index 2 reads opt_eff_fact_03.
		return OffWidgetFill.readIntPref(RuntimeEnvironment.getApplication(), String.format("opt_eff_fact_%02d", effect + 1), -1);
	}

	static int renderedEffect(OffWidgetFill fill) throws Exception {
		// Reflection reaches EffectView's private renderer and then that renderer's effectType.
		// The tests see -1 after a pattern click and the chosen index after preview.
		Field renderer = EffectView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		Field type = EffectRenderer.class.getDeclaredField("effectType");
		type.setAccessible(true);
		return type.getInt(renderer.get(fill.effectView));
	}

	@Test
	public void menuDoubleTapAndNotificationOpenTheSettingsOnce() throws Exception {
		OffWidgetFill fill = screen();
		// select_view is absent until the settings open.
		assertNull(fill.findViewById(R.id.select_view));
		key(fill, KeyEvent.KEYCODE_MENU);
		assertTrue(fill.findViewById(R.id.select_view).isShown());
		key(fill, KeyEvent.KEYCODE_MENU);
		// A second Menu press does not add the settings again, so mainFrame keeps two children.
		assertEquals(2, fill.mainFrame.getChildCount());

		fill = screen();
		long t = SystemClock.uptimeMillis();
		// Down, up, then a second down 150 ms after the first form a double tap that opens the
		// settings, with no idle needed.
		fill.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		fill.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		fill.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertNotNull(fill.findViewById(R.id.select_view));

		fill = screen();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Sending the notification's content intent opens the settings and cancels the
		// notification.
		shadowOf(nm).getNotification(1).contentIntent.send();
		idle(10);
		assertNotNull(fill.findViewById(R.id.select_view));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void patternAndNumberPicker() throws Exception {
		OffWidgetFill fill = settings();
		// Button ids count from 1 and effects from 0, so pat_03 selects effect 2, which is saved
		// at once.
		fill.findViewById(R.id.pat_03).performClick();
		assertEquals(2, OffWidgetFill.currentEffect);
		assertEquals(2, OffWidgetFill.readIntPref(app, "opt_effect_nb", -1));
		// Effect 2's picker has 19 values, factors 0 to 18 as the wraps below show, plus 12 extra
		// items, for 31 children.
		assertEquals(19 + 12, ((ViewGroup) fill.numScroll.getChildAt(0)).getChildCount());
		fill.findViewById(R.id.pat_04).performClick();
		// A second pattern click is ignored while the first pick is still pending.
		assertEquals("refused while the pick is pending", 2, OffWidgetFill.currentEffect);
		idle(1000);
		fill.findViewById(R.id.pat_03).performClick();
		// Clicking the current pattern again starts no pick, so pickCount stays 0.
		assertEquals("same pattern again: no new pick", 0, fill.pickCount);

		// A swipe that ends two items past the last one wraps to the second value.
		int h = (int) fill.itemHeight;
		// Scroll offsets are given in item heights, and every scroll here adds 4.5, so 18 + 4.5
		// puts value 18 and 4.5 puts value 0 at the same spot.
		fill.numScroll.scrollTo(0, (int) ((19 + 1 + 4.5f) * h));
		touch(fill.numScroll, 10, 150);
		assertEquals(1, savedFactor(2));
		idle(1000);
		// Short taps on the bottom and top edges step by one and wrap.
		fill.numScroll.scrollTo(0, (int) ((18 + 4.5f) * h));
		// From value 18, a tap on the bottom edge steps one forward and wraps to 0.
		touch(fill.numScroll, 3.5f * h, 3.5f * h);
		assertEquals(0, savedFactor(2));
		idle(1000);
		fill.numScroll.scrollTo(0, (int) (4.5f * h));
		// From value 0, a tap at 0.5 item heights steps one back and wraps to 18.
		touch(fill.numScroll, 0.5f * h, 0.5f * h);
		assertEquals(18, savedFactor(2));
	}

	@Test
	public void previewReplaysTheEffect() throws Exception {
		OffWidgetFill fill = settings();
		fill.findViewById(R.id.pat_02).performClick();
		idle(1000);
		// After a pattern click the renderer stays at -1; only preview sets it to effect 1.
		assertEquals(-1, renderedEffect(fill));
		int blur = WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		// The settings window blurs what is behind it; preview clears that flag.
		assertTrue((fill.getWindow().getAttributes().flags & blur) != 0);

		fill.findViewById(R.id.prev_btn).performClick();
		assertEquals(1, renderedEffect(fill));
		assertEquals(0, fill.getWindow().getAttributes().flags & blur);
		assertEquals(1, fill.pickCount);
		// Preview leaves random off.
		assertFalse(OffWidgetFill.readBoolPref(app, "opt_random", false));
		fill.findViewById(R.id.prev_btn).performClick();
		assertEquals("refused while pending", 1, fill.pickCount);
		idle(1000);

		// With random on, the drawn effect is rendered and saved. Effect 1's factor is first set
		// to -1, and the check requires the drawn effect's saved factor to be at least 0.
		fill.findViewById(R.id.chk_rnd_enable).performClick();
		OffWidgetFill.effectFactors[1] = -1;
		fill.findViewById(R.id.prev_btn).performClick();
		assertEquals(OffWidgetFill.currentEffect, renderedEffect(fill));
		assertEquals(OffWidgetFill.currentEffect, OffWidgetFill.readIntPref(app, "opt_effect_nb", -1));
		assertEquals(OffWidgetFill.effectFactors[OffWidgetFill.currentEffect], savedFactor(OffWidgetFill.currentEffect));
		assertTrue(savedFactor(OffWidgetFill.currentEffect) >= 0);
	}

	@Test
	public void checkboxes() {
		OffWidgetFill fill = settings();
		fill.findViewById(R.id.chk_admin_enable).performClick();
		Intent request = shadowOf(fill).getNextStartedActivity();
		// Without an active admin, the checkbox asks the system to add AdminReceiver through
		// ACTION_ADD_DEVICE_ADMIN.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		shadowOf(dpm).setActiveAdmin(admin);
		// With the admin active, a click removes it.
		fill.findViewById(R.id.chk_admin_enable).performClick();
		assertFalse(dpm.isAdminActive(admin));

		fill.findViewById(R.id.chk_vib_enable).performClick();
		fill.findViewById(R.id.chk_rnd_enable).performClick();
		assertTrue(OffWidgetFill.readBoolPref(app, "opt_vibration", false));
		assertTrue(OffWidgetFill.readBoolPref(app, "opt_random", false));
		fill.findViewById(R.id.chk_vib_enable).performClick();
		assertFalse(OffWidgetFill.readBoolPref(app, "opt_vibration", true));
	}

	/** Lifts a finger from the picker scrolled to its item at index, which may lie outside 0..count-1. */
	static void pick(OffWidgetFill fill, int id, int index) throws InterruptedException {
		ScrollBgView picker = (ScrollBgView) fill.findViewById(id);
		// Scroll x is (index + 6) item widths plus offset, so index -1 lands 5 widths plus offset
		// in, one before the first item.
		picker.scrollTo((int) ((index + 6) * picker.itemWidth + picker.offset), 0);
		touch(picker, 10, 10);
	}

	@Test
	public void iconEditor() throws Exception {
		OffWidgetFill.writeIntPref(app, "opt_ver_nb", 2);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(OffWidget.class, R.layout.appwidget));
		OffWidgetFill fill = settings();
		fill.findViewById(R.id.icon_btn).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, fill.editView.getVisibility());
		assertEquals(View.GONE, fill.selectView.getVisibility());

		// The saved values show each picker wrapping: colour -1 gives 11, background 12 gives 0,
		// and size 4 gives 1, so these pickers hold 12, 12 and 3 values.
		pick(fill, R.id.edit_color, -1);
		pick(fill, R.id.edit_bg_color, 12);
		pick(fill, R.id.edit_size, 4);
		assertEquals(11, OffWidgetFill.readIntPref(app, "opt_icon_col", -1));
		assertEquals(0, OffWidgetFill.readIntPref(app, "opt_icon_bg", -1));
		assertEquals(1, OffWidgetFill.readIntPref(app, "opt_icon_size", -1));
		// Size 1 switches both the editor's preview and the created widget to the _m views.
		assertEquals(View.VISIBLE, fill.findViewById(R.id.edit_wdg_col_m).getVisibility());
		assertEquals(View.GONE, fill.findViewById(R.id.edit_wdg_col).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.switch_icon_m).getVisibility());
		assertEquals(View.GONE, fill.findViewById(R.id.edit_bg_mask).getVisibility());

		// Style -1 wraps to type 3, which has no background, so the editor shows its mask and the
		// widget hides icon_bg_m.
		pick(fill, R.id.edit_style, -1);
		assertEquals(3, OffWidgetFill.readIntPref(app, "opt_icon_type", -1));
		assertEquals(View.VISIBLE, fill.findViewById(R.id.edit_bg_mask).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.icon_bg_m).getVisibility());

		for (int i = 0; i < 4; i++) {
			fill.findViewById(R.id.btn_pos_down).performClick();
		}
		// Four downs reach 6, so the offset started at 2; spacer views are numbered from 0, so
		// offset 6 shows top_margin_view5.
		assertEquals(6, OffWidgetFill.readIntPref(app, "opt_icon_ofs", -1));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.top_margin_view5).getVisibility());
		for (int i = 0; i < 7; i++) {
			fill.findViewById(R.id.btn_pos_up).performClick();
		}
		// Seven ups from 6 stop at 0, not -1, because the offset does not go below 0.
		assertEquals(0, OffWidgetFill.readIntPref(app, "opt_icon_ofs", -1));
		assertEquals(View.GONE, fill.findViewById(R.id.top_margin_view0).getVisibility());

		// Back closes the editor and returns to the selection view; it does not leave the
		// activity.
		key(fill, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, fill.editView.getVisibility());
		assertEquals(View.VISIBLE, fill.selectView.getVisibility());
	}

	@Test
	public void optionsMenuOnlyInTheSettings() {
		OffWidgetFill fill = screen();
		RoboMenu menu = new RoboMenu(fill);
		fill.onPrepareOptionsMenu(menu);
		// Outside the settings the menu stays empty.
		assertEquals(0, menu.size());
		key(fill, KeyEvent.KEYCODE_MENU);
		fill.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		shadowOf(fill).clickMenuItem(R.id.menu_more);
		Intent market = shadowOf(fill).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
		shadowOf(fill).clickMenuItem(R.id.menu_exit);
		assertTrue(fill.isFinishing());
	}
}
