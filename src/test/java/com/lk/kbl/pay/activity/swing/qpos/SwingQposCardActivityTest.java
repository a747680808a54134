/*
 * Runs the QPOS card screen end to end under Robolectric. setUp presents one bonded reader with
 * Bluetooth off and clears the card fields of the shared PosData. pickReader opens the screen for
 * an action, waits for it to switch Bluetooth on, picks the reader in QposActivity and hands the
 * result back, and runToNextScreen then waits for the screen the activity starts next. The tests
 * check which screen follows for binding, paying and balance, and what the reader wrote into
 * PosData; a refused terminal must stop with the server's message. The last test posts to the
 * handler directly. tearDown destroys the screen and the POSManage singleton and puts
 * POSBluetooth.testCard back to MAGNETIC, so tests do not leak into each other.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.activity.EquAddConfirmActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.PosBlueTooth.POSBluetooth.TestCard;

/**
 * The QPOS screen from start to the next screen: Bluetooth switched on, the reader picked in QposActivity,
 * terminal number, keys from the server and sign-in, then the card.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingQposCardActivityTest {
    /**
     * Address of the only bonded device. The single row in QposActivity must contain it.
     */
    private static final String READER = "00:11:22:33:44:55";
    // copied from SwingQposCardActivity: the separator is the full-width low line U+FF3F
    private static final String BANGDING = "ACTION＿BANGDING";
    private static final String SWING = "ACTION＿SWING";
    private static final String BALANCE = "ACTION＿BALANCE";

    /**
     * Held in a field so tearDown can end the last opened screen even when a test fails midway.
     */
    private ActivityController<SwingQposCardActivity> controller;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);// the screen switches it on
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(READER);
        shadowOf(reader).setName("QPOS-0001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        PosData pos = PosData.getPosData();
        // The payment amount the reader receives for every action in these tests.
        pos.setPayAmt("1000");
        // PosData is one shared object across tests. Nulling each card field means any value
        // checked later was written during this test.
        pos.setTermNo(null);
        pos.setTrack(null);
        pos.setMediaType(null);
        pos.setCardNo(null);
        pos.setPeriod(null);
        pos.setPinblok(null);
        pos.setIcdata(null);
        pos.setCrdnum(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the last opened screen before the POSManage singleton is destroyed, so the next
            // test starts with neither.
            controller.pause().stop().destroy();
        }
        if (POSManage.getInstance() != null) {
            POSManage.getInstance().Destroy();
        }
        // Some tests switch the card type. Restoring MAGNETIC makes every test start with a
        // magnetic card unless it sets another.
        POSBluetooth.testCard = TestCard.MAGNETIC;
    }

    @Test
    public void bindReadsTheTerminalNumber() {
        // Binding runs without a log-in. It only has to fill in the terminal number and the
        // terminal type from the reader.
        Intent next = runToNextScreen(BANGDING);
        assertEquals(EquAddConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11220000000001", PosData.getPosData().getTermNo());
        assertEquals("02", PosData.getPosData().getTermType());
    }

    @Test
    public void payWithMagneticThenIcCard() throws Exception {
        // Paying goes through the key download and sign-in against the server, so this account
        // logs in first.
        login("13800138000", "123456");

        Intent next = runToNextScreen(SWING);
        assertEquals(SignaturePadActivity.class.getName(), next.getComponent().getClassName());
        PosData pos = PosData.getPosData();
        assertEquals("11220000000001", pos.getTermNo());
        assertEquals("01", pos.getMediaType());
        // encrypted track 2 | encrypted track 3, card number left plain by the reader
        assertTrue(pos.getTrack(), pos.getTrack().matches("6222021234567890123D[0-9A-F]{17}\\|[0-9A-F]{103}"));
        // The existing comment at 763 gives the fact; the reason for asserting it is that the
        // expiry field must be set to exactly 0000, not left null.
        assertEquals("0000", pos.getPeriod());// a magnetic card has no separate expiry
        assertTrue(pos.getPinblok(), pos.getPinblok().matches("[0-9A-F]{16}"));
        assertNull(pos.getIcdata());

        // The first screen is ended before the second run, so the controller and the reader link
        // belong to the new screen. The same PosData object is then overwritten by the IC read.
        controller.pause().stop().destroy();
        POSBluetooth.testCard = TestCard.IC;
        next = runToNextScreen(SWING);
        assertEquals(SignaturePadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("02", pos.getMediaType());
        assertEquals("6222021234567890123", pos.getCardNo());
        // An IC read leaves track 3 empty, so the track is 38 hex digits followed only by the bar.
        assertTrue(pos.getTrack(), pos.getTrack().matches("[0-9A-F]{38}\\|"));
        assertEquals("3012", pos.getPeriod());
        assertEquals("001", pos.getCrdnum());
        assertTrue(pos.getIcdata(), pos.getIcdata().startsWith("9F2608"));
        assertTrue(pos.getIcdata(), pos.getIcdata().contains("9F0206000000001000"));// 10.00 yuan
        assertTrue(pos.getPinblok(), pos.getPinblok().matches("[0-9A-F]{16}"));
    }

    @Test
    public void balanceEndsInTheBalanceScreen() throws Exception {
        login("13800138000", "123456");
        // Balance is checked with an IC card, whose card data shows the amount the reader was
        // given.
        POSBluetooth.testCard = TestCard.IC;

        Intent next = runToNextScreen(BALANCE);
        assertEquals(CardBalanceConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6222021234567890123", PosData.getPosData().getCardNo());
        assertTrue(PosData.getPosData().getIcdata().contains("9F0206000000000000"));// no amount
    }

    @Test
    public void refusedTerminalShowsTheServerMessage() throws Exception {
        // This second account's terminal is refused by the server. The flow therefore stops at the
        // terminal check and shows the server's message in a dialog.
        login("13900139000", "654321");

        SwingQposCardActivity activity = pickReader(BALANCE);
        // The wait skips hidden dialogs and progress dialogs, because message returns null for
        // them. It ends only once a real alert with text is showing.
        TestSupport.idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()) != null, 10000);

        assertEquals("终端未绑定该商户", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(!activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The card number stays null because no card is read after the refusal.
        assertNull(PosData.getPosData().getCardNo());
    }

    @Test
    public void lostLinkAsksToSwitchBluetoothOnOnlyWhenItIsOff() {
        // Bluetooth is already on here, and the test builds the screen itself instead of going
        // through pickReader.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(SwingQposCardActivity.class,
                new Intent().putExtra("action", SWING)).setup();
        SwingQposCardActivity activity = controller.get();
        TextView text = activity.findViewById(R.id.cashin_show_msg_text);
        // the opening thread's own report comes first
        TestSupport.idleUntil(() -> text.getText().toString().contains("蓝牙"), 5000);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Posts the code 11259375 straight to the screen's handler. The text shown next depends
        // only on whether the adapter is on at that moment, and the two halves of the test flip
        // it.
        activity.mHandler.sendEmptyMessage(11259375);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先打开蓝牙!", text.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.mHandler.sendEmptyMessage(11259375);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接蓝牙失败，请重新连接", text.getText().toString());
    }

    private static void login(String mobile, String pwd) throws Exception {
        TestSupport.login(mobile, pwd);
        // getNextStartedActivity removes what it returns. Looping until null empties the
        // application's list of started screens, so later checks see only this screen's starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the home screen the log-in opened
        }
    }

    /** Opens the screen, waits for Bluetooth, taps 选择设备 and the reader's row in QposActivity. */
    private SwingQposCardActivity pickReader(String action) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SwingQposCardActivity.class)
                .putExtra("action", action);
        controller = Robolectric.buildActivity(SwingQposCardActivity.class, start).setup();
        SwingQposCardActivity activity = controller.get();
        assertTrue("Bluetooth not switched on",
                TestSupport.idleUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));

        activity.findViewById(R.id.btnBT).performClick();
        // The reader list is started for a result, and its request intent is needed later to hand
        // the result back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QposActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric records the for-result start in the plain started list too. Taking it off
        // here keeps nextScreen from returning the reader list as the next screen.
        assertEquals(pick.intent, shadowOf(activity).getNextStartedActivity());// kept in both lists

        QposActivity list = Robolectric.buildActivity(QposActivity.class, pick.intent).setup().get();
        // The list is found by walking the view tree, so no id is needed.
        ListView rows = findListView(list.getWindow().getDecorView());
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().contains(READER));
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        // The pick finishes the list with result code 1000, which is handed back unchanged below.
        assertEquals(1000, shadowOf(list).getResultCode());

        // Delivers the list's result code and data to the card screen as the system would after
        // the list finishes. The screen's flow continues from here.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return activity;
    }

    private Intent runToNextScreen(String action) {
        SwingQposCardActivity activity = pickReader(action);
        return TestSupport.nextScreen(activity);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView findListView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // Returns null for a missing dialog, a hidden one, a ProgressDialog or a dialog without a
        // message, so callers treat all of these as "no message yet".
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        CharSequence m = shadowOf(dialog).getMessage();
        return m == null ? null : m.toString();
    }
}
