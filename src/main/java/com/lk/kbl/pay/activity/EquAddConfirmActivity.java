/*
 * Confirms a reader binding by showing the terminal number held in the shared PosData, which must
 * already be set before this screen starts. The confirm button only finishes the screen.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 绑定刷卡器确认: 显示读到的终端号
 */
public class EquAddConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equ_add_confirm);
        ((CommonTitleBar) findViewById(R.id.titlebar_connectManage)).setActName("绑定刷卡器").setCanClickDestory(this, true);
        ((TextView) findViewById(R.id.equ_add_ksn_text)).setText(PosData.getPosData().getTermNo());
        findViewById(R.id.equ_add_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
