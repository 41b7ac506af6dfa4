/*
 * Saves the vibration check box's state under "opt_vibration" on every click. The clicked view
 * must be a CheckBox for the cast to succeed.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;
import android.widget.CheckBox;

class VibrationToggleListener implements View.OnClickListener {

    final OffWidgetFill fill;

    VibrationToggleListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View view) {
        OffWidgetFill.writeBoolPref(fill, "opt_vibration", ((CheckBox) view).isChecked());
    }

}
