/*
 * Inflates the credit card authentication layout and names its title bar. The screen has no other
 * logic.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 信用卡认证
 */
public class AdvancedAuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication);
        ((CommonTitleBar) findViewById(R.id.titlebar_authentication)).setActName("信用卡认证").setCanClickDestory(this, true);
    }
}
