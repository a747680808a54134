/*
 * Base for the app's fragments: a progress dialog that is created lazily and then reused, a toast
 * for failed network calls, and a key hook that handles nothing.
 */
package com.lk.kbl.pay.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.lk.kbl.pay.tool.T;

/**
 * Fragment基类: 加载框, 网络错误提示, 按键
 */
public class BaseFragment extends Fragment {
    /**
     * Created on the first show and kept for later shows, so each fragment holds at most one
     * dialog.
     */
    private ProgressDialog loadingDialog;

    public void showLoadingDialog() {
        // Skips the dialog when the fragment has no activity or its activity is finishing, since a
        // dialog needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void networkError(int statusCode, Throwable error) {
        T.ss("网络异常(" + statusCode + ")，请检查网络后重试");
    }

    /**
     * Returns false so the key is left unhandled; subclasses override this to consume keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
