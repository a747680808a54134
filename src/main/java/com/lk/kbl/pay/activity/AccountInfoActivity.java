/*
 * Shows the merchant information screen. The name and account fields are filled from the static
 * User fields, which LoginActivity sets after a successful login.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.golbal.User;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 商户信息
 */
public class AccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info);
        ((CommonTitleBar) findViewById(R.id.titlebar_revisepwd)).setActName("商户信息").setCanClickDestory(this, true);
        ((TextView) findViewById(R.id.tv_info_name)).setText(User.uName);
        ((TextView) findViewById(R.id.tv_info_account)).setText(User.uAccount);
    }
}
