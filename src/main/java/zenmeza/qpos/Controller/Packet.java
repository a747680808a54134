/*
 * Builds framed byte packets for commands and reads fields back out of responses. Every frame
 * starts with the M byte, a two-byte big-endian length counting everything after the first four
 * bytes, and a version byte. The full form then holds command, subcommand, status and a two-byte
 * data length before the data, while the short form puts data right after the version byte. A
 * verify mode adds a trailer: one checksum byte, or four MAC bytes plus one checksum byte.
 * Building and checking use the same helpers and the static DES_KEY, so a key set by setDesKey
 * applies to both.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.Record.L;

import java.util.Arrays;

/**
 * QPOS交易需要组包
 * 
 */
public final class Packet {
	// 包头OPCODE长度
	public static final int HEADEROPCODE_LEN = 9;
	// 包尾CRC长度
	public static final int TAILER_LEN = 5;
	// 包头与包尾总长度
	public static final int HEADTAILER_LEN = 9;
	// OPCODE长度
	public static final int OPCODE_LEN = 5;

	/**
	 * Bytes 0-3 are M, length high, length low and version; HEADEROPCODE_LEN adds command,
	 * subcommand, status and data length high/low as bytes 4-8. The length field equals total size
	 * minus this value, which BaseValidLength relies on.
	 */
	public static final int HEADER_LEN = 4;
	// 认证方式
	/** 无验证 */
	public static final int NO_Verify_NO_LENGTH = -1;
	/** CRC验证 */
	public static final int CRC_Verify = 2;
	/** MAC、CRC验证 */
	public static final int MAC_CRC_Verify = 3;
	/** XOR验证 */
	public static final int XOR_Verify = 4;
	/** DES验证密钥 */
	private static byte[] DES_KEY = util.HexStringToByteArray("8888888888888888");
	// M-Word
	private static final byte M = 0x4D;
	// 协议版本号，默认为0
	private static final byte ProtocolVersion = 0x00;

	// /////////////////////组包基础///////////////////////////////////
	/**
	 * 生成基础数据包类型(无加密)
	 * 
	 * @param cmd
	 *            commAND
	 * @param subcmd
	 *            sub commAND
	 * @param status
	 *            status byte
	 * @param data
	 *            commAND data
	 * @param verify_mode
	 *            any of follows: NO_Verify_NO_LENGTH CRC_Verify
	 *            MAC_CRC_Verify XOR_Verify
	 * @return full Packet Data
	 */
	public static byte[] CompositionPacket(int cmd, int subcmd, int status, byte[] data, int verify_mode) {
		// A null or empty data array gives a zero data length and copies nothing.
		int dataLength = 0;
		boolean isData = false;
		if (data != null && data.length > 0) {
			dataLength += data.length;
			isData = true;
		}

		// Trailer size by mode: CRC and XOR add 1 byte, MAC_CRC adds 4 MAC bytes plus 1 checksum
		// byte, and NO_Verify_NO_LENGTH or any other value adds none. Example with 3 data bytes
		// and CRC_Verify: lenCalculate = 5 + 3 + 1 = 9, array length = 9 + 3 + 1 = 13, so bytes
		// 1-2 hold 0x00 0x09 and 13 = 4 + 9.
		int lenCalculate = OPCODE_LEN + dataLength;
		int verlen = 0;
		switch (verify_mode) {
		case Packet.NO_Verify_NO_LENGTH:
			break;
		case Packet.CRC_Verify:
			verlen++;
			break;
		case Packet.MAC_CRC_Verify:
			verlen += 5;
			break;
		case Packet.XOR_Verify:
			verlen++;
			break;
		}
		lenCalculate += verlen;
		int len = HEADEROPCODE_LEN + dataLength + verlen;
		byte[] packet = new byte[len];
		packet[0] = M;
		packet[1] = (byte) (lenCalculate / 256);
		packet[2] = (byte) (lenCalculate % 256);
		packet[3] = ProtocolVersion;
		packet[4] = (byte) cmd;
		packet[5] = (byte) subcmd;
		packet[6] = (byte) status;
		packet[7] = (byte) (dataLength / 256);
		packet[8] = (byte) (dataLength % 256);
		if (isData) {
			System.arraycopy(data, 0, packet, HEADEROPCODE_LEN, dataLength);
		}
		// MAC_CRC has no break, so after writing the four MAC bytes it also runs the CRC step; the
		// MAC goes in first because the checksum byte covers it.
		switch (verify_mode) {
		case NO_Verify_NO_LENGTH:
			break;
		case MAC_CRC_Verify:
			byte[] MAC = calMAC(packet);
			if (MAC == null || MAC.length < 4) {
				// On a null or short MAC the method returns util.IntToHex(9987) instead of a
				// packet.
				return util.IntToHex(9987);
			}
			L.e("MAC:" + util.byteArray2Hex(MAC));
			System.arraycopy(MAC, 0, packet, packet.length - 5, 4);// 补上MAC
		case CRC_Verify:
			// 补上校验字节
			packet[packet.length - 1] = calCRC(packet);
			break;
		case XOR_Verify:
			// The last byte is still zero from allocation, so XOR over the whole array equals
			// calCRC's XOR over all but the last byte.
			packet[packet.length - 1] = XorByteStream(packet, 0, packet.length);
			break;
		}
		L.e("组包结果：" + util.byteArray2Hex(packet));
		return packet;
	}

