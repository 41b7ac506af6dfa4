/*
 * Click handler for the effect pattern views. While pickCount is zero or less, it selects the
 * clicked view's effect, saves the choice and pauses the effect.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class EffectSelectListener implements View.OnClickListener {

    final OffWidgetFill fill;

    EffectSelectListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View v) {
        if (fill.pickCount <= 0) {
            // パターン選択リスナ
            int newEffect = fill.patternViews.indexOf(v);
            // Reselecting the current effect skips saving and pausing.
            if (OffWidgetFill.currentEffect != newEffect) {
                // パターン選択
                fill.selectEffect(newEffect);
                // 選択したエフェクトを保存
                OffWidgetFill.writeIntPref(fill, "opt_effect_nb", OffWidgetFill.currentEffect);
                fill.pauseEffect();
            }
        }
    }

}
