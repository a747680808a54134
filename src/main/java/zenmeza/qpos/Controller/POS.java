/*
 * Base for reader channels. It holds the context and event sink set by setListener and forwards
 * events through sendEvent. The reader and Bluetooth operations get defaults that report no reader
 * or not connected, return false, null or an empty list, or do nothing. Subclasses override what
 * their transport supports. Destroy closes the channel first and then drops the listener.
 */
package zenmeza.qpos.Controller;

import android.content.Context;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

/**
 * 与读卡器通信的通道（蓝牙、音频等）。POSManage 经由它收发报文，
 * 事件经 {@link Event} 交回 POSManage。不支持蓝牙的通道沿用这里的默认实现。
 */
public abstract class POS {

	/** 通道是否在通信中 */
	public boolean isRunning = false;

	protected Context mContext;
	protected Event mEvent;
	protected int mDebugLevel = 0;

	/**
	 * 写入事件回调
	 * @return 回调是否可用
	 */
	public boolean setListener(Context context, Event event) {
		mContext = context;
		mEvent = event;
		// A null event is still stored, but is reported as unusable.
		return event != null;
	}

	/** 取消事件回调 */
	public void CancelListener() {
		mContext = null;
		mEvent = null;
	}

	/** 向 POSManage 报告事件 */
	protected void sendEvent(int what, Object obj) {
		// Read once into a local, so a CancelListener running on another thread cannot null it
		// between the check and the call.
		Event event = mEvent;
		if (event != null) {
			event.setEvent(what, obj);
		}
	}

	/** 断开与读卡器的通信 */
	public void Close() {
		isRunning = false;
	}

	/** 销毁通道 */
	public void Destroy() {
		// Close runs while the listener is still set, so events raised during closing can still be
		// delivered.
		Close();
		CancelListener();
	}

	/** 读卡器断电，返回错误码的字节形式 */
	public byte[] powerOff() {
		// IntToHex(7684) yields the two bytes 0x1E 0x04, fewer than 9 bytes, so callers read it as
		// an error code rather than a reply.
		return util.IntToHex(7684);// 无读卡器
	}

	/** 当前连接状态（8195 已连接） */
	public int getState() {
		return 8192;// 未连接
	}

	public void setDebugMode(int level) {
		mDebugLevel = level;
	}

	/**
	 * 发送一个报文并等待应答
	 * @param command    完整报文，null 表示只等待应答
	 * @param timeout    超时（秒）
	 * @param waitCmd    期待应答的命令字与子命令字，空表示不限
	 * @param verifyMode 应答的校验方式（Packet.CRC_Verify 等）
	 * @return 应答报文；出错时为不足9字节的错误码（util.IntToHex）；没有读卡器的通道返回 7684
	 */
	public byte[] SendData(byte[] command, int timeout, byte[] waitCmd, int verifyMode) {
		return util.IntToHex(7684);// 无读卡器
	}

	/**
	 * 同上
	 * @param clearBuffer 发送前清空接收缓冲
	 * @param waitUser    应答要等用户操作（刷卡、输密码）
	 */
	public byte[] SendData(byte[] command, int timeout, byte[] waitCmd, int verifyMode,
			boolean clearBuffer, boolean waitUser) {
		// The base ignores clearBuffer and waitUser; channels that use them override this
		// overload.
		return SendData(command, timeout, waitCmd, verifyMode);
	}

	/**
	 * 只发送报文，不等待应答
	 * @return 0 成功，否则错误码；没有读卡器的通道返回 7684
	 */
	public int write(byte[] command, int verifyMode, int timeout, boolean noReply) {
		return 7684;// 无读卡器
	}

	/** 停止当前通信 */
	public void Stop() {
		isRunning = false;
	}

	/* ******************** 蓝牙（不支持蓝牙的通道用默认值） ******************** */

	public boolean OpenBT() {
		return false;
	}

	public boolean isBTEnabled() {
		return false;
	}

	public DeviceBean getLocalBTDevice() {
		return null;
	}

	public boolean setConnectTimer(int timer) {
		return false;
	}

	public String getBTVersion() {
		return null;
	}

	public boolean CloseBT() {
		return false;
	}

	public boolean startBTDiscovery() {
		return false;
	}

	public boolean isBTDiscovering() {
		return false;
	}

	public ArrayList<DeviceBean> getBTBondedDevices() {
		// A new empty list on each call, so callers may add to it without touching the channel.
		return new ArrayList<DeviceBean>();
	}

	public boolean removeBonded(String bltMac) {
		return false;
	}

	public boolean removeAllBonded() {
		return false;
	}

	public boolean cancelBTDiscovery() {
		return false;
	}

	public void setBTAccept(boolean accept) {
	}

	public boolean SetBlueToothAddress(String address) {
		return false;
	}

	/* ******************** 音频参数（蓝牙通道忽略） ******************** */

	public void setCS(int value) {
	}

	public void setCS(String value) {
	}

	public void setULpara(byte threshold_hm, byte threshold_hs, byte threshold_lm, byte threshold_ls,
			byte pct, byte minslotwidth) {
	}
}
