/*
 * Builds the home-screen widget's RemoteViews from saved options and pushes them to the provider's
 * instances. updateViews creates a new layout, makes a click start OffWidgetService, reads five
 * int preferences through OffWidgetFill, and passes them to updateWidget. updateWidget picks one
 * of three size variants of icon, background and shadow, or the default icon alone for any other
 * size. Static fields remember the last size and icon type, so the views of the previous choice
 * are hidden before the new ones are shown. onUpdate calls updateViews, onEnabled migrates
 * preferences, and onDisabled removes device admin if it is active.
 */
package jp.co.evneren.tool.offwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import jp.co.evneren.tool.offwidget.admin.AdminCompat;

public class OffWidget extends AppWidgetProvider {
	/**
	 * updateViews must assign this before it calls updateWidget, because updateWidget writes every
	 * change here.
	 */
	private static RemoteViews remoteViews;
	/**
	 * -1 means nothing has been shown yet, so on the first call both hide switches fall to their
	 * default branch.
	 */
	private static int lastIconType = -1;
	private static int lastStyle = -1;

	/**
	 * icon_type, icon_col and icon_bg index OffWidgetFill's tables and must be in range for them.
	 * icon_size 0, 1 or 2 selects the plain, _m or _s views. For example, size 1 after size 0
	 * hides switch_icon, icon_bg and bg_shadow, then shows switch_icon_m with its background and
	 * shadow.
	 */
	private static void updateWidget(int icon_type, int icon_col, int icon_bg,
			int icon_size, int icon_ofs)
	{
		int def_icon = OffWidgetFill.iconIds[icon_type][icon_col];
		int def_bg = OffWidgetFill.btnBgIds[icon_type][icon_bg];
		boolean bg_default = OffWidgetFill.iconBgVisible[icon_type];
		boolean shadow_default = OffWidgetFill.iconShadowVisible[icon_type];
		
		// Only the default branch below shows icon_default again.
		remoteViews.setViewVisibility(R.id.icon_default, View.GONE);
		
		if (icon_size != lastStyle) {
			// hide old view
			switch (lastStyle) {
				case 0:
					remoteViews.setViewVisibility(R.id.switch_icon,
							View.GONE);
					remoteViews.setViewVisibility(R.id.icon_bg,
							View.GONE);
					remoteViews.setViewVisibility(R.id.bg_shadow,
							View.GONE);
					break;
				case 1:
					remoteViews.setViewVisibility(R.id.switch_icon_m,
							View.GONE);
					remoteViews.setViewVisibility(R.id.icon_bg_m,
							View.GONE);
					remoteViews.setViewVisibility(R.id.bg_shadow_m,
							View.GONE);
					break;
				case 2:
					remoteViews.setViewVisibility(
							R.id.switch_icon_s, View.GONE);
					remoteViews.setViewVisibility(R.id.icon_bg_s,
							View.GONE);
					remoteViews.setViewVisibility(
							R.id.bg_shadow_s, View.GONE);
					break;
				default:
					break;
			}
		}
		// When only the type changes, the current size's background and shadow are hidden because
		// the new type's flags may leave them off.
		if (icon_type != lastIconType) {
			// hide old view
			switch (lastStyle) {
				case 0:
					remoteViews.setViewVisibility(R.id.icon_bg,
							View.GONE);
					remoteViews.setViewVisibility(R.id.bg_shadow,
							View.GONE);
					break;
				case 1:
					remoteViews.setViewVisibility(R.id.icon_bg_m,
							View.GONE);
					remoteViews.setViewVisibility(R.id.bg_shadow_m,
							View.GONE);
					break;
				case 2:
					remoteViews.setViewVisibility(R.id.icon_bg_s,
							View.GONE);
					remoteViews.setViewVisibility(R.id.bg_shadow_s,
							View.GONE);
					break;
				default:
					break;
			}
		}
		// These are stored only after both hide passes, because those passes switch on the
		// previous values.
		lastStyle = icon_size;
		lastIconType = icon_type;
				
		// set new view			
		switch (icon_size) {
			case 0:
				remoteViews.setImageViewResource(R.id.switch_icon,
						def_icon);
				remoteViews
						.setImageViewResource(R.id.icon_bg, def_bg);
				remoteViews.setViewVisibility(R.id.switch_icon,
						View.VISIBLE);
				// Background and shadow appear only when the type's flags ask for them. Otherwise
				// they stay in the state left by the passes above.
				if (bg_default)
					remoteViews.setViewVisibility(R.id.icon_bg,
							View.VISIBLE);
				if (shadow_default)
					remoteViews.setViewVisibility(
							R.id.bg_shadow, View.VISIBLE);
				break;
			case 1:
				remoteViews.setImageViewResource(R.id.switch_icon_m,
						def_icon);
				remoteViews.setImageViewResource(R.id.icon_bg_m,
						def_bg);
				remoteViews.setViewVisibility(R.id.switch_icon_m,
						View.VISIBLE);
				if (bg_default)
					remoteViews.setViewVisibility(R.id.icon_bg_m,
							View.VISIBLE);
				if (shadow_default)
					remoteViews.setViewVisibility(
							R.id.bg_shadow_m, View.VISIBLE);
				break;
			case 2:
				remoteViews.setImageViewResource(R.id.switch_icon_s,
						def_icon);
				remoteViews.setImageViewResource(R.id.icon_bg_s,
						def_bg);
				remoteViews.setViewVisibility(R.id.switch_icon_s,
						View.VISIBLE);
				if (bg_default)
					remoteViews.setViewVisibility(R.id.icon_bg_s,
							View.VISIBLE);
				if (shadow_default)
					remoteViews.setViewVisibility(
							R.id.bg_shadow_s, View.VISIBLE);
				break;
			default:
				// unknown size: show the default icon only
				remoteViews.setViewVisibility(R.id.icon_default, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.switch_icon, View.GONE);
				remoteViews.setViewVisibility(R.id.switch_icon_m, View.GONE);
				remoteViews.setViewVisibility(R.id.switch_icon_s, View.GONE);
				remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
				remoteViews.setViewVisibility(R.id.icon_bg_m, View.GONE);
				remoteViews.setViewVisibility(R.id.icon_bg_s, View.GONE);
				remoteViews.setViewVisibility(R.id.bg_shadow, View.GONE);
				remoteViews.setViewVisibility(R.id.bg_shadow_m, View.GONE);
				remoteViews.setViewVisibility(R.id.bg_shadow_s, View.GONE);
				break;
		}

		// show as many offset views as icon_ofs, hide the rest
		for (int i = 0; i < 6; i++) {
			
			// For example, icon_ofs 3 shows topMarginIds 0 to 2 and hides 3 to 5. Zero or less
			// hides all six, and 6 or more shows all six.
			if (i < icon_ofs){
				remoteViews.setViewVisibility(OffWidgetFill.topMarginIds[i], View.VISIBLE);				
			}
			else{
				remoteViews.setViewVisibility(OffWidgetFill.topMarginIds[i], View.GONE);				
			}			
		}
	}
		
