/*
 * Balance inquiry confirmation screen. It shows the card number held in the shared PosData, so the
 * card must have been read into PosData before this screen starts.
 */
package com.lk.kbl.pay.activity.swing;

import android.os.Bundle;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 余额查询确认: 显示卡号
 */
public class CardBalanceConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_confirm);
        ((CommonTitleBar) findViewById(R.id.titlebar_swing_ldcard)).setActName("余额查询").setCanClickDestory(this, true);
        ((TextView) findViewById(R.id.cashin_card_no_text)).setText(PosData.getPosData().getCardNo());
    }
}
