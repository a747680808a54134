/*
 * Shows the details of one order. onCreate binds the views and title bar, then reads a TradeBean
 * from the launching intent's "data" extra. showDetail turns the bean's status and order-type
 * codes into labels and appends one key/value row per field to a container. The order type decides
 * which rows appear: type "01" adds a terminal-number row and type "03" adds a withdrawal-type
 * row. toS normalizes most values before they reach a TextView.
 */
package com.lk.kbl.pay.activity.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.beans.TradeBean;
import com.lk.kbl.pay.utils.Utils;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * @Description 取现明细界面
 */
public class WithdrawDetailsActivity extends BaseActivity {
    private LinearLayout llShow;
    private TextView tvOrderStatus, tvTransportName;

    /**
     * Set in onCreate and read by showDetail, which has no null check, so callers must put a
     * TradeBean under "data".
     */
    TradeBean bean;
    /**
     * Label for the withdrawal mode. It stays null when casType is neither "1" nor "2", and toS
     * then shows it as empty.
     */
    private String castype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_details);
        llShow = (LinearLayout) findViewById(R.id.ll_withdraw_detail);
        tvOrderStatus = (TextView) findViewById(R.id.tv_withdraw_detail_orderStatus);
        tvTransportName = (TextView) findViewById(R.id.tv_withdraw_detail_transportName);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.titlebar_dealdetail);
        titleBar.setActName("订单详情").setCanClickDestory(this, true);

        // Must run before showDetail, which dereferences bean directly.
        bean = (TradeBean) getIntent().getSerializableExtra("data");
        showDetail();
    }

    private void showDetail() {
        // equals is called on the getter's result, so a null status throws here. A status outside
        // "00" to "07" leaves the status text as the layout set it. Under "00", "03" and "04",
        // type "01" always reads as failed. Under "00" and "04", type "03" reads as withdrawal
        // review.
        if (bean.getOrdstatus().equals("00")) {
            if ("03".equals(bean.getPrdordtype())) {
                tvOrderStatus.setText("提现审核中");
            } else if ("01".equals(bean.getPrdordtype())) {
                tvOrderStatus.setText("交易失败");
            } else {
                tvOrderStatus.setText("未交易");
            }
        } else if (bean.getOrdstatus().equals("01")) {
            tvOrderStatus.setText("交易成功");
        } else if (bean.getOrdstatus().equals("02")) {
            tvOrderStatus.setText("交易失败");
        } else if (bean.getOrdstatus().equals("03")) {
            if ("01".equals(bean.getPrdordtype())) {
                tvOrderStatus.setText("交易失败");
            } else {
                tvOrderStatus.setText("可疑");
            }

        } else if (bean.getOrdstatus().equals("04")) {
            if ("03".equals(bean.getPrdordtype())) {
                tvOrderStatus.setText("提现审核");
            } else if ("01".equals(bean.getPrdordtype())) {
                tvOrderStatus.setText("交易失败");
            } else {
                tvOrderStatus.setText("处理中");
            }
        } else if (bean.getOrdstatus().equals("05")) {
            tvOrderStatus.setText("已取消");
        } else if (bean.getOrdstatus().equals("06")) {
            tvOrderStatus.setText("审核通过");
        } else if (bean.getOrdstatus().equals("07")) {
            tvOrderStatus.setText("审核未通过");
        }

        // Only types "01" and "03" set a name; other types keep the layout's text.
        if ("01".equals(bean.getPrdordtype())) {
            tvTransportName.setText("收款");
        } else if ("03".equals(bean.getPrdordtype())) {
            tvTransportName.setText("提现");
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Each row inflates a fresh copy of an item layout and fills its key and value views. Rows
        // appear in the order they are added, so moving a block moves its row on screen.
        LinearLayout llCustId = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
        ((TextView) llCustId.findViewById(R.id.deal_detail_explain_key)).setText("商户号");
        ((TextView) llCustId.findViewById(R.id.deal_detail_explain_value)).setText(bean.getCustId());
        llShow.addView(llCustId);
        LinearLayout llPrdordno = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
        ((TextView) llPrdordno.findViewById(R.id.deal_detail_explain_key)).setText("订单号");
        ((TextView) llPrdordno.findViewById(R.id.deal_detail_explain_value)).setText(bean.getPrdordno());
        llShow.addView(llPrdordno);
        // The terminal number is shown only for type "01" orders.
        if ("01".equals(bean.getPrdordtype())) {
            LinearLayout llFeeAmt = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
            ((TextView) llFeeAmt.findViewById(R.id.deal_detail_explain_key)).setText("终端号");
            ((TextView) llFeeAmt.findViewById(R.id.deal_detail_explain_value)).setText(bean.getTerno());
            llShow.addView(llFeeAmt);
        }

        // Amount and fee use the amt item layout instead of the explain layout, and their values
        // are set without going through toS.
        LinearLayout llOrdamt = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_amt, null);
        ((TextView) llOrdamt.findViewById(R.id.deal_detail_amt_key)).setText("金额");
        ((TextView) llOrdamt.findViewById(R.id.deal_detail_amt_value)).setText(bean.getOrdamt());
        llShow.addView(llOrdamt);
        LinearLayout llOrdfee = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_amt, null);
        ((TextView) llOrdfee.findViewById(R.id.deal_detail_amt_key)).setText("手续费");
        ((TextView) llOrdfee.findViewById(R.id.deal_detail_amt_value)).setText(bean.getOrdfee());
        llShow.addView(llOrdfee);

        // casType "1" gives the fast-withdrawal label and "2" the normal one. Any other value
        // leaves castype unchanged, which is null on first display.
        if ("1".equals(bean.getCasType())) {
            castype = "快速提现";
        } else if ("2".equals(bean.getCasType())) {
            castype = "普通提现";
        }
        // This row is shown only for type "03" orders.
        if ("03".equals(bean.getPrdordtype())) {
            LinearLayout llCasType = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
            ((TextView) llCasType.findViewById(R.id.deal_detail_explain_key)).setText("提现类型");
            ((TextView) llCasType.findViewById(R.id.deal_detail_explain_value)).setText(toS(castype));
            llShow.addView(llCasType);
        }

        LinearLayout llBankNo = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
        ((TextView) llBankNo.findViewById(R.id.deal_detail_explain_key)).setText("银行卡号");
        ((TextView) llBankNo.findViewById(R.id.deal_detail_explain_value)).setText(toS(Utils.hiddenCardNo(bean.getCardno())));
        llShow.addView(llBankNo);

        LinearLayout llTime = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
        ((TextView) llTime.findViewById(R.id.deal_detail_explain_key)).setText("交易时间");
        ((TextView) llTime.findViewById(R.id.deal_detail_explain_value)).setText(toS(bean.getOrdtime()));
        llShow.addView(llTime);

        LinearLayout llAuditDesc = (LinearLayout) inflater.inflate(R.layout.deal_detail_item_explain, null);
        ((TextView) llAuditDesc.findViewById(R.id.deal_detail_explain_key)).setText("备注");
        ((TextView) llAuditDesc.findViewById(R.id.deal_detail_explain_value)).setText(toS(bean.getAuditDesc()));
        llShow.addView(llAuditDesc);
    }

    /**
     * Returns "" for null and otherwise removes every "null" substring, even inside longer text.
     * For example, "null" becomes "" and "abcnull" becomes "abc".
     */
    private String toS(Object str) {
        if (str == null) {
            return "";
        } else if (str.toString().contains("null")) {
            return str.toString().replace("null", "");
        } else return str.toString();
    }

}
