/*
 * Tracks a swipe on the scroller. A press stores the time and y, each move passes the coordinates
 * to wrapScroll, and a release turns the stored time into the elapsed duration before calling
 * finishScroll.
 */
package jp.co.evneren.tool.offwidget;

import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {

    final OffWidgetFill fill;

    SwipeTouchListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ビュー関連の状態の読み込み
        float x = event.getX();
        float y = event.getY();
        // タッチイベントを取り出す
        switch (event.getAction()) {
        // タッチダウン時
        case MotionEvent.ACTION_DOWN:
            // タッチ検知時刻と座標を保持
            fill.touchDuration = System.currentTimeMillis();
            fill.lastTouchY = y;
            break;
        // タッチアップ時
        case MotionEvent.ACTION_UP:
            // スワイプ時間を計測
            fill.touchDuration = System.currentTimeMillis() - fill.touchDuration;
            // スワイプ処理
            fill.finishScroll(x, y);
            break;
        // スワイプ中
        case MotionEvent.ACTION_MOVE:
            // スクロールイベントの処理
            fill.wrapScroll(x, y);
        // The move case falls through to here, which only breaks.
        default:
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
