/*
 * A click calls snapLater on scrollBgViews 0 to 3, so the array needs four entries. It then shows
 * the mask, makes it clickable so it takes touches, and starts maskFadeIn.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

class StartAnimationListener implements View.OnClickListener {
	final OffWidgetFill fill;
	StartAnimationListener(OffWidgetFill fill) {
		this.fill = fill;
	}
	@Override
	public void onClick(View view) {
		fill.scrollBgViews[0].snapLater();
		fill.scrollBgViews[1].snapLater();
		fill.scrollBgViews[2].snapLater();
		fill.scrollBgViews[3].snapLater();
		fill.maskView.setVisibility(View.VISIBLE);
		fill.maskView.setClickable(true);
		fill.maskView.startAnimation(fill.maskFadeIn);
	}
}
