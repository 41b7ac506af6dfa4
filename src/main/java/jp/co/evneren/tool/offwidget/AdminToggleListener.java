/*
 * Handles clicks on the fill's admin check box. A checked box asks the user to grant device-admin
 * rights, and an unchecked one removes them. Both paths go through AdminCompat, which does nothing
 * below API 8.
 */
package jp.co.evneren.tool.offwidget;

import android.view.View;

import jp.co.evneren.tool.offwidget.admin.AdminCompat;

class AdminToggleListener implements View.OnClickListener {

    final OffWidgetFill fill;

    AdminToggleListener(OffWidgetFill fill) {
        this.fill = fill;
    }

    @Override
    public void onClick(View v) {
        // 有効化
        if (fill.adminCheck.isChecked()) {
            // リクエスト
            AdminCompat.requestAdmin(fill);
        }
        // 無効化
        else {
            // すでに有効化済みの場合のみ無効化
            if (AdminCompat.isAdminActive(fill)) {
                AdminCompat.removeAdmin(fill);
            }
        }
    }

}
