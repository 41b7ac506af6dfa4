/*
 * Calls fill.openConfig only when the broadcast's action equals the package's ACTION_SETTING_ON
 * string; broadcasts with any other action are ignored.
 */
package jp.co.evneren.tool.offwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * 設定タップを受けるレシーバ
 */
class SettingOnReceiver extends BroadcastReceiver {
    final OffWidgetFill fill;
    SettingOnReceiver(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getAction().equals( "jp.co.evneren.tool.offwidget.ACTION_SETTING_ON" )) {
            fill.openConfig();
        }
    }
}
