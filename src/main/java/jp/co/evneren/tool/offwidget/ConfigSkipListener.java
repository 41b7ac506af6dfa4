/*
 * Saves the clicked CheckBox's state as the boolean preference opt_config_skip through
 * OffWidgetFill.writeBoolPref; any other view type fails the cast.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;
import android.widget.CheckBox;

class ConfigSkipListener implements View.OnClickListener {
	final OffWidgetConfig config;
	ConfigSkipListener(OffWidgetConfig config) {
		this.config = config;
	}
	@Override
	public void onClick(View view) {
			OffWidgetFill.writeBoolPref( config, "opt_config_skip", ((CheckBox)view).isChecked());
	}
}
