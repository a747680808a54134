package zenmeza.qpos.Controller;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

/**
 * 读卡器状态监听，由 POSManage 在回调线程上调用
 */
public interface StatusListener {
	/** 连接状态变化（8192 未连接，8194 正在连接，8195 已连接，7937 蓝牙已打开 ...） */
	void onStatus(int status);

	/** 发送的数据（调试模式） */
	void onSendData(String data);

	/** 接收的数据（调试模式） */
	void onReceiveData(String data);

	/** 音频设备插拔 */
	void onPlug(boolean isPlug);

	/** 本机蓝牙名称变化 */
	void LocalBTNameChanged(String name);

	/** 搜索到的远程蓝牙设备 */
	void RemoteBTDevice(DeviceBean device);

	/** 连接耗时（毫秒，调试模式） */
	void onConnTimeConsuming(long time);

	/** 通信耗时（毫秒，调试模式） */
	void onCommTimeConsuming(long time);
}
