/*
 * Jumps numScroll to the snap position when snapTarget is set, then smoothly scrolls to the
 * current effect's row.
 */
package jp.co.evneren.tool.offwidget;

class ScrollAndSmoothRunnable implements Runnable {

    final OffWidgetFill fill;

    ScrollAndSmoothRunnable(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void run() {
        // 強制的に移動
        if (fill.snapTarget != 0) {
            // With itemHeight 100 and snapTarget 30 the jump goes to y = 480, and an effectFactors
            // value of 2 then scrolls to 650.
            fill.numScroll.scrollTo(0, (int) (fill.itemHeight * 4.5f + fill.snapTarget));
        }
        // スクロール
        fill.numScroll.smoothScrollTo(0,
                (int) ((OffWidgetFill.effectFactors[OffWidgetFill.currentEffect] + 4.5f) * fill.itemHeight));
    }

}
