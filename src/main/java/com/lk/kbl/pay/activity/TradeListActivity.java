/*
 * Inflates the trade record layout and names its title bar. This class loads no records itself.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 交易记录
 */
public class TradeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_list);
        ((CommonTitleBar) findViewById(R.id.titlebar_trade_record)).setActName("交易记录").setCanClickDestory(this, true);
    }
}
