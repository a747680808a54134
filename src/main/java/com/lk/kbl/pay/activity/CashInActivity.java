/*
 * Collects a payment amount in yuan, converts it to fen, stores it in the shared PosData, then
 * asks which Bluetooth card reader to use and starts that reader's swipe screen. toFen validates
 * and converts the text. next ties parsing, storage and the reader chooser together, so the amount
 * is in PosData before either reader screen opens.
 */
package com.lk.kbl.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.swing.qpos.SwingQposCardActivity;
import com.lk.kbl.pay.activity.swing.zxb.DeviceListActivity;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.tool.T;
import com.lk.kbl.pay.utils.POSDialogUtil;
import com.lk.kbl.pay.wedget.CommonTitleBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我要收款: 输入金额(元), 选择刷卡器后刷卡
 */
public class CashInActivity extends BaseActivity {
    /**
     * Reader labels for the chooser. Index 0 and 1 line up with images and with the switch in
     * next, so all three must keep the same order.
     */
    private final String[] type = {"蓝牙刷卡器(带键盘)", "蓝牙刷卡器(MS1310)"};
    private final int[] images = new int[]{R.drawable.pos4, R.drawable.pos3};
    /**
     * Passed to POSDialogUtil along with type and images; it starts empty here.
     */
    private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private EditText amountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cashin);
        ((CommonTitleBar) findViewById(R.id.titlebar_bindpos)).setActName("我要收款").setCanClickDestory(this, true);
        amountEdit = (EditText) findViewById(R.id.cashin_amount_edit);
        findViewById(R.id.cashin_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String fen = toFen(amountEdit.getText().toString());
        if (fen == null) {
            T.ss("请输入收款金额");
            return;
        }
        // Stored in fen as a string. SignaturePadActivity later converts it back to yuan for
        // display.
        PosData.getPosData().setPayAmt(fen);
        POSDialogUtil.showDialog(this, images, type, list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // which is the chosen row index in type. Any other index returns without starting
                // a screen.
                switch (which) {
                    case 0:
                        intent = new Intent(CashInActivity.this, SwingQposCardActivity.class);
                        break;
                    case 1:
                        intent = new Intent(CashInActivity.this, DeviceListActivity.class);
                        break;
                    default:
                        return;
                }
                // Both reader screens get the same "action" extra. The value contains a full-width
                // underscore, so any code matching it must use that exact character.
                intent.putExtra("action", "ACTION＿SWING");
                startActivity(intent);
            }
        });
    }

    /**
     * 元转分; 空、非数字、不足1分时返回null
     */
    private static String toFen(String yuan) {
        // Null, empty or blank input is rejected before parsing.
        if (yuan == null || yuan.trim().length() == 0) {
            return null;
        }
        BigDecimal amt;
        try {
            amt = new BigDecimal(yuan.trim());
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" ends here as null.
            return null;
        }
        // Example: "12.345" moves to 1234.5 and rounds down to 1234 fen. "0.009" becomes 0 and is
        // rejected below, as is any negative amount.
        BigDecimal fen = amt.movePointRight(2).setScale(0, RoundingMode.DOWN);
        if (fen.signum() <= 0) {
            return null;
        }
        return fen.toPlainString();
    }
}
