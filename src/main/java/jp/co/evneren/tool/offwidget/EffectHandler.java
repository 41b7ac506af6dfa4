/*
 * Acts only on message code 2, which EffectRenderer sends when an effect completes, by calling
 * OffWidgetFill.applyDeviceAdmin with the view's context; all other codes are ignored.
 */
package jp.co.evneren.tool.offwidget;

import android.os.Handler;
import android.os.Message;

/*
 * エフェクトから制御をもらうためのハンドラ
 */
class EffectHandler extends Handler {
	final EffectView view;
	EffectHandler(EffectView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			OffWidgetFill.applyDeviceAdmin ( view.context );
			break;
		default:
			break;
		}
	}
}
