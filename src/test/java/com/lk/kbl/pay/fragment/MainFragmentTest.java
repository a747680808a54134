/*
 * Checks the home fragment inside MainActivity after a login through TestSupport. home() logs in,
 * clears any screens started so far and waits until the balance and both ad pages have loaded, and
 * most tests act on that loaded screen. Other tests cover a failed network, a changed stored
 * customer id, the notice badge, the refresh broadcast, and a detach and reattach of the fragment.
 * gridGates sets the static User fields directly before each cell click and checks the screen or
 * toast that results.
 */
package com.lk.kbl.pay.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.activity.AccountInfoActivity;
import com.lk.kbl.pay.activity.AccountWithdrawActivity;
import com.lk.kbl.pay.activity.AdvancedAuthenticationActivity;
import com.lk.kbl.pay.activity.BindBankCardActivity;
import com.lk.kbl.pay.activity.CashInActivity;
import com.lk.kbl.pay.activity.MainActivity;
import com.lk.kbl.pay.activity.NoticeActivity;
import com.lk.kbl.pay.activity.RealNameAuthenticationActivity;
import com.lk.kbl.pay.activity.swing.SwingBluetoothBalanceActivity;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.golbal.User;
import com.lk.kbl.pay.wedget.MyDialogActivity;
import com.lk.kbl.pay.wedget.flashview.FlashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private ActivityController<MainActivity> home() throws Exception {
        TestSupport.login("13800138000", "123456");
        // Clearing means getNextStartedActivity later returns only what the home screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Polls for up to 10000 ms until both the balance text and the two ad pages are in, so
        // callers start from a loaded screen.
        TestSupport.idleUntil(() -> "￥128.45".equals(text(main, R.id.tv_amt))
                && ((FlashView) main.findViewById(R.id.cycleview_main)).getChildCount() == 2, 10000);
        return controller;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static BadgeView badge(MainActivity main) {
        View notice = main.findViewById(R.id.notice_main);
        // The badge is taken as the second child of the notice view's parent, the position this
        // test expects the BadgeView to hold.
        return (BadgeView) ((android.view.ViewGroup) notice.getParent()).getChildAt(1);
    }

    @Test
    public void homeShowsUserBalanceBadgeAdsAndGrid() throws Exception {
        MainActivity main = home().get();
        assertEquals("张三", text(main, R.id.tv_name));
        assertEquals("13800138000", text(main, R.id.tv_phone));
        assertEquals("￥128.45", text(main, R.id.tv_uaccount));
        // The shown total 128.45 is the sum of these two values, 123.45 + 5.00.
        assertEquals("123.45", User.amtT0);
        assertEquals("5.00", User.amtT1);
        assertEquals(3, badge(main).getBadgeCount());
        assertEquals(2, ((FlashView) main.findViewById(R.id.cycleview_main)).getChildCount());
        // Nine cells, the positions 0 to 8 that gridGates walks through.
        assertEquals(9, ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void adsTurnByThemselvesAndReportATap() throws Exception {
        FlashView flash = (FlashView) home().get().findViewById(R.id.cycleview_main);
        assertEquals(0, flash.getCurrentPage());
        // Three seconds of looper time are enough for one automatic turn from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, flash.getCurrentPage());
        final int[] tapped = {-1};
        // A one-element array lets the lambda record the position while the variable stays
        // effectively final.
        flash.setOnPageClickListener(position -> tapped[0] = position);
        flash.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void networkFailureIsReportedAndAnyKeyClosesHome() throws Exception {
        TestSupport.login("13800138000", "123456");
        // Port 1 on localhost refuses connections, so every request fails; the wait allows up to
        // 30000 ms for the network toast.
        Urls.ROOT_URL = "http://127.0.0.1:1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常"), 30000));
        // A volume key stands in for any key here: onKeyDown is expected to finish home for it.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(main.isFinishing());
    }

    @Test
    public void noticeBadgeClearsAfterTheNoticesWereOpened() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        main.findViewById(R.id.notice_main).performClick();
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The detour through restart makes the screen resume again, which is when the badge is
        // expected to be hidden.
        controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.idleUntil(() -> badge(main).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void buttonsAndRefreshBroadcast() throws Exception {
        MainActivity main = home().get();
        main.findViewById(R.id.merchant_account_layout).performClick();
        assertEquals(AccountInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_my_account_safe_quit).performClick();
        assertEquals(CashInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((TextView) main.findViewById(R.id.tv_amt)).setText("");
        main.sendBroadcast(new Intent(User.ACTION_BROADCAST_REFRESH_USER_BALANCE));
        assertTrue(TestSupport.idleUntil(() -> "￥128.45".equals(text(main, R.id.tv_amt)), 10000));
    }

    @Test
    public void recreatedViewKeepsOneGridAndOneRefreshReceiver() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        Fragment home = main.getFragmentManager().findFragmentById(R.id.frame_content);
        // Detach and attach destroy and rebuild the fragment's view while keeping the same
        // fragment, so the grid must still hold nine cells and the refresh action must have
        // exactly one receiver, not one per view.
        main.getFragmentManager().beginTransaction().detach(home).commitNow();
        main.getFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(9, ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getCount());
        Intent refresh = new Intent(User.ACTION_BROADCAST_REFRESH_USER_BALANCE);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
        TestSupport.startServer();// lets the new view's requests end here, not in the next test
        controller.pause().stop().destroy();
        // After destroy, no receiver for the refresh action may remain.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
    }

    @Test
    public void sessionEndedGoesBackToLogin() throws Exception {
        TestSupport.login("13800138000", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Replacing the stored CUSTID with C9999 is expected to make home treat the session as
        // ended: it finishes and starts MyDialogActivity.
        MApplication.mSharedPref.putSharePrefString("CUSTID", "C9999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(main::isFinishing, 10000));
        assertEquals(MyDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each grid cell's gates, in onItemClick's order: the screen it opens or the toast it shows. */
    @Test
    public void gridGates() throws Exception {
        MainActivity main = home().get();
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Each row sets the five User fields and clicks one cell. A Class expects that screen to
        // start, and a String expects no screen and that toast. For example, row {0, 2, 2, 0, 1,
        // 1} passes the real-name and bank-card checks and stops at termNum 0 with the reader
        // toast.
        Object[][] cases = {
                // position, uStatus, cardBundingStatus, termNum, resultSize, bluetoothCont, expected screen or toast
                {0, 0, 2, 1, 1, 1, "请先进行实名认证"},
                {0, 2, 1, 1, 1, 1, "请绑定银行卡通过后再操作"},
                {0, 2, 2, 0, 1, 1, "请先绑定刷卡器！"},
                {0, 2, 2, 1, 0, 1, "尚未进行高级认证"},
                {0, 2, 2, 1, 1, 1, CashInActivity.class},
                {1, 0, 0, 0, 0, 0, AccountWithdrawActivity.class},
                {2, 1, 2, 1, 1, 1, "实名认证审核中"},
                {2, 2, 2, 1, 1, 0, "未绑定蓝牙刷卡器"},
                {2, 2, 2, 1, 1, 1, SwingBluetoothBalanceActivity.class},
                {3, 1, 0, 0, 0, 0, "实名认证审核中"},
                {3, 2, 0, 0, 0, 0, "实名认证已通过"},
                {3, 3, 0, 0, 0, 0, RealNameAuthenticationActivity.class},
                {4, 0, 0, 0, 0, 0, "未进行实名认证"},
                {4, 1, 0, 0, 0, 0, "请在实名认证通过后操作"},
                {4, 3, 0, 0, 0, 0, "实名认证未通过"},
                {4, 2, 1, 0, 0, 0, "银行卡审核中"},
                {4, 2, 2, 0, 0, 0, "银行卡审核已通过"},
                {4, 2, 3, 0, 0, 0, BindBankCardActivity.class},
                {5, 3, 0, 0, 0, 0, "实名认证未通过"},
                {5, 2, 0, 0, 0, 0, AdvancedAuthenticationActivity.class},
                {6, 2, 2, 1, 1, 1, "该功能尚未开放"},
                {7, 2, 2, 1, 1, 1, "该功能尚未开放"},
                {8, 2, 2, 1, 1, 1, "该功能尚未开放"},
        };
        for (Object[] c : cases) {
            User.uStatus = (Integer) c[1];
            User.cardBundingStatus = (Integer) c[2];
            User.termNum = (Integer) c[3];
            User.resultSize = (Integer) c[4];
            User.bluetoothCont = (Integer) c[5];
            // Reset so a toast left by an earlier row cannot satisfy this one.
            ShadowToast.reset();
            // The cell index is passed as both position and id, with no view.
            grid.performItemClick(null, (Integer) c[0], (Integer) c[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Labels each failure with the cell and the whole row.
            String what = "cell " + c[0] + " with " + java.util.Arrays.toString(c);
            if (c[6] instanceof Class) {
                assertEquals(what, ((Class<?>) c[6]).getName(), started.getComponent().getClassName());
            } else {
                assertNull(what, started);
                assertEquals(what, c[6], ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
