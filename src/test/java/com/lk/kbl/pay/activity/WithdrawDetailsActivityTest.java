/*
 * Opens the order-detail screen with a TradeBean built by trade and checks the status text, the
 * transport text and the key-value rows added to ll_withdraw_detail. The status text depends on
 * both ordstatus and prdordtype, and the transport text on prdordtype alone. Withdrawal orders
 * (prdordtype 03) show a withdrawal-type row in place of the terminal row. The card number is
 * shown through Utils.hiddenCardNo, which is also tested directly at the end.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.trade.WithdrawDetailsActivity;
import com.lk.kbl.pay.beans.TradeBean;
import com.lk.kbl.pay.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WithdrawDetailsActivityTest {

    /**
     * Fills every field the screen shows with fixed values, so each test changes only what it
     * checks. casType 1 is the value shown as quick withdrawal.
     */
    private static TradeBean trade(String ordstatus, String prdordtype) {
        TradeBean b = new TradeBean();
        b.setOrdstatus(ordstatus);
        b.setPrdordtype(prdordtype);
        b.setCustId("C0001");
        b.setPrdordno("P20160520001");
        b.setTerno("11220000000001");
        b.setOrdamt("100.00");
        b.setOrdfee("0.60");
        b.setCardno("6222021234567890123");
        b.setOrdtime("20160520120000");
        b.setCasType("1");
        return b;
    }

    private static WithdrawDetailsActivity open(TradeBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawDetailsActivity.class).putExtra("data", bean);
        return Robolectric.buildActivity(WithdrawDetailsActivity.class, intent).setup().get();
    }

    private static String text(WithdrawDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** key -> value of the rows in ll_withdraw_detail, in order. */
    private static Map<String, String> rows(WithdrawDetailsActivity a) {
        // The LinkedHashMap keeps the rows in screen order for reading. A key shown twice would
        // keep only its last value.
        Map<String, String> rows = new LinkedHashMap<>();
        LinearLayout ll = a.findViewById(R.id.ll_withdraw_detail);
        for (int i = 0; i < ll.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) ll.getChildAt(i);
            TextView key = row.findViewById(R.id.deal_detail_explain_key);
            TextView value = row.findViewById(R.id.deal_detail_explain_value);
            // Rows come from two layouts, one using the explain ids and one using the amt ids. A
            // row without the explain key view is read through the amt ids instead.
            if (key == null) {
                key = row.findViewById(R.id.deal_detail_amt_key);
                value = row.findViewById(R.id.deal_detail_amt_value);
            }
            rows.put(key.getText().toString(), value.getText().toString());
        }
        return rows;
    }

    @Test
    public void cashInTradeShowsRowsWithMaskedCardAndBackFinishes() {
        WithdrawDetailsActivity a = open(trade("01", "01"));
        assertEquals("订单详情", text(a, R.id.common_title_name));
        assertEquals("交易成功", text(a, R.id.tv_withdraw_detail_orderStatus));
        assertEquals("收款", text(a, R.id.tv_withdraw_detail_transportName));
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("商户号", "C0001");
        expected.put("订单号", "P20160520001");
        expected.put("终端号", "11220000000001");
        expected.put("金额", "100.00");
        expected.put("手续费", "0.60");
        // The 19-digit card keeps its first six and last four digits, with nine asterisks between
        // them.
        expected.put("银行卡号", "622202*********0123");
        expected.put("交易时间", "20160520120000");
        // No audit description is set on this bean, so the remark row is empty.
        expected.put("备注", "");
        assertEquals(expected, rows(a));
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawTradeShowsCashTypeInsteadOfTerminal() {
        TradeBean quick = trade("06", "03");
        // The stored remark 审核null通过 must appear as 审核通过, so the literal text null is dropped from
        // the remark.
        quick.setAuditDesc("审核null通过");
        Map<String, String> rows = rows(open(quick));
        assertEquals("快速提现", rows.get("提现类型"));
        assertEquals("审核通过", rows.get("备注"));
        // A withdrawal has no terminal row, so the map has no such key.
        assertNull(rows.get("终端号"));

        TradeBean normal = trade("06", "03");
        normal.setCasType("2");
        assertEquals("普通提现", rows(open(normal)).get("提现类型"));
        // casType 2 reads 普通提现. An unlisted value such as 9 gives an empty type, not an error.
        normal.setCasType("9");
        assertEquals("", rows(open(normal)).get("提现类型"));
    }

    @Test
    public void statusAndTransportTextFollowOrdstatusAndPrdordtype() {
        // ordstatus 00, 03 and 04 change meaning with prdordtype. For example, 00 reads 提现审核中 for
        // 03, 交易失败 for 01 and 未交易 for 02. prdordtype 02 has no transport text, and ordstatus 99
        // gives an empty status.
        String[][] cases = {
                // ordstatus, prdordtype, status text, transport text
                {"00", "03", "提现审核中", "提现"},
                {"00", "01", "交易失败", "收款"},
                {"00", "02", "未交易", ""},
                {"01", "02", "交易成功", ""},
                {"02", "01", "交易失败", "收款"},
                {"03", "01", "交易失败", "收款"},
                {"03", "03", "可疑", "提现"},
                {"04", "03", "提现审核", "提现"},
                {"04", "01", "交易失败", "收款"},
                {"04", "02", "处理中", ""},
                {"05", "01", "已取消", "收款"},
                {"06", "03", "审核通过", "提现"},
                {"07", "03", "审核未通过", "提现"},
                {"99", "01", "", "收款"},
        };
        for (String[] c : cases) {
            WithdrawDetailsActivity a = open(trade(c[0], c[1]));
            // The label puts the failing pair into the assertion message, for example 03/01.
            String label = c[0] + "/" + c[1];
            assertEquals(label, c[2], text(a, R.id.tv_withdraw_detail_orderStatus));
            assertEquals(label, c[3], text(a, R.id.tv_withdraw_detail_transportName));
        }
    }

    @Test
    public void hiddenCardNoKeepsFirstSixAndLastFour() {
        // Worked cases: 19 digits give 6 kept, 9 asterisks and 4 kept. 11 digits leave a single
        // asterisk. 10 digits leave nothing between the kept parts and come back unchanged. null
        // stays null.
        assertEquals("622202*********0123", Utils.hiddenCardNo("6222021234567890123"));
        assertEquals("123456*7890", Utils.hiddenCardNo("12345677890"));
        assertEquals("1234567890", Utils.hiddenCardNo("1234567890"));
        assertNull(Utils.hiddenCardNo(null));
    }
}
