/*
 * When pickCount is zero or less, turns off blur, picks a random effect and resumes the effect
 * view. It then makes scrollMask clickable, counts one pending pick and fades selectView in.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final OffWidgetFill fill;

    ResetClickListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View v) {
        if (fill.pickCount <= 0) {
            fill.disableBlur();
            // ランダムエフェクト
            fill.randomizeEffect();
            // 背景アニメーション再生
            fill.effectView.onResume();
            fill.scrollMask.setClickable(true);
            // AnimationCountListener lowers this count again, and the guard above ignores clicks
            // until it is back at zero.
            fill.pickCount++;
            fill.selectView.startAnimation(fill.frameFadeIn);
        }
    }

}
