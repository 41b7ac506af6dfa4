/*
 * Runs a full-screen effect view and, after a menu key press, a settings screen with a wrapping
 * number picker for each of six effects and options for the widget icon. Every setting is kept in
 * the default SharedPreferences through the static read and write helpers. State is shared through
 * static fields: configMode, currentEffect, effectFactors, screenTimeout and mainWindow. onCreate
 * migrates the preferences first. It then calls initOnCreate, whose prepareSettings step saves the
 * user's screen-off timeout, writes a short one and may post a notification. openConfig and
 * onPause undo this through removeNotification, which restores the timeout, and onPause always
 * finishes the activity.
 */
package jp.co.evneren.tool.offwidget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.co.evneren.tool.offwidget.admin.AdminCompat;

public class OffWidgetFill extends Activity {
	/**
	 * Index 0..5 of the selected effect, used with every six-entry per-effect array below (keys,
	 * defaults, counts, ranges, picker layouts, effectFactors); initOnCreate loads it from
	 * opt_effect_nb.
	 */
	public static int currentEffect = 0;
	/**
	 * Set to true in initOnCreate and cleared by openConfig or onPause, so it is true only while
	 * the effect screen is up and the settings views have not been built; it gates the menu key,
	 * vibration, device locking and how randomizeEffect applies its choice.
	 */
	public static boolean configMode = false;
	/**
	 * One notification icon per icon type, indexed by opt_icon_type in showNotification.
	 */
	private static final int[] notifyIcons = { R.drawable.notifi_icon,
			R.drawable.notifi_icon_b, R.drawable.notifi_icon_c,
			R.drawable.notifi_icon_d };
	/**
	 * Whether each icon type draws a button background; for types 1 and 3 updateIcons keeps the
	 * background previews hidden and shows editBgMask instead.
	 */
	public static final boolean[] iconBgVisible = { true, false, true, false };
	public static final boolean[] iconShadowVisible = { true, false, false, false };
	/**
	 * Button backgrounds as [icon type][colour 0..11], indexed with opt_icon_bg; types 0 and 1
	 * share one row set and types 2 and 3 the other.
	 */
	public static final int[][] btnBgIds = {
			{ R.drawable.btn_bg_red, R.drawable.btn_bg_blue,
					R.drawable.btn_bg_green, R.drawable.btn_bg_yellow,
					R.drawable.btn_bg_black, R.drawable.btn_bg_white,
					R.drawable.btn_bg_pink, R.drawable.btn_bg_cyan,
					R.drawable.btn_bg_purple, R.drawable.btn_bg_orange,
					R.drawable.btn_bg_lime, R.drawable.btn_bg_gray },
			{ R.drawable.btn_bg_red, R.drawable.btn_bg_blue,
					R.drawable.btn_bg_green, R.drawable.btn_bg_yellow,
					R.drawable.btn_bg_black, R.drawable.btn_bg_white,
					R.drawable.btn_bg_pink, R.drawable.btn_bg_cyan,
					R.drawable.btn_bg_purple, R.drawable.btn_bg_orange,
					R.drawable.btn_bg_lime, R.drawable.btn_bg_gray },
			{ R.drawable.c_btn_bg_red, R.drawable.c_btn_bg_blue,
					R.drawable.c_btn_bg_green, R.drawable.c_btn_bg_yellow,
					R.drawable.c_btn_bg_black, R.drawable.c_btn_bg_white,
					R.drawable.c_btn_bg_pink, R.drawable.c_btn_bg_cyan,
					R.drawable.c_btn_bg_purple, R.drawable.c_btn_bg_orange,
					R.drawable.c_btn_bg_lime, R.drawable.c_btn_bg_gray },
			{ R.drawable.c_btn_bg_red, R.drawable.c_btn_bg_blue,
					R.drawable.c_btn_bg_green, R.drawable.c_btn_bg_yellow,
					R.drawable.c_btn_bg_black, R.drawable.c_btn_bg_white,
					R.drawable.c_btn_bg_pink, R.drawable.c_btn_bg_cyan,
					R.drawable.c_btn_bg_purple, R.drawable.c_btn_bg_orange,
					R.drawable.c_btn_bg_lime, R.drawable.c_btn_bg_gray } };
	/**
	 * Icon images as [icon type][colour 0..11], indexed with opt_icon_col.
	 */
	public static final int[][] iconIds = {
			{ R.drawable.a_icon_red, R.drawable.a_icon_blue,
					R.drawable.a_icon_green, R.drawable.a_icon_yellow,
					R.drawable.a_icon_black, R.drawable.a_icon_white,
					R.drawable.a_icon_pink, R.drawable.a_icon_cyan,
					R.drawable.a_icon_purple, R.drawable.a_icon_orange,
					R.drawable.a_icon_lime, R.drawable.a_icon_gray },
			{ R.drawable.b_icon_red, R.drawable.b_icon_blue,
					R.drawable.b_icon_green, R.drawable.b_icon_yellow,
					R.drawable.b_icon_black, R.drawable.b_icon_white,
					R.drawable.b_icon_pink, R.drawable.b_icon_cyan,
					R.drawable.b_icon_purple, R.drawable.b_icon_orange,
					R.drawable.b_icon_lime, R.drawable.b_icon_gray },
			{ R.drawable.c_icon_red, R.drawable.c_icon_blue,
					R.drawable.c_icon_green, R.drawable.c_icon_yellow,
					R.drawable.c_icon_black, R.drawable.c_icon_white,
					R.drawable.c_icon_pink, R.drawable.c_icon_cyan,
					R.drawable.c_icon_purple, R.drawable.c_icon_orange,
					R.drawable.c_icon_lime, R.drawable.c_icon_gray },
			{ R.drawable.d_icon_red, R.drawable.d_icon_blue,
					R.drawable.d_icon_green, R.drawable.d_icon_yellow,
					R.drawable.d_icon_black, R.drawable.d_icon_white,
					R.drawable.d_icon_pink, R.drawable.d_icon_cyan,
					R.drawable.d_icon_purple, R.drawable.d_icon_orange,
					R.drawable.d_icon_lime, R.drawable.d_icon_gray } };
	/**
	 * Preference key holding the saved picker position of each effect.
	 */
	private static final String[] effectKeys = { "opt_eff_fact_01",
			"opt_eff_fact_02", "opt_eff_fact_03", "opt_eff_fact_04",
			"opt_eff_fact_05", "opt_eff_fact_06" };
	/**
	 * Starting picker position of each effect, used on first run and as the read default; each is
	 * below the matching effectCounts entry, e.g. 29 < 40 for effect 1.
	 */
	private static final int[] effectDefaults = { 1, 29, 7, 4, 7, 4 };
	/**
	 * Six spacer views above the icon preview; updateIcons shows the first opt_icon_ofs of them.
	 */
	public static final int[] topMarginIds = { R.id.top_margin_view0,
			R.id.top_margin_view1, R.id.top_margin_view2,
			R.id.top_margin_view3, R.id.top_margin_view4,
			R.id.top_margin_view5 };
	/**
	 * Holds the timeout last read or saved; only a value outside 0..3300 is treated as a user
	 * timeout to put back.
	 */
	private static int screenTimeout = 0;
	/**
	 * Current picker position per effect, kept in [0, effectCounts[i]) by finishScroll and
	 * randomizeEffect.
	 */
	public static int[] effectFactors = new int[6];
	public FrameLayout mainFrame;
	EffectView effectView;
	private static Window mainWindow;
	private AdWidget adWidget;
	private GestureDetector gestureDetector;
	private static final int[] pickerLayoutIds = {
			R.layout.picker_inc_items_2_2, R.layout.picker_inc_items_2_2,
			R.layout.picker_inc_items_2_1, R.layout.picker_inc_items_3_2,
			R.layout.picker_inc_items_3_1, R.layout.picker_inc_items_2_1 };
	/**
	 * Number of rows in each effect's picker; positions wrap modulo this count.
	 */
	private static final int[] effectCounts = { 40, 40, 19, 10, 13, 19 };
	/**
	 * Pairs of {base, step}: getEffectValue turns position p into base + p * step.
	 */
	private static final int[][] effectRanges = { { 2, 2 }, { 2, 2 },
			{ 1, 1 }, { 2, 2 }, { 3, 1 }, { 2, 1 } };
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent notifyIntent;
	private PendingIntent notifyPendingIntent;
	private BroadcastReceiver settingReceiver = new SettingOnReceiver(this);
	View.OnClickListener adminClickListener = new AdminToggleListener(this);
	Animation maskFadeIn;
	Animation maskFadeOut;
	Animation frameFadeIn;
	private Animation pickerMaskFadeOut;
	private Animation.AnimationListener maskFadeInListener = new FlipAnimationListener(
			this);
	private Animation.AnimationListener maskFadeOutListener = new ClickableOffListener(
			this);
	ScrollView numScroll;
	private ImageView iconBtnBg;
	private ImageView iconBg;
	private ImageView editBgView;
	private ImageView editColView;
	private ImageView editBgMView;
	private ImageView editColMView;
	private ImageView editBgSView;
	private ImageView editColSView;
	ImageView scrollMask;
	private LinearLayout iconBtn;
	private Button prevBtn;
	CheckBox adminCheck;
	private CheckBox vibCheck;
	private CheckBox rndCheck;
	private int prevIconType = -1;
	private int prevIconSize = -1;
	private Animation.AnimationListener frameFadeInListener = new AnimationCountListener(
			this);
	View.OnClickListener patternClickListener = new EffectSelectListener(this);
	View.OnClickListener prevClickListener = new ResetClickListener(this);
	private final GestureDetector.SimpleOnGestureListener gestureListener = new DoubleTapListener(
			this);
	private final int[] patternIds = { R.id.pat_01, R.id.pat_02, R.id.pat_03,
			R.id.pat_04, R.id.pat_05, R.id.pat_06 };
	ScrollBgView[] scrollBgViews = new ScrollBgView[4];
	/**
	 * Vibrator pattern in milliseconds, alternating wait and vibrate and starting with a 30 ms
	 * wait.
	 */
	private final long[] vibratePattern = { 30, 50, 100, 50 };
	private LinearLayout[] colorLayouts = new LinearLayout[4];
	private LinearLayout[] bgLayouts = new LinearLayout[4];
	private int notifyId = 1;
	private LinearLayout configView;
	int pickCount = 0;
	boolean randomEnabled = false;
	private LinearLayout configLayout;
	LinearLayout selectView;
	View.OnClickListener vibClickListener = new VibrationToggleListener(this);
	View.OnClickListener rndClickListener = new RandomToggleListener(this);
	View.OnClickListener iconClickListener = new StartAnimationListener(this);
	private View editBgMask;
	LinearLayout editView;
	View.OnClickListener posUpClickListener = new IconOffsetDecrementListener(
			this);
	View.OnClickListener posDownClickListener = new IconOffsetIncrementListener(
			this);
	LinearLayout maskView;
	private String[] optionKeys = { "opt_icon_type", "opt_icon_col",
			"opt_icon_bg", "opt_icon_size" };
	/**
	 * Defaults matched by index to optionKeys: type 0, colour 0, background 11 (the last colour),
	 * size 0.
	 */
	private int[] optionDefaults = { 0, 0, 11, 0 };
	private final int pickerCount = 6;
	private final float flingOffset = -1.5f;
	private LinearLayout[] pickerLayouts = new LinearLayout[pickerCount];
	/**
	 * Longest touch, in milliseconds, that finishScroll still treats as a tap.
	 */
	private final int maxDragTime = 400;
	/**
	 * Largest finger travel for a tap, as a fraction of one row height.
	 */
	private final float dragThreshold = 0.2f;
	/**
	 * Height in pixels of one picker row, set in initPicker; the scroll arithmetic divides by it
	 * and uses numScroll, so wrapScroll and finishScroll must not run before initPicker.
	 */
	float itemHeight;
	private float itemHalfHeight;
	private float scrollOffset;
	/**
	 * Scroll position computed by wrapScroll or finishScroll for the runnables they post.
	 */
	float snapTarget;
	/**
	 * Touch length and starting Y, read by finishScroll to tell a tap from a drag.
	 */
	long touchDuration;
	float lastTouchY;
	View.OnTouchListener scrollTouchListener = new SwipeTouchListener(this);

