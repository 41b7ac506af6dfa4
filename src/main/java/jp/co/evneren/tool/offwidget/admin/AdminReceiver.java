/*
 * Receives the system's device-admin broadcasts for this app. It shows a short toast when admin
 * rights are granted or revoked.
 */
package jp.co.evneren.tool.offwidget.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import jp.co.evneren.tool.offwidget.R;

public class AdminReceiver extends DeviceAdminReceiver {

    /** トースト表示 */
    void showToast(Context context, int msgId) {
        // The toast's first line is the app name between "[ " and " ]", and the message string
        // follows on the next line.
        String msgBase = "[ " + context.getResources().getString(R.string.app_name) + " ]\n";
        Toast toast = Toast
                .makeText(
                        context,
                        msgBase
                                + context.getResources().getString(msgId), Toast.LENGTH_SHORT);
        // CENTER_VERTICAL with zero offsets places the toast in the vertical middle of the screen.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // Returning null gives no warning text when the user asks to disable the admin.
        return null;
    }

    // 有効化時に呼ばれる
    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, R.string.lock_enable);
    }

    // 無効化時に呼ばれる
    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, R.string.lock_disable);
    }

}