	/**
	 * 生成基础数据包类型(无加密)
	 *
	 * @param isHeader
	 *            whether to add the header and verify bytes
	 * @param data
	 *            commAND data
	 * @param verify_mode
	 *            any of follows: NO_Verify_NO_LENGTH CRC_Verify
	 *            MAC_CRC_Verify XOR_Verify
	 * @return full Packet Data
	 */
	public static byte[] CompositionPacket(boolean isHeader, byte[] data, int verify_mode) {
			// Short form has no opcode block, so the length field is data plus trailer and data
			// starts at index 4; e.g. 3 data bytes with XOR_Verify give length field 4 and an
			// 8-byte array.
			if (isHeader) {

				int dataLength = 0;
				boolean isData = false;
				if (data != null && data.length > 0) {
					dataLength += data.length;
					isData = true;
				}

				int lenCalculate =  dataLength;
				int verlen = 0;
				switch (verify_mode) {
					case Packet.NO_Verify_NO_LENGTH:
						break;
					case Packet.CRC_Verify:
						verlen++;
						break;
					case Packet.MAC_CRC_Verify:
						verlen += 5;
						break;
					case Packet.XOR_Verify:
						verlen++;
						break;
				}
				lenCalculate += verlen;
				int len = HEADER_LEN + dataLength + verlen;
				byte[] packet = new byte[len];
				packet[0] = M;
				packet[1] = (byte) (lenCalculate / 256);
				packet[2] = (byte) (lenCalculate % 256);
				packet[3] = ProtocolVersion;

				if (isData) {
					System.arraycopy(data, 0, packet, HEADER_LEN, dataLength);
				}
				switch (verify_mode) {
					case NO_Verify_NO_LENGTH:
						break;
					case MAC_CRC_Verify:
						byte[] MAC = calMAC(packet);
						if (MAC == null || MAC.length < 4) {
							return util.IntToHex(9987);
						}
						L.e("MAC:" + util.byteArray2Hex(MAC));
						System.arraycopy(MAC, 0, packet, packet.length - 5, 4);// 补上MAC
					case CRC_Verify:
						// 补上校验字节
						packet[packet.length - 1] = calCRC(packet);
						break;
					case XOR_Verify:
						packet[packet.length - 1] = XorByteStream(packet, 0, packet.length);
						break;
				}
				L.e("组包结果：" + util.byteArray2Hex(packet));
				return packet;
			}
			// When isHeader is false the input is returned as it came in, with no frame or
			// trailer.
			return data;

	}

	/***
	 * 检查数据有效性，检查数据长度
	 * @param packet
	 * @return boolean
	 */
	public static boolean BaseValidLength(byte[] packet) {
		// Accepts only arrays of at least 9 bytes whose actual size equals 4 plus the big-endian
		// length in bytes 1-2; it does not check the M byte. Example: bytes 1-2 = 0x00 0x09
		// require exactly 13 bytes.
		boolean mValid = false;
		if (packet == null || packet.length < Packet.HEADEROPCODE_LEN) {
			return mValid;
		}
		// 计算包长度
		int packetlen = HEADER_LEN + util.byteArrayToInt(packet[1]) * 256 + util.byteArrayToInt(packet[2]);
		L.e("pack length：" + packetlen);
		if (packet.length == packetlen) mValid = true;

		return mValid;
	}

