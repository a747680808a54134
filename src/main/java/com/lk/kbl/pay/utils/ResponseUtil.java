/*
 * Handles three server response codes that end the session: same account logged in elsewhere, long
 * inactivity, and client not logged in. With a context, it opens MyDialogActivity with a title and
 * message extra, then calls AppManager's AppExit. Without one, it starts LoginActivity from the
 * application context. Any other code does nothing.
 */
package com.lk.kbl.pay.utils;

import android.content.Context;
import android.content.Intent;

import com.lk.kbl.pay.activity.LoginActivity;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.tool.AppManager;
import com.lk.kbl.pay.wedget.MyDialogActivity;

public class ResponseUtil {
    /**
     * code must not be null, because each branch calls code.equals on it.
     */
    public static void response(Context context, String code) {
        //同一账户二次登录
        if (code.equals("888889")) {
            if (context == null) {
                // NEW_TASK is required to start an activity from a non-activity context.
                // CLEAR_TASK drops the existing back stack so only the login screen remains.
                MApplication.mApplicationContext.getApplicationContext().startActivity(new Intent(MApplication.mApplicationContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // The dialog is started before AppExit, so the warning is requested while the app
                // shuts down its activities.
                context.startActivity(new Intent(context,
                        MyDialogActivity.class).putExtra("title",
                        "账户安全提示").putExtra("msg", "该账户已在其它设备登录！"));
                AppManager.getAppManager().AppExit(context);
            }
            // 888888 账户长时间不操作
        } else if (code.equals("888888")) {
            if (context == null) {
                MApplication.mApplicationContext.getApplicationContext().startActivity(new Intent(MApplication.mApplicationContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Intent intent = new Intent(context,
                        MyDialogActivity.class);
                intent.putExtra("title", "账户安全提示");
                intent.putExtra("msg", "账户长时间未操作,请重新登录.");
                context.startActivity(intent);
                AppManager.getAppManager().AppExit(context);
            }
            //900001 客户端未登录
        } else if (code.equals("900001")) {
            if (context == null) {
                MApplication.mApplicationContext.getApplicationContext().startActivity(new Intent(MApplication.mApplicationContext.getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Intent intent = new Intent(context,
                        MyDialogActivity.class);
                intent.putExtra("title", "账户安全提示");
                intent.putExtra("msg", "客户端未登录,请重新登录.");
                context.startActivity(intent);
                AppManager.getAppManager().AppExit(context);
            }
        }
    }
}
