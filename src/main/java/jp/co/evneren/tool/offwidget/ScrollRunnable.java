/*
 * Sets numScroll's vertical position at once, with no animation, to 4.5 item heights plus
 * snapTarget, truncated to int.
 */
package jp.co.evneren.tool.offwidget;

class ScrollRunnable implements Runnable {

    final OffWidgetFill fill;

    ScrollRunnable(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void run() {
        // スクロールを強制的に移動
        fill.numScroll.scrollTo(0, (int) (fill.itemHeight * 4.5f + fill.snapTarget));
    }

}
