/*
 * Shows the withdrawal screen. The title bar text is the launching Intent's action string, so the
 * caller picks the title by the action it sets.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 提现; 标题取自启动的action(快速提现/普通提现)
 */
public class AccountWithdrawActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_withdraw);
        ((CommonTitleBar) findViewById(R.id.titlebar_withdraw)).setActName(getIntent().getAction()).setCanClickDestory(this, true);
    }
}
