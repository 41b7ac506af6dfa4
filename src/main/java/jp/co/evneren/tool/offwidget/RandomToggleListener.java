/*
 * Copies the clicked CheckBox's state into fill.randomEnabled and stores the same value as
 * opt_random, so the field and the preference agree.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;
import android.widget.CheckBox;

class RandomToggleListener implements View.OnClickListener {
	final OffWidgetFill fill;
	RandomToggleListener(OffWidgetFill fill) {
		this.fill = fill;
	}
	@Override
	public void onClick(View view) {
		fill.randomEnabled = ((CheckBox)view).isChecked();
		OffWidgetFill.writeBoolPref(fill, "opt_random", fill.randomEnabled);
	}
}
