/*
 * Wraps DevicePolicyManager with AdminReceiver as the admin component. It checks and removes admin
 * status, locks the screen and starts the system request to add the admin. Each method fetches the
 * manager or builds the component anew from the given context, so no call depends on an earlier
 * one.
 */
package jp.co.evneren.tool.offwidget.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.evneren.tool.offwidget.R;

public class AdminPolicy {
    private final static Class receiverClass = AdminReceiver.class;
    /**
     * Overwritten by each call rather than reused between calls.
     */
    private static DevicePolicyManager policyManager;
    private static ComponentName adminComponent;

    /** アクティブかどうかを取得する */
    static boolean isActive(Context context) {
        policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, receiverClass);
        return policyManager.isAdminActive(adminComponent);
    }

    /** 無効化 */
    static void removeAdmin(Context context) {
        policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, receiverClass);
        policyManager.removeActiveAdmin(adminComponent);
    }

    /** ロック */
    static void lockScreen(Context context) {
        policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            // lockNow throws SecurityException when the app is not an active admin. Catching every
            // exception means a lock request without admin rights has no effect.
            policyManager.lockNow();
        } catch (Exception e) {}
    }

    /** リクエスト */
    static void requestAdmin(Context context) {
        adminComponent = new ComponentName(context, receiverClass);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // This explanation comes from the device_admin_note resource and is shown on the system
        // confirmation screen.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context
                .getResources().getString(R.string.device_admin_note));
        context.startActivity(intent);
    }

}
