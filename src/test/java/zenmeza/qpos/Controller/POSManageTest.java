package zenmeza.qpos.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.PosBlueTooth.POSBluetooth.TestCard;

/** POSManage over the Bluetooth stand-in: terminal number, sign-in, a magnetic and an IC card through the getters. */
@RunWith(RobolectricTestRunner.class)
public class POSManageTest {
    private static final String READER = "00:11:22:33:44:55";
    // keys as SwingQposCardActivity builds them from the server's answer: 40 hex key + 8 hex check value
    private static final String TCK = "11111111111111112222222222222222E2F24340" + "12345678";
    private static final String PIN = "0123456789ABCDEFFEDCBA98765432100A1B2C3D" + "87654321";

    private POSManage pm;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(READER);
        shadowOf(reader).setName("QPOS-0001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));

        pm = POSManage.getInstance(POSManage.BLUETOOTHMODE);
        assertTrue(pm.SetBlueToothAddress(READER));
        assertTrue(pm.isConnected());
    }

    @After
    public void tearDown() {
        pm.Destroy();
        POSBluetooth.testCard = TestCard.MAGNETIC;
        POSBluetooth.noisyLine = false;
    }

    @Test
    public void terminalNumberAndRefusedReplies() {
        assertEquals(0, pm.doGetTerminalID());
        assertEquals("11220000000001", pm.getTerminalIDTid().substring(2, 16));
        assertEquals(0, pm.doSignIn(TCK, PIN, PIN));
        assertEquals(9985, pm.doSignIn(TCK.substring(2), PIN, PIN));

        // a reply whose CRC was damaged on the way is refused, the earlier terminal info stays
        POSBluetooth.noisyLine = true;
        assertEquals(9993, pm.doGetTerminalID());
        assertEquals("11220000000001", pm.getTerminalIDTid().substring(2, 16));
        assertEquals(9993, pm.doTrade("1000"));
        POSBluetooth.noisyLine = false;

        // no reader once the connection is closed, and only bonded readers connect
        pm.Close();
        assertFalse(pm.isConnected());
        assertEquals(7684, pm.doGetTerminalID());
        assertEquals(7684, pm.getMacData("30313233"));
        assertFalse(pm.SetBlueToothAddress("00:11:22:33:44:66"));
        assertEquals(1, pm.getBTBondedDevices().size());
        assertEquals(READER, pm.getBTBondedDevices().get(0).getAddress());
    }

    @Test
    public void audioReaderWithoutATradeHasNoDataToWaitFor() {
        pm.Destroy();
        pm = POSManage.getInstance(POSManage.XAUDIOHMODE);
        assertEquals(10001, pm.waitUser(5));
    }

    @Test
    public void magneticAndIcCardThroughTheGetters() {
        assertEquals(0, pm.doSignIn(TCK, PIN, PIN));

        assertEquals(0, pm.doTrade("1000"));
        String[] tracks = pm.getCardEncTrackData();
        // card number in clear, the 8 bytes before the last one encrypted, the odd-length pad '0' dropped
        assertEquals(POSBluetooth.MAG_TRACK2.length(), tracks[0].length());
        assertTrue(tracks[0], tracks[0].startsWith("6222021234567890123"));
        assertNotEquals(POSBluetooth.MAG_TRACK2, tracks[0]);
        assertEquals(POSBluetooth.MAG_TRACK3.length(), tracks[1].length());
        assertTrue(pm.getPinCipher().matches("[0-9A-F]{16}"));
        assertNull(pm.getIcCardData55());
        assertNull(pm.getIcCardNumber());
        assertEquals("0000", pm.getExpiryDate());

        POSBluetooth.testCard = TestCard.IC;
        assertEquals(0, pm.doTrade("1000"));
        assertNull(pm.getCardEncTrackData());
        String f55 = pm.getIcCardData55();
        assertTrue(f55, f55.startsWith("9F2608"));
        assertTrue(f55, f55.contains("9F0206000000001000"));// the amount of the trade
        assertEquals("6222021234567890123", pm.getIcCardNumber());
        assertEquals("001", pm.getIcCardSerialNum());
        String icTrack = pm.getIcCardEncTrack2Data();
        assertEquals(POSBluetooth.IC_TRACK2.length(), icTrack.length());
        assertNotEquals(POSBluetooth.IC_TRACK2, icTrack);
        assertEquals("301231", pm.getExpiryDate());
        assertTrue(pm.getPinCipher().matches("[0-9A-F]{16}"));
    }
}
