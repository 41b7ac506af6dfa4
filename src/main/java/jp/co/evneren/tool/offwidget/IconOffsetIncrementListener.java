/*
 * Raises the stored icon offset under "opt_icon_ofs" by one, capped at 6, then refreshes the
 * icons.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class IconOffsetIncrementListener implements View.OnClickListener {

    final OffWidgetFill fill;

    IconOffsetIncrementListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View v) {
        // An unset preference reads as 3, so a first press stores 4, while a stored 6 stays 6.
        int curOffset = OffWidgetFill.readIntPref(fill, "opt_icon_ofs", 3);
        // 上限は6
        curOffset = ((curOffset+1) <= 6) ? (curOffset+1) : 6;
        OffWidgetFill.writeIntPref(fill, "opt_icon_ofs", curOffset);
        fill.updateIcons();
    }

}
