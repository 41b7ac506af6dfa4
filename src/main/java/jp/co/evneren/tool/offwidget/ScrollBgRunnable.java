/*
 * Smoothly scrolls a ScrollBgView sideways to its selectedIndex plus six item widths, plus offset.
 * For example, index 1, width 50 and offset 10 give x = 360.
 */
package jp.co.evneren.tool.offwidget;

class ScrollBgRunnable implements Runnable {

    final ScrollBgView view;

    ScrollBgRunnable(ScrollBgView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // 選択されたindexの位置へ滑らかにスクロール
        view.smoothScrollTo((int) (((view.selectedIndex + 6) * view.itemWidth) + view.offset), 0);
    }

}
