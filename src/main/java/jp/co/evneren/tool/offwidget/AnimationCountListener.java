/*
 * Animation listener that lowers the fill's pickCount each time an animation ends, and makes
 * scrollMask non-clickable once the count reaches zero.
 */
package jp.co.evneren.tool.offwidget;

import android.view.animation.Animation;

class AnimationCountListener implements Animation.AnimationListener {

    final OffWidgetFill fill;

    AnimationCountListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // アニメーションがすべて終わったときの処理
        fill.pickCount = (fill.pickCount > 0) ? fill.pickCount - 1 : 0;
        if (fill.pickCount == 0) {
            fill.scrollMask.setClickable(false);
        }
    }

}
