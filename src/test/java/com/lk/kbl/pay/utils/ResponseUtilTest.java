package com.lk.kbl.pay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.activity.LoginActivity;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.wedget.MyDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilTest {

    @Test
    public void sessionCodesWithContextShowDialogAndCloseTheApp() {
        String[][] cases = {{"888889", "该账户已在其它设备登录！"}, {"888888", "账户长时间未操作,请重新登录."},
                {"900001", "客户端未登录,请重新登录."}};
        for (String[] c : cases) {
            Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
            ResponseUtil.response(screen, c[0]);
            Intent dialog = shadowOf(screen).getNextStartedActivity();
            assertEquals(MyDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals("账户安全提示", dialog.getStringExtra("title"));
            assertEquals(c[1], dialog.getStringExtra("msg"));
            assertTrue("AppExit finishes the open screens", screen.isFinishing());

            MyDialogActivity shown = Robolectric.buildActivity(MyDialogActivity.class, dialog).setup().get();
            shown.findViewById(R.id.confirmButton).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sessionCodesWithoutContextGoStraightToLogin() {
        for (String code : new String[]{"888889", "888888", "900001"}) {
            ResponseUtil.response(null, code);
            Intent login = shadowOf(MApplication.mApplicationContext).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    @Test
    public void otherCodesDoNothing() {
        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ResponseUtil.response(screen, "000000");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
