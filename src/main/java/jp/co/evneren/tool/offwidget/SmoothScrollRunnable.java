/*
 * Animates numScroll to the current effect's row, which is its effectFactors value plus 4.5, times
 * itemHeight. For example, factor 1 and height 40 give 220.
 */
package jp.co.evneren.tool.offwidget;

class SmoothScrollRunnable implements Runnable {

    final OffWidgetFill fill;

    SmoothScrollRunnable(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void run() {
        // 選択中のエフェクトの位置へスクロール
        fill.numScroll.smoothScrollTo(0,
                (int) ((OffWidgetFill.effectFactors[OffWidgetFill.currentEffect] + 4.5f) * fill.itemHeight));
    }

}
