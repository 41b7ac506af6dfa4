/*
 * When its animation ends, swaps which of editView and selectView is visible, going by whether
 * editView is shown, then starts maskFadeOut on maskView.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;
import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {

    final OffWidgetFill fill;

    FlipAnimationListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onAnimationStart(Animation arg0) {}

    @Override
    public void onAnimationRepeat(Animation arg0) {}

    @Override
    public void onAnimationEnd(Animation arg0) {
        // With no editView the swap is skipped, but the mask fade-out below still runs.
        if (fill.editView != null) {
            // isShown also needs every ancestor to be visible, so a hidden parent sends this down
            // the branch that shows editView.
            if (!fill.editView.isShown()) {
                fill.editView.setVisibility(View.VISIBLE);
                fill.selectView.setVisibility(View.GONE);
            } else {
                fill.editView.setVisibility(View.GONE);
                fill.selectView.setVisibility(View.VISIBLE);
            }
        }
        fill.maskView.startAnimation(fill.maskFadeOut);
    }

}
