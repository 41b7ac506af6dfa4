/*
 * Lowers the stored icon offset under "opt_icon_ofs" by one, never below 0, then refreshes the
 * icons.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class IconOffsetDecrementListener implements View.OnClickListener {

    final OffWidgetFill fill;

    IconOffsetDecrementListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View v) {
        // An unset preference reads as 3, so a first press stores 2.
        int curOffset = OffWidgetFill.readIntPref(fill, "opt_icon_ofs", 3);
        // 下限は0
        curOffset = ((curOffset-1) >= 0) ? (curOffset-1) : 0;
        OffWidgetFill.writeIntPref(fill, "opt_icon_ofs", curOffset);
        fill.updateIcons();
    }

}
