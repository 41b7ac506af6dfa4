/*
 * Version gate in front of AdminPolicy. Each call reaches the device-policy code only on API 8
 * (Froyo) or later. Below that, calls do nothing or report admin as inactive.
 */
package jp.co.evneren.tool.offwidget.admin;

import android.content.Context;
import android.os.Build;

public class AdminCompat {
    static int sdkVersion = Build.VERSION.SDK_INT;

    /** API8 or later ? */
    public static boolean isApi8OrLater() {
        return (sdkVersion >= Build.VERSION_CODES.FROYO);
    }

    /** アクティブかどうかを取得する */
    public static boolean isAdminActive(Context context) {
        // Below API 8 this answers false without touching AdminPolicy, whose DevicePolicyManager
        // type does not exist on those versions.
        return (sdkVersion < Build.VERSION_CODES.FROYO) ? false : AdminPolicy.isActive(context);
    }

    /** 無効化 */
    public static void removeAdmin(Context context) {
        if (sdkVersion >= Build.VERSION_CODES.FROYO) {
            AdminPolicy.removeAdmin(context);
        }
    }

    /** ロック */
    public static void lockScreen(Context context) {
        if (sdkVersion >= Build.VERSION_CODES.FROYO) {
            AdminPolicy.lockScreen(context);
        }
    }

    /** リクエスト */
    public static void requestAdmin(Context context) {
        if (sdkVersion >= Build.VERSION_CODES.FROYO) {
            AdminPolicy.requestAdmin(context);
        }
    }

}
