/*
 * Inflates the balance inquiry layout and names its title bar. The screen has no other logic.
 */
package com.lk.kbl.pay.activity.swing;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 余额查询
 */
public class CardBalanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_balance);
        ((CommonTitleBar) findViewById(R.id.titlebar_swing_ldcard)).setActName("余额查询").setCanClickDestory(this, true);
    }
}
