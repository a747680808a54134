/*
 * Runs the pay and balance reader screens from the connect tap to the next screen, using the
 * library's static test card. A test logs in, opens a screen with a Bluetooth device extra and
 * taps the connect button. It then checks the started screen and the card fields written into the
 * shared PosData. setUp sets the amount and nulls those fields, and tearDown puts
 * ZxbManager.testCard back to MAGNETIC because it is static and would carry into later tests.
 * swipe also captures System.out while the screen runs and fails if the card's number shows up
 * there.
 */
package com.lk.kbl.pay.activity.swing.zxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.icardpay.zxbbluetooth.api.ZxbManager;
import com.icardpay.zxbbluetooth.api.ZxbManager.TestCard;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.kbl.pay.activity.swing.SignaturePadActivity;
import com.lk.kbl.pay.beans.PosData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The pay and balance screens of the second reader, from "连接蓝牙" to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SwingBluetoothCardzxbTest {

    private BluetoothDevice device;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:01");
        PosData pos = PosData.getPosData();
        // The amount is set and the card fields are nulled, so every check reads values written by
        // this run.
        pos.setPayAmt("10000");
        pos.setCardNo(null);
        pos.setTrack(null);
        pos.setMediaType(null);
        pos.setPeriod(null);
        pos.setCrdnum(null);
        pos.setIcdata(null);
    }

    @After
    public void tearDown() {
        // testCard is static, so it is reset after each test whatever card the test chose.
        ZxbManager.testCard = TestCard.MAGNETIC;
    }

    @Test
    public void payWithMagneticAndIcCard() throws Exception {
        // One login serves both cards; the second swipe overwrites the PosData fields written by
        // the first before its own checks.
        login("13800138000", "123456");

        Intent next = swipe(SwingBluetoothCardzxbActivity.class, TestCard.MAGNETIC);
        assertEquals(SignaturePadActivity.class.getName(), next.getComponent().getClassName());
        assertMagnetic();

        next = swipe(SwingBluetoothCardzxbActivity.class, TestCard.IC);
        assertEquals(SignaturePadActivity.class.getName(), next.getComponent().getClassName());
        assertIc();
    }

    @Test
    public void balanceWithMagneticAndIcCard() throws Exception {
        login("13800138000", "123456");

        Intent next = swipe(SwingBluetoothCardzxbBalanceActivity.class, TestCard.MAGNETIC);
        assertEquals(CardBalanceConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertMagnetic();

        next = swipe(SwingBluetoothCardzxbBalanceActivity.class, TestCard.IC);
        assertEquals(CardBalanceConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertIc();
    }

    @Test
    public void refusedTerminalShowsTheServerMessage() throws Exception {
        // This account's terminal is refused: the screen stays connected, shows the server's
        // message, starts nothing and writes no card number.
        login("13900139000", "654321");
        Activity activity = Robolectric.buildActivity(SwingBluetoothCardzxbActivity.class,
                new Intent().putExtra("device", device)).setup().get();
        activity.findViewById(R.id.btnBT).performClick();
        // message() skips progress dialogs and hidden ones, so the wait, of up to 10000 ms, ends
        // only at the server's answer.
        TestSupport.idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()) != null, 10000);

        assertEquals("终端未绑定该商户", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("连接状态:已连接",
                ((TextView) activity.findViewById(R.id.cashin_show_msg_text)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PosData.getPosData().getCardNo());
    }

    /** Logs in and drops the screen the log-in started, so the next started one is this test's. */
    private static void login(String mobile, String pwd) throws Exception {
        TestSupport.login(mobile, pwd);
        // The loop body is empty because each getNextStartedActivity call removes the intent it
        // returns, so this drains the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home screen
        }
    }

    /**
     * Starts the screen with the device, connects and waits for the screen it opens next; the card number
     * must not reach the log on the way.
     */
    private Intent swipe(Class<? extends Activity> screen, TestCard card) {
        // Picks which card the reader library hands back; tearDown restores it.
        ZxbManager.testCard = card;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before the log check.
        System.setOut(new PrintStream(log, true));
        try {
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("device", device)).setup().get();
            activity.findViewById(R.id.btnBT).performClick();
            return TestSupport.nextScreen(activity);
        } finally {
            // Restored in finally so System.out is put back even when the screen fails; only
            // System.out output is checked for the card number.
            System.setOut(out);
            assertFalse("card number logged", log.toString().contains(card.pan));
        }
    }

    private static void assertMagnetic() {
        PosData pos = PosData.getPosData();
        assertEquals(TestCard.MAGNETIC.pan, pos.getCardNo());
        // A magnetic card is expected to give media type "01", and the terminal number comes from
        // the reader.
        assertEquals("01", pos.getMediaType());
        assertEquals("ZXB20160001", pos.getTermNo());
        assertEquals("02", pos.getTermType());
        assertEquals("02", pos.getPayType());
        assertEquals("蓝牙2刷卡器", pos.getType());
        // encrypted track 2 and 3 (whole 8-byte blocks), then a 16-hex random
        assertTrue(pos.getTrack(), pos.getTrack().matches("([0-9A-F]{16})+\\|([0-9A-F]{16})+"));
        // The random value is 16 hex digits, that is 8 bytes.
        assertTrue(pos.getRandom().matches("[0-9A-F]{16}"));
        // The encrypted track field must not carry the plain card number.
        assertTrue(!pos.getTrack().contains(TestCard.MAGNETIC.pan));
    }

    private static void assertIc() {
        PosData pos = PosData.getPosData();
        assertEquals(TestCard.IC.pan, pos.getCardNo());
        // An IC card is expected to give media type "02" along with its expiry and card serial
        // number.
        assertEquals("02", pos.getMediaType());
        assertEquals(TestCard.IC.expiry, pos.getPeriod());
        assertEquals(TestCard.IC.icSerialNo, pos.getCrdnum());
        assertEquals("ZXB20160001", pos.getTermNo());
        // For an IC card the pattern ends right after the separator, so only the first track part
        // is present.
        assertTrue(pos.getTrack(), pos.getTrack().matches("([0-9A-F]{16})+\\|"));
        // The IC data is checked only by its fixed leading hex.
        assertTrue(pos.getIcdata(), pos.getIcdata().startsWith("9F2608"));
        assertTrue(pos.getRandom().matches("[0-9A-F]{16}"));
    }

    private static String message(AlertDialog dialog) {
        // Yields null for no dialog, a hidden one or a progress dialog, so callers wait only for a
        // real message dialog.
        if (dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog) {
            return null;
        }
        CharSequence m = shadowOf(dialog).getMessage();
        return m == null ? null : m.toString();
    }
}
