/*
 * Logs in through the real log-in screen against the local PayServer, using TestSupport, and
 * checks what each answer does. A good account opens MainActivity and fills the static User fields
 * and the stored CUSTID. A wrong password shows the server's message and keeps the screen, and
 * empty fields only toast. The auto-login box saves the credentials so that a fresh log-in screen
 * logs in by itself. User and the shared preferences outlive each activity, and the last test
 * relies on that.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.golbal.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void goodAccountOpensMainWithUserAndCustId() throws Exception {
        // The values checked below are what the server answers for this account. User's fields are
        // static, so they hold whatever the last successful log-in wrote.
        LoginActivity login = TestSupport.login("13800138000", "123456");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C0001", MApplication.mSharedPref.getSharePrefString("CUSTID"));
        assertEquals("张三", User.uName);
        assertEquals(2, User.uStatus);
        assertEquals(2, User.cardBundingStatus);
        assertEquals(2, User.termNum);
        assertEquals(1, User.resultSize);
        assertEquals(1, User.bluetoothCont);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = TestSupport.login("13800138000", "bad");
        // TestSupport.login returns once the screen finishes or a toast appears, so by here the
        // server's answer has been handled.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAskAndSendNothing() throws Exception {
        // TestSupport.login resets the toasts before each click and builds a new screen each time,
        // so each toast check sees only its own attempt.
        LoginActivity login = TestSupport.login("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login = TestSupport.login("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void autoLoginAloneKeepsThePasswordAndLogsInOnNextStart() throws Exception {
        // The screen is driven by hand here instead of through TestSupport.login, so the
        // auto-login box can be ticked before the log-in tap.
        TestSupport.startServer();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_login_user_name)).setText("13800138000");
        ((EditText) first.findViewById(R.id.et_login_user_pwd)).setText("123456");
        ((CheckBox) first.findViewById(R.id.tb_login_remember_user_name)).setChecked(true);
        first.findViewById(R.id.btn_login).performClick();
        assertTrue(TestSupport.idleUntil(first::isFinishing, 10000));

        // A second, fresh log-in screen must read back what the first one saved. It refills both
        // fields, shows the remember box ticked, and then finishes and opens MainActivity without
        // any tap.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) second.findViewById(R.id.et_login_user_name)).getText().toString());
        assertEquals("123456", ((EditText) second.findViewById(R.id.et_login_user_pwd)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.remember_account_cb)).isChecked());
        assertTrue("auto-login goes on by itself", TestSupport.idleUntil(second::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