	/**
	 * 检查数据有效性，检查数据长度
	 * @param packet
	 * @return boolean
	 */
	public static boolean ValidLength(byte[] packet) {
		boolean mValid = false;
		if (!BaseValidLength(packet)) {
			return mValid;
		}
		// Adds the M byte check and requires the array to reach past the 9-byte opcode header plus
		// the data length in bytes 7-8; >= lets trailer bytes follow.
		if (packet[0] == M) {
			// 计算包长度
			int packetlen = HEADEROPCODE_LEN + util.byteArrayToInt(packet[7]) * 256 + util.byteArrayToInt(packet[8]);
			L.e("pack data length：" + packetlen);
			if (packet.length >= packetlen) mValid = true;
		} else {
			mValid = false;
		}
		return mValid;
	}

	/**
	 * 获取OpCode
	 * @param packet
	 * @return byte[2] Opcode
	 */
	public static byte[] Command(byte[] packet) {
		// Returns bytes 4 and 5, the command and subcommand written by the full-form
		// CompositionPacket; an array shorter than 6 bytes makes arraycopy throw.
		byte[] magId = new byte[2];
		System.arraycopy(packet, 4, magId, 0, magId.length);
		return magId;
	}

	// ///////////////////////////验证与解密///////////////////////////////////
	/**
	 * 校验数据基础类型（无加密）
	 * 
	 * @param packet
	 * @param verify_mode
	 *            any of follows: NO_Verify_NO_LENGTH CRC_Verify
	 *            MAC_CRC_Verify XOR_Verify
	 * @return 错误码，成功为0
	 */
	public static byte[] VerifyValid(byte[] packet, int verify_mode) {
		// MAC_CRC_Verify has no break, so a matching MAC still goes on to the CRC check;
		// NO_Verify_NO_LENGTH and unknown modes skip all checks and return the success code
		// util.IntToHex(0).
		switch (verify_mode) {
		case Packet.MAC_CRC_Verify:
			if (!validMAC(packet))
				return util.IntToHex(9992);
		case Packet.CRC_Verify:
			if (!validCRC(packet))
				return util.IntToHex(9993);
			break;
		case Packet.XOR_Verify:
			if (!validXOR(packet))
				return util.IntToHex(10000);
			break;
		}
		return util.IntToHex(0);
	}

	/**
	 * 校验MAC
	 * @param packet
	 * @return Boolean
	 */
	private static boolean validMAC(byte[] packet) {
		// Recomputes the MAC over the received bytes and compares its first four bytes with the
		// four bytes just before the last, where CompositionPacket writes them; calMAC stops
		// before the trailer, so the received MAC does not feed into its own check.
		boolean mValid = false;
		byte[] MAC = calMAC(packet);
		byte[] MAC_in = new byte[4];
		byte[] MAC_cal = new byte[4];
		System.arraycopy(packet, packet.length - 5, MAC_in, 0, 4);
		System.arraycopy(MAC, 0, MAC_cal, 0, 4);
		if (Arrays.equals(MAC_in, MAC_cal)) {
			mValid = true;
			L.e("MAC OK in received Packet");
		} else {
			L.e("MAC Error in received Packet!!Should be : " + util.byteArray2Hex(MAC) + "~~Instead of: " + util.byteArray2Hex(MAC_in));
		}
		return mValid;
	}

