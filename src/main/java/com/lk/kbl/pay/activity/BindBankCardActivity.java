package com.lk.kbl.pay.activity;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 绑定银行卡; 标题取自启动的action
 */
public class BindBankCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bankcard);
        ((CommonTitleBar) findViewById(R.id.titlebar_banklist)).setActName(getIntent().getAction()).setCanClickDestory(this, true);
    }
}