	public static void updateViews(Context context) {		
		// first, build the widget layout
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.appwidget);
		
		// second, a click on the widget starts OffWidgetService
		Intent intent = new Intent(context, OffWidgetService.class);		
		// Request code 0 and flags 0 are used. The same intent yields a matching PendingIntent on
		// each rebuild.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);		
		remoteViews.setOnClickPendingIntent(R.id.widget_frame, pendingIntent);		
		
		// Now, read the options saved by the user
		int icon_type = OffWidgetFill.readIntPref(context, "opt_icon_type", 0);		
		int icon_col = OffWidgetFill.readIntPref(context, "opt_icon_col", 0);
		// Defaults when nothing is saved: type 0, colour 0, background 11, size 0, offset 3.
		int icon_bg = OffWidgetFill.readIntPref(context, "opt_icon_bg", 11);
		int icon_size = OffWidgetFill.readIntPref(context, "opt_icon_size", 0);
		int icon_ofs = OffWidgetFill.readIntPref(context, "opt_icon_ofs", 3);
		
		// update this widget now
		updateWidget(icon_type, icon_col, icon_bg, icon_size, icon_ofs);			
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);		
		ComponentName widget = new ComponentName(context,
				OffWidget.class);
		
		
		// Updating by ComponentName applies these views to every placed instance of this provider,
		// so onUpdate needs no widget ids.
		widgetManager.updateAppWidget(widget, remoteViews);

	} // end:updateViews()

	/**
	 * The framework calls this when the last instance of the widget is removed.
	 */
	@Override
	public void onDisabled(Context context) {
		// you need remove admin, if you currently have, when user try to
		// remove this widget
		if (AdminCompat.isAdminActive(context)) {			
			AdminCompat.removeAdmin(context);
		}
	} // end:onDisabled()

	/**
	 * The framework calls this when the first instance is placed.
	 */
	@Override
	public void onEnabled(Context context) {
		OffWidgetFill.migratePrefs(context);		
	} // end:onEnabled()

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// get current preference(user option) and update this widget
		updateViews(context);

	} // end:onUpdate()

} // end:OffWidget{}