	/**
	 * 计算MAC
	 * @param packet
	 * @return MAC
	 */
	private static byte[] calMAC(byte[] packet) {
		// MAC input runs from the version byte at index 3 to the end of data, packet.length - 8
		// bytes, stopping before the 5 trailer bytes. It is zero-padded to the next multiple of 8,
		// adding a full 8 zero bytes when already aligned, XOR-folded into one 8-byte block and
		// DES-encrypted with DES_KEY. Example: 3 data bytes in full form give a 17-byte packet, 9
		// input bytes, 7 padding, 16 bytes folded into 8.
		int realMACHeadPosition = 3;// 从协议版本字节开始
		int dataLength = packet.length - HEADTAILER_LEN + 1;// 协议版本到数据结尾
		int padding_len = 8 - (dataLength) % 8;
		int temp_len = dataLength + padding_len;
		byte[] temp = new byte[temp_len];
		for (int i = 0; i < dataLength; i++) {
			temp[i] = packet[i + realMACHeadPosition];
		}
		for (int i = dataLength; i < temp_len; i++) {
			temp[i] = 0x00;
		}

		byte[] data = new byte[8];
		for (int i = 0; i < temp_len; i++) {
			data[i % 8] ^= temp[i];
		}
		return DES.encrypt(DES_KEY, data);
	}

	/**
	 * Temporarily zeroes the last byte so the XOR over the whole array matches how the sender
	 * computed it, then restores that byte so the caller's array comes back unchanged.
	 */
	private static boolean validXOR(byte[] packet) {
		boolean mValid = false;
		byte XOR_in = packet[packet.length - 1];
		packet[packet.length - 1] = 0;
		byte XOR_cal = XorByteStream(packet, 0, packet.length);
		packet[packet.length - 1] = XOR_in;
		if (XOR_in == XOR_cal) {
			mValid = true;
			L.e("XOR OK in received Packet");
		} else {
			L.e("XOR Error in received Packet!!Should be : " + XOR_in + "~~Instead of: " + XOR_cal);
		}
		return mValid;
	}

	/**
	 * XOR of Len bytes starting at startPos; Len 0 returns 0.
	 */
	private static byte XorByteStream(byte[] b, int startPos, int Len) {
		byte bRet = 0;
		for (int i = 0; i < Len; i++) {
			bRet ^= b[startPos + i];
		}
		return bRet;
	}

	/**
	 * Compares the last byte with calCRC, which XORs every byte except the last; for XOR-mode
	 * packets this gives the same value as validXOR.
	 */
	private static boolean validCRC(byte[] packet) {
		boolean mValid = false;
		byte crcbyte = calCRC(packet);
		byte lastByte = packet[packet.length - 1];
		if (crcbyte == lastByte) {
			mValid = true;
			L.e("CRC OK in received Packet");
		} else {
			L.e("CRC Error in received Packet, should be:" + crcbyte + " instead of " + lastByte);
		}
		return mValid;
	}

	/*计算CRC*/
	public static byte calCRC(byte[] packet) {
		// Starts from byte 0 and XORs bytes 1 through length-2, leaving out the checksum slot; an
		// empty array throws on packet[0].
		byte crcbyte = packet[0];
		for (int i = 1; i < packet.length - 1; i++) {
			crcbyte ^= packet[i];
		}
		return crcbyte;
	}

	/**
	 * get the length of the Data field of the response byte[].
	 * 
	 * @param response
	 *            response byte[] (The response byte[] should comport to the
	 *            structure defined in the Protocol)
	 * @return the length if valid, else 0
	 */
	public static int getDataFieldLength(byte[] response) {
		// Reads the big-endian data length from bytes 7-8 only after ValidLength passes; otherwise
		// 0.
		int retval = 0;
		if (!ValidLength(response))
			return retval;
		retval = util.byteArrayToInt(response[7]) * 256;
		retval += util.byteArrayToInt(response[8]);
		return retval;
	}

	/**
	 * get abstract byte [] from response byte[] (skip the 9 bytes HEADER and OpCode).
	 *
	 * @param len
	 * @param response
	 *            response byte[]
	 * @return byte []
	 */
	public static byte[] getSkipHEADEROPCODE(byte[] response, int startPos, int len) {
		// startPos is relative to the start of data at index 9. The strict < keeps the last byte
		// out of reach: with a 14-byte response, startPos 0 and len 4 copies indices 9-12, but len
		// 5 fails. On failure the bytes of util.IntToHex(9991) are returned instead.
		byte[] ret = null;
		if (startPos + len + HEADEROPCODE_LEN < response.length) {
			ret = new byte[len];
			System.arraycopy(response, startPos + HEADEROPCODE_LEN, ret, 0, ret.length);
		} else {
			L.e("GetByte Packet len Overflow");
			ret = util.IntToHex(9991);
		}
		return ret;
	}

