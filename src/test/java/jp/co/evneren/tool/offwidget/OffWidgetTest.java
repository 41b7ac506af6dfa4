/*
 * Tests the home-screen widget provider OffWidget, the service its tap starts, its enable and
 * disable broadcasts, and the device admin receiver. Widgets are created through the shadow
 * AppWidgetManager with HostWidgetManager installed. As a result, OffWidget.updateViews reaches
 * the widget view created earlier, and visibility is read straight off that view. Options are
 * written with OffWidgetFill's pref helpers before the widget is created or updated, because the
 * views follow the prefs as they stand at update time.
 */
package jp.co.evneren.tool.offwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import jp.co.evneren.tool.offwidget.admin.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The widget, its tap, its enable and disable, the admin receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.HostWidgetManager.class)
public class OffWidgetTest {
	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
	 */
	static boolean shown(View widget, int id) {
		return widget.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Counts the visible spacers listed in OffWidgetFill.topMarginIds. In these tests the count
	 * equals the saved icon offset: offset 5 shows 5 spacers, and offset 0 shows none.
	 */
	static int spacers(View widget) {
		int n = 0;
		for (int id : OffWidgetFill.topMarginIds) {
			n += shown(widget, id) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void widgetShowsTheSavedIcon() {
		// Version 2 is the value migration ends at in enablingMigratesSavedOptions, so the options
		// written next are already in their current form.
		OffWidgetFill.writeIntPref(app, "opt_ver_nb", 2);
		OffWidgetFill.writeIntPref(app, "opt_icon_type", 0);
		// Size 1 selects the _m views, and type 0 draws the icon with both background and shadow.
		OffWidgetFill.writeIntPref(app, "opt_icon_size", 1);
		OffWidgetFill.writeIntPref(app, "opt_icon_ofs", 5);
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(OffWidget.class, R.layout.appwidget));
		assertTrue(shown(widget, R.id.switch_icon_m) && shown(widget, R.id.icon_bg_m) && shown(widget, R.id.bg_shadow_m));
		assertFalse(shown(widget, R.id.icon_default) || shown(widget, R.id.switch_icon) || shown(widget, R.id.switch_icon_s));
		assertEquals(5, spacers(widget));

		// Type 3 has neither background nor shadow; the old size's views go.
		OffWidgetFill.writeIntPref(app, "opt_icon_type", 3);
		OffWidgetFill.writeIntPref(app, "opt_icon_size", 2);
		OffWidgetFill.writeIntPref(app, "opt_icon_ofs", 0);
		// updateViews pushes by provider, and HostWidgetManager forwards that update to the widget
		// created above, so the same view object is checked again.
		OffWidget.updateViews(app);
		assertTrue(shown(widget, R.id.switch_icon_s));
		assertFalse(shown(widget, R.id.switch_icon_m) || shown(widget, R.id.icon_bg_m) || shown(widget, R.id.bg_shadow_m));
		assertFalse(shown(widget, R.id.icon_bg_s) || shown(widget, R.id.bg_shadow_s));
		assertEquals(0, spacers(widget));

		// Type 2 has a background but no shadow; a type change at the same size hides the shadow.
		OffWidgetFill.writeIntPref(app, "opt_icon_type", 0);
		OffWidget.updateViews(app);
		assertTrue(shown(widget, R.id.icon_bg_s) && shown(widget, R.id.bg_shadow_s));
		OffWidgetFill.writeIntPref(app, "opt_icon_type", 2);
		OffWidget.updateViews(app);
		assertTrue(shown(widget, R.id.switch_icon_s) && shown(widget, R.id.icon_bg_s));
		assertFalse(shown(widget, R.id.bg_shadow_s));
	}

	@Test
	public void tapOpensTheScreenOffScreen() {
		// The chain runs tap, then service, then activity, and each step is recorded by the shadow
		// and run by hand.
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(OffWidget.class, R.layout.appwidget));
		widget.findViewById(R.id.widget_frame).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(OffWidgetService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(OffWidgetService.class, service).create().startCommand(0, 1);
		Intent activity = shadowOf(app).getNextStartedActivity();
		assertEquals(OffWidgetFill.class.getName(), activity.getComponent().getClassName());
		// NEW_TASK is required when an activity is started from a service context rather than an
		// activity.
		assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The defaults differ from the expected values: 0 for extra_version and -1 for
		// extra_setting. A pass therefore shows that both extras are present, not just falling
		// back to defaults.
		assertEquals(16, activity.getIntExtra("extra_version", 0));
		assertEquals(0, activity.getIntExtra("extra_setting", -1));
		// After starting the activity, the service stops, and the stopped component is the one
		// that was started.
		assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void removingTheLastWidgetDropsAdmin() {
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		// The disabled broadcast arrives when the last widget is removed; the provider then
		// removes AdminReceiver as an active admin.
		new OffWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(dpm.isAdminActive(admin));
	}

	@Test
	public void enablingMigratesSavedOptions() {
		// With nothing saved, enabling writes the values read below and sets the version to 2.
		new OffWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(2, OffWidgetFill.readIntPref(app, "opt_ver_nb", 0));
		assertEquals(11, OffWidgetFill.readIntPref(app, "opt_icon_bg", 0));
		assertEquals(29, OffWidgetFill.readIntPref(app, "opt_eff_fact_02", 0));
		assertEquals(4, OffWidgetFill.readIntPref(app, "opt_eff_fact_06", 0));

		// Version 1 kept type and colour in one number, type * 11 + colour.
		OffWidgetFill.writeIntPref(app, "opt_ver_nb", 1);
		// 2 * 11 + 7 = 29. Migration splits this into type 29 / 11 = 2 and colour 29 % 11 = 7.
		OffWidgetFill.writeIntPref(app, "opt_icon_col", 2 * 11 + 7);
		OffWidgetFill.writeIntPref(app, "opt_eff_fact_02", 5);
		new OffWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(2, OffWidgetFill.readIntPref(app, "opt_icon_type", 0));
		assertEquals(7, OffWidgetFill.readIntPref(app, "opt_icon_col", 0));
		// A factor that was already saved is kept rather than replaced by the 29 written in the
		// empty case.
		assertEquals(5, OffWidgetFill.readIntPref(app, "opt_eff_fact_02", 0));
		assertEquals(2, OffWidgetFill.readIntPref(app, "opt_ver_nb", 0));
	}

	@Test
	public void adminReceiverToasts() {
		// ShadowToast keeps only the latest toast, so each broadcast is checked straight after it
		// is sent.
		new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertEquals("[ OffWidget ]\nScreen lock by device admin is on.", ShadowToast.getTextOfLatestToast());
		new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertEquals("[ OffWidget ]\nScreen lock by device admin is off.", ShadowToast.getTextOfLatestToast());
	}
}
