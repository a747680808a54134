/*
 * Stand-in for the QPOS SDK's Bluetooth transport (zenmeza.qpos.PosBlueTooth.POSBluetooth, not served).
 * Bluetooth is switched and listed through android.bluetooth.BluetoothAdapter; "connecting" to a bonded
 * device attaches a simulated QPOS reader that answers POSManage's packets (Packet layout, MAC+CRC) for
 * terminal info (cmd 2/0), three-key sign-in (cmd 13/15, keeps the track and PIN keys) and trade (cmd 2/8),
 * reading the test card chosen in {@link #testCard}: tracks encrypted in part with the track key (card number
 * left plain), PIN block encrypted with the PIN key. Replies are checked here as a real transport checks what arrives on the line:
 * length, then Packet.VerifyValid with the caller's verify mode, then the expected command; a failed check
 * is returned as util.IntToHex(error) (shorter than 9 bytes), which POSManage turns into its result code.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import zenmeza.qpos.Controller.DES;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Controller.Packet;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.Record.L;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public final class POSBluetooth extends POS {

	/** 测试卡：磁条卡或IC卡 */
	public enum TestCard {
		/** 磁条卡：二磁、三磁 */
		MAGNETIC,
		/** IC卡：55域、卡号、卡序列号、二磁等效数据、有效期 */
		IC
	}

	/** 模拟读卡器下次交易读到的卡（测试设置），默认磁条卡 */
	public static volatile TestCard testCard = TestCard.MAGNETIC;

	/** 模拟线路干扰：为 true 时读卡器的应答到达手机时 CRC 已损坏 */
	public static volatile boolean noisyLine = false;

	/** 模拟读卡器的终端号 */
	public static final String TERMINAL_NO = "11220000000001";
	/** 模拟读卡器的PID（ASCII "QP010001"） */
	public static final String PID = "5150303130303031";
	/** 测试卡卡号 */
	public static final String CARD_NO = "6222021234567890123";
	/** 磁条卡二磁 */
	public static final String MAG_TRACK2 = "6222021234567890123D30122010000012345";
	/** 磁条卡三磁 */
	public static final String MAG_TRACK3 = "996222021234567890123D1561560000000000003000000214000030120000000000000000000000D000000000000D000000001";
	/** IC卡二磁等效数据（57标签） */
	public static final String IC_TRACK2 = "6222021234567890123D30122010000012345F";
	/** IC卡序列号（5F34标签） */
	public static final String IC_SERIAL = "01";
	/** IC卡有效期 YYMMDD（5F24标签） */
	public static final String IC_EXPIRY = "301231";
	/** 持卡人输入的密码 */
	public static final String CARD_PIN = "123456";

	// 连接状态
	private static final int STATE_NONE = 8192;
	private static final int STATE_LISTEN = 8193;
	private static final int STATE_CONNECTING = 8194;
	private static final int STATE_CONNECTED = 8195;
	private static final int STATE_DISCONNECTED = 8196;
	// 蓝牙状态
	private static final int BT_OPENING = 7936;
	private static final int BT_OPENED = 7937;
	private static final int BT_CLOSING = 7938;
	private static final int BT_CLOSED = 7939;
	private static final int BT_DISCOVERING = 7940;
	private static final int BT_DISCOVERY_FINISHED = 7941;
	private static final int BT_NO_BONDED = 7942;
	// 事件类型
	private static final int EVENT_STATUS = 3073;
	private static final int EVENT_SEND = 3074;
	private static final int EVENT_RECEIVE = 3075;
	private static final int EVENT_CONN_TIME = 3079;
	private static final int EVENT_COMM_TIME = 3080;
	// 错误码
	private static final int ERR_NO_POS = 7684;
	private static final int ERR_PACKET = 9987;
	private static final int ERR_NO_DATA = 10001;

	private static POSBluetooth instance;

	private volatile int state = STATE_NONE;
	private volatile String connectedAddress;
	private int connectTimer = 10;
	private final Reader reader = new Reader();

	private POSBluetooth() {
	}

	public static synchronized POSBluetooth getInstance() {
		if (instance == null) {
			instance = new POSBluetooth();
		}
		return instance;
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	private void setState(int newState) {
		state = newState;
		sendEvent(EVENT_STATUS, newState);
	}

	/* ******************************* 蓝牙 ******************************* */

	@Override
	public boolean OpenBT() {
		BluetoothAdapter a = adapter();
		if (a == null) {
			return false;
		}
		try {
			if (a.isEnabled()) {
				return true;
			}
			sendEvent(EVENT_STATUS, BT_OPENING);
			boolean ok = a.enable();
			if (a.isEnabled()) {
				sendEvent(EVENT_STATUS, BT_OPENED);
			}
			return ok;
		} catch (SecurityException e) {
			L.e("OpenBT: " + e);
			return false;
		}
	}

	@Override
	public boolean isBTEnabled() {
		BluetoothAdapter a = adapter();
		return a != null && a.isEnabled();
	}

	@Override
	public DeviceBean getLocalBTDevice() {
		BluetoothAdapter a = adapter();
		if (a == null) {
			return null;
		}
		try {
			return new DeviceBean(a.getName(), a.getAddress());
		} catch (SecurityException e) {
			return null;
		}
	}

	@Override
	public boolean setConnectTimer(int timer) {
		if (timer <= 0) {
			return false;
		}
		connectTimer = timer;
		return true;
	}

	@Override
	public String getBTVersion() {
		return state == STATE_CONNECTED ? "QPOS-BT V1.0" : null;
	}

	@Override
	public boolean CloseBT() {
		BluetoothAdapter a = adapter();
		if (a == null) {
			return false;
		}
		disconnect();
		try {
			sendEvent(EVENT_STATUS, BT_CLOSING);
			boolean ok = a.disable();
			if (!a.isEnabled()) {
				sendEvent(EVENT_STATUS, BT_CLOSED);
			}
			return ok;
		} catch (SecurityException e) {
			return false;
		}
	}

	@Override
	public boolean startBTDiscovery() {
		BluetoothAdapter a = adapter();
		try {
			if (a != null && a.isEnabled() && a.startDiscovery()) {
				sendEvent(EVENT_STATUS, BT_DISCOVERING);
				return true;
			}
		} catch (SecurityException e) {
			L.e("startBTDiscovery: " + e);
		}
		return false;
	}

	@Override
	public boolean isBTDiscovering() {
		BluetoothAdapter a = adapter();
		try {
			return a != null && a.isDiscovering();
		} catch (SecurityException e) {
			return false;
		}
	}

	@Override
	public boolean cancelBTDiscovery() {
		BluetoothAdapter a = adapter();
		try {
			if (a != null && a.cancelDiscovery()) {
				sendEvent(EVENT_STATUS, BT_DISCOVERY_FINISHED);
				return true;
			}
		} catch (SecurityException e) {
			L.e("cancelBTDiscovery: " + e);
		}
		return false;
	}

	private Set<BluetoothDevice> bonded() {
		BluetoothAdapter a = adapter();
		if (a == null || !a.isEnabled()) {
			return null;
		}
		try {
			return a.getBondedDevices();
		} catch (SecurityException e) {
			L.e("getBondedDevices: " + e);
			return null;
		}
	}

	private BluetoothDevice findBonded(String address) {
		Set<BluetoothDevice> devices = bonded();
		if (devices == null || address == null) {
			return null;
		}
		for (BluetoothDevice d : devices) {
			if (address.equalsIgnoreCase(d.getAddress())) {
				return d;
			}
		}
		return null;
	}

	@Override
	public ArrayList<DeviceBean> getBTBondedDevices() {
		ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
		Set<BluetoothDevice> devices = bonded();
		if (devices != null) {
			for (BluetoothDevice d : devices) {
				String name = null;
				try {
					name = d.getName();
				} catch (SecurityException e) {
					// 无权限时只显示地址
				}
				list.add(new DeviceBean(name, d.getAddress()));
			}
		}
		if (list.isEmpty()) {
			sendEvent(EVENT_STATUS, BT_NO_BONDED);
		}
		return list;
	}

	@Override
	public boolean removeBonded(String bltMac) {
		BluetoothDevice d = findBonded(bltMac);
		if (d == null) {
			return false;
		}
		if (bltMac.equalsIgnoreCase(connectedAddress)) {
			disconnect();
		}
		try {
			// removeBond 是隐藏接口
			Object r = d.getClass().getMethod("removeBond").invoke(d);
			return Boolean.TRUE.equals(r);
		} catch (Exception e) {
			L.e("removeBond: " + e);
			return false;
		}
	}

	@Override
	public boolean removeAllBonded() {
		Set<BluetoothDevice> devices = bonded();
		if (devices == null) {
			return false;
		}
		boolean all = true;
		for (BluetoothDevice d : new ArrayList<BluetoothDevice>(devices)) {
			all &= removeBonded(d.getAddress());
		}
		return all;
	}

	@Override
	public void setBTAccept(boolean accept) {
		if (state == STATE_CONNECTED || state == STATE_CONNECTING) {
			return;
		}
		setState(accept ? STATE_LISTEN : STATE_NONE);
	}

	/**
	 * 连接地址为 address 的已配对读卡器
	 */
	@Override
	public boolean SetBlueToothAddress(String address) {
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
			return false;
		}
		if (state == STATE_CONNECTED && address.equalsIgnoreCase(connectedAddress)) {
			return true;
		}
		if (findBonded(address) == null) {
			L.e("not a bonded device: " + address);
			return false;
		}
		disconnect();
		long t0 = System.currentTimeMillis();
		setState(STATE_CONNECTING);
		connectedAddress = address;
		reader.reset();
		setState(STATE_CONNECTED);
		sendEvent(EVENT_CONN_TIME, System.currentTimeMillis() - t0);
		return true;
	}

	@Override
	public int getState() {
		return state;
	}

	private void disconnect() {
		boolean was = state == STATE_CONNECTED;
		connectedAddress = null;
		isRunning = false;
		state = STATE_NONE;
		if (was) {
			sendEvent(EVENT_STATUS, STATE_DISCONNECTED);
		}
	}

	@Override
	public void Close() {
		disconnect();
	}

	@Override
	public void Destroy() {
		CancelListener();
		disconnect();
	}

	@Override
	public byte[] powerOff() {
		if (state != STATE_CONNECTED) {
			return util.IntToHex(ERR_NO_POS);
		}
		disconnect();
		return util.IntToHex(0);
	}

	/* ******************************* 通信 ******************************* */

	@Override
	public synchronized byte[] SendData(byte[] command, int timeout, byte[] waitCmd, int verifyMode) {
		if (command == null) {
			// 模拟读卡器同步应答，没有未取的应答
			return util.IntToHex(ERR_NO_DATA);
		}
		if (state != STATE_CONNECTED) {
			return util.IntToHex(ERR_NO_POS);
		}
		isRunning = true;
		long t0 = System.currentTimeMillis();
		try {
			sendEvent(EVENT_SEND, util.byteArray2Hex(command));
			byte[] reply = reader.answer(command);
			if (noisyLine) {
				reply[reply.length - 1] ^= 0x5A;
			}
			sendEvent(EVENT_RECEIVE, util.byteArray2Hex(reply));
			return checkReply(reply, waitCmd, verifyMode);
		} finally {
			isRunning = false;
			sendEvent(EVENT_COMM_TIME, System.currentTimeMillis() - t0);
		}
	}

	/**
	 * 检查收到的应答：长度、校验（verifyMode）、命令字
	 * @return 应答本身，或不足9字节的错误码
	 */
	private static byte[] checkReply(byte[] reply, byte[] waitCmd, int verifyMode) {
		if (!Packet.ValidLength(reply)) {
			return util.IntToHex(ERR_PACKET);
		}
		byte[] verify = Packet.VerifyValid(reply, verifyMode);
		if (util.byteArrayToInt(verify) != 0) {
			return verify;
		}
		if (waitCmd != null && waitCmd.length == 2 && !Arrays.equals(Packet.Command(reply), waitCmd)) {
			return util.IntToHex(ERR_PACKET);
		}
		return reply;
	}

	@Override
	public synchronized int write(byte[] command, int verifyMode, int timeout, boolean noReply) {
		if (state != STATE_CONNECTED) {
			return ERR_NO_POS;
		}
		if (command == null || command.length < Packet.HEADEROPCODE_LEN) {
			return ERR_PACKET;
		}
		sendEvent(EVENT_SEND, util.byteArray2Hex(command));
		reader.answer(command);
		return 0;
	}

	@Override
	public void Stop() {
		isRunning = false;
	}

	/**
	 * 模拟的QPOS读卡器：校验收到的命令（MAC+CRC），按命令字应答
	 */
	private static final class Reader {
		/** 应答状态：成功 */
		static final int OK = 0;
		/** 应答状态：命令校验失败 */
		static final int CHECK_FAILED = 1;
		/** 应答状态：不支持的命令或参数错误 */
		static final int UNSUPPORTED = 2;

		/** 测试IC卡的卡片密钥（计算应用密文） */
		private static final byte[] IC_CARD_KEY = util.HexStringToByteArray("2315208C9110AD402315208C9110AD41");
		private static final SecureRandom RANDOM = new SecureRandom();

		/** 未签到时的默认工作密钥 */
		private static final byte[] DEFAULT_KEY = util.HexStringToByteArray("88888888888888888888888888888888");

		private byte[] trackKey = DEFAULT_KEY;
		private byte[] pinKey = DEFAULT_KEY;

		void reset() {
			trackKey = DEFAULT_KEY;
			pinKey = DEFAULT_KEY;
		}

		byte[] answer(byte[] cmd) {
			if (!Packet.ValidLength(cmd)) {
				return reply(0, 0, UNSUPPORTED, null);
			}
			int c = util.byteArrayToInt(cmd[4]);
			int sub = util.byteArrayToInt(cmd[5]);
			if (util.byteArrayToInt(Packet.VerifyValid(cmd, Packet.MAC_CRC_Verify)) != 0) {
				return reply(c, sub, CHECK_FAILED, null);
			}
			byte[] data = Arrays.copyOfRange(cmd, Packet.HEADEROPCODE_LEN,
					Packet.HEADEROPCODE_LEN + Packet.getDataFieldLength(cmd));
			if (c == 2 && sub == 0) {
				return reply(c, sub, OK, terminalInfo());
			} else if (c == 13 && sub == 15) {
				return signIn(data);
			} else if (c == 2 && sub == 8) {
				return trade(data);
			}
			return reply(c, sub, UNSUPPORTED, null);
		}

		private static byte[] reply(int c, int sub, int status, byte[] data) {
			return Packet.CompositionPacket(c, sub, status, data, Packet.MAC_CRC_Verify);
		}

		/** PID(8) + 终端信息(10)：2字节长度标识、1字节保留、7字节BCD终端号 */
		private static byte[] terminalInfo() {
			return util.HexStringToByteArray(PID + "000E" + "00" + TERMINAL_NO);
		}

		/** 磁道密钥、PIN密钥、MAC密钥各20字节（16字节密钥+4字节校验值） */
		private byte[] signIn(byte[] data) {
			if (data.length != 60) {
				return reply(13, 15, UNSUPPORTED, null);
			}
			trackKey = Arrays.copyOfRange(data, 0, 16);
			pinKey = Arrays.copyOfRange(data, 20, 36);
			return reply(13, 15, OK, null);
		}

		/** 双倍长密钥3DES加密一个8字节块 */
		private static byte[] tdes(byte[] key16, byte[] block) {
			try {
				byte[] key24 = new byte[24];
				System.arraycopy(key16, 0, key24, 0, 16);
				System.arraycopy(key16, 0, key24, 16, 8);
				Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
				return cipher.doFinal(block);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * 磁道数据转BCD（奇数位补0），倒数第二字节起向前8字节用磁道密钥加密，卡号部分保持明文
		 */
		private byte[] encTrack(String track) {
			byte[] b = util.HexStringToByteArray(track.length() % 2 == 0 ? track : track + "0");
			if (b.length >= 9) {
				byte[] block = Arrays.copyOfRange(b, b.length - 9, b.length - 1);
				System.arraycopy(tdes(trackKey, block), 0, b, b.length - 9, 8);
			}
			return b;
		}

		/** 交易参数：02 金额长度 金额(ASCII) 06 日期 0102 */
		private byte[] trade(byte[] data) {
			if (data.length < 2 || data[0] != 0x02 || data.length < 2 + data[1]) {
				return reply(2, 8, UNSUPPORTED, null);
			}
			String amount = new String(data, 2, data[1]);
			if (!amount.matches("[0-9]+")) {
				return reply(2, 8, UNSUPPORTED, null);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] pin = pinCipher();
			out.write(pin.length);
			out.write(pin, 0, pin.length);
			if (testCard == TestCard.IC) {
				out.write(0);// 无二磁
				out.write(0);// 无三磁
				byte[] f55 = field55(amount);
				out.write(f55.length / 256);
				out.write(f55.length % 256);
				out.write(f55, 0, f55.length);
				byte[] tags = icTags(encTrack(IC_TRACK2));
				out.write(tags.length);
				out.write(tags, 0, tags.length);
				byte[] expiry = util.HexStringToByteArray("5F2403" + IC_EXPIRY);
				out.write(expiry.length);
				out.write(expiry, 0, expiry.length);
			} else {
				byte[] t2 = encTrack(MAG_TRACK2);
				out.write(t2.length);
				out.write(t2, 0, t2.length);
				byte[] t3 = encTrack(MAG_TRACK3);
				out.write(t3.length);
				out.write(t3, 0, t3.length);
			}
			return reply(2, 8, OK, out.toByteArray());
		}

		/** 奇数位数据补一位后转为BCD */
		private static byte[] bcd(String digits, char pad) {
			return util.HexStringToByteArray(digits.length() % 2 == 0 ? digits : digits + pad);
		}

		/** ISO 9564 格式0 的PIN块，用签到下发的PIN密钥加密 */
		private byte[] pinCipher() {
			String pinField = ("0" + CARD_PIN.length() + CARD_PIN + "FFFFFFFFFFFFFFFF").substring(0, 16);
			String panField = "0000" + CARD_NO.substring(CARD_NO.length() - 13, CARD_NO.length() - 1);
			byte[] block = util.HexStringToByteArray(pinField);
			byte[] pan = util.HexStringToByteArray(panField);
			for (int i = 0; i < 8; i++) {
				block[i] ^= pan[i];
			}
			return tdes(pinKey, block);
		}

		/**
		 * 55域（IC卡交易数据），后接4字节校验。卡片每笔交易取新的不可预知数(9F37)，以当天为交易日期(9A)，
		 * 用卡片密钥对金额、日期和不可预知数算出应用密文(9F26)
		 */
		private static byte[] field55(String amount) {
			String amt = ("000000000000" + amount);
			amt = amt.substring(amt.length() - 12);
			byte[] random = new byte[4];
			RANDOM.nextBytes(random);
			String un = util.byteArray2Hex(random);
			String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
			byte[] cdol = util.HexStringToByteArray(amt + date + un + "800000");
			byte[] mac = new byte[8];
			for (int i = 0; i < cdol.length; i += 8) {
				for (int j = 0; j < 8; j++) {
					mac[j] ^= cdol[i + j];
				}
				mac = tdes(IC_CARD_KEY, mac);
			}
			String tlv = "9F2608" + util.byteArray2Hex(mac) + "9F270180" + "9F101307010103A0A000010A010000000000ABCDEF12"
					+ "9F3704" + un + "9F360200A1" + "95050000000000" + "9A03" + date
					+ "9C0100" + "9F0206" + amt + "5F2A020156" + "82027C00" + "9F1A020156"
					+ "9F0306000000000000" + "9F3303E0E1C8";
			byte[] body = util.HexStringToByteArray(tlv);
			byte[] fold = new byte[8];
			for (int i = 0; i < body.length; i++) {
				fold[i % 8] ^= body[i];
			}
			byte[] check = DES.encrypt(util.HexStringToByteArray("8888888888888888"), fold);
			byte[] out = Arrays.copyOf(body, body.length + 4);
			System.arraycopy(check, 0, out, body.length, 4);
			return out;
		}

		/** 5A 卡号、5F34 卡序列号、57 二磁等效数据（已加密） */
		private static byte[] icTags(byte[] encTrack2) {
			byte[] pan = bcd(CARD_NO, 'F');
			String hex = "5A" + String.format("%02X", pan.length) + util.byteArray2Hex(pan)
					+ "5F34" + "01" + IC_SERIAL
					+ "57" + String.format("%02X", encTrack2.length) + util.byteArray2Hex(encTrack2);
			return util.HexStringToByteArray(hex);
		}
	}
}