	/**
	 * get abstract byte [] from response byte[].
	 *
	 * @param len
	 * @param response
	 *            response byte[]
	 * @return byte []
	 */
	public static byte[] getData(byte[] response, int startPos, int len) {
		// Unlike getSkipHEADEROPCODE, startPos is an absolute index and the range may end at the
		// last byte; e.g. a 14-byte array allows startPos 10 with len 4.
		byte[] ret = null;
		if (startPos + len <= response.length) {
			ret = new byte[len];
			System.arraycopy(response, startPos , ret, 0, ret.length);
		} else {
			L.e("GetByte Packet len Overflow");
			ret = util.IntToHex(9991);
		}
		return ret;
	}


	/**
	 * Same bounds rule as getSkipHEADEROPCODE, but reads a length: len 1 gives that byte's value,
	 * any other len combines the first two copied bytes as first * 256 + second. On overflow it
	 * returns 9991 as the value.
	 */
	public static int getSkipHEADEROPCODEDateLength(byte[] response, int startPos, int len) {
		int ret = 0;
		if (startPos + len + HEADEROPCODE_LEN < response.length) {
			byte[] re = new byte[len];
			System.arraycopy(response, startPos + HEADEROPCODE_LEN, re, 0, re.length);
			ret = len == 1 ? util.byteArrayToInt(re[0]) : util.byteArrayToInt(re[0]) * 256 + util.byteArrayToInt(re[1]);
		} else {
			L.e("GetByte Packet len Overflow");
			ret = 9991;
		}
		return ret;
	}


	/**
	 * Absolute-index variant of getSkipHEADEROPCODEDateLength with the inclusive bound of getData,
	 * using the same one- or two-byte rule.
	 */
	public static int getDateLength(byte[] response, int startPos, int len) {
		int ret = 0;
		if (startPos + len <= response.length) {
			byte[] re = new byte[len];
			System.arraycopy(response, startPos, re, 0, re.length);
			ret = len == 1 ? util.byteArrayToInt(re[0]) : util.byteArrayToInt(re[0]) * 256 + util.byteArrayToInt(re[1]);
		} else {
			L.e("GetByte Packet len Overflow");
			ret = 9991;
		}
		return ret;
	}


	/**
	 * 获取包状态
	 * @param response
	 * @return
	 */
	public static int getPacketStatus(byte[] response) {
		// Status is byte 6 of the full-form frame, set from the status argument when composing.
		return util.byteArrayToInt(response[6]);
	}

	/**
	 * 获取返回的data数据
	 * @param response
	 * @param datalen
	 * @return
	 */
	public static int getPacketData(byte[] response, int datalen) {
		// Reads the single byte at offset datalen inside the data field, index 9 + datalen.
		return util.byteArrayToInt(response[HEADEROPCODE_LEN + datalen]);
	}

	/**
	 * reset TCK Key
	 * @param key
	 *            8Byte or 16Byte TCK valid length: 8Byte or 16Byte
	 * @return if false parameterInvalid or set Failed
	 */
	public static boolean setDesKey(byte[] key) {
		// An 8-byte key becomes DES_KEY by reference, so later changes to the caller's array
		// change the key. A 16-byte key is folded to 8 bytes by XORing its halves, e.g. key[0] =
		// 0x12 and key[8] = 0x34 give 0x26. Null or any other length returns false and keeps the
		// current key, which calMAC uses for both building and verifying.
		boolean status = false;
		if (key == null) {
			L.e("start TCK:null");
			return status;
		}
		L.e("start TCK length:" + key.length);
		if (key.length != 8) {
			if (key.length != 16) {
				L.e("TCK length error !");
				return status;
			}
			byte[] tck = new byte[8];
			for (int i = 0; i < 8; i++) {
				tck[i] = (byte) (key[i] ^ key[i + 8]);
			}
			Packet.DES_KEY = tck;
		} else {
			Packet.DES_KEY = key;
		}
		L.e("Current TCK set");
		status = true;
		return status;
	}
}
