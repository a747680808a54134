/*
 * Payment confirmation screen showing the card number and the amount from the shared PosData. The
 * stored amount is in fen (CashInActivity stores "1234" for 12.34 yuan) and is converted to yuan
 * by AmountUtils before 元 is appended.
 */
package com.lk.kbl.pay.activity.swing;

import android.os.Bundle;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.utils.AmountUtils;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 刷卡支付确认: 显示卡号和金额(元)
 */
public class SignaturePadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_pad);
        ((CommonTitleBar) findViewById(R.id.titlebar_sales)).setActName("刷卡支付").setCanClickDestory(this, true);
        PosData data = PosData.getPosData();
        ((TextView) findViewById(R.id.cashin_card_no_text)).setText(data.getCardNo());
        ((TextView) findViewById(R.id.cashin_pay_amt_text)).setText(AmountUtils.changeFen2Yuan(data.getPayAmt()) + "元");
    }
}
