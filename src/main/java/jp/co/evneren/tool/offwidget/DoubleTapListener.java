/*
 * Gesture callback that opens the fill's settings screen on a double tap.
 */
package jp.co.evneren.tool.offwidget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final OffWidgetFill fill;

    DoubleTapListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // ダブルタップで設定画面オープン
        fill.openConfig();
        // The base class returns false here, so the double tap is not reported as consumed.
        return super.onDoubleTap(e);
    }

}
