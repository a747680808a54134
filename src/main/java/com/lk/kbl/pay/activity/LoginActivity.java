/*
 * Logs the merchant in. It prefills the form from saved preferences and may log in at once. It
 * then posts the mobile number and password to the login URL. On a success response it copies the
 * profile into the static User fields and a shared preference, then opens MainActivity. The
 * response handler shows the loading dialog in onStart and hides it in onFinish, around each
 * request.
 */
package com.lk.kbl.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.golbal.User;
import com.lk.kbl.pay.tool.T;
import com.lk.kbl.pay.utils.GetOrSavepramas;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etPwd;
    private CheckBox cbRemember, cbAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etName = (EditText) findViewById(R.id.et_login_user_name);
        etPwd = (EditText) findViewById(R.id.et_login_user_pwd);
        cbRemember = (CheckBox) findViewById(R.id.remember_account_cb);
        cbAutoLogin = (CheckBox) findViewById(R.id.tb_login_remember_user_name);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // getMsg returns four slots in order: name, password, remember flag, auto-login flag. The
        // casts rely on that order, and a null flag would throw on unboxing into setChecked.
        Object[] saved = GetOrSavepramas.getMsg(this);
        etName.setText((String) saved[0]);
        etPwd.setText((String) saved[1]);
        cbRemember.setChecked((Boolean) saved[2]);
        cbAutoLogin.setChecked((Boolean) saved[3]);
        // Auto-login runs straight from onCreate with the prefilled values. Empty saved fields
        // just give the same prompts as a manual login.
        if (cbAutoLogin.isChecked()) {
            login();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        }
    }

    private void login() {
        // Both fields are trimmed, so a password with leading or trailing spaces is sent without
        // them.
        final String name = etName.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            T.ss("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            T.ss("请输入密码");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custMobile", name);
        params.put("custPwd", pwd);
        AsyncHttpCilentUtil.getInstance().post(this, Urls.LOGIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // getResult parses REP_BODY and passes the response code to ResponseUtil. A
                    // reply that is not JSON, or lacks REP_BODY, throws JSONException, which is
                    // caught below.
                    BasicResponse r = new BasicResponse(responseBody, LoginActivity.this).getResult();
                    if (!r.isSuccess()) {
                        T.ss(r.getMsg());
                        return;
                    }
                    JSONObject body = r.getJsonBody();
                    // Only custId goes to shared preferences; the rest lives in memory in User.
                    // optString gives an empty string and optInt gives 0 for missing keys.
                    MApplication.mSharedPref.putSharePrefString("CUSTID", body.optString("custId"));
                    User.uName = body.optString("custName");
                    User.uAccount = body.optString("custMobile");
                    User.uStatus = body.optInt("custStatus");
                    User.cardBundingStatus = body.optInt("cardBundingStatus");
                    User.termNum = body.optInt("termNum");
                    User.resultSize = body.optInt("resultSize");
                    User.bluetoothCont = body.optInt("bluetoothCont");
                    // Credentials and the current checkbox states are saved only after the server
                    // accepts the login.
                    GetOrSavepramas.save(LoginActivity.this, name, pwd, cbRemember.isChecked(), cbAutoLogin.isChecked());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so back from MainActivity does not
                    // return to it.
                    finish();
                } catch (JSONException e) {
                    T.ss("服务器应答异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.ss("网络异常，请检查网络后重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the dialog started in onStart
                // is dismissed in both cases.
                dismissLoadingDialog();
            }
        });
    }
}