	/**
	 * Returns defaultVal when the key has never been written.
	 */
	public static int readIntPref(Context ctx, String key, int defaultVal) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key,
				defaultVal);
	}

	/**
	 * Maps the scroll position to an offset inside one cycle of rows; 4.5 rows of lead-in are
	 * subtracted and half a row is added back. When the offset leaves [0, count * itemHeight), one
	 * full cycle is added and the result is taken modulo the cycle, which covers offsets up to one
	 * cycle below zero. Example with itemHeight 100 and count 40: scrollY 350 gives offset -50,
	 * then (3950 % 4000) - 50 = 3900.
	 */
	void wrapScroll(float x, float y) {
		scrollOffset = numScroll.getScrollY() - 4.5f * itemHeight
				+ itemHalfHeight;
		if (scrollOffset < 0
				|| scrollOffset >= effectCounts[currentEffect]
						* itemHeight) {
			snapTarget = (scrollOffset + effectCounts[currentEffect]
					* itemHeight)
					% (effectCounts[currentEffect] * itemHeight)
					- itemHalfHeight;
			numScroll.post(new ScrollRunnable(this));
		}
	}

	/**
	 * Static so that code holding only a Context can lock the device; it relies on mainWindow from
	 * onCreate. It acts only while configMode is set and device admin is active, and on API 15 and
	 * later it adds FLAG_SHOW_WHEN_LOCKED before locking.
	 */
	static void applyDeviceAdmin(Context context) {
		if (configMode && AdminCompat.isAdminActive(context)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				mainWindow
						.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
			AdminCompat.lockScreen(context);
		}
	}

	public static boolean readBoolPref(Context ctx, String key,
			boolean defaultVal) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				key, defaultVal);
	}

	/**
	 * Runs when a picker drag ends: it snaps to the nearest row, stores the new position and posts
	 * the scroll. Offsets outside the cycle are wrapped with ten extra cycles, so the dividend of
	 * % stays positive for drags up to ten cycles back. Example with itemHeight 100 and count 19:
	 * scrollY 1150 gives offset 700, which rounds to position 7.
	 */
	final void finishScroll(float x, float y) {
		snapTarget = 0;
		scrollOffset = numScroll.getScrollY() - 4.5f * itemHeight;
		if (scrollOffset + itemHalfHeight < 0
				|| scrollOffset + itemHalfHeight >= effectCounts[currentEffect]
						* itemHeight) {
			snapTarget = (scrollOffset + itemHalfHeight + effectCounts[currentEffect]
					* 10 * itemHeight)
					% (effectCounts[currentEffect] * itemHeight)
					- itemHalfHeight;
			scrollOffset = snapTarget;
		}
		// Turns the pixel offset into a row index by rounding to the nearest row.
		scrollOffset = Math.round(scrollOffset / itemHeight);
		// Adding 10 * count keeps the operand non-negative, so Java's % yields 0..count-1; for
		// example, index -1 with count 19 gives 189 % 19 = 18.
		effectFactors[currentEffect] = ((int) scrollOffset + effectCounts[currentEffect]
				* 10)
				% effectCounts[currentEffect];
		// A short tap near the top or bottom edge steps the value by one.
		if (Math.abs(y - lastTouchY) <= itemHeight * dragThreshold
				&& 0 < touchDuration && touchDuration <= maxDragTime) {
			// A tap below three rows steps forward and a tap above the first row steps back; on
			// wrap-around snapTarget is set just outside the cycle (-itemHeight or count *
			// itemHeight) instead of staying 0.
			if (y > itemHeight * 3.0f) {
				effectFactors[currentEffect] += 1;
				if (effectFactors[currentEffect] >= effectCounts[currentEffect]) {
					effectFactors[currentEffect] = 0;
					snapTarget = -1 * itemHeight;
				}
			} else if (y < itemHeight) {
				effectFactors[currentEffect] -= 1;
				if (effectFactors[currentEffect] < 0) {
					effectFactors[currentEffect] = effectCounts[currentEffect] - 1;
					snapTarget = effectCounts[currentEffect] * itemHeight;
				}
			}
		}
		// The position is saved before the scroll runnable is posted, so the stored value is
		// current even if the animation never runs.
		saveEffectFactor(this);
		numScroll.post(new ScrollAndSmoothRunnable(this));
	}

	/**
	 * Order matters: unhighlightPattern reads the old currentEffect, so it must run before the
	 * index is replaced, and showPicker must follow the assignment so it swaps in the new effect's
	 * layout.
	 */
	void selectEffect(int index) {
		unhighlightPattern();
		currentEffect = index;
		highlightPattern(index);
		showPicker();
		startPickerAnim();
	}

	public static void onBootHook(Context ctx) {
	}

	/**
	 * commit writes synchronously; an OutOfMemoryError during the write is caught, so the caller
	 * gets no signal that the value was not stored.
	 */
	public static void writeBoolPref(Context ctx, String key, boolean value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putBoolean(key, value).commit();
		} catch (OutOfMemoryError e) {

		}
	}

	public static void writeIntPref(Context ctx, String key, int value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putInt(key, value).commit();
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Needs patternViews, which bindConfigViews builds; the list index equals the effect index.
	 */
	private void highlightPattern(int id) {
		ImageView patternView = patternViews.get(id);
		patternView.setBackgroundResource(R.drawable.selector_pattern_bg_act);
	}

	ArrayList<ImageView> patternViews;

	/**
	 * Reads the saved timeout; values inside 0..3300 mean nothing is pending, so the method does
	 * nothing for them. Otherwise it writes that value back to the system setting and then stores
	 * 0, so a second call leaves the setting alone. Example: a saved 60000 is restored, after
	 * which opt_timeout becomes 0.
	 */
	public static void restoreScreenTimeout(Context ctx) {
		screenTimeout = readIntPref(ctx, "opt_timeout", 0);
		if (screenTimeout < 0 || screenTimeout > 3300) {
			// Makes up to ten attempts and stops at the first write the settings provider reports
			// as successful.
			for (int i = 0; i < 10; i++) {
				if (Settings.System.putInt(ctx.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout)) {
					break;
				}
			}
			screenTimeout = 0;
			onBootHook(ctx);
			writeIntPref(ctx, "opt_timeout", screenTimeout);
		}
	}

	/**
	 * Brings stored preferences to format 2; any stored version other than 2 resets opt_icon_bg to
	 * 11. Version 0 (nothing stored) writes every default and also seeds effectFactors. Version 1
	 * kept icon type and colour in one value, which is split here; other versions only get the
	 * version and background writes.
	 */
	public static void migratePrefs(Context ctx) {
		int pVer = readIntPref(ctx, "opt_ver_nb", 0);
		if (pVer != 2) {
			writeIntPref(ctx, "opt_ver_nb", 2);
			writeIntPref(ctx, "opt_icon_bg", 11);
			if (pVer == 0) {
				writeIntPref(ctx, "opt_effect_nb", 0);
				writeBoolPref(ctx, "opt_vibration", false);
				writeBoolPref(ctx, "opt_random", false);
				writeIntPref(ctx, "opt_icon_type", 0);
				writeIntPref(ctx, "opt_icon_col", 0);
				writeIntPref(ctx, "opt_icon_size", 0);
				for (int i = 0; i < 6; i++) {
					String key = effectKeys[i];
					writeIntPref(ctx, key, effectDefaults[i]);
					effectFactors[i] = effectDefaults[i];
				}
			} else if (pVer == 1) {
				int iconVal = readIntPref(ctx, "opt_icon_col", 0);
				// The old value packed type * 11 + colour; for example, 25 splits into type 2 and
				// colour 3.
				int iconType = iconVal / 11;
				iconVal = iconVal % 11;
				writeIntPref(ctx, "opt_icon_type", iconType);
				writeIntPref(ctx, "opt_icon_col", iconVal);
			}
		}
	}

	/**
	 * Reads the saved position from preferences rather than effectFactors, then maps it through
	 * effectRanges. Example: effect 1 at its default 29 gives 29 * 2 + 2 = 60, and effect 4 at 7
	 * gives 7 * 1 + 3 = 10.
	 */
	public static int getEffectValue(Context ctx) {
		int v = readIntPref(ctx, effectKeys[currentEffect],
				effectDefaults[currentEffect]);
		return v * effectRanges[currentEffect][1] + effectRanges[currentEffect][0];
	}

	/**
	 * randomizeEffect runs while configMode is already true, so it changes only currentEffect and
	 * not the picker views, which do not exist yet. The content view must be set before
	 * bindEffectViews looks up its views.
	 */
	private void initOnCreate() {
		configMode = true;
		currentEffect = readIntPref(this, "opt_effect_nb", 0);
		randomEnabled = readBoolPref(this, "opt_random", false);

		setContentView(R.layout.config);
		randomizeEffect();
		prepareSettings();
		bindEffectViews();
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	/**
	 * Builds a fresh array with one saved or default position per effect.
	 */
	private int[] loadEffectFactors(Context ctx) {
		int[] newFactors = new int[6];
		for (int i = 0; i < 6; i++) {
			String key = effectKeys[i];
			newFactors[i] = readIntPref(ctx, key, effectDefaults[i]);
		}
		return newFactors;
	}

	/**
	 * Null checks are needed because the settings containers are bound only after openConfig;
	 * effectView is only dropped, not released.
	 */
	private void clearViews() {
		if (effectView != null) {
			effectView = null;
		}
		if (editView != null) {
			editView.removeAllViews();
		}
		if (selectView != null) {
			selectView.removeAllViews();
		}
		if (configView != null) {
			configView.removeAllViews();
		}
		if (mainFrame != null) {
			mainFrame.removeAllViews();
		}
		if (configLayout != null) {
			configLayout.removeAllViews();
		}
	}

	private void saveEffectFactor(Context ctx) {
		writeIntPref(ctx, effectKeys[currentEffect],
				effectFactors[currentEffect]);
	}

	/**
	 * A NullPointerException thrown during the widget update is caught, so a failed widget refresh
	 * does not stop the activity.
	 */
	private void refreshWidget() {
		try {
			OffWidget.updateViews(this);
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Only without device admin: it registers settingReceiver for a custom action and posts a
	 * notification whose PendingIntent broadcasts that same action, so a tap on the notification
	 * reaches settingReceiver. A non-null notificationManager afterwards marks that the receiver
	 * is registered.
	 */
	private void showNotification() {
		if (!AdminCompat.isAdminActive(this)) {
			registerReceiver(settingReceiver, new IntentFilter(
					"jp.co.evneren.tool.offwidget.ACTION_SETTING_ON"));
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			int i = readIntPref(this, "opt_icon_type", 0);
			int icon = notifyIcons[i];
			CharSequence tickerText = getText(R.string.status_bar);
			long when = 0;
			notification = new Notification(icon, tickerText, when);
			notifyIntent = new Intent();
			notifyIntent.setAction("jp.co.evneren.tool.offwidget.ACTION_SETTING_ON");
			notifyPendingIntent = PendingIntent.getBroadcast(this, 0,
					notifyIntent, 0);

			CharSequence contentTitle = getText(R.string.notification_title);
			CharSequence contentText = getText(R.string.notification_text);
			notification.setLatestEventInfo(this, contentTitle, contentText,
					notifyPendingIntent);
			notificationManager.notify(notifyId, notification);
		}
	}

	// Saves the user's screen timeout and sets a very short one so the screen turns off.
	private void setShortTimeout() {
		// If the system timeout lies in 0..3300 and a stored timeout in that range also exists,
		// nothing is written. A system value outside the range is saved to opt_timeout before 3300
		// is written; a stored value outside the range causes 3300 to be written again. Example: a
		// system value of 60000 is saved and then replaced by 3300.
		screenTimeout = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 3300);
		if (screenTimeout <= 3300 && screenTimeout >= 0) {
			screenTimeout = readIntPref(this, "opt_timeout", 0);
			if (screenTimeout <= 3300 && screenTimeout >= 0) {
				return;
			}
		} else {
			writeIntPref(this, "opt_timeout", screenTimeout);
		}
		for (int i = 0; i < 10; i++) {
			if (Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 3300)) {
				break;
			}
		}
	}

	/**
	 * Always restores the timeout; the notification is cancelled and the receiver removed only
	 * when showNotification set them up, and an unregister of a receiver that is not registered is
	 * caught.
	 */
	private void removeNotification() {
		restoreScreenTimeout(this);
		if (notificationManager != null) {
			notificationManager.cancelAll();
			notificationManager = null;
			try {
				unregisterReceiver(settingReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private void bindEffectViews() {
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		effectView = (EffectView) findViewById(R.id.effect_view);
	}

	/**
	 * Needs config_setting to be inflated first. Background palettes are shared in pairs, just as
	 * btnBgIds rows are, while each icon type gets its own colour palette.
	 */
	private void bindConfigViews() {
		configLayout = (LinearLayout) findViewById(R.id.config_layout);
		configView = (LinearLayout) findViewById(R.id.config_view);
		selectView = (LinearLayout) findViewById(R.id.select_view);
		editView = (LinearLayout) findViewById(R.id.edit_view);
		maskView = (LinearLayout) findViewById(R.id.mask_view);
		prevBtn = (Button) findViewById(R.id.prev_btn);
		adminCheck = (CheckBox) findViewById(R.id.chk_admin_enable);
		vibCheck = (CheckBox) findViewById(R.id.chk_vib_enable);
		rndCheck = (CheckBox) findViewById(R.id.chk_rnd_enable);
		iconBtn = (LinearLayout) findViewById(R.id.icon_btn);
		iconBg = (ImageView) findViewById(R.id.icon_bg);
		iconBtnBg = (ImageView) findViewById(R.id.icon_btn_bg);
		editColView = (ImageView) findViewById(R.id.edit_wdg_col);
		editBgView = (ImageView) findViewById(R.id.edit_wdg_bg);
		editColMView = (ImageView) findViewById(R.id.edit_wdg_col_m);
		editBgMView = (ImageView) findViewById(R.id.edit_wdg_bg_m);
		editColSView = (ImageView) findViewById(R.id.edit_wdg_col_s);
		editBgSView = (ImageView) findViewById(R.id.edit_wdg_bg_s);
		scrollBgViews[0] = (ScrollBgView) findViewById(R.id.edit_style);
		scrollBgViews[1] = (ScrollBgView) findViewById(R.id.edit_color);
		scrollBgViews[2] = (ScrollBgView) findViewById(R.id.edit_bg_color);
		scrollBgViews[3] = (ScrollBgView) findViewById(R.id.edit_size);
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		colorLayouts[0] = (LinearLayout) inflator.inflate(
				R.layout.sel_col_inc, null);
		colorLayouts[1] = (LinearLayout) inflator.inflate(
				R.layout.sel_col_b_inc, null);
		colorLayouts[2] = (LinearLayout) inflator.inflate(
				R.layout.sel_col_c_inc, null);
		colorLayouts[3] = (LinearLayout) inflator.inflate(
				R.layout.sel_col_d_inc, null);
		bgLayouts[0] = (LinearLayout) inflator.inflate(R.layout.sel_bg_inc,
				null);
		bgLayouts[1] = (LinearLayout) inflator.inflate(R.layout.sel_bg_inc,
				null);
		bgLayouts[2] = (LinearLayout) inflator.inflate(R.layout.sel_bg_c_inc,
				null);
		bgLayouts[3] = (LinearLayout) inflator.inflate(R.layout.sel_bg_c_inc,
				null);
		editBgMask = findViewById(R.id.edit_bg_mask);
		// The edit panel, masks and every size variant of the preview start hidden; updateIcons
		// shows the needed ones.
		editView.setVisibility(View.INVISIBLE);
		editBgMask.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
		editColView.setVisibility(View.GONE);
		editColMView.setVisibility(View.GONE);
		editColSView.setVisibility(View.GONE);
		editBgView.setVisibility(View.GONE);
		editBgMView.setVisibility(View.GONE);
		editBgSView.setVisibility(View.GONE);
		maskFadeIn = AnimationUtils.loadAnimation(this,
				R.anim.mask_fade_in);
		maskFadeOut = AnimationUtils.loadAnimation(this,
				R.anim.mask_fade_out);
		maskFadeIn.setAnimationListener(maskFadeInListener);
		maskFadeOut.setAnimationListener(maskFadeOutListener);
		prevBtn.setOnClickListener(prevClickListener);
		frameFadeIn = AnimationUtils.loadAnimation(this, R.anim.frame_fade_in);
		frameFadeIn.setAnimationListener(frameFadeInListener);
		adminCheck.setChecked(AdminCompat.isAdminActive(this));
		// The admin checkbox reacts to clicks only when AdminCompat reports API 8 or later;
		// otherwise it only shows the current state.
		if (AdminCompat.isApi8OrLater()) {
			adminCheck.setOnClickListener(adminClickListener);
		} else {
			adminCheck.setEnabled(false);
		}
		vibCheck.setChecked(readBoolPref(this, "opt_vibration", false));
		vibCheck.setOnClickListener(vibClickListener);
		rndCheck.setChecked(randomEnabled);
		rndCheck.setOnClickListener(rndClickListener);
		iconBtn.setOnClickListener(iconClickListener);
		updateIcons();
		findViewById(R.id.btn_pos_up).setOnClickListener(posUpClickListener);
		findViewById(R.id.btn_pos_down).setOnClickListener(posDownClickListener);
		// Built in patternIds order, so each list position equals its effect index.
		patternViews = new ArrayList<ImageView>();
		for (int i = 0; i < 6; i++) {
			patternViews.add((ImageView) findViewById(patternIds[i]));
			patternViews.get(i)
					.setOnClickListener(patternClickListener);
		}
		highlightPattern(currentEffect);
	}

	private void unhighlightPattern() {
		ImageView patternView = patternViews.get(currentEffect);
		patternView.setBackgroundResource(R.drawable.selector_pattern_bg);
	}

	/**
	 * Picks a random effect 0..5 and a random position below its row count, then saves both.
	 */
	final void randomizeEffect() {
		if (randomEnabled) {
			int effectIndex = (int) (Math.random() * 6.0);
			effectFactors[effectIndex] = (int) (Math.random() * effectCounts[effectIndex]);
			// When configMode is false the settings views exist, so selectEffect updates the
			// highlight and picker; while configMode is true only the index is set, because those
			// views are not there yet.
			if (!configMode) {
				selectEffect(effectIndex);
			} else {
				currentEffect = effectIndex;
			}
			writeIntPref(this, "opt_effect_nb", currentEffect);
			saveEffectFactor(this);
		}
	}

	/**
	 * Runs once per activity: clearing configMode makes later calls no-ops. It also restores the
	 * timeout and removes the notification before the settings layout is inflated into mainFrame.
	 */
	final void openConfig() {
		if (configMode) {
			configMode = false;
			removeNotification();
			getLayoutInflater().inflate(R.layout.config_setting, mainFrame,
					true);
			bindConfigViews();
			initPicker();
			showPicker();
			startPickerAnim();
			adWidget = new AdWidget(this);
		}
	}

	/**
	 * effectFactors is reloaded from preferences here, so values written during the effect screen
	 * (e.g. by randomizeEffect) are shown.
	 */
	private void initPicker() {
		itemHeight = getResources().getDimensionPixelSize(
				R.dimen.num_size_height);
		itemHalfHeight = itemHeight / 2;
		numScroll = (ScrollView) findViewById(R.id.num_scrl);
		scrollMask = (ImageView) findViewById(R.id.scrl_mask);
		pickerMaskFadeOut = AnimationUtils.loadAnimation(this,
				R.anim.picker_mask_fade_out);
		pickerMaskFadeOut.setAnimationListener(frameFadeInListener);
		numScroll.setOnTouchListener(scrollTouchListener);
		effectFactors = loadEffectFactors(this);
		inflatePickers();
		showPicker();
	}

	private void inflatePickers() {
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < pickerCount; i++) {
			pickerLayouts[i] = (LinearLayout) inflator.inflate(
					pickerLayoutIds[i], null);
		}
	}

	/**
	 * A ScrollView accepts a single direct child, so the old picker layout has to be removed
	 * before the new one is added.
	 */
	private void showPicker() {
		numScroll.removeAllViews();
		numScroll.addView(pickerLayouts[currentEffect]);
	}

	/**
	 * The mask is made clickable so it takes touches while it fades out; pickCount counts the
	 * fade-out runs.
	 */
	private void startPickerAnim() {
		numScroll.post(new SmoothScrollRunnable(this));
		scrollMask.setClickable(true);
		pickCount += 1;
		scrollMask.startAnimation(pickerMaskFadeOut);
	}

	/**
	 * Opens a store search through ACTION_VIEW; when no app handles the URI, the exception is
	 * caught and nothing happens.
	 */
	private void openMarket() {
		Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * key is an index 0..3 into optionKeys: type, colour, background or size.
	 */
	public int getOption(int key) {
		return readIntPref(this, optionKeys[key], optionDefaults[key]);
	}

	/**
	 * The notification comes first; without device admin, a user activity timestamped 3000 ms in
	 * the past is reported before setShortTimeout writes the short timeout.
	 */
	public void prepareSettings() {
		showNotification();
		if (!AdminCompat.isAdminActive(this)) {
			PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
			powerMgr.userActivity(SystemClock.uptimeMillis() - 3000, true);
		}
		setShortTimeout();
	}

	public void setOption(int key, int value) {
		writeIntPref(this, optionKeys[key], value);
	}

	/**
	 * Redraws the icon preview from preferences, shows only the size variant in use, places it
	 * with the spacer views, swaps the palettes to the current type and refreshes the widget.
	 */
	public void updateIcons() {
		int iconType = readIntPref(this, "opt_icon_type", 0);
		int color = readIntPref(this, "opt_icon_col", 0);
		int bgColor = readIntPref(this, "opt_icon_bg", 11);
		int offset = readIntPref(this, "opt_icon_ofs", 3);
		iconBg.setBackgroundResource(iconIds[iconType][color]);
		iconBtnBg.setBackgroundResource(btnBgIds[iconType][bgColor]);
		if (iconBgVisible[iconType]) {
			iconBtnBg.setVisibility(View.VISIBLE);
		} else {
			iconBtnBg.setVisibility(View.GONE);
		}
		int iconSize = readIntPref(this, "opt_icon_size", 0);
		// Hides the variant of the previous size; on the first call prevIconSize is -1 and matches
		// no case.
		if (iconSize != prevIconSize) {
			switch (prevIconSize) {
			case 0:
				editColView.setVisibility(View.GONE);
				editBgView.setVisibility(View.GONE);
				break;
			case 1:
				editColMView.setVisibility(View.GONE);
				editBgMView.setVisibility(View.GONE);
				break;
			case 2:
				editColSView.setVisibility(View.GONE);
				editBgSView.setVisibility(View.GONE);
				break;
			}
		}
		// After a type change, the previous size's background is hidden, because the new type may
		// draw none.
		if (iconType != prevIconType) {
			switch (prevIconSize) {
			case 0:
				editBgView.setVisibility(View.GONE);
				break;
			case 1:
				editBgMView.setVisibility(View.GONE);
				break;
			case 2:
				editBgSView.setVisibility(View.GONE);
				break;
			}
		}
		prevIconSize = iconSize;
		prevIconType = iconType;
		switch (iconSize) {
		case 0:
			editColView.setBackgroundResource(iconIds[iconType][color]);
			editBgView.setBackgroundResource(btnBgIds[iconType][bgColor]);
			editColView.setVisibility(View.VISIBLE);
			if (iconBgVisible[iconType]) {
				editBgView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			editColMView.setBackgroundResource(iconIds[iconType][color]);
			editBgMView.setBackgroundResource(btnBgIds[iconType][bgColor]);
			editColMView.setVisibility(View.VISIBLE);
			if (iconBgVisible[iconType]) {
				editBgMView.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			editColSView.setBackgroundResource(iconIds[iconType][color]);
			editBgSView.setBackgroundResource(btnBgIds[iconType][bgColor]);
			editColSView.setVisibility(View.VISIBLE);
			if (iconBgVisible[iconType]) {
				editBgSView.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Shows the first offset spacers; for example, offset 2 shows views 0 and 1 and hides
		// views 2 through 5.
		for (int i = 0; i < 6; i++) {
			if (i < offset) {
				findViewById(topMarginIds[i]).setVisibility(View.VISIBLE);
			} else {
				findViewById(topMarginIds[i]).setVisibility(View.GONE);
			}
		}
		if (iconBgVisible[iconType]) {
			editBgMask.setVisibility(View.GONE);
		} else {
			editBgMask.setVisibility(View.VISIBLE);
		}
		scrollBgViews[1].removeAllViews();
		scrollBgViews[1].addView(colorLayouts[iconType]);
		scrollBgViews[2].removeAllViews();
		scrollBgViews[2].addView(bgLayouts[iconType]);
		refreshWidget();
	}

	/**
	 * effectView must be non-null, which holds only until clearViews runs in onPause.
	 */
	public void pauseEffect() {
		effectView.onPause();
		enableBlur();
	}

	public void enableBlur() {
		Window w = getWindow();
		w.setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * The menu key is swallowed on press and opens the settings on release, and only while
	 * configMode is set. Back pressed while the edit panel is showing fades in the mask instead of
	 * leaving the activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && configMode) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (editView != null && editView.isShown()) {
					maskView.setVisibility(View.VISIBLE);
					maskView.setClickable(true);
					maskView.startAnimation(maskFadeIn);
					return true;
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && configMode) {
				openConfig();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void disableBlur() {
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * Preferences are migrated before initOnCreate reads them, and the window is stored for the
	 * static applyDeviceAdmin.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		migratePrefs(this);
		mainWindow = getWindow();
		initOnCreate();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adWidget != null) {
			adWidget.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_more:
			openMarket();
			return true;
		case R.id.menu_exit:
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * The activity never survives a pause: it releases the effect, clears configMode, drops all
	 * views and finishes. With device admin active on API 15 or later, the device is locked again
	 * if the keyguard is up.
	 */
	@Override
	protected void onPause() {
		if (configMode) {
			removeNotification();
			if (effectView != null) {
				effectView.release();
			}
		}
		configMode = false;
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			if (AdminCompat.isAdminActive(this)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					AdminCompat.lockScreen(this);
				}
			}
		}
		if (adWidget != null) {
			adWidget.pause();
		}
		clearViews();
		if (!isFinishing()) {
			finish();
		}
		super.onPause();
	}

	/**
	 * The menu is rebuilt on each opening and filled only after the settings screen is open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		if (!configMode) {
			inflater.inflate(R.menu.menu, menu);
		}
		return true;
	}

	/**
	 * A repeat index of -1 plays the vibration pattern once, and only on the effect screen with
	 * vibration turned on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (configMode && readBoolPref(this, "opt_vibration", false)) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(vibratePattern, -1);
		}
		if (adWidget != null) {
			adWidget.resume();
		}
	}

	/**
	 * Adds one fixed boolean entry to the saved state; nothing in this class reads it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		out.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
		super.onSaveInstanceState(out);
	}

	/**
	 * Refreshes the widget on stop, so it shows the latest saved settings.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		refreshWidget();
	}

	/**
	 * gestureDetector is null until initOnCreate creates it; until then, and for events it does
	 * not consume, the default handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
			return super.onTouchEvent(event);
		}
		return true;
	}
}
