/*
 * Animation listener that turns off the fill's maskView clickability when its animation ends. The
 * start and repeat callbacks do nothing.
 */
package jp.co.evneren.tool.offwidget;

import android.view.animation.Animation;

class ClickableOffListener implements Animation.AnimationListener {

    final OffWidgetFill fill;

    ClickableOffListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        fill.maskView.setClickable(false);
    }

}
