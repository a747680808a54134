/*
 * Opens the message screen with an action, the boolean cose, a message and an optional RSPCOD, and
 * checks how these choose its behaviour. ACTION_CARD_QUERY changes the back label and picks the
 * balance or the fail icon by cose. ACTION2 with RSPCOD 000000 opens quick withdrawal at once
 * without finishing. The other combinations tested start nothing. Each case builds its own screen
 * through open, so no state carries between checks.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.kbl.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowMsgActivityTest {

    private static ShowMsgActivity open(String action, boolean cose, String msg, String rspcod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMsgActivity.class).setAction(action)
                .putExtra("cose", cose).putExtra("msg", msg).putExtra("RSPCOD", rspcod);
        return Robolectric.buildActivity(ShowMsgActivity.class, intent).setup().get();
    }

    /**
     * Returns 0 when no icon is set. Otherwise it returns the resource id Robolectric recorded for
     * the drawable, so icons can be compared with R.drawable ids.
     */
    private static int iconOf(ShowMsgActivity a) {
        ImageView iv = a.findViewById(R.id.iv_show_msg_code);
        return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messageShownAndConfirmOrBackFinishes() {
        ShowMsgActivity a = open("ACTION1", false, "交易成功", null);
        assertEquals("交易成功", ((TextView) a.findViewById(R.id.tv_show_msg_info)).getText().toString());
        assertEquals("返回", ((TextView) a.findViewById(R.id.btn_back)).getText().toString());
        // Under ACTION1 no icon is set, which iconOf reports as 0.
        assertEquals(0, iconOf(a));
        a.findViewById(R.id.btn_show_msg_confirm).performClick();
        assertTrue(a.isFinishing());

        ShowMsgActivity b = open("ACTION1", false, "x", null);
        b.findViewById(R.id.btn_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void cardQuerySetsLabelAndIconByCose() {
        ShowMsgActivity ok = open("ACTION_CARD_QUERY", true, "余额: 100.00元", null);
        // The back button's text doubles as the screen label and is the same whichever way cose is
        // set. Only the icon follows cose: true gives iv_balance, false gives iv_fail.
        assertEquals("银行卡查询", ((TextView) ok.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(R.drawable.iv_balance, iconOf(ok));

        ShowMsgActivity fail = open("ACTION_CARD_QUERY", false, "查询失败", null);
        assertEquals("银行卡查询", ((TextView) fail.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(R.drawable.iv_fail, iconOf(fail));
    }

    @Test
    public void action2SuccessOpensQuickWithdrawOnly() {
        ShowMsgActivity ok = open("ACTION2", false, "成功", "000000");
        Intent next = shadowOf(ok).getNextStartedActivity();
        assertEquals(AccountWithdrawActivity.class.getName(), next.getComponent().getClassName());
        // The started screen receives the withdrawal type as its intent action, here the text
        // 快速提现.
        assertEquals("快速提现", next.getAction());
        // Opening the next screen does not close this one.
        assertFalse(ok.isFinishing());

        // Each line misses one condition of the success case: code 100001, no code, or the right
        // code under ACTION1. None of them starts a screen.
        assertNull(shadowOf(open("ACTION2", false, "失败", "100001")).getNextStartedActivity());
        assertNull(shadowOf(open("ACTION2", false, "失败", null)).getNextStartedActivity());
        assertNull(shadowOf(open("ACTION1", false, "成功", "000000")).getNextStartedActivity());
    }
}
