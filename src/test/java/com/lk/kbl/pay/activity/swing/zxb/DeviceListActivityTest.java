/*
 * Drives the device-picker screen under Robolectric with a shadowed Bluetooth adapter. Each test
 * starts the screen with an "action" extra, then feeds it the system broadcasts for discovery,
 * adapter state and bond state. It then checks the two device lists, the switch, the progress bar,
 * toasts, dialogs and the screen started next. setUp enables the adapter and bonds two named
 * devices, and a test narrows or disables that before calling start, because the screen reads the
 * adapter during setup. Every broadcast goes through broadcast(), which idles the main looper so
 * receivers have run before the next assertion.
 */
package com.lk.kbl.pay.activity.swing.zxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.activity.EquAddConfirmActivity;
import com.lk.kbl.pay.beans.PosData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice paired;
    private BluetoothDevice other;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Both devices are bonded here, and the names set on their shadows are what the rows and
        // the dialog message show.
        paired = device("00:11:22:33:44:01", "ZXB-PAIRED");
        other = device("00:11:22:33:44:02", "ZXB-OTHER");
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(paired);
        bonded.add(other);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    @Test
    public void listsPairedAndFoundDevicesAndFollowsBluetooth() {
        // Only one device stays bonded, so the other can arrive through ACTION_FOUND and land in
        // the found list rather than the paired one.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Set.of(paired)));
        DeviceListActivity activity = start("ACTION＿SWING");
        Switch sw = activity.findViewById(R.id.sw_bluetooth);
        LinearLayout pairedList = activity.findViewById(R.id.ll_paired);
        LinearLayout foundList = activity.findViewById(R.id.ll_found);
        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_devicelist).getVisibility());
        assertEquals(1, pairedList.getChildCount());
        assertEquals("ZXB-PAIRED", name(pairedList.getChildAt(0)));
        // With Bluetooth already on, setup alone is expected to start discovery.
        assertTrue(adapter.isDiscovering());

        // DISCOVERY_STARTED shows the progress bar and DISCOVERY_FINISHED hides it again; the
        // FOUND broadcast between them adds one row for its device, with the RSSI passed as a
        // short as the platform extra carries it.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_found).getVisibility());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, other);
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        broadcast(found);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(1, foundList.getChildCount());
        assertEquals("ZXB-OTHER", name(foundList.getChildAt(0)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_found).getVisibility());

        // switching off turns Bluetooth off; the system's TURNING_OFF hides the list
        sw.performClick();
        // The click itself disables the adapter, but the list is hidden only when the TURNING_OFF
        // broadcast arrives, which is why the visibility check comes after it.
        assertFalse(adapter.isEnabled());
        assertFalse(sw.isChecked());
        broadcast(state(BluetoothAdapter.STATE_TURNING_OFF));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sv_devicelist).getVisibility());
        // Turning off also empties the found list, not just hides it.
        assertEquals(0, foundList.getChildCount());
        // With Bluetooth off, the discovery menu item is expected to refuse with a toast instead
        // of searching.
        shadowOf(activity).clickMenuItem(R.id.action_discovery);
        assertEquals("请先打开蓝牙!", ShadowToast.getTextOfLatestToast());

        // switching on turns it on; STATE_ON shows the list again and searches
        adapter.cancelDiscovery();
        sw.performClick();
        assertTrue(adapter.isEnabled());
        broadcast(state(BluetoothAdapter.STATE_ON));
        // The switch is checked again only after the STATE_ON broadcast is delivered.
        assertTrue(sw.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_devicelist).getVisibility());
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void pairedDevicesLoadOnceBluetoothComesOnLater() {
        // Starting with the adapter off leaves the paired list empty; both devices bonded in setUp
        // appear only after STATE_ON, so the screen must reload bonds on that broadcast.
        shadowOf(adapter).setEnabled(false);
        DeviceListActivity activity = start("ACTION＿SWING");
        LinearLayout pairedList = activity.findViewById(R.id.ll_paired);
        assertEquals(0, pairedList.getChildCount());
        shadowOf(adapter).setEnabled(true);
        broadcast(state(BluetoothAdapter.STATE_ON));
        assertEquals(2, pairedList.getChildCount());
    }

    @Test
    public void forgetsOneOrAllBonds() {
        DeviceListActivity activity = start("ACTION＿SWING");
        LinearLayout pairedList = activity.findViewById(R.id.ll_paired);
        assertEquals(2, pairedList.getChildCount());

        // Rows are tagged with their BluetoothDevice, so findViewWithTag finds a device's row;
        // clicking it opens a dialog whose message is the device name.
        pairedList.findViewWithTag(paired).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZXB-PAIRED", shadowOf(dialog).getMessage().toString());
        // The neutral button asks to forget the bond; the row goes away only when BOND_NONE
        // arrives for that device, not on the click.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        broadcast(bondState(paired, BluetoothDevice.BOND_NONE)); // what the system sends once the bond is gone
        assertEquals(1, pairedList.getChildCount());
        assertEquals("ZXB-OTHER", name(pairedList.getChildAt(0)));

        // The looper is idled before the toast is read; the remaining row again goes only when its
        // own BOND_NONE broadcast arrives.
        shadowOf(activity).clickMenuItem(R.id.action_removeallbond);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已清除配对列表", ShadowToast.getTextOfLatestToast());
        broadcast(bondState(other, BluetoothDevice.BOND_NONE));
        assertEquals(0, pairedList.getChildCount());
    }

    @Test
    public void connectHandsTheDeviceToTheSwipeOrBalanceScreen() {
        // The two arrays are parallel: the action at index i should open the screen at the same
        // index.
        String[] actions = {"ACTION＿SWING", "ACTION＿BALANCE"};
        Class<?>[] screens = {SwingBluetoothCardzxbActivity.class, SwingBluetoothCardzxbBalanceActivity.class};
        for (int i = 0; i < actions.length; i++) {
            DeviceListActivity activity = start(actions[i]);
            ((LinearLayout) activity.findViewById(R.id.ll_paired)).findViewWithTag(paired).performClick();
            // The positive button connects; the looper is idled so the start of the next screen is
            // queued before it is read.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The chosen device travels as the "device" extra, and the picker must finish and stop
            // discovery.
            assertEquals(paired, next.getParcelableExtra("device"));
            assertTrue(activity.isFinishing());
            assertFalse(adapter.isDiscovering());
        }
    }

    @Test
    public void readerScreenConfirmsPairingOfItsDeviceAfterTheListHasEnded() {
        // A controller is kept so the list screen can be destroyed after it has opened the reader
        // screen.
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent(app, DeviceListActivity.class).putExtra("action", "ACTION＿SWING")).setup();
        ((LinearLayout) list.get().findViewById(R.id.ll_paired)).findViewWithTag(paired).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader screen is built from the exact intent the list started, so it receives the
        // same device extra.
        Robolectric.buildActivity(SwingBluetoothCardzxbActivity.class, shadowOf(list.get()).getNextStartedActivity())
                .setup();
        // Destroying the list first shows that the pairing confirmation below comes from the
        // reader screen, not from a receiver left by the list.
        list.pause().stop().destroy();

        broadcast(bondState(other, BluetoothDevice.BOND_BONDING));
        broadcast(bondState(paired, BluetoothDevice.BOND_BONDING));
        // Only the device handed over gets a pairing confirmation of true; a BONDING broadcast for
        // any other device is left alone, so its confirmation stays null.
        assertNull(shadowOf(other).getPairingConfirmation());
        assertEquals(Boolean.TRUE, shadowOf(paired).getPairingConfirmation());
    }

    @Test
    public void connectForAnyOtherActionReadsTheSerialNumberAndConfirms() {
        // The terminal number is cleared first, so the equality check below proves this run read
        // it.
        PosData.getPosData().setTermNo(null);
        // An action other than the swing or balance ones is expected to read the reader's serial
        // number and then open the confirm screen; the test polls for up to 5000 ms because that
        // screen is not started within a single idle.
        DeviceListActivity activity = start("ACTION＿BANGDING");
        ((LinearLayout) activity.findViewById(R.id.ll_paired)).findViewWithTag(paired).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquAddConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ZXB20160001", PosData.getPosData().getTermNo());
        assertTrue(activity.isFinishing());
    }

    private DeviceListActivity start(String action) {
        Intent intent = new Intent(app, DeviceListActivity.class).putExtra("action", action);
        // setup() takes the screen through create, start, resume and visible, so it has already
        // read the adapter when this returns.
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    private BluetoothDevice device(String address, String name) {
        // getRemoteDevice gives a shadowed device for the address, and its shadow name is what the
        // screen displays.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    private static Intent state(int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    private static Intent bondState(BluetoothDevice device, int state) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues the intent; idling the main looper delivers it to registered
        // receivers, so each assertion sees its effect.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View row) {
        // Reads the name label of one device row.
        return ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
    }
}
