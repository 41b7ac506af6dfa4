/*
 * Tests OffWidgetFill, the screen-off activity, and how an effect's end turns the screen off.
 * Effects run on a real EffectRenderer thread that draws into a small BitmapSurfaceHolder while
 * the main looper is idled, so the end message reaches the handler and the activity acts on it.
 * Lock state is read from KeyguardManager. When a test needs device admin, it is granted through
 * the DevicePolicyManager shadow before the activity is built.
 */
package jp.co.evneren.tool.offwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import jp.co.evneren.tool.offwidget.admin.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screen-off screen, its effects and how it turns the screen off. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** Plays the current effect on a host surface; true at its end message. */
	static boolean play(EffectView view) throws InterruptedException {
		// The 48 by 80 surface keeps frames cheap, and keeping frame 1 means play waits for little
		// more than the end message.
		return new BitmapSurfaceHolder(48, 80, 1).play(view);
	}

	boolean locked() {
		// The tests use the keyguard lock state as their sign that the screen was turned off.
		return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
	}

	void grantAdmin() {
		// Marks AdminReceiver as active, so the activity takes the device-admin path.
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
	}

	@Test
	public void effectEndLocksTheScreenWithAdmin() throws Exception {
		grantAdmin();
		OffWidgetFill fill = Robolectric.buildActivity(OffWidgetFill.class).setup().get();
		assertFalse(locked());
		// The lock check only means something once play has returned true, showing that the end
		// message arrived.
		assertTrue(play(fill.effectView));
		assertTrue(locked());
		// On the admin path, no notification is posted.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void eachEffectRunsToItsEndWithItsSavedFactor() throws Exception {
		// Loop index i writes key opt_eff_fact_(i + 1); for example, i = 2 writes opt_eff_fact_03
		// with 18.
		int[] lastFactors = { 39, 39, 18, 9, 12, 18 };
		// The EffectView has no activity and there is no admin, and the final check confirms that
		// nothing locked.
		EffectView view = new EffectView(app);
		for (int i = 0; i < 6; i++) {
			OffWidgetFill.currentEffect = i;
			OffWidgetFill.writeIntPref(app, String.format("opt_eff_fact_%02d", i + 1), lastFactors[i]);
			assertTrue("effect " + i, play(view));
		}
		assertFalse(locked());
	}

	@Test
	public void settingsModeAndNoAdminDoNotLock() throws Exception {
		grantAdmin();
		OffWidgetFill fill = Robolectric.buildActivity(OffWidgetFill.class).setup().get();
		// openConfig switches to settings mode, in which an effect's end does not lock, even with
		// admin.
		fill.openConfig();
		assertTrue(play(fill.effectView));
		assertFalse(locked());
	}

	@Test
	public void withoutAdminAShortTimeoutAndTheNotificationUntilPause() throws Exception {
		// Seeds 60000 ms so the saved-and-restored value can be told apart from the 3300 the
		// activity sets.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		ActivityController<OffWidgetFill> controller = Robolectric.buildActivity(OffWidgetFill.class).setup();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(3300, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		// While the short timeout is active, the user's timeout is kept under opt_timeout.
		assertEquals(60000, OffWidgetFill.readIntPref(app, "opt_timeout", 0));
		// Notification id 1 carries the content intent that SettingsTest sends to open the
		// settings.
		assertNotNull(shadowOf(nm).getNotification(1).contentIntent);
		assertTrue(play(controller.get().effectView));
		assertFalse(locked());

		// Pause restores 60000, resets opt_timeout to 0, cancels the notification and finishes the
		// activity.
		controller.pause();
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(0, OffWidgetFill.readIntPref(app, "opt_timeout", -1));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void vibrationAndRandomOnlyWhenSet() {
		OffWidgetFill.writeIntPref(app, "opt_ver_nb", 2);
		// With random off, saved effect 3 is used as it is, and no factor is written for it, so
		// opt_eff_fact_04 stays absent.
		OffWidgetFill.writeIntPref(app, "opt_effect_nb", 3);
		Robolectric.buildActivity(OffWidgetFill.class).setup();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		assertNull(shadowOf(vibrator).getPattern());
		assertEquals(3, OffWidgetFill.currentEffect);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("opt_eff_fact_04"));

		OffWidgetFill.writeBoolPref(app, "opt_vibration", true);
		OffWidgetFill.writeBoolPref(app, "opt_random", true);
		Robolectric.buildActivity(OffWidgetFill.class).setup();
		// The vibrator shadow records the pattern passed to it, which has four entries here.
		assertEquals(4, shadowOf(vibrator).getPattern().length);
		// The drawn effect and its factor are saved.
		assertEquals(OffWidgetFill.currentEffect, OffWidgetFill.readIntPref(app, "opt_effect_nb", -1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
				.contains(String.format("opt_eff_fact_%02d", OffWidgetFill.currentEffect + 1)));
	}
}
