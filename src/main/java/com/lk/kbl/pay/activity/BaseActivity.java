/*
 * Base class for the app's screens. It registers each activity with the shared AppManager stack on
 * create and removes it on destroy. It also offers a loading dialog, built on first use and not
 * cancelable, plus a one-button alert. Subclasses must call super.onCreate and super.onDestroy so
 * the stack stays in step with the live activities.
 */
package com.lk.kbl.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.lk.kbl.pay.tool.AppManager;

/**
 * 界面基类: 加载框, 提示框, Activity栈
 */
public class BaseActivity extends Activity {
    /**
     * Created by the first showLoadingDialog call and reused after that, so repeated calls never
     * stack several dialogs.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so no window is left attached to
        // a destroyed activity.
        dismissLoadingDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
        }
        // A finishing activity cannot show a window, so in that case the dialog is only created.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showDialog(String msg) {
        // Alerts are skipped once the activity is finishing, for the same reason as the loading
        // dialog.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", null).show();
    }
}
