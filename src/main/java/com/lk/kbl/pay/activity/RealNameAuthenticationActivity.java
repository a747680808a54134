/*
 * Inflates the real-name authentication layout and names its title bar. The screen has no other
 * logic.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 实名认证
 */
public class RealNameAuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_authentication);
        ((CommonTitleBar) findViewById(R.id.titlebar_realname)).setActName("实名认证").setCanClickDestory(this, true);
    }
}
