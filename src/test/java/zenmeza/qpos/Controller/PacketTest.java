package zenmeza.qpos.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Packet framing: header, lengths, MAC+CRC, and how a damaged packet is refused. */
public class PacketTest {

    @Test
    public void framesCommandWithLengthsMacAndCrc() {
        byte[] data = util.HexStringToByteArray("0A0B0C");
        byte[] p = Packet.CompositionPacket(13, 15, 8, data, Packet.MAC_CRC_Verify);

        // 0x4D, length of everything after the 4-byte header, version, cmd, sub, status, data length, data, MAC(4), CRC
        assertEquals(9 + 3 + 5, p.length);
        assertEquals("4D000D000D0F0800030A0B0C", util.byteArray2Hex(p).substring(0, 24));
        assertTrue(Packet.ValidLength(p));
        assertEquals(3, Packet.getDataFieldLength(p));
        assertArrayEquals(new byte[]{13, 15}, Packet.Command(p));
        assertEquals(8, Packet.getPacketStatus(p));
        byte crc = 0;
        for (int i = 0; i < p.length - 1; i++) {
            crc ^= p[i];
        }
        assertEquals(crc, p[p.length - 1]);
        assertEquals(0, util.byteArrayToInt(Packet.VerifyValid(p, Packet.MAC_CRC_Verify)));

        // CRC only: one check byte, no MAC
        byte[] q = Packet.CompositionPacket(2, 0, 8, null, Packet.CRC_Verify);
        assertEquals("4D000600020008000041", util.byteArray2Hex(q));
        assertTrue(Packet.ValidLength(q));

        // a length field that does not match the packet
        byte[] cut = java.util.Arrays.copyOf(p, p.length - 1);
        assertTrue(!Packet.ValidLength(cut));
    }

    @Test
    public void damagedReplyIsRefusedWithAShortErrorCode() {
        byte[] reply = Packet.CompositionPacket(2, 0, 0, util.HexStringToByteArray("1122334455"),
                Packet.MAC_CRC_Verify);

        byte[] badCrc = reply.clone();
        badCrc[badCrc.length - 1] ^= 0x01;
        byte[] result = Packet.VerifyValid(badCrc, Packet.CRC_Verify);
        assertArrayEquals(util.IntToHex(9993), result);
        assertTrue(result.length < 9);// POSManage reads results shorter than 9 bytes as error codes
        assertEquals(9993, util.byteArrayToInt(result));

        byte[] badData = reply.clone();
        badData[10] ^= 0x01;// data changed, check bytes left as they were
        assertEquals(9993, util.byteArrayToInt(Packet.VerifyValid(badData, Packet.CRC_Verify)));
        assertEquals(9992, util.byteArrayToInt(Packet.VerifyValid(badData, Packet.MAC_CRC_Verify)));

        byte[] xor = Packet.CompositionPacket(2, 0, 0, null, Packet.XOR_Verify);
        xor[xor.length - 1] ^= 0x01;
        assertEquals(10000, util.byteArrayToInt(Packet.VerifyValid(xor, Packet.XOR_Verify)));
    }
}
