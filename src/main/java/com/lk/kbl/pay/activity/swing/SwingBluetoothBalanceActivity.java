/*
 * Inflates the Bluetooth reader balance inquiry layout and names its title bar. The screen has no
 * other logic.
 */
package com.lk.kbl.pay.activity.swing;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 蓝牙刷卡器余额查询
 */
public class SwingBluetoothBalanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swing_card_bluetooth);
        ((CommonTitleBar) findViewById(R.id.titlebar_swing_ldcard)).setActName("余额查询").setCanClickDestory(this, true);
    }
}
