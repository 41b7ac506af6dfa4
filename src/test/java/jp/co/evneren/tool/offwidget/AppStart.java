/*
 * Runs the app under Robolectric through one user's first session in a single test: the launcher
 * activity, a widget created through the shadow widget manager, a tap on it, the service it
 * starts, the screen-off activity that service starts, the effect played on a bitmap surface, and
 * then Menu opening the settings. Each step prints a numbered line to standard output, and shot
 * and save turn views and bitmaps into PNG files. The Config on the class installs
 * HostWidgetManager, so updates the app sends by provider reach the widget view the test reads.
 * The main looper is idled before views are captured, so work posted during setup has run by then.
 */
package jp.co.evneren.tool.offwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, as a user would: launcher, widget placed and tapped, the screen-off
 * screen, Menu for the settings. Prints each step and writes a PNG of each screen under target/.
 * Run with README's start command; the default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.HostWidgetManager.class)
public class AppStart {
	/** The home screen's part: an update by provider reaches each placed widget. */
	@Implements(AppWidgetManager.class)
	public static class HostWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Sends the provider-keyed update to the id-keyed overload for every id the shadow holds
		 * for that provider, so the view returned by getViewFor shows what the app pushed.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * A view that already has a width keeps its own size; a view that was never laid out is
	 * measured at exactly 320 wide and at most 470 high, then laid out at that measured height.
	 */
	static void shot(View view, String name) throws Exception {
		int w = view.getWidth() > 0 ? view.getWidth() : 320;
		int h = view.getHeight() > 0 ? view.getHeight() : 470;
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			// The measured height replaces the 470 fallback, so the image is only as tall as the
			// content needs; for example, a widget measuring 120 high gives a 320 by 120 PNG.
			h = view.getMeasuredHeight();
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The dark gray fill keeps the transparent parts of the view visible in the saved image.
		canvas.drawColor(Color.DKGRAY);
		view.draw(canvas);
		save(bitmap, name);
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist.
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OffWidgetConfig launcher = Robolectric.buildActivity(OffWidgetConfig.class).setup().get();
		System.out.println("1. launcher: " + launcher.getClass().getSimpleName() + ", skip checkbox "
				+ launcher.findViewById(R.id.skip_enable).isShown());
		// Runs the work the launcher posted during setup, so the capture shows its settled state.
		ShadowLooper.idleMainLooper();
		shot(launcher.getWindow().getDecorView(), "launcher");

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget instantiates the provider and inflates the layout; getViewFor takes the
		// returned id.
		int id = shadowOf(manager).createWidget(OffWidget.class, R.layout.appwidget);
		View widget = shadowOf(manager).getViewFor(id);
		System.out.println("2. widget " + id + " placed; icon shown "
				+ (widget.findViewById(R.id.switch_icon).getVisibility() == View.VISIBLE));
		shot(widget, "widget");

		// The shadow records the service the frame's click starts but does not run it, so the next
		// lines build the service and start it by hand with start id 1.
		widget.findViewById(R.id.widget_frame).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("3. tap started " + service);
		Robolectric.buildService(OffWidgetService.class, service).create().startCommand(0, 1);
		// The recorded intent is passed on unchanged, so its extras reach the OffWidgetFill built
		// from it.
		Intent activity = shadowOf(app).getNextStartedActivity();
		System.out.println("4. service started " + activity);
		OffWidgetFill fill = Robolectric.buildActivity(OffWidgetFill.class, activity).setup().get();
		System.out.println("   screen-off screen: effect " + OffWidgetFill.currentEffect + ", notification "
				+ shadowOf(fill.getSystemService(android.app.NotificationManager.class)).size());
		// The host's surface: the effect plays on a bitmap, as EffectView joins its renderer.
		BitmapSurfaceHolder surface = new BitmapSurfaceHolder(320, 470, 12);
		// Gray marks the surface before the first frame. play blocks until the end message and
		// frame 12 have both arrived, or until 20 seconds have passed.
		surface.bitmap.eraseColor(Color.GRAY);
		boolean ended = surface.play(fill.effectView);
		System.out.println("   effect played " + surface.frames + " frames to its end: " + ended);
		// The window's views are drawn over the kept copy of frame 12, so the screenshot shows the
		// screen's views on top of the effect.
		fill.getWindow().getDecorView().draw(new Canvas(surface.kept));
		save(surface.kept, "screen_off");

		// Sends a full press, down then up. The looper is idled afterwards so the settings view is
		// attached before isShown is read.
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		fill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
		System.out.println("5. Menu: settings shown " + fill.findViewById(R.id.select_view).isShown());
		shot(fill.getWindow().getDecorView(), "settings");
	}
}
